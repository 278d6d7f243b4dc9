package com.alrilor.android.customview.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track in the state colour with a white knob. A tap toggles it while
 * it is enabled and tells the listener. setChecked moves the switch to a state without telling the
 * listener, and does nothing while the switch is disabled; setIsChecked sets the state at once.
 */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private boolean enableEffect = true;
    private int checkedColor = Color.parseColor("#00897B");
    private int uncheckColor = Color.parseColor("#BDBDBD");
    private int checkLineColor = Color.WHITE;
    private int stateColor = uncheckColor;
    /** Knob position, 0 at the left (off) to 1 at the right (on). */
    private float knob;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        if (isEnabled() && checked != this.checked) {
            setIsChecked(checked);
        }
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
        stateColor = checked ? checkedColor : uncheckColor;
        if (enableEffect) {
            ValueAnimator animator = ValueAnimator.ofFloat(knob, checked ? 1 : 0).setDuration(200);
            animator.addUpdateListener(a -> { knob = (float) a.getAnimatedValue(); invalidate(); });
            animator.start();
        } else {
            knob = checked ? 1 : 0;
            enableEffect = true;
        }
        invalidate();
    }

    /** Turns the knob animation off for the next state change. */
    public void setEnableEffect(boolean enableEffect) {
        this.enableEffect = enableEffect;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public int getUncheckColor() {
        return uncheckColor;
    }

    public void setUncheckColor(int uncheckColor) {
        this.uncheckColor = uncheckColor;
    }

    public void setCheckLineColor(int checkLineColor) {
        this.checkLineColor = checkLineColor;
        invalidate();
    }

    /** Paints the track in this colour now, whatever the state. */
    public void updateCheckStateColor(int color) {
        stateColor = color;
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled()) {
            setChecked(!checked);
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(stateColor);
        paint.setAlpha(isEnabled() ? 255 : 128);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(checkLineColor);
        canvas.drawCircle(r + knob * (w - h), r, r * 0.8f, paint);
    }
}
