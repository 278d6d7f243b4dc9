// Stand-in for Utils of the irbottomnavigation library (an AndroidX fork of armcha's
// SpaceNavigationView), which no registry serves. Own code, written from HomeActivity's call.
package com.irfaan008.irbottomnavigation;

import android.view.View;

public class Utils {

    /** Slides the view to the given vertical translation. */
    public static void makeTranslationYAnimation(View view, int translationY) {
        view.animate().translationY(translationY).setDuration(300).start();
    }
}
