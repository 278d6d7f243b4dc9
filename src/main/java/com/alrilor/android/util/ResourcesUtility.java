/*
 * Looks up a string resource through the current application's getI18nString, so callers need no
 * Context.
 */
package com.alrilor.android.util;

import com.zenreren.android.AlriLorApplication;

public class ResourcesUtility {

    public static String getString(int resId) {
        return AlriLorApplication.getCurrentApplication().getI18nString(resId);
    }
}
