package com.alrilor.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version as the backend sees it: the version name, its number and the platform.
 * setup reads them from the package once a context is at hand.
 */
public class Version {

    private static final String PLATFORM = "android";

    private static String name = "";
    private static int numeric = 0;

    public static void setup(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            numeric = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger(Version.class).e(e);
        }
    }

    public static String get() {
        return name;
    }

    public static int getNumeric() {
        return numeric;
    }

    public static String getPlatform() {
        return PLATFORM;
    }
}
