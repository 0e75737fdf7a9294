/*
 * Draws each edge as a straight line from the path's current point to the given end point.
 */
package com.RalriMex.NewUi;

public class RegularPolygonShape extends BasePolygonShape {
    @Override
    protected void addEffect(float sx, float sy, float dx, float dy) {
        getPath().lineTo(dx, dy);
    }
}
