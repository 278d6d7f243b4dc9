/*
 * Reserves one pixel below every row of a RecyclerView and paints a line into that gap, across the
 * list's width inside its padding. The colour comes from a theme attribute. notifyByThemeChanged
 * re-reads the colour but does not redraw the list.
 */
package com.alrilor.android.customview.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;

/**
 * A one-pixel line under each row, in the theme's list separator colour.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public DividerDecoration(Context context) {
        notifyByThemeChanged(context);
    }

    public void notifyByThemeChanged(Context context) {
        paint.setColor(MarioResourceHelper.getInstance(context).getColorByAttr(R.attr.custom_attr_list_separator_color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom inset of 1 makes the gap that onDraw fills, so the line never covers a row.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans from the child's bottom to bottom + 1, which is exactly the
            // inset. Only children currently laid out are drawn.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
