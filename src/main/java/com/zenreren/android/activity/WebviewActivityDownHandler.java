/*
 * Decodes JSON messages posted by the page in the activity's WebView and acts on each one.
 * webviewReceive parses a message with a Gson that uses WebviewEventDeserializer, then switches on
 * the event's type string. Some types are forwarded unchanged through the activity's IPC channel,
 * and the others are handled here. The local handlers read and write the shared
 * AlriLorApplication.PREF_UTIL preferences and commit after every change, build per-app lists from
 * the filtered installed applications, or show battery dialogs on the UI thread. Several of them
 * reply through webviewActivity.sendEventToWebview. The handler keeps no state beyond the activity
 * it was built with and its Gson instance.
 */
package com.zenreren.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenreren.android.AlriLorApplication;
import com.alrilor.android.AppStart;
import com.alrilor.android.model.PerAppInfo;
import com.alrilor.android.packet.event.GotoBatteryOptimizationEvent;
import com.alrilor.android.packet.event.IPCChangePerAppModeEvent;
import com.alrilor.android.packet.event.IPCVersionEvent;
import com.alrilor.android.packet.event.OnFirstTimeUserEvent;
import com.alrilor.android.packet.event.PerAppsInfoEvent;
import com.alrilor.android.packet.event.PerAppsUpdateEvent;
import com.alrilor.android.packet.event.RequestIgnoreBatteryOptimizationEvent;
import com.alrilor.android.packet.event.StopVPNEvent;
import com.alrilor.android.packet.event.UserStatusUpdateEvent;
import com.alrilor.android.packet.event.VPNStartEvent;
import com.alrilor.android.packet.event.WebviewEvent;
import com.alrilor.android.packet.event.WebviewEventDeserializer;
import com.alrilor.android.util.AppInfoUtility;
import com.alrilor.android.util.DrawableUtility;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Webview ActivityDonwHandler.
 *
 */
public class WebviewActivityDownHandler {
    static Logger logger = Logger.getLogger(WebviewActivityDownHandler.class);

    private WebviewActivity webviewActivity;
    /**
     * Registering WebviewEventDeserializer for the base type lets fromJson in webviewReceive
     * return a subclass, and the casts in its switch rely on that.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(WebviewEvent.class, new WebviewEventDeserializer()).create();

    public WebviewActivityDownHandler(WebviewActivity webviewActivity) {
        this.webviewActivity = webviewActivity;
    }


    /**
     * Shows a dialog whose positive button opens the system app-details settings screen for this
     * package. The negative button has no listener, so it only dismisses the dialog. The dialog
     * must be built on the UI thread, which handleGotoBatteryOptimizationEvent arranges.
     */
    private void guideUserToUnrestrictedBatteryMode() {
        new AlertDialog.Builder(webviewActivity)
                .setTitle(webviewActivity.getString(2131886294))
                .setMessage(webviewActivity.getString(2131886293))
                .setPositiveButton(webviewActivity.getString(2131886290), (dialog, which) -> {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI points the settings screen at this app's own details page.
                    i.setData(Uri.parse("package:" + webviewActivity.getPackageName()));
                    webviewActivity.startActivity(i);
                })
                .setNegativeButton(webviewActivity.getString(2131886289), null)
                .show();
    }

    /**
     * Stores the reported user name. When the user did not ask to be remembered, it also wipes
     * WebView storage and removes the first-time flag, the stored app selection and the per-app
     * mode. With the flag gone, handleOnFirstTimeUser can send its event again.
     */
    private void handleCUserStatusUpdateEvent(UserStatusUpdateEvent event) {
        PrefUtil prefs = AlriLorApplication.PREF_UTIL;
        prefs.putString("maikr_user_name", event.getName());
        if (!event.isRemember()) {
            webviewActivity.clearWebViewStorage();
            prefs.remove("maikr_first_time_user_event_sent");
            prefs.remove("maikr_per_apps");
            prefs.remove("per_app_mode");
        }
        // One commit covers both the name write and any removals above.
        prefs.commit();
    }

    /**
     * The event's contents are not used. runOnUiThread runs the dialog at once when already on the
     * UI thread and queues it otherwise.
     */
    private void handleGotoBatteryOptimizationEvent(GotoBatteryOptimizationEvent event) {
        webviewActivity.runOnUiThread(this::guideUserToUnrestrictedBatteryMode);
    }

    /**
     * The flag is set and committed before the event goes out, so a repeated ping does not send it
     * twice. battery_optimizations is set true only when the app is not yet exempt from battery
     * optimizations; otherwise it keeps the event's default.
     */
    private void handleOnFirstTimeUser() {
        PrefUtil prefs = AlriLorApplication.PREF_UTIL;
        if (!prefs.getBoolean("maikr_first_time_user_event_sent", false)) {
            OnFirstTimeUserEvent event = new OnFirstTimeUserEvent();
            event.setEventType(event.type());
            event.setFirst_time(true);

            PowerManager pm = (PowerManager) webviewActivity.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(webviewActivity.getPackageName()))
                event.setBattery_optimizations(true);

            prefs.putBoolean("maikr_first_time_user_event_sent", true);
            prefs.commit();
            webviewActivity.sendEventToWebview(event);
        }
    }

    /**
     * Saves the page's app selection and mode, then replies with the full filtered app list, each
     * entry with a label, a Base64 PNG icon and a selected flag. Modes other than all_apps and
     * per_app (compared ignoring case) cause no write and no reply.
     */
    private void handlePerAppsUpdateEvent(PerAppsUpdateEvent event) {
        String mode = event.getMode();
        PrefUtil prefs = AlriLorApplication.PREF_UTIL;

        if ("all_apps".equalsIgnoreCase(mode) || "per_app".equalsIgnoreCase(mode)) {

            Set<String> selected_apps = new HashSet<String>();

            // A null package list counts as no selection. The package com.zenreren.android is
            // never stored, in any letter case.
            if (event.getPackages() != null) {
                for (String pn : event.getPackages()) {
                    if (!"com.zenreren.android".equalsIgnoreCase(pn))
                        selected_apps.add(pn);
                }
            }

            // getAppsString turns the set into the single string stored under maikr_per_apps. The
            // selection is stored in both accepted modes.
            String str_per_apps = AlriLorApplication.getInstance().getAppsString(selected_apps);

            prefs.putString("per_app_mode", mode);
            prefs.putString("maikr_per_apps", str_per_apps);
            prefs.commit();

            // isInternet_only chooses which filtered list is returned, and the other two per-app
            // handlers use the same filter.
            List<ApplicationInfo> app_list = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(event.isInternet_only());

            List<PerAppInfo> apps = new LinkedList<PerAppInfo>();

            for (ApplicationInfo info : app_list) {
                String pkg = info.packageName;
                String name = info.loadLabel(AlriLorApplication.getCurrentApplication().getPackageManager()).toString();
                Drawable drawable = info.loadIcon(AlriLorApplication.getCurrentApplication().getPackageManager());
                Bitmap bitmap = DrawableUtility.drawableToBitmap(drawable);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG ignores the quality argument. NO_WRAP keeps the Base64 string free of line
                // breaks inside the JSON sent to the page.
                bitmap.compress(CompressFormat.PNG, 100, stream);
                String icon = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                // In all_apps mode every entry goes out unselected, whatever the stored set holds.
                boolean selected = false;
                if ("per_app".equalsIgnoreCase(mode)) {
                    selected = selected_apps.contains(pkg);
                }

                apps.add(new PerAppInfo(pkg, name, icon, selected));
            }

            event.setApps(apps);
            webviewActivity.sendEventToWebview(event);
        }
    }

    /**
     * Asks the user to exempt the app from battery optimizations and reports the outcome by
     * sending this same event back with ignored set. If the app is already exempt, no dialog
     * appears and the event returns at once with ignored true. The negative button sends no reply.
     */
    private void handleRequestIgnoreBatteryOptimizationEvent(RequestIgnoreBatteryOptimizationEvent event) {
        webviewActivity.runOnUiThread(() -> {
            PowerManager pm = (PowerManager) webviewActivity.getSystemService(Context.POWER_SERVICE);
            String pkg = webviewActivity.getPackageName();

            if (!pm.isIgnoringBatteryOptimizations(pkg)) {
                new AlertDialog.Builder(webviewActivity)
                        .setTitle(webviewActivity.getString(2131886292))
                        .setMessage(webviewActivity.getString(2131886291))
                        .setPositiveButton(webviewActivity.getString(2131886288), (dialog, which) -> {
                            Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            i.setData(Uri.parse("package:" + pkg));
                            webviewActivity.startActivity(i);
                            // startActivity does not wait for the user's answer. The request screen
                            // pauses this one, and the exemption is read once this one resumes.
                            webviewActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
                                // addObserver replays ON_CREATE, ON_START and ON_RESUME to a new
                                // observer while the activity is resumed. Without this flag, that
                                // replayed ON_RESUME would report the old answer before the
                                // request screen appears.
                                private boolean paused;

                                @Override
                                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event e) {
                                    paused |= e == Lifecycle.Event.ON_PAUSE;
                                    if (paused && e == Lifecycle.Event.ON_RESUME) {
                                        // The observer is removed on the first resume after a
                                        // pause, so it reports only once. If the user backs out,
                                        // the answer read is simply the current exemption state.
                                        owner.getLifecycle().removeObserver(this);
                                        event.setIgnored(pm.isIgnoringBatteryOptimizations(pkg));
                                        event.setEventType(event.type());
                                        webviewActivity.sendEventToWebview(event);
                                    }
                                }
                            });
                        })
                        .setNegativeButton(webviewActivity.getString(2131886289), null)
                        .show();
            } else {
                event.setIgnored(true);
                event.setEventType(event.type());
                webviewActivity.sendEventToWebview(event);
            }
        });
    }

    /**
     * Stores a new per-app mode and replies through sendPerAppCountEvent. In per_app mode the
     * reply is a "shown / total" text, and in all_apps mode it is an empty string. Other modes are
     * ignored and nothing is written.
     */
    public void handleChangePerAppModeEvent(IPCChangePerAppModeEvent event) {
        String mode = event.getMode();

        if ("all_apps".equalsIgnoreCase(mode) || "per_app".equalsIgnoreCase(mode)) {
            PrefUtil prefs = AlriLorApplication.PREF_UTIL;
            prefs.putString("per_app_mode", mode);
            prefs.commit();
            if ("per_app".equalsIgnoreCase(mode)) {

                // The set is read after the new mode is committed.
                Set<String> selected_apps = AlriLorApplication.getInstance().getPerAppsDisenabledSet(prefs, event.isInternet_only());
                List<ApplicationInfo> app_list = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(event.isInternet_only());

                StringBuffer buffer = new StringBuffer();

                // With 10 filtered apps, an empty set gives "9 / 10" and a set of 3 gives "7 /
                // 10".
                if (selected_apps.size() == 0) {
                    buffer.append(String.valueOf(app_list.size() - 1));
                    buffer.append(" / ");
                    buffer.append(String.valueOf(app_list.size()));
                } else {
                    buffer.append(String.valueOf(app_list.size() - selected_apps.size()));
                    buffer.append(" / ");
                    buffer.append(String.valueOf(app_list.size()));
                }

                webviewActivity.sendPerAppCountEvent(mode, buffer.toString());
            } else {
                webviewActivity.sendPerAppCountEvent(mode, "");
            }
        }
    }

    /**
     * Unlike handlePerAppsUpdateEvent, this writes nothing and accepts any mode. Only per_app
     * marks entries from the stored set; every other mode sends all entries unselected.
     */
    public void handlePerAppsInfoEvent(PerAppsInfoEvent event) {
        String mode = event.getMode();

        PrefUtil prefs = AlriLorApplication.PREF_UTIL;

        Set<String> selected_apps = AlriLorApplication.getInstance().getPerAppsDisenabledSet(prefs, event.isInternet_only());
        List<ApplicationInfo> app_list = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(event.isInternet_only());

        List<PerAppInfo> apps = new LinkedList<PerAppInfo>();

        for (ApplicationInfo info : app_list) {
            String pkg = info.packageName;
            String name = info.loadLabel(AlriLorApplication.getCurrentApplication().getPackageManager()).toString();
            Drawable drawable = info.loadIcon(AlriLorApplication.getCurrentApplication().getPackageManager());
            Bitmap bitmap = DrawableUtility.drawableToBitmap(drawable);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(CompressFormat.PNG, 100, stream);
            String icon = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            boolean selected = false;
            if ("per_app".equalsIgnoreCase(mode)) {
                selected = selected_apps.contains(pkg);
            }

            apps.add(new PerAppInfo(pkg, name, icon, selected));
        }

        event.setApps(apps);
        webviewActivity.sendEventToWebview(event);
    }

    /**
     * Asks the IPC side to stop the VPN; nothing goes to the page from here.
     */
    public void sendStopVPNEvent() {
        StopVPNEvent ipc_event = new StopVPNEvent();
        webviewActivity.sendIPCMessageEvent(ipc_event);
    }

    /**
     * Event from Javascript
     */
    public void webviewReceive(String message) {
        logger.d("webviewReceive:" + message);

        // The casts below assume the deserializer returns the subclass that matches each type
        // string. A mismatch would throw ClassCastException.
        WebviewEvent webviewEvent = gson.fromJson(message, WebviewEvent.class);

        logger.d("webviewReceive:" + webviewEvent.type());

        switch (webviewEvent.type()) {
            case "ipc-vpn-start":
                VPNStartEvent vpn = (VPNStartEvent) webviewEvent;
                logger.d("VPNStartEvent.EVENT_TYPE:" + vpn.isStart());
                // A stop also notifies the page through sendVPNDisconnected, while a start sends
                // nothing back from here.
                if (vpn.isStart()) {
                    webviewActivity.startService();
                } else {
                    webviewActivity.stopService();
                    webviewActivity.sendVPNDisconnected();
                }
                break;
            case "ipc-request-ignore-battery-optimization":
                handleRequestIgnoreBatteryOptimizationEvent((RequestIgnoreBatteryOptimizationEvent) webviewEvent);
                break;
            // These types get no local work and are forwarded unchanged over IPC.
            case "ipc-change-vpn-mode":
            case "ipc-change-servers-mode":
            case "ipc-change-ip-rule":
            case "ipc-setup-ngrouter":
            case "ipc-update-rules":
            case "ipc-proxies-update":
            case "ipc-change-server-list-mode":
                webviewActivity.sendIPCMessageEvent(webviewEvent);
                break;
            case "ipc-change-per-app-mode":
                handleChangePerAppModeEvent((IPCChangePerAppModeEvent) webviewEvent);
                break;
            case "ipc-per-apps-update":
                handlePerAppsUpdateEvent((PerAppsUpdateEvent) webviewEvent);
                break;
            case "ipc-per-apps-info":
                handlePerAppsInfoEvent((PerAppsInfoEvent) webviewEvent);
                break;
            case "ipc-user-status":
                handleCUserStatusUpdateEvent((UserStatusUpdateEvent) webviewEvent);
                break;
            case "ipc-goto-battery-optimization":
                handleGotoBatteryOptimizationEvent((GotoBatteryOptimizationEvent) webviewEvent);
                break;
            case "ipc-ping":
                /**
                 * Webview is ready, we notify webview the first time user event.
                 */
                if (AlriLorApplication.appStart == AppStart.FIRST_TIME || AlriLorApplication.appStart == AppStart.FIRST_TIME_VERSION) {
                    handleOnFirstTimeUser();
                }

                // The ping itself is also forwarded over IPC, and then the page receives the app's
                // version name. When getVersionName returns null, no version event is sent.
                webviewActivity.sendIPCMessageEvent(webviewEvent);

                String ver = AppInfoUtility.getVersionName(AlriLorApplication.getCurrentApplication());

                if (ver != null) {
                    IPCVersionEvent version_event = new IPCVersionEvent();
                    version_event.setVer(ver);
                    version_event.setEventType(version_event.type());
                    webviewActivity.sendEventToWebview(version_event);
                }
                break;
            default:
                // Unknown types are forwarded over IPC just like the listed ones.
                webviewActivity.sendIPCMessageEvent(webviewEvent);
        }
    }
}
