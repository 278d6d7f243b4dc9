// Stand-in for SpaceOnClickListener of the irbottomnavigation library (an AndroidX fork of armcha's
// SpaceNavigationView), which no registry serves. Own code, written from HomeActivity's listener.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex);

    void onItemReselected(int itemIndex);
}
