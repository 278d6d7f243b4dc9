/*
 * Registers the channel at low importance and names it with the app's name, so users see that name
 * in the system's notification settings.
 */
package com.zenreren.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenreren.android.R;

/**
 * The notification channel of the VPN service's notifications.
 */
public class NotificationUtils {

    /**
     * Any notification the service posts must use this same id to show up in the channel.
     */
    private static final String CHANNEL_ID = "maikr_pro_vpn";

    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android 8.0 (API 26); older releases need none, so nothing is
        // created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so this may
            // run on every start.
            manager.createNotificationChannel(channel);
        }
    }
}
