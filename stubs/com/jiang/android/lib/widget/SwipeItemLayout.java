// Stand-in for SwipeItemLayout of the jiang RecyclerView library (com.jiang.android.lib), which no
// registry serves. Own code, written from DomainNameRuleAdapter's calls: a list row whose content
// slides left under a horizontal swipe to reveal an action view at its right edge.
// Children: the first is the action view (e.g. delete), the last is the row content.
package com.jiang.android.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Tracks a horizontal drag in both the intercept and the touch path, keeps the content's
 * translation between minus the action view's width and zero, and slides the action view in by the
 * same amount. Once a move passes the touch slop and is more horizontal than vertical, the parent
 * is told not to intercept, any running settle animation is cancelled and, if closed, the delegate
 * hears that opening has started. Release past half the action width animates over 200 ms to open,
 * otherwise to closed; the delegate hears opened or closed only when the state changes, and layout
 * restores the resting offset.
 */
public class SwipeItemLayout extends FrameLayout {

    public interface SwipeItemLayoutDelegate {
        void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout);

        void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout);

        void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout);
    }

    private final int touchSlop;
    private SwipeItemLayoutDelegate delegate;
    private boolean swipeAble = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private float offset;
    private ValueAnimator settleAnimator;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(SwipeItemLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    public void closeWithAnim() {
        settle(false);
    }

    private View actionView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View contentView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int actionWidth() {
        View action = actionView();
        return action == null ? 0 : action.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View action = actionView();
        if (action != null) {
            // The action view sits at the right edge and is pushed out of the row while closed.
            int width = getWidth();
            action.layout(width - action.getMeasuredWidth(), action.getTop(), width, action.getBottom());
        }
        if (!dragging && (settleAnimator == null || !settleAnimator.isRunning())) {
            setOffset(open ? -actionWidth() : 0);
        }
    }

    private void setOffset(float value) {
        offset = Math.max(-actionWidth(), Math.min(0, value));
        View content = contentView();
        View action = actionView();
        if (content != null) {
            content.setTranslationX(offset);
        }
        if (action != null) {
            action.setTranslationX(actionWidth() + offset);
        }
    }

    private boolean startDragIfSwiped(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (swipeAble && actionView() != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (settleAnimator != null) {
                settleAnimator.cancel();
            }
            if (!open && delegate != null) {
                delegate.onSwipeItemLayoutStartOpen(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDragIfSwiped(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfSwiped(ev)) {
                    // The press becomes a swipe, so it must not end as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    setOffset(startOffset + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(offset < -actionWidth() / 2f);
                    return true;
                }
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    private void settle(final boolean toOpen) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        float target = toOpen ? -actionWidth() : 0;
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    settled(toOpen);
                }
            }
        });
        settleAnimator.start();
    }

    private void settled(boolean nowOpen) {
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        if (delegate != null) {
            if (open) {
                delegate.onSwipeItemLayoutOpened(this);
            } else {
                delegate.onSwipeItemLayoutClosed(this);
            }
        }
    }
}
