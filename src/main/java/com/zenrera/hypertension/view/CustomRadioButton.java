/*
 * A radio button that draws its own indicator drawable and an optional left icon, both taken from
 * custom attributes, and then shifts the normal text to the right past them. init reads the
 * attributes and removes the stock indicator. onMeasure widens the view to make room, and onDraw
 * lays the items out left to right. While the button is pressed, onTouchEvent sets a flag that
 * makes onDraw paint a growing translucent circle over the indicator and redraw itself each frame.
 */
package com.zenrera.hypertension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zenrera.hypertension.R;

public class CustomRadioButton extends AppCompatRadioButton {
    private Drawable mButtonDrawable;

    private int mButtonSize;
    private int mButtonPadding;
    private int mLeftIconPadding;

    private boolean mIsPressed = false;
    private Paint mRipplePaint;
    /**
     * The circle grows by 2 px on each frame while pressed, up to half of mButtonSize.
     */
    private float mRippleRadius = 0f;
    private int mLeftIconSize;
    private Drawable mLeftIcon;

    public CustomRadioButton(Context context) {
        super(context);
        init(null, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // 初始化水波纹效果
        mRipplePaint = new Paint();
        // A translucent white with alpha 0x20 out of 0xFF, about 12.5% opaque.
        mRipplePaint.setColor(Color.parseColor("#20ffffff"));

        // 获取自定义属性值
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomRadioButton, defStyle, 0);

        try {
            mButtonDrawable = a.getDrawable(R.styleable.CustomRadioButton_customButtonDrawable);
            mLeftIcon = a.getDrawable(R.styleable.CustomRadioButton_leftIcon);

            // The sizes default to 0 when the attribute is absent, so a drawable given without a
            // size gets zero-size bounds and is not visible.
            mButtonSize = a.getDimensionPixelSize(R.styleable.CustomRadioButton_customButtonSize, 0);
            mLeftIconSize = a.getDimensionPixelSize(R.styleable.CustomRadioButton_leftIconSize, 0);


            mButtonPadding = a.getDimensionPixelSize(R.styleable.CustomRadioButton_customButtonPadding, 0);
            mLeftIconPadding = a.getDimensionPixelSize(R.styleable.CustomRadioButton_leftIconPadding, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            a.recycle();
        }

        // Removes the stock radio indicator so only the custom one drawn in onDraw appears.
        setButtonDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        if (mButtonDrawable != null) {
            // 设置自定义RadioButton图标的状态
            mButtonDrawable.setState(getDrawableState());

            // Centres the indicator vertically; for a height of 120 and a size of 48, the top is
            // 36.
            int buttonTop = (getHeight() - mButtonSize) / 2;
            mButtonDrawable.setBounds(left, buttonTop, left + mButtonSize, buttonTop + mButtonSize);
            mButtonDrawable.draw(canvas);

            // Moves the x position past the indicator and its padding so the icon and then the
            // text start after it.
            left += mButtonSize + mButtonPadding;
        }

        if (mLeftIcon != null) {
            int iconTop = (getHeight() - mLeftIconSize) / 2;
            mLeftIcon.setBounds(left, iconTop, left + mLeftIconSize, iconTop + mLeftIconSize);
            mLeftIcon.draw(canvas);
            left += mLeftIconSize + mLeftIconPadding;
        }


        if (mIsPressed) {
            // Centred at x = mButtonSize / 2 from the view's own left edge. The invalidate below
            // requests another frame, so with a size of 48 the radius runs 0, 2, … 24 and then
            // holds until the press ends.
            canvas.drawCircle(mButtonSize / 2, getHeight() / 2, mRippleRadius, mRipplePaint);
            mRippleRadius = Math.min(mRippleRadius + 2, mButtonSize / 2);
            invalidate();
        }

        canvas.save();
        // Shifts the canvas by the space the indicator and icon use. padding-left is subtracted
        // because super.onDraw applies it again. save/restore keeps the shift from affecting later
        // drawing.
        canvas.translate(left - getPaddingLeft(), 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the indicator in step with the checked and pressed states even between draws.
        if (mButtonDrawable != null && mButtonDrawable.isStateful()) {
            // 当RadioButton状态改变时，设置自定义RadioButton图标的状态
            mButtonDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先按父类方式测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 计算RadioButton的宽高
        int newWidth = width + mButtonSize + mButtonPadding + mLeftIconSize + mLeftIconPadding;
        // The height is at least the tallest of the text, the indicator and the icon.
        int newHeight = Math.max(height, Math.max(mButtonSize, mLeftIconSize));

        setMeasuredDimension(newWidth, newHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // DOWN restarts the circle at radius 0, and UP or CANCEL stops it. Returning super's
            // result keeps normal click and checking behaviour.
            case MotionEvent.ACTION_DOWN:
                mIsPressed = true;
                mRippleRadius = 0;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsPressed = false;
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        // 将水波纹的触点固定在按钮图标中心
        if (getBackground() instanceof RippleDrawable) {
            // The ripple hotspot is pinned to the indicator's centre, ignoring the touch x and y.
            int centerX = mButtonSize / 2;
            int centerY = getHeight() / 2;
            ((RippleDrawable) getBackground()).setHotspot(centerX, centerY);
        }
    }

}
