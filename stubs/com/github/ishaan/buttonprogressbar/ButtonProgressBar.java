// Stand-in for ButtonProgressBar (the app's fork of ishaan's button-progress-bar), which no registry
// serves. Own code, written from the speed-test adapters' calls: a button-like view that shows a
// label over its background, a progress fill, or a sliding loader bar while loading.
package com.github.ishaan.buttonprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ButtonProgressBar extends View {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private int progress;
    private ValueAnimator loader;
    private float loaderPosition;

    public ButtonProgressBar(Context context) {
        this(context, null);
    }

    public ButtonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0x66FFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
        textPaint.setTextSize(a.getDimension(0, textPaint.getTextSize()));
        textPaint.setColor(a.getColor(1, textPaint.getColor()));
        if (a.getText(2) != null) {
            text = a.getText(2);
        }
        a.recycle();
        setClickable(true);
    }

    public void setText(int resId) {
        text = getResources().getText(resId);
        requestLayout();
        invalidate();
    }

    /** Progress in percent, 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void startLoader() {
        if (loader != null) {
            return;
        }
        loader = ValueAnimator.ofFloat(0f, 1f);
        loader.setDuration(1000);
        loader.setRepeatCount(ValueAnimator.INFINITE);
        loader.setInterpolator(new LinearInterpolator());
        loader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loaderPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        loader.start();
    }

    public void stopLoader() {
        if (loader != null) {
            loader.cancel();
            loader = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (loader != null) {
            // A bar a third of the width slides from left to right.
            float barWidth = w / 3f;
            float left = -barWidth + loaderPosition * (w + barWidth);
            canvas.drawRect(left, 0, left + barWidth, h, progressPaint);
        } else if (progress > 0) {
            canvas.drawRect(0, 0, w * progress / 100f, h, progressPaint);
        }
        float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, 0, text.length(), w / 2f, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int wantedWidth = (int) (textPaint.measureText(text, 0, text.length()) + 32 * density);
        int wantedHeight = (int) (36 * density);
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }
}
