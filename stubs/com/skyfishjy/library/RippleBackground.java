// Fork of skyfishjy's RippleBackground (com.skyfishjy.ripplebackground:library:1.0.1; the served
// AAR stays for its resources, this class and its RippleView replace the AAR's). Own code, written
// from the app's calls, which also set the ripple count and duration at run time (setRippleAmount,
// setRippleDurationTime, then refresh to rebuild the ripples).
package com.skyfishjy.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RippleBackground extends RelativeLayout {
    private int rippleColor;
    private float rippleStrokeWidth;
    private float rippleRadius;
    private int rippleDurationTime;
    private int rippleAmount;
    private float rippleScale;
    private boolean strokeRipple;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RippleView> rippleViews = new ArrayList<>();
    private AnimatorSet animatorSet;
    private boolean animationRunning;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        rippleColor = a.getColor(R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.rippelColor));
        rippleStrokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth,
                getResources().getDimension(R.dimen.rippleStrokeWidth));
        rippleRadius = a.getDimension(R.styleable.RippleBackground_rb_radius, getResources().getDimension(R.dimen.rippleRadius));
        rippleDurationTime = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        rippleAmount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
        rippleScale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6f);
        strokeRipple = a.getInt(R.styleable.RippleBackground_rb_type, 0) == 1;
        a.recycle();
        refresh();
    }

    public void setRippleAmount(int rippleAmount) {
        this.rippleAmount = rippleAmount;
    }

    public void setRippleDurationTime(int rippleDurationTime) {
        this.rippleDurationTime = rippleDurationTime;
    }

    /** Rebuilds the ripples from the current settings; a running animation is stopped. */
    public void refresh() {
        stopRippleAnimation();
        for (RippleView view : rippleViews) {
            removeView(view);
        }
        rippleViews.clear();
        paint.setColor(rippleColor);
        paint.setStyle(strokeRipple ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(rippleStrokeWidth);
        int size = (int) (2 * (rippleRadius + rippleStrokeWidth));
        List<Animator> animators = new ArrayList<>();
        // With the defaults of 6 ripples over 3000 ms, each ripple starts 500 ms after the one
        // before. Integer division drops any remainder, and an amount of 0 builds an empty set
        // with no ripple views.
        int delay = rippleAmount > 0 ? rippleDurationTime / rippleAmount : 0;
        for (int i = 0; i < rippleAmount; i++) {
            RippleView view = new RippleView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Ripples go below the children declared in the layout.
            addView(view, i, params);
            rippleViews.add(view);
            animators.add(repeating(ObjectAnimator.ofFloat(view, "scaleX", 1f, rippleScale), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(view, "scaleY", 1f, rippleScale), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), i * delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    private ObjectAnimator repeating(ObjectAnimator animator, int delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(rippleDurationTime);
        return animator;
    }

    public void startRippleAnimation() {
        if (!animationRunning && animatorSet != null) {
            for (RippleView view : rippleViews) {
                view.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (animationRunning) {
            animatorSet.cancel();
            animationRunning = false;
        }
        for (RippleView view : rippleViews) {
            view.setVisibility(INVISIBLE);
        }
    }

    private class RippleView extends View {
        RippleView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
        }
    }
}
