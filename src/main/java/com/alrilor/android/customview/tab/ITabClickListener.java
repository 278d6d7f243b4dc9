package com.alrilor.android.customview.tab;

import androidx.fragment.app.Fragment;

/**
 * A page shown in a tab: hands out its fragment and hears a tap on its tab's menu item.
 */
public interface ITabClickListener {
    Fragment getFragment();

    void onMenuItemClick();
}
