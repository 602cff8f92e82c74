// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here. Own code
// written from the app's callers: a plain bar chart, see charts/BarChart.
package com.github.mikephil.charting.components;

/**
 * Keeps the range the bars are scaled to. Without a set minimum or maximum the chart takes that
 * bound from its data. Lines, labels and colours are not drawn by the stand-in.
 */
public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private Float axisMinimum;
    private Float axisMaximum;

    public void setDrawAxisLine(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setGridColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The set minimum, or null when none was set. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    /** The set maximum, or null when none was set. */
    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
