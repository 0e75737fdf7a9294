/*
 * Glide BitmapTransformation that crops to a centred circle with Glide's circleCrop, reusing
 * bitmaps from the pool. equals, hashCode and the disk cache key all depend only on the fixed ID,
 * so Glide treats any two instances as the same transformation when caching.
 */
package com.RalriMex.pedeometer;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to a centred circle, for profile pictures.
 */
public class CircleTransformGlide extends BitmapTransformation {

    /**
     * This one constant feeds both hashCode and the disk cache key, so changing it makes earlier
     * cached results miss.
     */
    private static final String ID = "com.RalriMex.pedeometer.CircleTransformGlide";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public CircleTransformGlide(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // circleCrop takes its output bitmap from the pool and sizes the result to outWidth by
        // outHeight.
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other one, which matches the constant hashCode, so
        // memory-cache entries are shared across instances.
        return o instanceof CircleTransformGlide;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Adds the UTF-8 bytes of ID to the digest, so results cached under this transformation
        // are kept apart from other transformations of the same source.
        messageDigest.update(ID_BYTES);
    }
}
