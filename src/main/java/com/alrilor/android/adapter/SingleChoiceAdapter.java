/*
 * Uses the platform single-choice row layout and checks only the row at the index given at
 * construction. An index out of range, such as -1, leaves no row checked.
 */
package com.alrilor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of a single-choice list, the selected row checked.
 */
public class SingleChoiceAdapter extends ArrayAdapter<String> {

    private final int selected;

    public SingleChoiceAdapter(Context context, List<String> items, int selected) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        // Set on every call, because a recycled view may still carry the check of the row it
        // showed before.
        view.setChecked(position == selected);
        return view;
    }
}
