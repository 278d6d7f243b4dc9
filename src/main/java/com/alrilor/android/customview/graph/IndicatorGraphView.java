package com.alrilor.android.customview.graph;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small traffic line of a collapsed server row: the readings line alone, in a given colour.
 */
public class IndicatorGraphView extends GridGraphView {
    public IndicatorGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawGrid = false;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void clearPath() {
        clearSpeeds();
    }
}
