/*
 * Drives the web view screen as its bundled page would, by calling the Android JavaScript bridge
 * and recording each script the activity evaluates back into the page. Before each test the
 * service's binder is handed to serve, and the activity is set up with its looper drained. Tests
 * then step the main looper until a sent message contains expected text, and check preferences,
 * started system screens and the page's state. pageState replays every recorded script in Rhino
 * against the page's own script to read the label a user would see.
 */
package com.zenreren.android.activity;

import static com.alrilor.android.TestSupport.giveNetworksLinkProperties;
import static com.alrilor.android.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.LinkProperties;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.alrilor.android.service.MaikrVPNService;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity activity;
    private WebView webView;
    /** Every message the activity sent to the page, in order. */
    private final List<String> page = new ArrayList<>();

    @Before
    public void openPage() throws Exception {
        MaikrVPNService service = Robolectric.setupService(MaikrVPNService.class);
        // The service's binder is handed to serve before the activity exists.
        serve(service.onBind(new Intent()));
        controller = Robolectric.buildActivity(WebviewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // With empty text runUntil returns once the looper is idle, so the page's start-up
        // messages are recorded before each test begins.
        runUntil("");
    }

    /** Sends a message as the page's controls do, through the JS bridge. */
    private void pageSends(String json) {
        ((WebviewActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).receiveMessage(json);
    }

    /** Runs the main looper, recording what the page is sent, until a message contains the text. */
    private boolean runUntil(String text) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after ten seconds of wall time and returns false, which callers turn into
        // assertion failures that print the recorded page.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Only the last evaluated script can be read, so it is polled and skipped when it
            // equals the latest entry; two identical messages in a row are recorded once.
            if (js != null && (page.isEmpty() || !page.get(page.size() - 1).equals(js))) {
                page.add(js);
            }
            if (!text.isEmpty() && js != null && js.contains(text)) {
                return true;
            }
            // Runs one task at a time, so each evaluated script can be seen before the next one
            // replaces it.
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else if (text.isEmpty()) {
                return true;
            } else {
                // An idle looper may still get replies from other threads; the sleep lets them
                // post, and if none came the clock moves 10 ms to fire delayed tasks.
                Thread.sleep(10);
                if (looper.isIdle()) {
                    looper.idleFor(Duration.ofMillis(10));
                }
            }
        }
        return false;
    }

    @Test
    public void pageStartsAndStopsVpnAndIsSentProgressAndState() throws Exception {
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.getAssets().open("index.html").available() > 0);

        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("127.0.0.1"));
        giveNetworksLinkProperties(link);
        // A prepare result makes the start ask for VPN consent through an activity for result,
        // which is answered with RESULT_OK below as if the user agreed.
        ShadowVpnService.setPrepareResult(new Intent("vpn-consent"));
        pageSends("{\"event_type\":\"ipc-vpn-start\",\"start\":true}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(page.toString(), runUntil("ipc-request-setup-ngrouter"));
        // Quotes are escaped because the JSON arrives inside a JavaScript string; progress must
        // have reached 80 and status 2 must have been sent before the engine setup request.
        assertTrue(page.toString(), page.stream().anyMatch(s -> s.contains("ipc-vpn-connecting-progress") && s.contains("\\\"progress\\\":80")));
        assertTrue(page.toString(), page.stream().anyMatch(s -> s.contains("\\\"status\\\":2")));
        assertTrue(activity.isServiceStarted());
        // The page answers the setup request, after which the engine reports started and the
        // replayed page shows CONNECTED.
        pageSends("{\"event_type\":\"ipc-setup-ngrouter\"}");
        assertTrue(page.toString(), runUntil("ipc-ngrouter-started"));
        assertEquals("CONNECTED", pageState());

        pageSends("{\"event_type\":\"ipc-vpn-start\",\"start\":false}");
        // Stopping has to send status 0, which the page's script shows as STOPPED.
        assertTrue(page.toString(), runUntil("\\\"status\\\":0"));
        assertEquals("STOPPED", pageState());
    }

    /** Runs the page's own script on all that the activity sent it; the state label it ends on. */
    private String pageState() throws Exception {
        String html = new String(activity.getAssets().open("index.html").readAllBytes(), StandardCharsets.UTF_8);
        Context js = Context.enter();
        try {
            js.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = js.initStandardObjects();
            // A minimal DOM: getElementById creates and remembers one plain object per id, so what
            // the script writes to textContent can be read back, while Android ignores whatever
            // the page sends.
            js.evaluateString(scope, "var elements = {}, Android = {receiveMessage: function () {}}, document = "
                    + "{getElementById: function (id) { return elements[id] || (elements[id] = {}); }};", "dom", 1, null);
            // Takes the text between the first script tags; 8 is the length of "<script>".
            js.evaluateString(scope, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "index.html", 1, null);
            // Replays every recorded message in order, so the label ends on the last state
            // message.
            for (String call : page) {
                js.evaluateString(scope, call, "activity", 1, null);
            }
            return Context.toString(js.evaluateString(scope, "elements.state.textContent", "label", 1, null));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void perAppModeAndListAreStoredAndAnswered() throws Exception {
        pageSends("{\"event_type\":\"ipc-change-per-app-mode\",\"mode\":\"per_app\",\"internet_only\":false}");
        assertTrue(page.toString(), runUntil("ipc-per-app-count"));
        assertEquals("per_app", AlriLorApplication.PREF_UTIL.getString("per_app_mode"));

        pageSends("{\"event_type\":\"ipc-per-apps-update\",\"mode\":\"per_app\",\"packages\":[\"org.example.chat\",\"com.zenreren.android\"]}");
        assertTrue(runUntil("ipc-per-apps-update"));
        assertTrue(AlriLorApplication.PREF_UTIL.getString("maikr_per_apps").contains("org.example.chat"));
        // The app's own package is left out of the stored list, even though the page sent it.
        assertTrue(!AlriLorApplication.PREF_UTIL.getString("maikr_per_apps").contains("com.zenreren.android"));
    }

    @Test
    public void userStatusWithoutRememberDropsPerAppChoice() {
        AlriLorApplication.PREF_UTIL.putString("per_app_mode", "per_app");
        pageSends("{\"event_type\":\"ipc-user-status\",\"name\":\"ann\",\"remember\":false}");
        assertEquals("ann", AlriLorApplication.PREF_UTIL.getString("maikr_user_name"));
        // Without remember, the stored per-app mode is removed and reads back as null.
        assertEquals(null, AlriLorApplication.PREF_UTIL.getString("per_app_mode"));
    }

    @Test
    public void batteryPromptsOpenSystemSettingsAndAnswerThePage() throws Exception {
        pageSends("{\"event_type\":\"ipc-request-ignore-battery-optimization\"}");
        runUntil("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // the system's request screen covers the page until the user has answered there
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        controller.restart().resume();
        assertTrue(page.toString(), runUntil("\\\"ignored\\\":true"));

        pageSends("{\"event_type\":\"ipc-goto-battery-optimization\"}");
        runUntil("");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("");
        // The second prompt leads to the app's details settings instead.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
