/*
 * Tells whether the device runs Android 5.0 (API level 21) or newer.
 */
package com.alrilor.android.util;

import android.os.Build;

public class Utils {

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
