package com.RalriMex.rulervertical;

/**
 * Receives the value under the marker of a MyScaleView each time the ruler is dragged.
 */
public interface onViewUpdateListener {
    void onViewUpdate(float currentValCm);
}
