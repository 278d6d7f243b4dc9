// Stand-in for DragLinearLayout (com.jmedeisis:draglinearlayout), which no registry serves. Own
// code, written from CloudFragment's calls: a vertical LinearLayout whose registered children can be
// dragged by their handle; passing a neighbour's middle swaps the two and tells the listener.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /** Draggable child -> its drag handle. */
    private final Map<View, View> draggables = new HashMap<>();
    private OnViewSwapListener swapListener;
    private View dragged;
    private float downRawY;
    private int dragStartTop;
    /** How far the dragged view's layout slot has moved since the drag began. */
    private int slotShift;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setViewDraggable(final View child, View dragHandle) {
        draggables.put(child, dragHandle);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(child, event);
            }
        });
    }

    /** Removes the child and forgets its handle; the child need not be attached any more. */
    public void removeDragView(View child) {
        draggables.remove(child);
        if (child.getParent() == this) {
            removeView(child);
        }
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (child.getParent() != this) {
                    return false;
                }
                dragged = child;
                downRawY = event.getRawY();
                dragStartTop = child.getTop();
                slotShift = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != child) {
                    return false;
                }
                float dy = event.getRawY() - downRawY;
                child.setTranslationY(dy - slotShift);
                swapIfPassed(child, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == child) {
                    dragged = null;
                    child.animate().translationY(0).setDuration(150).start();
                }
                return true;
            default:
                return false;
        }
    }

    private void swapIfPassed(View child, float dy) {
        int index = indexOfChild(child);
        int height = child.getHeight();
        // Where the finger holds the view, and where its layout slot now starts.
        float center = dragStartTop + dy + height / 2f;
        float slotTop = dragStartTop + slotShift;
        View below = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        View above = index > 0 ? getChildAt(index - 1) : null;
        if (below != null && draggables.containsKey(below)
                && center > slotTop + height + below.getHeight() / 2f) {
            // The neighbour moves, not the dragged view, so the touch on the handle goes on.
            removeViewAt(index + 1);
            addView(below, index);
            slotShift += below.getHeight();
            child.setTranslationY(dy - slotShift);
            notifySwap(child, index, below, index + 1);
        } else if (above != null && draggables.containsKey(above)
                && center < slotTop - above.getHeight() / 2f) {
            removeViewAt(index - 1);
            addView(above, index);
            slotShift -= above.getHeight();
            child.setTranslationY(dy - slotShift);
            notifySwap(child, index, above, index - 1);
        }
    }

    private void notifySwap(View first, int firstPosition, View second, int secondPosition) {
        if (swapListener != null) {
            swapListener.onSwap(first, firstPosition, second, secondPosition);
        }
    }
}
