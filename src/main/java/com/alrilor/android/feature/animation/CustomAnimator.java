package com.alrilor.android.feature.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings one row of a list to the top while the other views fade out (prepareAnimation), or puts
 * it back while they fade in again (prepareRevert). start() plays the prepared direction; the
 * listeners hear its start and end. The views of the last setAnimatorViews call are used.
 */
public class CustomAnimator {
    private static final int DURATION = 400;
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
    private final List<View> hideViews = new ArrayList<>();
    private final List<View> showViews = new ArrayList<>();
    private View target;
    private boolean revert;

    public CustomAnimator(Activity activity) {
    }

    /**
     * container and listWrapper hold the target row; hideViews (with extraHideView and
     * otherHideView when given) fade out and showViews fade in as the row goes to the top.
     */
    public void setAnimatorViews(ViewGroup container, View target, FrameLayout listWrapper, List<View> hideViews,
                                 View extraHideView, View otherHideView, List<View> showViews) {
        this.target = target;
        this.hideViews.clear();
        this.hideViews.addAll(hideViews);
        for (View view : new View[]{extraHideView, otherHideView}) {
            if (view != null) {
                this.hideViews.add(view);
            }
        }
        this.showViews.clear();
        this.showViews.addAll(showViews);
    }

    public void prepareAnimation() {
        revert = false;
    }

    public void prepareRevert() {
        revert = true;
    }

    public void addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Animator.AnimatorListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        final boolean back = revert;
        final float top = target == null ? 0 : target.getTop();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            float f = back ? 1 - (float) a.getAnimatedValue() : (float) a.getAnimatedValue();
            if (target != null) {
                target.setTranslationY(-top * f);
            }
            for (View view : hideViews) {
                view.setAlpha(1 - f);
            }
            for (View view : showViews) {
                view.setAlpha(f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (View view : hideViews) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (View view : hideViews) {
                    view.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
