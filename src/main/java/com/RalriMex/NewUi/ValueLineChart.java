package com.RalriMex.NewUi;

import android.content.Context;
import android.util.AttributeSet;

import org.eazegraph.lib.models.StandardValue;

/**
 * EazeGraph's ValueLineChart with single-call colour setters: one colour for the focus indicator
 * line and its text, and one for standard values added by value.
 */
public class ValueLineChart extends org.eazegraph.lib.charts.ValueLineChart {

    private int standardValueColor = StandardValue.DEF_STANDARD_VALUE_COLOR;

    public ValueLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowStandardValue(boolean show) {
        setShowStandardValues(show);
    }

    public void setIndicatorColor(int color) {
        setIndicatorLineColor(color);
        setIndicatorTextColor(color);
    }

    public void setStandardValueColor(int color) {
        standardValueColor = color;
    }

    @Override
    public void addStandardValue(float value) {
        StandardValue standardValue = new StandardValue(value);
        standardValue.setColor(standardValueColor);
        addStandardValue(standardValue);
    }
}
