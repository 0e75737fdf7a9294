package com.RalriMex.Utils;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * A ripple on the map: a circle around a position that grows to RADIUS_METERS while fading out,
 * over and over until stopped.
 */
public class MapRipple {

    private static final double RADIUS_METERS = 2000;
    private static final long DURATION_MS = 2000;

    private final GoogleMap googleMap;
    private final LatLng latLng;
    private Circle circle;
    private ValueAnimator animator;

    public MapRipple(GoogleMap googleMap, LatLng latLng) {
        this.googleMap = googleMap;
        this.latLng = latLng;
    }

    public void startRippleMapAnimation() {
        stopRippleMapAnimation();
        circle = googleMap.addCircle(new CircleOptions().center(latLng).radius(0)
                .strokeWidth(2).strokeColor(Color.argb(255, 33, 150, 243))
                .fillColor(Color.argb(150, 33, 150, 243)));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int alpha = (int) (150 * (1 - fraction));
                circle.setRadius(RADIUS_METERS * fraction);
                circle.setFillColor(Color.argb(alpha, 33, 150, 243));
                circle.setStrokeColor(Color.argb((int) (255 * (1 - fraction)), 33, 150, 243));
            }
        });
        animator.start();
    }

    public void stopRippleMapAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }
}
