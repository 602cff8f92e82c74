/*
 * Builds and restyles a bar chart from a list of bar entries, with one data set, a hidden x-axis
 * and a left y-axis whose fixed range is picked by a type code. Both initBarChart overloads create
 * the data set, style the axes and chart, and attach the data only when there are entries.
 * updateBarChart reuses the data set that initBarChart stored in `set`, so one of the init methods
 * must run first. When the first entry holds two stacked values, the lower segment is drawn
 * transparent so the bar appears to float. clearBarChart empties the chart and the data set; a
 * later updateBarChart then builds fresh chart data around the same set.
 */
package com.zenrera.hypertension.view;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarChartManager {
    private BarChart bar_chart;
    /**
     * The single data set shared by every method: initBarChart creates it, updateBarChart swaps
     * its values and colours in place, and clearBarChart empties it.
     */
    private BarDataSet set;
    /**
     * Holds the list most recently passed to the constructor, the second initBarChart overload or
     * updateBarChart; getBarEntriesSize reads it.
     */
    private List<BarEntry> barEntries = null;
    private String label_name;
    /**
     * Passed to Color.parseColor everywhere, so it must be a form that method accepts, such as
     * "#RRGGBB" or "#AARRGGBB"; any other string makes it throw IllegalArgumentException.
     */
    private String colorString;

    public BarChartManager(BarChart bar_chart, List<BarEntry> barEntries, String label_name, String colorString) {
        this.bar_chart = bar_chart;
        this.barEntries = barEntries;
        this.label_name = label_name;
        this.colorString = colorString;
    }

    /**
     * 按类型设置Y轴范围并初始化柱状图
     */
    public void initBarChart(int type) {

        // barEntries must not be null here, because size() is called on it on the next step.
        set = new BarDataSet(barEntries, label_name);


        if (barEntries.size() > 0) {
            // 两段堆叠时，下段透明，只显示上段
            if (barEntries.get(0).getYVals() != null && barEntries.get(0).getYVals().length == 2) {
                System.out.println("getYVals : " + barEntries.get(0).getYVals()[0] + " " + barEntries.get(0).getYVals()[1]);
                // Only the first entry is checked. If it carries two stacked y-values, the lower
                // segment gets a fully transparent colour, so an entry with yVals {80, 40} shows a
                // visible bar spanning 80 to 120. The blank stack labels leave both segments
                // unnamed.
                int[] colors = new int[]{Color.parseColor("#00000000"), Color.parseColor(colorString)};
                set.setColors(colors);
                set.setStackLabels(new String[]{"", ""});
            } else {
                // Entries that are not two-part stacks all share the one parsed colour.
                set.setColor(Color.parseColor(colorString));
            }
        }

        set.setValueTextColor(Color.parseColor(colorString));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);//不显示值

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // The width is in x-axis units. updateBarChart uses the same 0.3 when it has to build new
        // chart data.
        data.setBarWidth(0.3f);
        data.setValueTextColor(Color.parseColor(colorString));

        //x轴
        XAxis xAxis = bar_chart.getXAxis();
        xAxis.setDrawAxisLine(false);  //不显示坐标轴线
        xAxis.setDrawGridLines(false);  //不显示网格线
        xAxis.setEnabled(false);  //不显示坐标轴

        //y轴
        YAxis leftAxis = bar_chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor(colorString));
        leftAxis.setTextColor(Color.parseColor(colorString));
        leftAxis.setTextSize(10f);
        // The type fixes the left-axis range: 0 gives 10–280, 1 gives 0–30 and 2 gives 20–250. Any
        // other value leaves whatever range the axis already has.
        if (type == 0) {
            leftAxis.setAxisMinimum(10);
            leftAxis.setAxisMaximum(280);
        } else if (type == 1) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(30);
        } else if (type == 2) {
            leftAxis.setAxisMinimum(20);
            leftAxis.setAxisMaximum(250);

        }
        // The data set is bound to the left axis, so the right axis is turned off entirely and
        // only one scale is shown.
        YAxis rightAxis = bar_chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        //Y轴方向动画
        bar_chart.animateY(1000);
        //图表介绍
        bar_chart.getDescription().setEnabled(false);
        //禁止x轴和y轴缩放
        bar_chart.setScaleXEnabled(false);
        bar_chart.setScaleYEnabled(false);
        //是否显示表格的底色
        bar_chart.setDrawGridBackground(false);
        //设置是否显示阴影
        bar_chart.setDrawBarShadow(false);
        //不高亮整条堆叠柱
        bar_chart.setHighlightFullBarEnabled(false);
        //为true时启用所有图表的绘画边框功能
        bar_chart.setDrawBorders(false);
        //设置是否能拖动
        bar_chart.setDragEnabled(true);
        //设置无数据时的文字
        bar_chart.setNoDataText("暂无内容");

        // With an empty list the chart gets null data, so it draws the no-data text set just above
        // instead of an empty plot.
        if (barEntries != null && barEntries.size() != 0) {
            bar_chart.setData(data);
        } else {
            bar_chart.setData(null);
        }
        //刷新UI
        bar_chart.invalidate();
    }

    /**
     * Replaces every stored field with the arguments, then runs the same setup as
     * initBarChart(int). Later calls to updateBarChart and clearBarChart act on this chart and
     * list.
     */
    public void initBarChart(int type, BarChart bar_chart, List<BarEntry> barEntries, String label_name, String colorString) {
        this.bar_chart = bar_chart;
        this.barEntries = barEntries;
        this.label_name = label_name;
        this.colorString = colorString;
        set = new BarDataSet(barEntries, label_name);


        if (barEntries.size() > 0) {
            // 两段堆叠时，下段透明，只显示上段
            if (barEntries.get(0).getYVals() != null && barEntries.get(0).getYVals().length == 2) {
                System.out.println("getYVals : " + barEntries.get(0).getYVals()[0] + " " + barEntries.get(0).getYVals()[1]);
                int[] colors = new int[]{Color.parseColor("#00000000"), Color.parseColor(colorString)};
                set.setColors(colors);
                set.setStackLabels(new String[]{"", ""});
            } else {
                set.setColor(Color.parseColor(colorString));
            }
        }

        set.setValueTextColor(Color.parseColor(colorString));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);//不显示值

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.3f);
        data.setValueTextColor(Color.parseColor(colorString));

        //x轴
        XAxis xAxis = bar_chart.getXAxis();
        xAxis.setDrawAxisLine(false);  //不显示坐标轴线
        xAxis.setDrawGridLines(false);  //不显示网格线
        xAxis.setEnabled(false);  //不显示坐标轴

        //y轴
        YAxis leftAxis = bar_chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor(colorString));
        leftAxis.setTextColor(Color.parseColor(colorString));
        leftAxis.setTextSize(10f);
        // Same type-to-range mapping as the other overload; both have to be changed together.
        if (type == 0) {
            leftAxis.setAxisMinimum(10);
            leftAxis.setAxisMaximum(280);
        } else if (type == 1) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(30);
        } else if (type == 2) {
            leftAxis.setAxisMinimum(20);
            leftAxis.setAxisMaximum(250);

        }

        YAxis rightAxis = bar_chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        //Y轴方向动画
        bar_chart.animateY(1000);
        //图表介绍
        bar_chart.getDescription().setEnabled(false);
        //禁止x轴和y轴缩放
        bar_chart.setScaleXEnabled(false);
        bar_chart.setScaleYEnabled(false);
        //是否显示表格的底色
        bar_chart.setDrawGridBackground(false);
        //设置是否显示阴影
        bar_chart.setDrawBarShadow(false);
        //不高亮整条堆叠柱
        bar_chart.setHighlightFullBarEnabled(false);
        //为true时启用所有图表的绘画边框功能
        bar_chart.setDrawBorders(false);
        //设置是否能拖动
        bar_chart.setDragEnabled(true);
        //设置无数据时的文字
        bar_chart.setNoDataText("暂无内容");

        if (barEntries != null && barEntries.size() != 0) {
            bar_chart.setData(data);
        } else {
            bar_chart.setData(null);
        }
        //刷新UI
        bar_chart.invalidate();
    }

    /**
     * 刷新数据
     *
     * @param barEntries 新的数据
     * @param labelName  数据集名称
     * @param color      颜色字符串
     */

    public void updateBarChart(List<BarEntry> barEntries, String labelName, String color) {
        // labelName and color apply only to the data set and axis here; the stored label_name and
        // colorString fields keep their old values.
        this.barEntries = barEntries;

        System.out.println("barEntries : " + barEntries.size());
        // The colour choice is made again from the first of the new entries, so a switch between
        // stacked and plain data also switches the colouring.
        if (barEntries.size() > 0) {
            if (barEntries.get(0).getYVals() != null && barEntries.get(0).getYVals().length == 2) {
                System.out.println("getYVals : " + barEntries.get(0).getYVals()[0] + " " + barEntries.get(0).getYVals()[1]);
                int[] colors = new int[]{Color.parseColor("#00000000"), Color.parseColor(color)};
                set.setColors(colors);
                set.setStackLabels(new String[]{"", ""});
            } else {
                set.setColor(Color.parseColor(color));
            }
        }
        set.setValueTextColor(Color.parseColor(color));
        set.setLabel(labelName);
        // The values are replaced inside the existing data set, so chart data that already wraps
        // `set` shows the new entries without being rebuilt.
        set.setValues(this.barEntries);
        BarData barData = bar_chart.getData();

        YAxis leftAxis = bar_chart.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor(color));
        leftAxis.setTextColor(Color.parseColor(color));

        // getData() is null when the chart was initialised with no entries or cleared; the set is
        // attached here then, with the bar width initBarChart gives.
        if (barData == null && this.barEntries.size() != 0) {
            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            barData = new BarData(dataSets);
            barData.setBarWidth(0.3f);
            bar_chart.setData(barData);
        }
        // notifyDataChanged recomputes the data's min/max and notifyDataSetChanged makes the chart
        // recalculate from it; both are needed after setValues. When the chart had no data and the
        // new list is empty, only invalidate runs.
        if (barData != null) {
            barData.setValueTextColor(Color.parseColor(color));
            //重新加载数据
            barData.notifyDataChanged();
            //刷新显示
            bar_chart.notifyDataSetChanged();
        }
        bar_chart.invalidate();
    }

    /**
     * After chart.clear(), getData() returns null, so the next updateBarChart takes the rebuild
     * branch.
     */
    public void clearBarChart() {
        if (bar_chart != null) {
            bar_chart.clear();
        }
        if (set != null) {
            set.clear();
        }
    }

    /**
     * Size of the list last stored; it throws if that list was null.
     */
    public int getBarEntriesSize() {
        return barEntries.size();
    }
}
