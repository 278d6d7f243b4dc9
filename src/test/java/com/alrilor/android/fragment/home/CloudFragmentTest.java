/*
 * Tests the Clouds tab as Home hosts it. Before each test a MaikrVPNService is set up and bound
 * and its interface is wrapped by TestSupport.recording, so the messages sent to it land in the
 * sent list; Home is then built with a session extra. Most tests first call connect, which taps
 * Go, answers the VPN consent request Home starts for a result, and waits for three server rows.
 * Tests then act on the tab's views and check the recorded event types, Home's state, preferences
 * and rows. After each test the engine is stopped and Home destroyed.
 */
package com.alrilor.android.fragment.home;

import static com.alrilor.android.TestSupport.await;
import static com.alrilor.android.TestSupport.giveNetworksLinkProperties;
import static com.alrilor.android.TestSupport.recording;
import static com.alrilor.android.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.LinkProperties;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrilor.android.activity.SpeedTestWrapperActivity;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.loader.event.CloudServerEvent;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.packet.event.IPCPingTestEvent;
import com.alrilor.android.packet.event.IPCSpeedTestEvent;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.State;
import com.alrilor.android.util.StringUtility;
import com.alrilor.android.widget.server.MaikrServerExpandableWidget;
import com.alrilor.stubs.backend.BackendStandIn;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Clouds tab as Home hosts it, with the VPN service, the engine and the backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {
    /**
     * Messages passed to the wrapped service interface, as text; sent(eventType) searches them.
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> sent = new ArrayList<>();
    private MaikrVPNService vpnService;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private CloudFragment cloud;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn backend = new BackendStandIn(0);
        backend.start();
        backend.addAccount("ann@example.com", "secret1");
        // Set before any test builds Home, so the app's requests go to this backend.
        System.setProperty("alrilor.base_url", backend.getBaseUrl());
    }

    /** Home with a stored-less session, bound to the VPN service; the packets sent to it are kept. */
    @Before
    public void openHome() throws Exception {
        giveNetworksLinkProperties(new LinkProperties());
        vpnService = Robolectric.setupService(MaikrVPNService.class);
        IMaikrVPNService service = IMaikrVPNService.Stub.asInterface(vpnService.onBind(new Intent()));
        // The recording wrapper, not the bare interface, is what serve receives, so calls made
        // through it are logged in sent.
        serve(recording(service, sent));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("maikr_session",
                "{\"name\":\"ann@example.com\",\"ws_session_encryption_pass\":\"secret1\"}");
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // cloudFrag is read once setup has built Home's tabs; the idle that follows runs work
        // their creation posted.
        cloud = home.cloudFrag;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the engine and closes Home; left open, its tab would answer the next test's events. */
    @After
    public void closeHome() {
        // Idling between stopping and destroying lets callbacks posted by the stop run while Home
        // still exists.
        vpnService.stopVPNService(false);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    private boolean sent(String eventType) {
        // Matches the quoted value exactly, so sent("start-vpn") does not match a message whose
        // event_type is a longer name such as ipc-start-vpn.
        return sent.stream().anyMatch(m -> m.contains("\"event_type\":\"" + eventType + "\""));
    }

    private void connect() throws Exception {
        cloud.goButton.performClick();
        consentAndAwaitServers();
    }

    private void consentAndAwaitServers() throws Exception {
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the consent request once found; checking the
        // slot first stops a later poll from taking a second, unrelated start.
        await(35, () -> consent[0] != null || (consent[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        // Replying RESULT_OK to that request is how the user's consent reaches Home.
        shadowOf(home).receiveResult(consent[0].intent, Activity.RESULT_OK, null);
        // Three rows is the server count this setup yields; later helpers and tests index rows 0
        // to 2 on that basis.
        await(35, () -> cloud.serverWidgetMap.size() == 3);
    }

    private MaikrServerExpandableWidget row(int index) {
        // Rows are keyed by each server's view tag, so a position in cloudServers maps to its
        // widget.
        return cloud.serverWidgetMap.get(cloud.cloudServers.get(index).getViewTag());
    }

    /** A VIP session that only this test hands to the app. */
    private void becomeVip() {
        home.setUserSession(GsonHelper.gson.fromJson("{\"name\":\"ann@example.com\",\"level\":1,\"until\":" + Long.MAX_VALUE + "}", UserSessionDto.class));
        // Redraws the tab for CONNECTED after the session swap, so VIP-only controls appear
        // without waiting for a real state change.
        cloud.setupViewByState(State.CONNECTED);
    }

    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void select(int spinnerId, int position) {
        AdapterView<?> spinner = (AdapterView<?>) popupView(spinnerId);
        // Calls the spinner's selection listener directly, passing the position also as the row id
        // and no item view, instead of opening the spinner's dropdown.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private static String prefString(String key) {
        return AlriLorApplication.getCurrentApplication().PREF_UTIL.getString(key);
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; for a view that
     * is not a ViewGroup the loop ends at once.
     */
    private static boolean shows(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void goButtonSignsInAndConnectsThenListMapAndTrafficFill() throws Exception {
        connect();
        assertEquals(State.CONNECTED, home.getState());
        // Both the start message and the add-cluster message must have reached the service during
        // connect.
        assertTrue(sent("start-vpn") && sent("ipc-add-cluster"));
        // One map pin per server row, so 3.
        assertEquals(3, cloud.mapView.getPin().size());
        await(35, () -> cloud.uploadTxt.getText().length() > 0 && cloud.downloadTxt.getText().length() > 0);

        // in Global VPN what the tun carries goes through a server: Clouds' counter and Analytics' proxy figures
        FileOutputStream tun = new FileOutputStream(MaikrVPNService.vpnInterfaceOf(vpnService).getFileDescriptor());
        // Bytes written to the VPN interface's descriptor enter the tun as outgoing traffic; a
        // 1500-byte write must show as exactly getBytesText(1500) in the upload counter and then
        // in the proxy text.
        tun.write(new byte[1500]);
        await(35, () -> cloud.uploadTxt.getText().toString().equals(StringUtility.getBytesText(1500)));
        HomeActivity.getViewPager(home).setCurrentItem(HomeActivity.ANALYTICS_FRAGMENT_POS);
        TextView direct = home.findViewById(R.id.analytics_direct_text);
        TextView proxy = home.findViewById(R.id.analytics_proxy_text);
        await(35, () -> proxy.getText().toString().contains(StringUtility.getBytesText(1500)));
        assertFalse(proxy.getText().toString().contains(StringUtility.getSpeedText(Integer.MAX_VALUE)));

        // switched to Off while connected, further bytes go out directly
        becomeVip();
        home.onUserInteraction();
        HomeActivity.getViewPager(home).setCurrentItem(HomeActivity.SETTINGS_FRAGMENT_POS);
        ((CloudConfigFragment) ((HomeActivity.FragAdapter) HomeActivity.getViewPager(home).getAdapter()).getItem(HomeActivity.SETTINGS_FRAGMENT_POS))
                .spinnerMode.setSelection(RouterMode.OFF.getIndex());
        // Lets the OFF selection be handled on the looper, after which Home must send
        // ipc-change-routing-mode.
        shadowOf(Looper.getMainLooper()).idle();
        await(35, () -> sent("ipc-change-routing-mode"));
        // With routing Off, 3000 new bytes must appear in the direct text while the proxy text
        // still holds the earlier 1500.
        tun.write(new byte[3000]);
        await(35, () -> direct.getText().toString().contains(StringUtility.getBytesText(3000)));
        assertTrue(proxy.getText().toString().contains(StringUtility.getBytesText(1500)));
    }

    @Test
    public void goButtonWithoutNetworkShowsTheDialog() throws Exception {
        // Home is told the network is gone before Go is tapped, so a dialog must show and no
        // start-vpn message may be sent.
        home.onNetworkDisconnected();
        cloud.goButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sent("start-vpn"));
    }

    /** Go, then one tap on the switch stops and the next connects again; Home is never reloaded on the way. */
    @Test
    public void switchStopsTheVpnAndResetsListMapAndTrafficThenConnectsAgain() throws Exception {
        connect();
        // A tap while connected stops the VPN: the state reaches STOPPED, stop-vpn is sent, and
        // the rows, map pins and upload text are all cleared.
        cloud.switchConnnectButton.performClick();
        await(35, () -> home.getState() == State.STOPPED);
        assertTrue(sent("stop-vpn"));
        assertTrue(cloud.cloudServers.isEmpty() && cloud.serverWidgetMap.isEmpty());
        assertNull(cloud.mapView.getPin());
        assertEquals("", cloud.uploadTxt.getText().toString());

        // A second of looper time passes first, so work posted with up to a second's delay after
        // stopping has run before Home is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.isFinishing());
        cloud.switchConnnectButton.performClick();
        // The second tap goes through consent again, just as the first connect did.
        consentAndAwaitServers();
        assertEquals(State.CONNECTED, home.getState());
    }

    /** The system drops the service's binding and brings the same one back: Home hears the VPN again. */
    @Test
    public void serviceReconnectKeepsHomeHearingTheVpn() throws Exception {
        ComponentName name = new ComponentName(home, MaikrVPNService.class);
        // The binder is taken before disconnecting, so the identical object can be passed back to
        // onServiceConnected.
        IBinder binder = home.bgService().asBinder();
        home.connection().onServiceDisconnected(name);
        home.connection().onServiceConnected(name, binder);
        // connect then runs the whole Go path over the restored binding.
        connect();
        await(35, () -> home.getState() == State.CONNECTED);
    }

    @Test
    public void rowSwitchDisconnectsAndConnectsItsServer() throws Exception {
        connect();
        MaikrServerExpandableWidget row = row(0);
        row.connectSwitchButton.performClick();
        // A tap on a started row turns its caption to disconnected and sends remove-out-proto; the
        // next tap reverses both with add-out-proto.
        await(35, () -> row.connectSwitchButtonCaption.getText().toString().equals(home.getString(R.string.disconnected)));
        assertTrue(sent("remove-out-proto") && !row.isStarted());
        row.connectSwitchButton.performClick();
        await(35, () -> row.connectSwitchButtonCaption.getText().toString().equals(home.getString(R.string.connected)));
        assertTrue(sent("add-out-proto") && row.isStarted());
    }

    @Test
    public void rowExpandsCollapsesAndOpensItsSpeedTest() throws Exception {
        connect();
        MaikrServerExpandableWidget row = row(1);
        View header = row.expandableView.getHeaderView();
        // The first header tap only activates the row; the second expands it with its content
        // VISIBLE, and the third collapses it back to GONE.
        header.performClick();
        await(35, row::isActivated);
        header.performClick();
        await(35, () -> row.isExpanded() && row.expandableView.getContentLayout().getVisibility() == View.VISIBLE);
        header.performClick();
        await(35, () -> !row.isExpanded() && row.expandableView.getContentLayout().getVisibility() == View.GONE);

        row.speedTestButton.performClick();
        // The speed test is started for a result, so it is read from that queue; its SERVER_ID
        // extra must equal the row's server id.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SpeedTestWrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(row.getServerId(), intent.getStringExtra(SpeedTestWrapperActivity.SERVER_ID));
        SpeedTestWrapperActivity speedTest = Robolectric.buildActivity(SpeedTestWrapperActivity.class, intent).setup().get();
        await(35, () -> speedTest.serverName.getText().toString().equals(row.getServer().getName()));
    }

    /** Engine servers are never removable; a server the user added (MkProto) is, through the dialog. */
    @Test
    public void rowRemovesAnAddedServerThroughTheDialog() throws Exception {
        connect();
        // Row 0 is an engine server, so its remove button is INVISIBLE.
        assertEquals(View.INVISIBLE, row(0).removeButton.getVisibility());
        MkProtoServerDto added = new MkProtoServerDto();
        added.setName("mine");
        added.setServer_type("mkproto");
        added.setHost("127.0.0.1");
        CloudServerDataSource.getInstance().save(added);
        List<CloudServerDto> servers = new ArrayList<>(cloud.cloudServers);
        // get(0) is taken as the server just saved; the final wait for an empty source relies on
        // it being the only stored row.
        servers.add(CloudServerDataSource.getInstance().getAll().get(0));
        CloudServerEvent event = new CloudServerEvent();
        event.setServers(servers);
        // Posting a CloudServerEvent with the three current servers plus the added one makes the
        // tab rebuild its rows, so the new server becomes row 3.
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();

        row(3).removeButton.performClick();
        // Confirming the dialog deletes the stored server; the wait ends once the data source is
        // empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(35, () -> CloudServerDataSource.getInstance().getAll().isEmpty());
    }

    @Test
    public void reloadByIspAndDestinationIsSavedShownAndSentToTheEngine() throws Exception {
        connect();
        cloud.imgReloadServersIconWrapper.performClick();
        // Picks the ISP and the second destination in the reload popup; confirming stores CM and
        // JP under the two optimization keys and shows the ISP icon.
        popupView(R.id.isp_china_mobile_button).performClick();
        select(R.id.destination_spinner, 1);
        popupView(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CM", prefString("maikr_isp_optimization"));
        assertEquals("JP", prefString("maikr_destination_optimization"));
        assertEquals(View.VISIBLE, cloud.ispIcon.getVisibility());
        // With a destination chosen, ipc-reload-servers is sent and the list narrows to one
        // server.
        await(35, () -> sent("ipc-reload-servers") && cloud.cloudServers.size() == 1);

        // the popup keeps the width its layout gives; all locations lists every server again
        cloud.imgReloadServersIconWrapper.performClick();
        // The expected width is 320 dp turned into pixels by the display density and rounded: 320
        // px at density 1, 640 at density 2.
        assertEquals(Math.round(320 * home.getResources().getDisplayMetrics().density), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getWidth());
        select(R.id.destination_spinner, 0);
        popupView(R.id.btn_confirm).performClick();
        await(35, () -> cloud.cloudServers.size() == 3);
    }

    @Test
    public void manualChoiceAndDragOrderAreForVipOnly() throws Exception {
        connect();
        // Before becomeVip the non-VIP notice is visible and the strategy button is GONE.
        assertEquals(View.VISIBLE, cloud.viewNonVipNotice.getVisibility());
        assertEquals(View.GONE, cloud.strategyActionButton.getVisibility());
        becomeVip();
        assertEquals(View.VISIBLE, cloud.strategyActionButton.getVisibility());

        // Latency is stored first, so the cancel below can be shown to restore the strategy that
        // was active before the manual popup.
        AlriLorApplication.getCurrentApplication().PREF_UTIL.putString("maikr_strategy", "Latency");
        String third = cloud.cloudServers.get(2).getServerId();
        cloud.imgManualSelectServersIconWrapper.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 picks the third server: the strategy becomes Manual, that server moves to the
        // front of cloudServers, and a message whose server_ids list starts with its id is sent.
        select(R.id.manual_select_server_spinner, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Manual", prefString("maikr_strategy"));
        assertEquals(third, cloud.cloudServers.get(0).getServerId());
        await(35, () -> sent.stream().anyMatch(m -> m.contains("\"server_ids\":[\"" + third + "\"")));
        // Cancel restores Latency, the value stored before the popup opened.
        popupView(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Latency", prefString("maikr_strategy"));

        // The manual button sets Manual directly and makes row 0 draggable for reordering.
        cloud.manualButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Manual", prefString("maikr_strategy"));
        assertTrue(row(0).isViewDraggable());
    }

    @Test
    public void pingAndSpeedTestsOfAllServersShowTheEngineResults() throws Exception {
        connect();
        becomeVip();
        cloud.pingTestButton.performClick();
        // Pinging is done when the queue is empty and row 0 holds PING_TEST_REPESTS results; its
        // speed text must then be digits only.
        await(35, () -> cloud.pingTestQueue.isEmpty() && cloud.pingResults.get(row(0).getServerId()).size() == CloudFragment.PING_TEST_REPESTS);
        assertTrue(row(0).serverSpeed.getText().toString().matches("\\d+"));
        cloud.speedTestButton.performClick();
        await(35, () -> cloud.speedTestQueue.isEmpty());
        assertTrue(row(2).speedCaption.getText().length() > 0);
        // The ping caption must be digits followed by digits in parentheses, for example 35(2).
        assertTrue(row(2).pingCaption.getText().toString().matches("\\d+\\(\\d+\\)"));
    }

    /** Without a running engine the tests are never answered: each times out and the next starts. */
    @Test
    public void lostTestAnswersTimeOutWithoutStallingTheQueue() throws Exception {
        // A server holding only the onlineId lost-1, under which the ping results are filed.
        CloudServerDto server = GsonHelper.gson.fromJson("{\"onlineId\":\"lost-1\"}", CloudServerDto.class);
        cloud.speedTestQueue.add(IPCSpeedTestEvent.create(server, 1000));
        cloud.pingTestQueue.add(IPCPingTestEvent.create(server));
        cloud.pingTestQueue.add(IPCPingTestEvent.create(server));
        // One speed test and two ping tests are queued before startNextTest starts the first; each
        // unanswered test has to time out before the next can begin.
        cloud.startNextTest();
        await(35, () -> cloud.speedTestQueue.isEmpty() && cloud.pingTestQueue.isEmpty());
        // Each timed-out ping still files an entry for lost-1, so two pings give two results.
        assertEquals(2, cloud.pingResults.get("lost-1").size());
    }

    @Test
    public void extendVipNoticeOpensThePricingPage() throws Exception {
        connect();
        // The notice must open an ACTION_VIEW intent whose address starts with https.
        cloud.viewNonVipNotice.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().startsWith("https://"));
    }

    @Test
    public void infoButtonTourShowsItsStepsAndMovesOnWithATap() throws Exception {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // Counts the decor view's children first, so the tour's overlay is the child at that
        // index.
        int base = decor.getChildCount();
        cloud.infoBtnWrapper.performClick();
        View step = decor.getChildAt(base);
        assertTrue(shows(step, home.getString(R.string.cloud_guide_title_go_button)));
        // An ACTION_UP at 1,1 is the tap that moves the tour on; after the second such tap the
        // overlay is gone and the child count is back to base.
        step.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(shows(decor.getChildAt(base), home.getString(R.string.cloud_guide_title_reload_servers)));
        decor.getChildAt(base).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(base, decor.getChildCount());
    }
}
