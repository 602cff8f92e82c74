// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here. Own code
// written from the app's callers: a plain bar chart view. It keeps the data, axes and description it
// is given and draws one bar per entry (a stacked entry as segments in its data set's colours),
// scaled between the left axis' minimum and maximum, or the no-data text when there is no data.
// No animation, gestures, legends, labels or grid.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    /**
     * MPAndroidChart's default no-data text is "No chart data available."; this stub starts with
     * "No data".
     */
    private String noDataText = "No data";

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    /** Null clears the chart, which then shows the no-data text. */
    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** No animation: the bars are drawn at full height at once. */
    public void animateY(int durationMillis) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean draw) {
    }

    /**
     * Ignored: MPAndroidChart draws a shadow behind each bar when this is on; no shadow is drawn
     * here.
     */
    public void setDrawBarShadow(boolean draw) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * Ignored: MPAndroidChart draws a border around the content area when this is on; this stub
     * draws none.
     */
    public void setDrawBorders(boolean draw) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        int count = 0;
        float lowest = 0f;
        float highest = 0f;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                count = Math.max(count, set.getEntryCount());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    float base = 0f;
                    for (float v : segments(set.getEntryForIndex(i))) {
                        base += v;
                        lowest = Math.min(lowest, base);
                        highest = Math.max(highest, base);
                    }
                }
            }
        }
        if (count == 0) {
            if (noDataText != null) {
                float y = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(noDataText, (left + right) / 2f, y, textPaint);
            }
            return;
        }
        // With no axis bound set, the range runs from the lowest to the highest running stack sum
        // (zero included), without MPAndroidChart's default top and bottom spacing.
        float min = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : lowest;
        float max = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : highest;
        if (max <= min) {
            max = min + 1f;
        }
        float slot = (right - left) / count;
        float half = slot * data.getBarWidth() / 2f;
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                boolean stacked = entry.getYVals() != null;
                // Bars are placed by their index in the data set, not by the entry's x value as
                // MPAndroidChart does, so x values have no effect.
                float centre = left + slot * (i + 0.5f);
                float base = 0f;
                float[] values = segments(entry);
                for (int k = 0; k < values.length; k++) {
                    float from = toPixel(base, min, max, top, bottom);
                    base += values[k];
                    float to = toPixel(base, min, max, top, bottom);
                    barPaint.setColor(set.getColor(stacked ? k : i));
                    canvas.drawRect(centre - half, Math.min(from, to), centre + half, Math.max(from, to), barPaint);
                }
            }
        }
        canvas.restore();
    }

    private static float[] segments(BarEntry entry) {
        return entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
    }

    private static float toPixel(float value, float min, float max, float top, float bottom) {
        return bottom - (value - min) / (max - min) * (bottom - top);
    }
}
