/*
 * Converts dp to pixels using the application's display density.
 */
package com.alrilor.android.util;

import com.zenreren.android.AlriLorApplication;

public class ScreenUtility {

    public static int getPixelFromDP(float dp) {
        float density = AlriLorApplication.getCurrentApplication().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * density);
    }
}
