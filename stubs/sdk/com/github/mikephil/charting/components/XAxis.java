// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here. Own code
// written from the app's callers: a plain bar chart, see charts/BarChart.
package com.github.mikephil.charting.components;

/** The stand-in chart draws no x axis: bars sit one per entry, left to right. */
public class XAxis {
    public void setDrawAxisLine(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setEnabled(boolean enabled) {
    }
}
