package com.RalriMex.pedeometer.groups;

import android.graphics.Bitmap;

import com.RalriMex.model.GraphicsUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a circle as wide as its shorter side.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = new GraphicsUtil().getCircleBitmap(source, 0);
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle";
    }
}
