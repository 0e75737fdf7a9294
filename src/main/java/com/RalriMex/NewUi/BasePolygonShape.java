package com.RalriMex.NewUi;

import android.graphics.Path;

/**
 * Walks the vertices of the polygon in a spec and lets the subclass decide how each edge, from
 * one vertex to the next, is drawn into the path.
 */
public abstract class BasePolygonShape implements PolygonShape {

    private final Path path = new Path();

    @Override
    public Path getPolygonPath(PolygonShapeSpec spec) {
        path.reset();
        int vertices = spec.getNumVertex();
        float radius = spec.getDiameter() / 2f;
        double start = Math.toRadians(spec.getRotation() - 90);
        float firstX = 0, firstY = 0, prevX = 0, prevY = 0;
        for (int i = 0; i < vertices; i++) {
            double angle = start + 2 * Math.PI * i / vertices;
            float x = spec.getCenterX() + (float) (radius * Math.cos(angle));
            float y = spec.getCenterY() + (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
                firstX = x;
                firstY = y;
            } else {
                addEffect(prevX, prevY, x, y);
            }
            prevX = x;
            prevY = y;
        }
        addEffect(prevX, prevY, firstX, firstY);
        path.close();
        return path;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Draws the edge from (sx, sy) to (dx, dy); the path is already at (sx, sy).
     */
    protected abstract void addEffect(float sx, float sy, float dx, float dy);
}
