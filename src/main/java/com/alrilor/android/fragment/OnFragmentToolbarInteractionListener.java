/*
 * Calls a fragment makes on its host: invalidating the options menu, setting the toolbar's title
 * and visibility, and showing its info and reset items.
 */
package com.alrilor.android.fragment;

public interface OnFragmentToolbarInteractionListener {
    void invalidateActivityOptionsMenu();

    void setToolbarInfoShow(boolean urlInfoShow);

    void setToolbarResetShow(boolean urlResetShow);

    void setToolbarTitle(String toolbarTitle);

    void showToolbar(boolean toolbarShow);
}
