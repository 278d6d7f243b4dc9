/*
 * Each method builds an explicit Intent for the target class, or takes the caller's, and starts it
 * from the given activity. Every goToFinish form goes through goToFinishWithIntent, so the new
 * activity is always started before the current one finishes.
 */
package com.alrilor.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts one activity from another; the goToFinish forms also finish the one they leave.
 */
public class TransactionUtil {

    public static void goToFinish(Activity activity, Class<?> target) {
        goToFinishWithIntent(activity, new Intent(activity, target));
    }

    public static void goToFinishWithIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToWithBundle(Activity activity, Class<?> target, Bundle bundle) {
        activity.startActivity(new Intent(activity, target).putExtras(bundle));
    }

    public static void goToFinishWithBundle(Activity activity, Class<?> target, Bundle bundle) {
        goToFinishWithIntent(activity, new Intent(activity, target).putExtras(bundle));
    }

    /**
     * The requestCode comes back to this activity's onActivityResult with the target's result, and
     * this form does not finish the caller.
     */
    public static void goToForResultWithBundle(Activity activity, Class<?> target, int requestCode, Bundle bundle) {
        activity.startActivityForResult(new Intent(activity, target).putExtras(bundle), requestCode);
    }
}
