/*
 * A vertical list layout manager whose smooth scroll brings the target item up until its top edge
 * lines up with the top of the RecyclerView, at a fixed speed of 100 ms per inch.
 */
package com.zenrera.hypertension.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class BroadcastLayoutManager extends LinearLayoutManager {

    public BroadcastLayoutManager(Context context) {
        super(context);
    }


    /**
     * 实现RecycleView平滑指定item滚动到最顶部
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller=
                new LinearSmoothScroller(recyclerView.getContext()) {
                    private static final float MILLISECONDS_PER_INCH = 100f;
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Time per pixel is 100 ms divided by the screen dpi. At 480 dpi that is
                        // about 0.208 ms per pixel, so one inch always takes 100 ms whatever the
                        // density.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;//目标item与顶部对齐
                    }
                };

        // The scroller searches for the target position and keeps moving until that item is
        // aligned to the start.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
