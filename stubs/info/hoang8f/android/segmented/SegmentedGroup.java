// Fork of android-segmented's SegmentedGroup (info.hoang8f:android-segmented:1.0.6; the served AAR
// stays for its resources and the RadioButton style, this class replaces the AAR's SegmentedGroup
// and its LayoutSelector). Own code, written from the app's calls, which also colour the unchecked
// buttons (setUnCheckedTintColor): a RadioGroup drawn as joined segments with rounded outer corners.
package info.hoang8f.android.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Restyles every child on inflation and after each colour setter: each gets a state-list
 * background of checked and unchecked segments that share the tint-coloured border and are rounded
 * only on the group's outer corners, and RadioButtons get checked and unchecked text colours, the
 * unchecked text defaulting to the tint. Children after the first get a negative margin of one
 * border width along the orientation, so neighbouring borders overlap.
 */
public class SegmentedGroup extends RadioGroup {
    private int tintColor;
    private int checkedTextColor = Color.WHITE;
    private int unCheckedColor = Color.TRANSPARENT;
    private int unCheckedTextColor;
    private float cornerRadius;
    private int borderWidth;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup);
        tintColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color,
                getResources().getColor(R.color.radio_button_selected_color));
        checkedTextColor = a.getColor(R.styleable.SegmentedGroup_sc_checked_text_color, checkedTextColor);
        cornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius,
                getResources().getDimension(R.dimen.radio_button_conner_radius));
        borderWidth = a.getDimensionPixelSize(R.styleable.SegmentedGroup_sc_border_width,
                getResources().getDimensionPixelSize(R.dimen.radio_button_stroke_border));
        a.recycle();
        unCheckedTextColor = tintColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    /** Colours of the checked segment (fill and border) and of its text. */
    public void setTintColor(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedTextColor = checkedTextColor;
        updateBackground();
    }

    /** Colours of the unchecked segments' fill and text. */
    public void setUnCheckedTintColor(int unCheckedColor, int unCheckedTextColor) {
        this.unCheckedColor = unCheckedColor;
        this.unCheckedTextColor = unCheckedTextColor;
        updateBackground();
    }

    private void updateBackground() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float[] radii = radii(i, count);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, segment(tintColor, radii));
            background.addState(new int[]{}, segment(unCheckedColor, radii));
            child.setBackground(background);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setTextColor(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{checkedTextColor, unCheckedTextColor}));
            }
            // Neighbouring segments share one border line.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (i > 0 && params != null) {
                if (getOrientation() == HORIZONTAL) {
                    params.setMargins(-borderWidth, 0, 0, 0);
                } else {
                    params.setMargins(0, -borderWidth, 0, 0);
                }
                child.setLayoutParams(params);
            }
        }
    }

    private GradientDrawable segment(int fill, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(borderWidth, tintColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /** Corner radii (top-left, top-right, bottom-right, bottom-left pairs) of segment i of count. */
    private float[] radii(int i, int count) {
        float r = cornerRadius;
        boolean first = i == 0;
        boolean last = i == count - 1;
        if (getOrientation() == HORIZONTAL) {
            return new float[]{first ? r : 0, first ? r : 0, last ? r : 0, last ? r : 0,
                    last ? r : 0, last ? r : 0, first ? r : 0, first ? r : 0};
        }
        return new float[]{first ? r : 0, first ? r : 0, first ? r : 0, first ? r : 0,
                last ? r : 0, last ? r : 0, last ? r : 0, last ? r : 0};
    }
}
