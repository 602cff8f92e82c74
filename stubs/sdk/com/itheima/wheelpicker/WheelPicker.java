// Stand-in for the WheelPicker library (com.itheima.wheelpicker), which no registry serves here. Own
// code written from the app's callers: a small wheel that shows the visible items around the current
// one (each drawn with toString()), with indicator lines around the current row. A vertical drag
// moves the current item by one per item height (the view's height divided by the visible item
// count; drag up for the next item) and reports each change to the listener, after
// getCurrentItemPosition() already holds the new index.
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint();
    private List<?> data = Collections.emptyList();
    private int visibleItemCount = 5;
    private int currentItemPosition;
    private boolean indicator;
    private int indicatorSize = 1;
    private OnItemSelectedListener listener;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        indicatorPaint.setColor(Color.LTGRAY);
    }

    public void setData(List<?> data) {
        this.data = data != null ? data : Collections.emptyList();
        currentItemPosition = clamp(currentItemPosition);
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /** Moves to the item without telling the listener. */
    public void setSelectedItemPosition(int position) {
        currentItemPosition = clamp(position);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setIndicator(boolean show) {
        indicator = show;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return h > 0 ? (float) h / visibleItemCount : textPaint.getFontSpacing() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (int) Math.ceil(textPaint.getFontSpacing() * 2f * visibleItemCount);
        int height = resolveSize(rows + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = currentItemPosition;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int steps = (int) ((downY - event.getY()) / itemHeight());
                int position = clamp(downPosition + steps);
                if (position != currentItemPosition) {
                    currentItemPosition = position;
                    invalidate();
                    if (listener != null) {
                        listener.onItemSelected(this, data.get(position), position);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centreX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centreTop = getPaddingTop() + itemHeight * (visibleItemCount / 2);
        float textOffset = itemHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        int first = currentItemPosition - visibleItemCount / 2;
        for (int row = 0; row < visibleItemCount; row++) {
            int index = first + row;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            textPaint.setColor(index == currentItemPosition ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(index)), centreX,
                    getPaddingTop() + itemHeight * row + textOffset, textPaint);
        }
        if (indicator) {
            canvas.drawRect(0, centreTop, getWidth(), centreTop + indicatorSize, indicatorPaint);
            canvas.drawRect(0, centreTop + itemHeight - indicatorSize, getWidth(),
                    centreTop + itemHeight, indicatorPaint);
        }
    }
}
