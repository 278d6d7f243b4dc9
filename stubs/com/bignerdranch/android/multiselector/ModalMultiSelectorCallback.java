// Stand-in for recyclerview-multiselect's ModalMultiSelectorCallback
// (com.bignerdranch.android.multiselector), rebuilt on androidx because the served 0.2 AAR is built
// on the old support library. Own code, written from the app's delete modes: an action mode that
// turns selecting on while it runs and clears the selection when it ends.
package com.bignerdranch.android.multiselector;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

public abstract class ModalMultiSelectorCallback implements ActionMode.Callback {
    private final MultiSelector multiSelector;

    public ModalMultiSelectorCallback(MultiSelector multiSelector) {
        this.multiSelector = multiSelector;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        multiSelector.setSelectable(true);
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        multiSelector.clearSelections();
    }
}
