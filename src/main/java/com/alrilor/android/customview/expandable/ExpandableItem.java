/*
 * Vertical layout whose second child is hidden once inflation ends and is shown or hidden by an
 * alpha animation, while the first child stays visible. show and hide both go through fade. fade
 * makes the content visible, animates its alpha over 300 ms, and only at the end leaves it VISIBLE
 * or GONE. It reports the start and the end to the caller's listener.
 */
package com.alrilor.android.customview.expandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * A row of two children: an always shown header (the first) and a content part (the second) that
 * fades in on show and out on hide. The listener hears the start and the end of each fade.
 */
public class ExpandableItem extends LinearLayout {
    private static final int DURATION = 300;

    public ExpandableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children have been added, so child 1 exists here. The layout must
        // therefore declare at least two children.
        getContentLayout().setVisibility(GONE);
    }

    public ViewGroup getHeaderLayout() {
        return (ViewGroup) getChildAt(0);
    }

    /**
     * Returns the same object as getHeaderLayout, typed as a plain View.
     */
    public View getHeaderView() {
        return getHeaderLayout();
    }

    public ViewGroup getContentLayout() {
        return (ViewGroup) getChildAt(1);
    }

    public void show(Animation.AnimationListener listener) {
        fade(true, listener);
    }

    public void hide(Animation.AnimationListener listener) {
        fade(false, listener);
    }

    private void fade(final boolean show, final Animation.AnimationListener listener) {
        final View content = getContentLayout();
        content.setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(show ? 0 : 1, show ? 1 : 0).setDuration(DURATION);
        animator.addUpdateListener(a -> content.setAlpha((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is an Animation listener driven by an Animator, so null stands in
                // for the Animation, and the listener itself must not be null.
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only at the end, so the content keeps its space while it
                // fades out and gives the space up once it is GONE.
                content.setVisibility(show ? VISIBLE : GONE);
                listener.onAnimationEnd(null);
            }
        });
        animator.start();
    }
}
