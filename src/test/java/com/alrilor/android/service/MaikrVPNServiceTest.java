/*
 * Drives the VPN service in-process under Robolectric through the same AIDL binder a screen would
 * use, recording every state and info callback into lists. Each test starts the VPN either by a
 * direct binder call or by a JSON event passed to message, waits until the CONNECTED state
 * arrives, then checks notifications, engine replies or per-app routing. The before method binds
 * and registers the callback before any test acts, and the after method stops the VPN so a running
 * connection does not carry into the next test.
 */
package com.alrilor.android.service;

import static com.alrilor.android.TestSupport.await;
import static com.alrilor.android.TestSupport.giveNetworksLinkProperties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.LinkProperties;

import androidx.core.app.NotificationCompat;

import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCMichaelStartEvent;
import com.alrilor.android.util.State;
import com.alrilor.stubs.engine.Ngrouter;
import com.alrilor.stubs.shadows.ShadowVpnServiceBuilder;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaikrVPNServiceTest {

    /**
     * An ipc-add-cluster event for a cluster with sid c1; the engine's reply to it is what
     * clusterStarted looks for among the info callbacks.
     */
    private static final String ADD_CLUSTER = "{\"message_type\":0,\"ack_id\":0,\"event_type\":\"ipc-add-cluster\",\"event\":{\"cluster\":{\"sid\":\"c1\"}}}";

    /**
     * Copy-on-write lists because callbacks can arrive on service threads while the test thread
     * reads and clears them.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> infos = new CopyOnWriteArrayList<>();
    private MaikrVPNService service;
    private IMaikrVPNService client;

    /** A client as the screens are: it binds the service and registers its callback. */
    @Before
    public void bind() throws Exception {
        // Given before the service is built, so that every test starts from the same empty network
        // link properties.
        giveNetworksLinkProperties(new LinkProperties());
        service = Robolectric.buildService(MaikrVPNService.class, new Intent()).create().get();
        // asInterface on the binder returned by onBind gives the same proxy type that a bound
        // client would get.
        client = IMaikrVPNService.Stub.asInterface(service.onBind(new Intent()));
        client.registerCallback(new IMaikrVPNServiceCallback.Stub() {
            public void stateChanged(int state, String message) { states.add(state); }
            public void trafficUpdated(long a, long b, long c, long d) { }
            public void info(String json) { infos.add(json); }
            public void onStatusChanged(int state) { }
        });
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, even those that already stopped the VPN themselves.
        client.stopVpn();
    }

    private static String send(String type) {
        // Builds a minimal event envelope with message_type 0, ack_id 0 and an empty event object;
        // send("stop-vpn") gives {"message_type":0,"ack_id":0,"event_type":"stop-vpn","event":{}}.
        return "{\"message_type\":0,\"ack_id\":0,\"event_type\":\"" + type + "\",\"event\":{}}";
    }

    private String notification(int id) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Reads the text of the notification posted under this id; String.valueOf turns a missing
        // text into "null" instead of throwing.
        return String.valueOf(shadowOf(manager).getNotification(id).extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
    }

    private void assertConnected() throws Exception {
        await(5, () -> states.contains(State.CONNECTED.getIndex()));
        // The very first recorded state must be CONNECTING, so the service has to report
        // connecting before connected.
        assertEquals(State.CONNECTING.getIndex(), (int) states.get(0));
        // Id 101 holds the connected text, while assertStopped reads the disconnected text from id
        // 102.
        assertEquals(service.getString(R.string.notification_content_connected), notification(101));
        assertTrue(client.isVpnRunning());
    }

    private void assertStopped() {
        // Only the last state counts here: stopping must end on STOPPED, whatever came before it.
        assertEquals(State.STOPPED.getIndex(), (int) states.get(states.size() - 1));
        assertEquals(service.getString(R.string.notification_content_disconnected), notification(102));
        assertFalse(new File(MaikrVPNService.IPC_CLIENT_PIPE_NAME).exists());
    }

    /** An engine answer to ADD_CLUSTER reached the client through info. */
    private boolean clusterStarted() {
        for (String json : infos) {
            // The first info that holds an IPCMichaelStartEvent decides the answer; a start event
            // with an empty server list counts as not started, and later infos are not checked.
            if (AlrilorWebsocketPacket.fromString(json).getEvent() instanceof IPCMichaelStartEvent) {
                IPCMichaelStartEvent started = (IPCMichaelStartEvent) AlrilorWebsocketPacket.fromString(json).getEvent();
                return !started.getServers().isEmpty();
            }
        }
        return false;
    }

    @Test
    public void startVpnConnectsAndEngineAnswersMessages() throws Exception {
        client.startVpn();
        assertConnected();

        client.message(ADD_CLUSTER);
        await(5, this::clusterStarted);

        // Cleared so that index 0 is the state produced by the query itself, not an earlier one.
        states.clear();
        client.message(send("query-vpn-service-state"));
        assertEquals(State.CONNECTED.getIndex(), (int) states.get(0));

        client.stopVpn();
        assertStopped();
    }

    @Test
    public void startAndStopEventsDriveTheService() throws Exception {
        client.message(send("start-vpn"));
        assertConnected();
        client.message(send("stop-vpn"));
        assertStopped();
        assertFalse(client.isVpnRunning());
    }

    @Test
    public void messageToAGoneEngineFailsButTheServiceStays() throws Exception {
        client.startVpn();
        assertConnected();
        // The engine is stopped under the running service; the message must then yield no start
        // event while the service still answers as CONNECTED.
        Ngrouter.stop();

        client.message(ADD_CLUSTER);
        // Nothing can be awaited, since no reply should come; the fixed sleep gives a late reply
        // time to show up before its absence is asserted.
        Thread.sleep(300);
        assertFalse(clusterStarted());
        states.clear();
        client.message(send("query-vpn-service-state"));
        assertEquals(State.CONNECTED.getIndex(), (int) states.get(0));
    }

    @Test
    public void perAppStartRoutesByTheStoredApps() throws Exception {
        // Two packages that request INTERNET are installed, so the per-app list has one to keep
        // and one to leave out.
        for (String pkg : new String[]{"org.example.kept", "org.example.left"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pkg;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = pkg;
            app.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        // Only the first package is stored; with proxiedApps set to per_app, the allowed set on
        // the VPN builder shadow must follow this stored list.
        AlriLorApplication.PREF_UTIL.putString("maikr_per_apps", "org.example.kept");
        client.message("{\"message_type\":0,\"ack_id\":0,\"event_type\":\"start-vpn\",\"event\":{\"proxiedApps\":\"per_app\"}}");
        assertConnected();
        assertTrue(ShadowVpnServiceBuilder.allowed.contains("org.example.kept"));
        assertFalse(ShadowVpnServiceBuilder.allowed.contains("org.example.left"));
    }
}
