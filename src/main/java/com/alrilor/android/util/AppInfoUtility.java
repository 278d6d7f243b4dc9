/*
 * Reads the version name from Version, running setup with the context on every call.
 */
package com.alrilor.android.util;

import android.content.Context;

public class AppInfoUtility {

    public static String getVersionName(Context context) {
        Version.setup(context);
        return Version.get();
    }
}
