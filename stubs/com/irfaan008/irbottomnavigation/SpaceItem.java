// Stand-in for SpaceItem of the irbottomnavigation library (an AndroidX fork of armcha's
// SpaceNavigationView), which no registry serves. Own code, written from HomeActivity's calls: one
// tab of the bar, with the page fragment it stands for.
package com.irfaan008.irbottomnavigation;

import androidx.fragment.app.Fragment;

public class SpaceItem {
    private final int titleRes;
    private final int iconRes;
    private final Fragment fragment;

    public SpaceItem(int titleRes, int iconRes, Fragment fragment) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.fragment = fragment;
    }

    int getTitleRes() {
        return titleRes;
    }

    int getIconRes() {
        return iconRes;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
