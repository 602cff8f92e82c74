// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here. Own code
// written from the app's callers: a plain bar chart, see charts/BarChart.
package com.github.mikephil.charting.components;

/** The stand-in chart draws no description. */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
