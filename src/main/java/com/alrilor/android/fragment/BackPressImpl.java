/*
 * Back-press handling for a fragment that hosts child fragments, driven by the parent's child
 * FragmentManager. When that manager's back stack is empty, the parent itself is current and the
 * press is not consumed. Otherwise the first fragment in the manager's list counts as current. It
 * is offered the press if it implements OnBackPressListener, and one back stack entry is popped if
 * it declines or cannot take it. A null parent gives null and false.
 */
package com.alrilor.android.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alrilor.android.util.Logger;

public class BackPressImpl implements OnBackPressListener {
    private static Logger logger = Logger.getLogger(BackPressImpl.class);
    private Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public Fragment getCurrentFragment() {

        if (parentFragment == null) return null;
        int childCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();
        if (childCount == 0) {
            // it has no child Fragment, will return
            return parentFragment;
        }

        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        // The first entry of getFragments() is taken as the current child.
        Fragment childFragment = childFragmentManager.getFragments().get(0);
        return childFragment;
    }

    @Override
    public int getCurrentNavigationViewPos() {
        // Always 0.
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        logger.i("onBackPressed:" + parentFragment);
        if (parentFragment == null) return false;

        int childCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();
        logger.i("onBackPressed childCount:" + childCount);
        // it has no child Fragment, will return
        if (childCount == 0) return false;

        // get the child Fragment
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        Fragment childFragment = childFragmentManager.getFragments().get(0);
        if (childFragment instanceof OnBackPressListener) {
            // A child returning false lets this pop one entry. popBackStackImmediate finishes the
            // pop before returning.
            if (!((OnBackPressListener) childFragment).onBackPressed()) {
                // remove current fragment
                childFragmentManager.popBackStackImmediate();
            }
        } else {
            // remove current fragment
            childFragmentManager.popBackStackImmediate();
        }

        // Returns true whenever the child back stack was non-empty, whether the child handled the
        // press or an entry was popped.
        return true;
    }

}
