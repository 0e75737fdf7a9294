// Stand-in for Glide 3's GlideDrawableImageViewTarget (com.github.bumptech.glide:glide 3.x). Glide 3.7 is
// served, but its classes need the old support library at run time, so they can't run here; the app uses
// Glide 4.12, whose DrawableImageViewTarget does the same job: it shows the loaded drawable in the view and
// starts it when it is animated (a GIF plays in a loop).
package com.bumptech.glide.request.target;

import android.widget.ImageView;

public class GlideDrawableImageViewTarget extends DrawableImageViewTarget {

    public GlideDrawableImageViewTarget(ImageView view) {
        super(view);
    }
}
