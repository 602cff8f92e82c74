package com.zenrera.hypertension.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A half ring gauge showing progress 0..100, filling clockwise from the left end over the top to
 * the right end. It reads the same attributes as CircleProgressBar.
 */
public class HalfCircleProgressBar extends CircleProgressBar {

    public HalfCircleProgressBar(Context context) {
        this(context, null);
    }

    public HalfCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float defaultStartAngle() {
        return 180;
    }

    @Override
    protected float sweepRange() {
        return 180;
    }

    /** The largest half ring that fits, with its ends and stroke centred in the view. */
    @Override
    protected void computeOval(int width, int height) {
        float radius = Math.min(width / 2f - circleWidth / 2, height - circleWidth);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + (height + radius) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }
}
