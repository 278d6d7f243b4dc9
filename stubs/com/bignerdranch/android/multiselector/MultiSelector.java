// Stand-in for recyclerview-multiselect's MultiSelector (com.bignerdranch.android.multiselector),
// rebuilt on androidx because the served 0.2 AAR is built on the old support library. Own code,
// written from the app's calls: keeps the selected adapter positions and shows the state on the
// holders it knows.
package com.bignerdranch.android.multiselector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class MultiSelector {
    private final Set<Integer> selectedPositions = new HashSet<>();
    private final Set<SelectableHolder> holders =
            Collections.newSetFromMap(new WeakHashMap<SelectableHolder, Boolean>());
    private boolean selectable;

    void bindHolder(SelectableHolder holder) {
        holders.add(holder);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelected(SelectableHolder holder, boolean selected) {
        int position = holder.getAdapterPosition();
        if (selected) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
        holder.setActivated(selected);
    }

    /** While selecting is on, flips the holder's selection and returns true; else returns false. */
    public boolean tapSelection(SelectableHolder holder) {
        if (!selectable) {
            return false;
        }
        setSelected(holder, !selectedPositions.contains(holder.getAdapterPosition()));
        return true;
    }

    public void clearSelections() {
        for (SelectableHolder holder : holders) {
            if (selectedPositions.contains(holder.getAdapterPosition())) {
                holder.setActivated(false);
            }
        }
        selectedPositions.clear();
    }
}
