/*
 * Robolectric tests that open HomeActivity on the Config tab and drive CloudConfigFragment's
 * spinners, rule checkboxes, rule screens and per-app list, then check the prefs they write and
 * the IPC messages collected in sent. Each test calls openConfigTab first. It resets the EventBus
 * singleton, writes a session to prefs, binds MaikrVPNService (and starts the VPN when asked),
 * passes the interface through recording and serve, and registers this class for
 * CloudClusterStartedEvent. Every activity goes through open, so tearDown can stop the service,
 * drain the main looper and destroy the screens in that order. Service and IPC work finishes
 * outside the test's call, so assertions on it go through waitFor.
 */
package com.alrilor.android.fragment.home;

import static com.alrilor.android.TestSupport.giveNetworksLinkProperties;
import static com.alrilor.android.TestSupport.recording;
import static com.alrilor.android.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.LinkProperties;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.adapter.DomainNameRuleAdapter;
import com.alrilor.android.adapter.PerAppsAdapter;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.customview.recyclerview.ZSideBar;
import com.alrilor.android.loader.event.CloudClusterStartedEvent;
import com.alrilor.android.model.AppsProxy;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterDomainRule;
import com.alrilor.android.model.RouterIPRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Config tab's jobs, run from Home with the VPN service bound (and connected where needed). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTabTest {
    /**
     * Filled by the recording wrapper and read by sentEvent; a CopyOnWriteArrayList lets the test
     * iterate it while entries may still be appended.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Every controller built by open, kept so tearDown can pause, stop and destroy each screen
     * after the service stops.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final PrefUtil pref = AlriLorApplication.PREF_UTIL;
    private MaikrVPNService service;
    private HomeActivity home;
    private CloudConfigFragment config;
    /**
     * Set by onClusterStarted and polled by waitFor; volatile so a write from whichever thread
     * posts the event is seen by the polling loop.
     */
    private volatile boolean clusterStarted;

    /** Signs in a session, binds the service (connected or not) and opens Home on the Config tab. */
    private void openConfigTab(boolean vip, boolean connected) throws Exception {
        // screens that earlier tests in this JVM left open are still subscribed to the event bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static field makes the next EventBus.getDefault() build a fresh bus, so old
        // subscribers stop receiving events.
        bus.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The session JSON carries level 1 for VIP or 0 otherwise, and an until of now plus
        // 86,400,000 ms, one day ahead, so it has not expired.
        pref.putString("maikr_session", "{\"user_id\":\"u1\",\"sid\":\"s1\",\"level\":" + (vip ? 1 : 0)
                + ",\"until\":" + (System.currentTimeMillis() + 86400000L) + "}");
        pref.putBoolean("maikr_user_vip", vip);
        giveNetworksLinkProperties(new LinkProperties());
        service = Robolectric.setupService(MaikrVPNService.class);
        // onBind is called directly and the binder wrapped with Stub.asInterface, so calls reach
        // the service object in this process.
        IMaikrVPNService real = IMaikrVPNService.Stub.asInterface(service.onBind(new Intent(app, MaikrVPNService.class)));
        if (connected) {
            real.startVpn();
            // startVpn returns before the connection finishes, so the test polls until the state
            // index equals CONNECTED.
            waitFor(() -> service.getState() == State.CONNECTED.getIndex());
        }
        // sentEvent later searches sent for event types, so whatever recording appends there is
        // what the IPC assertions check.
        serve(recording(real, sent));
        // Registered before Home opens, so a CloudClusterStartedEvent posted while Home starts is
        // not missed.
        EventBus.getDefault().register(this);
        // The extra index 1 selects the Config tab, which matches the adapter's getItem(1) on the
        // next line.
        home = open(HomeActivity.class, new Intent().putExtra("home.fragment.index", 1));
        config = (CloudConfigFragment) ((HomeActivity.FragAdapter) HomeActivity.getViewPager(home).getAdapter()).getItem(1);
        if (connected) {
            // The level is set only after the cluster has started, so the cluster report's level 0
            // cannot overwrite the VIP level set below.
            waitFor(() -> clusterStarted);
            // the engine stand-in reports every cluster as level 0; VIP comes from test code alone
            home.getUserSession().setLevel(vip ? 1 : 0);
        }
        home.onUserInteraction();
    }

    @Subscribe
    public void onClusterStarted(CloudClusterStartedEvent event) {
        clusterStarted = true;
    }

    @After
    public void tearDown() {
        // the screens hear the stop first (it ends their timers); left open they would answer the next test's events
        service.stopVPNService(false);
        // Idling runs the posted stop handling on the screens before their controllers are
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Unregistering stops this test instance from receiving events posted in later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A plain substring search over the recorded JSON; for example, type ipc-change-routing-mode
     * matches any message containing "event_type":"ipc-change-routing-mode".
     */
    private boolean sentEvent(String type) {
        for (String msg : sent) {
            if (msg.contains("\"event_type\":\"" + type + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static void select(Spinner spinner, int position) {
        // The selection listener runs on the main looper, so idling makes the fragment react
        // before the caller asserts.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nonVipSpinnerChoiceShowsNoticeAndReturns() throws Exception {
        // Non-VIP and not connected: a spinner choice should show a SweetAlertDialog, put the
        // spinner back on its stored position and leave maikr_mode unset.
        openConfigTab(false, false);
        int stored = config.spinnerMode.getSelectedItemPosition();
        select(config.spinnerMode, RouterMode.OFF.getIndex());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(stored, config.spinnerMode.getSelectedItemPosition());
        assertNull(pref.getString("maikr_mode"));
    }

    @Test
    public void vipSpinnerChoicesAreSavedShownAndSent() throws Exception {
        // With VIP and a connection, each spinner choice should be saved to its own pref key right
        // away.
        openConfigTab(true, true);
        select(config.spinnerProxiedApps, AppsProxy.PER_APP.getIndex());
        assertEquals(AppsProxy.PER_APP.getName(), pref.getString("maikr_proxied_apps"));
        select(config.spinnerStrategy, RouterStrategy.LATENCY.getIndex());
        assertEquals(RouterStrategy.LATENCY.getName(), pref.getString("maikr_strategy"));
        select(config.spinnerDefault, RouterDefaultRule.Direct.getIndex());
        assertEquals(RouterDefaultRule.Direct.getName(), pref.getString("maikr_default_route"));
        select(config.spinnerMode, RouterMode.OFF.getIndex());
        assertEquals(RouterMode.OFF.getName(), pref.getString("maikr_mode"));

        // Page 0 of Home's pager is the cloud page; after these choices its default_icon should be
        // INVISIBLE.
        View cloudPage = ((HomeActivity.FragAdapter) HomeActivity.getViewPager(home).getAdapter()).getItem(0).getView();
        assertEquals(View.INVISIBLE, cloudPage.findViewById(R.id.default_icon).getVisibility());
        // The three routing messages go through the service asynchronously, so the test polls for
        // all of them together.
        waitFor(() -> sentEvent("ipc-change-routing-strategy") && sentEvent("ipc-change-routing-default-route")
                && sentEvent("ipc-change-routing-mode"));
    }

    @Test
    public void ruleBoxesSaveTheirBitsAndSend() throws Exception {
        openConfigTab(true, true);
        int custom = RouterDomainRule.CUSTOM.getIndex();
        // The pref default of -1 has every bit set, so the cleared-bit check also fails if the box
        // never wrote maikr_domain_rule.
        config.domainRulesCustomBtn.setChecked(false);
        assertEquals(0, pref.getInt("maikr_domain_rule", -1) & custom);
        config.domainRulesCustomBtn.setChecked(true);
        assertEquals(custom, pref.getInt("maikr_domain_rule", -1) & custom);
        // Toggling whatever the current state is lets the check work from either starting value of
        // the China-bypass bit.
        config.ipRulesBypassChinaBtn.setChecked(!config.ipRulesBypassChinaBtn.isChecked());
        assertEquals(config.ipRulesBypassChinaBtn.isChecked(),
                RouterIPRule.hasBypassChinaRule(pref.getInt("maikr_ip_rule", -1)));
        waitFor(() -> sentEvent("ipc-change-routing-domain-rule") && sentEvent("ipc-change-routing-ip-rule"));
    }

    @Test
    public void customDomainRulesAreAddedAndRemoved() throws Exception {
        openConfigTab(true, true);
        // The domain check should reject "not a domain" with the invalid-domain error and accept
        // example.org.
        addAndRemove(config.customDomainRulesBtn, config.customDomainRulesText, R.id.domain_name,
                "not a domain", R.string.add_domain_name_error_invalid, "example.org");
    }

    @Test
    public void customIpRulesAreAddedAndRemoved() throws Exception {
        openConfigTab(true, true);
        addAndRemove(config.customIpRulesBtn, config.customIpRulesText, R.id.custom_ip_rules,
                "10.0.0.0/33", R.string.add_ip_rule_error_invalid, "10.9.0.0/16");
    }

    /**
     * Opens the rule screen from its Config button, adds a rule on the proxy page (a malformed one
     * first), opens the screen again to see the counts, and swipes the rule away there.
     */
    private void addAndRemove(View button, TextView count, int listId, String bad, int badError, String good) throws Exception {
        AppCompatActivity screen = openFrom(button);
        // The count label on the Config tab fills in later, so the test waits until it has text
        // before parsing it.
        waitFor(() -> count.getText().length() > 0);
        int before = Integer.parseInt(count.getText().toString());
        Dialog dialog = submit(screen, bad);
        // Error text is read from the dialog's error_alert view and compared with the string
        // resource passed in.
        assertEquals(screen.getString(badError), ((TextView) dialog.findViewById(R.id.error_alert)).getText().toString());
        dialog.dismiss();
        submit(screen, good);
        waitFor(() -> position(screen, listId, good) >= 0);
        // Going back returns to Config; reopening the screen then shows whether the rule and the
        // count were kept.
        screen.onBackPressed();

        AppCompatActivity again = openFrom(button);
        // Adding one rule should raise the Config count to before + 1, for example from 3 to 4,
        // and the rule should be listed on the proxy page.
        waitFor(() -> count.getText().toString().equals(String.valueOf(before + 1)) && position(again, listId, good) >= 0);
        RecyclerView list = proxyPage(again).findViewById(listId);
        // The proxy button's title ends with the list size in parentheses, for example "(4)" for
        // four rows.
        assertTrue(((TextView) again.findViewById(R.id.proxy_button)).getText().toString()
                .endsWith("(" + list.getAdapter().getItemCount() + ")"));
        list.measure(0, 0);
        // A RecyclerView creates view holders only during layout; without measure and layout,
        // findViewHolderForAdapterPosition on the next line would find none.
        list.layout(0, 0, 1000, 2000);
        ((DomainNameRuleAdapter.DomainNameViewHolder) list.findViewHolderForAdapterPosition(position(again, listId, good))).mDelete.performClick();
        // Removal is checked by polling until the name no longer appears in the adapter.
        waitFor(() -> position(again, listId, good) < 0);
    }

    @SuppressWarnings("unchecked")
    private AppCompatActivity openFrom(View button) throws Exception {
        // The click starts the rule screen for a result; the shadow records that intent rather
        // than launching it.
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The screen class is loaded by name from the intent's component, and the same intent is
        // then used to build it.
        Class<? extends AppCompatActivity> screen = (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private <T extends AppCompatActivity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; keeping the controller lets
        // tearDown destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static View proxyPage(AppCompatActivity screen) {
        // The first fragment in the support manager is the proxy page that add, list and delete
        // work on.
        return screen.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private static Dialog submit(AppCompatActivity screen, String text) {
        proxyPage(screen).findViewById(R.id.add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_input)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Idling lets the dialog's confirm handling finish; the dialog is returned so the caller
        // can read an error from it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The row of name on the proxy page, or -1. */
    private static int position(AppCompatActivity screen, int listId, String name) {
        // A linear scan that compares names exactly, so only the first matching row is found.
        DomainNameRuleAdapter adapter = (DomainNameRuleAdapter) ((RecyclerView) proxyPage(screen).findViewById(listId)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void perAppListSwitchesOneOrAllAppsAndCountsThem() throws Exception {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "org.example.mail";
        mail.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        // The installed package requests INTERNET and carries the label Mail, so the per-app list
        // shows it under the letter M.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
        // The pref is written before the tab opens, so the tab starts in per-app mode and its
        // per-app button opens the list.
        pref.putString("maikr_proxied_apps", AppsProxy.PER_APP.getName());
        openConfigTab(true, false);

        config.perAppBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The per-app list is a child fragment of the Config fragment, placed in
        // fragment_main_layout.
        Fragment perApps = config.getChildFragmentManager().findFragmentById(R.id.fragment_main_layout);
        // Apps load in the background, and the list is ready once the loading icon is GONE.
        waitFor(() -> perApps.getView().findViewById(R.id.apps_loading_icon).getVisibility() == View.GONE);
        RecyclerView list = perApps.getView().findViewById(R.id.proxied_apps);
        // The side bar maps the letter M to the list row where the Mail entry starts.
        int row = ((ZSideBar) perApps.getView().findViewById(R.id.apps_zsidebar)).getPositionForLetter('M');
        assertEquals("Mail", ((PerAppsAdapter) list.getAdapter()).getItem(row).getName());

        list.measure(0, 0);
        // Layout creates view holders so row's switch can be clicked on the next line.
        list.layout(0, 0, 1000, 2000);
        ((PerAppsAdapter.AppViewHolder) list.findViewHolderForAdapterPosition(row)).switchButton.performClick();
        // After one app is switched on, the pref holds just its package name and the count label
        // reads 1.
        assertEquals(mail.packageName, pref.getString("maikr_per_apps"));
        assertEquals("1", config.perAppText.getText().toString());

        perApps.getView().findViewById(R.id.switch_button).performClick();
        int all = AlriLorApplication.getCurrentApplication().getFilteredAppInfos().size();
        // The switch-all button fills maikr_per_apps with newline-separated package names, one for
        // each filtered app, and the count label shows that total.
        assertEquals(all, pref.getString("maikr_per_apps").split("\n").length);
        assertEquals(String.valueOf(all), config.perAppText.getText().toString());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each sleep, for up to 200 rounds of 25 ms plus a looper
        // idle, about five seconds, before the final assertion.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }
}
