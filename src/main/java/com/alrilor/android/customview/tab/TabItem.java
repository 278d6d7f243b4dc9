package com.alrilor.android.customview.tab;

import androidx.fragment.app.Fragment;

/**
 * One tab of a pager: its icon, its title and the fragment shown on its page.
 */
public class TabItem {
    public int imageResId;
    public int titleResId;
    public Fragment tagFragment;

    public TabItem(int imageResId, int titleResId, Fragment tagFragment) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.tagFragment = tagFragment;
    }
}
