// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here. Own code
// written from the app's callers: a plain bar chart, see charts/BarChart.
package com.github.mikephil.charting.data;

/** One bar: a single value, or stacked segments drawn bottom to top. */
public class BarEntry {
    private final float x;
    private final float y;
    private final float[] yVals;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
        this.yVals = null;
    }

    public BarEntry(float x, float[] yVals) {
        this.x = x;
        this.yVals = yVals;
        float sum = 0f;
        if (yVals != null) {
            for (float v : yVals) {
                sum += v;
            }
        }
        this.y = sum;
    }

    public float getX() {
        return x;
    }

    /** The value, or the sum of the segments for a stacked entry. */
    public float getY() {
        return y;
    }

    /** The segments of a stacked entry; null for a plain one. */
    public float[] getYVals() {
        return yVals;
    }
}
