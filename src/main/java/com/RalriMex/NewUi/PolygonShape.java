/*
 * Declares a contract that turns a PolygonShapeSpec into an Android Path for drawing.
 */
package com.RalriMex.NewUi;

import android.graphics.Path;

public interface PolygonShape {
    public Path getPolygonPath(PolygonShapeSpec polygonShapeSpec);
}
