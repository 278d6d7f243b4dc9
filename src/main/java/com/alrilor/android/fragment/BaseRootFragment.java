/*
 * Root fragment whose back handling goes to a new BackPressImpl over itself on each call. That
 * helper holds only its parent reference, so no state is lost between calls.
 * getCurrentNavigationViewPos is left to subclasses.
 */
package com.alrilor.android.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseRootFragment extends BaseFragment implements OnBackPressListener {

    @Override
    public Fragment getCurrentFragment() {
        return new BackPressImpl(this).getCurrentFragment();
    }

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }

}
