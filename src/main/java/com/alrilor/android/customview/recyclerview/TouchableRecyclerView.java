package com.alrilor.android.customview.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list beside a ZSideBar, which scrolls it to a letter's first row.
 */
public class TouchableRecyclerView extends RecyclerView {
    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
