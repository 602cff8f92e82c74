// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here. Own code
// written from the app's callers: a plain bar chart, see charts/BarChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    /** Width of a bar as a share of its slot (entries sit one slot apart). */
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<IBarDataSet>();
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    /** The chart reads the data sets afresh on every draw, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }
}
