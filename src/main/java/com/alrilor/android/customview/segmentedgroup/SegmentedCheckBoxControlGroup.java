/*
 * Gives every child a background that switches between two flat colours on the checked state, and
 * gives compound-button children a text colour list that matches. Each setter rebuilds all current
 * children, so children added later get no styling until a setter runs again.
 */
package com.alrilor.android.customview.segmentedgroup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of check boxes drawn as joined segments, each on or off by itself: checked segments in
 * the tint colours, unchecked ones in the unchecked colours.
 */
public class SegmentedCheckBoxControlGroup extends LinearLayout {
    /**
     * ARGB ints that start at 0, which draws transparent until a setter supplies a colour.
     */
    private int checkedColor, checkedTextColor, unCheckedColor, unCheckedTextColor;

    public SegmentedCheckBoxControlGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int checkedColor, int checkedTextColor) {
        this.checkedColor = checkedColor;
        this.checkedTextColor = checkedTextColor;
        updateBackground();
    }

    public void setUnCheckedTintColor(int unCheckedColor, int unCheckedTextColor) {
        this.unCheckedColor = unCheckedColor;
        this.unCheckedTextColor = unCheckedTextColor;
        updateBackground();
    }

    private void updateBackground() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets its own drawable, since a StateListDrawable tracks the state of the
            // view it belongs to.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(checkedColor));
            // Entries are tried in order and the empty set matches any state, so it must come
            // after the checked entry.
            background.addState(new int[]{}, new ColorDrawable(unCheckedColor));
            child.setBackground(background);
            // The colour list follows the same order: the checked colour first, then the
            // catch-all.
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setTextColor(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{checkedTextColor, unCheckedTextColor}));
            }
        }
    }
}
