/*
 * Contract for fragments that can take a back press. onBackPressed returns true when the press was
 * consumed and false to let the caller act.
 */
package com.alrilor.android.fragment;

import androidx.fragment.app.Fragment;

public interface OnBackPressListener {
    public Fragment getCurrentFragment();

    public int getCurrentNavigationViewPos();

    public boolean onBackPressed();
}
