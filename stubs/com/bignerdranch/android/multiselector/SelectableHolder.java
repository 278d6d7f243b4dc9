// Stand-in for recyclerview-multiselect's SelectableHolder (com.bignerdranch.android.multiselector),
// rebuilt on androidx because the served 0.2 AAR is built on the old support library. Own code.
package com.bignerdranch.android.multiselector;

public interface SelectableHolder {
    void setActivated(boolean activated);

    int getAdapterPosition();
}
