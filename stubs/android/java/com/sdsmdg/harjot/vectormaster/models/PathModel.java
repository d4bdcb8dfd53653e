// Stand-in for PathModel of com.sdsmdg.harjot.vectormaster: one named path of a VectorMasterDrawable with its colours.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;

/**
 * Unlike the library's model, this holds only colours and stroke width, without alpha, trim or
 * line-cap settings.
 */
public class PathModel {

    private final String name;
    private final Path path;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    public PathModel(String name, Path path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
