package com.alrilor.android.adapter.base;

/**
 * An adapter whose rows are grouped under letters: getHeaderId(position) is the row's letter as
 * a char, which ZSideBar reads to find where a letter's rows start.
 */
public interface IndexAdapter {
    long getHeaderId(int position);

    int getItemCount();
}
