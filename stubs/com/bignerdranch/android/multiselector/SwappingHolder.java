// Stand-in for recyclerview-multiselect's SwappingHolder (com.bignerdranch.android.multiselector),
// rebuilt on androidx because the served 0.2 AAR is built on the old support library. Own code,
// written from DomainNameRuleAdapter's holder: a ViewHolder whose item view shows the selection
// as its activated state.
package com.bignerdranch.android.multiselector;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwappingHolder extends RecyclerView.ViewHolder implements SelectableHolder {
    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        if (multiSelector != null) {
            multiSelector.bindHolder(this);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }
}
