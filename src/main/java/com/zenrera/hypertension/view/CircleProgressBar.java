/*
 * Draws a progress ring as two arcs on the same oval: a full-length track, then a progress arc
 * whose sweep is progress/MAX_PROGRESS of sweepRange(). The constructor reads colours, stroke
 * width and start angle from the circleProgressBar styleable, with defaults. It also fixes the
 * single Paint to a round-capped stroke. Every draw recomputes the oval from the padded size, and
 * the shared Paint is recoloured between the arcs. Subclasses reshape the gauge by overriding
 * defaultStartAngle, sweepRange and computeOval.
 */
package com.zenrera.hypertension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrera.hypertension.R;

/**
 * A ring showing progress 0..100: the track in firstColor and the progress arc in secondColor,
 * circleWidth thick, starting at betaAngle degrees (0 is three o'clock, clockwise; default the
 * top). setProgress is public so an ObjectAnimator can animate "progress".
 */
public class CircleProgressBar extends View {

    public static final int MAX_PROGRESS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF oval = new RectF();

    protected int firstColor;
    protected int secondColor;
    protected float circleWidth;
    protected float betaAngle;
    private int progress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed on so a theme style can supply values. The TypedArray must be
        // recycled even if reading fails, hence the finally.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleProgressBar, defStyleAttr, 0);
        try {
            firstColor = a.getColor(R.styleable.circleProgressBar_firstColor, Color.parseColor("#E6E6E6"));
            secondColor = a.getColor(R.styleable.circleProgressBar_secondColor, Color.parseColor("#FF6168"));
            // The default stroke is 10dp converted to pixels, e.g. 30 px at density 3.
            circleWidth = a.getDimension(R.styleable.circleProgressBar_circleWidth,
                    10 * getResources().getDisplayMetrics().density);
            // defaultStartAngle() is a virtual call made from the constructor, so an override runs
            // before the subclass's own fields are set. The overrides shown return constants.
            betaAngle = a.getFloat(R.styleable.circleProgressBar_betaAngle, defaultStartAngle());
        } finally {
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Where the arc starts when the layout gives no betaAngle. */
    protected float defaultStartAngle() {
        return -90;
    }

    /** Degrees that a full (100) progress covers. */
    protected float sweepRange() {
        return 360;
    }

    /** Places the arc's circle in oval: the largest ring that fits inside the padding. */
    protected void computeOval(int width, int height) {
        float half = circleWidth / 2;
        // Half the stroke is subtracted because the stroke is centred on the path. For example, a
        // 200x300 area with a 30 px stroke gives radius 100 - 15 = 85.
        float radius = Math.min(width, height) / 2f - half;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. A redraw is requested only when
        // the clamped value actually changes.
        int value = Math.max(0, Math.min(MAX_PROGRESS, progress));
        if (value != this.progress) {
            this.progress = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when padding takes the whole view, there is nothing to draw.
        if (width <= 0 || height <= 0) {
            return;
        }
        computeOval(width, height);
        paint.setStrokeWidth(circleWidth);
        paint.setColor(firstColor);
        canvas.drawArc(oval, betaAngle, sweepRange(), false, paint);
        // At zero only the track is drawn.
        if (progress > 0) {
            paint.setColor(secondColor);
            // progress 25 on the full ring sweeps 360 * 25 / 100 = 90 degrees. The round caps
            // reach past both ends by half the stroke width.
            canvas.drawArc(oval, betaAngle, sweepRange() * progress / MAX_PROGRESS, false, paint);
        }
    }
}
