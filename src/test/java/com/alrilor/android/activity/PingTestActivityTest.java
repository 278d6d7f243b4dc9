/*
 * Tests PingTestActivity against the binder its bindService receives. One test serves the real
 * MaikrVPNService after starting its VPN. The others serve hand-written stubs that record each
 * message, and one of them replies through the registered callback. Every test opens the screen
 * through open, which waits for four host rows and an enabled switch, so each test assumes four
 * hosts.
 */
package com.alrilor.android.activity;

import static com.alrilor.android.TestSupport.giveNetworksLinkProperties;
import static com.alrilor.android.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.LinkProperties;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCPingTestEvent;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.util.State;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PingTestActivityTest {

    /** Runs the main looper until done holds; fails after 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each of up to 200 rounds advances the paused main looper's clock by 50 ms, which runs
        // tasks that fall due, then sleeps 50 ms of real time for other threads: 200 × 50 ms makes
        // the 10 s.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static PingHostDto host(View row) {
        // Each row's root view carries its PingHostDto as tag, and the tests read state, error
        // code and ping from it.
        return (PingHostDto) row.findViewById(R.id.item_ping_test_root).getTag();
    }

    private static PingTestActivity open() throws InterruptedException {
        PingTestActivity activity = Robolectric.buildActivity(PingTestActivity.class).setup().get();
        await(() -> activity.pingListView.getChildCount() == 4 && activity.connectSwitchButton.isEnabled());
        return activity;
    }

    @Test
    public void localhostHostIsPingedByTheEngine() throws Exception {
        giveNetworksLinkProperties(new LinkProperties());
        MaikrVPNService service = Robolectric.setupService(MaikrVPNService.class);
        // The binder comes straight from onBind; the test first uses it to start the VPN and then
        // serves it to the screen.
        IBinder binder = service.onBind(new Intent());
        IMaikrVPNService.Stub.asInterface(binder).startVpn();
        await(() -> service.getState() == State.CONNECTED.getIndex());
        // It is served before open, so the screen binds to this already connected service.
        serve(binder);
        PingTestActivity activity = open();
        assertEquals(activity.getString(R.string.localhost), activity.serverName.getText().toString());

        View row = activity.pingListView.getChildAt(0);
        PingHostDto host = host(row);
        row.findViewById(R.id.btn_start_test).performClick();
        await(() -> host.getState() == PingHostDto.TestState.FINISHED);
        assertEquals(0, host.getErrorCode());
        // The first row is looked up again each round because the list may rebind or replace its
        // child views; its text must be ping_value_ms formatted with the host's ping.
        await(() -> ((TextView) activity.pingListView.getChildAt(0).findViewById(R.id.speed_value)).getText().toString()
                .equals(activity.getString(R.string.ping_value_ms, host.getPing())));
    }

    /** The auto test walks every host once; a failed ping keeps its error. */
    @Test
    public void autoTestPingsEveryHostAndKeepsErrors() throws Exception {
        List<IMaikrVPNServiceCallback> callbacks = new ArrayList<>();
        List<String> servers = new ArrayList<>();
        // The stub replies at once, inside message, through the first registered callback, so the
        // screen must have registered before it sends its first test.
        serve(new IMaikrVPNService.Stub() {
            public void registerCallback(IMaikrVPNServiceCallback cb) { callbacks.add(cb); }
            public void unregisterCallback(IMaikrVPNServiceCallback cb) { }
            public boolean isVpnRunning() { return true; }
            public void startVpn() { }
            public void stopVpn() { }
            public void message(String json) throws android.os.RemoteException {
                IPCPingTestEvent ping = (IPCPingTestEvent) AlrilorWebsocketPacket.fromString(json).getEvent();
                servers.add(ping.getServer_id());
                // The reply reuses the request's test_id with ping 7; error is 5 for the first
                // request and 0 for the other three.
                callbacks.get(0).info("{\"message_type\":0,\"ack_id\":0,\"event_type\":\"ipc-ping-test-result\",\"event\":{\"test_id\":\""
                        + ping.getTest_id() + "\",\"ping\":7,\"error\":" + (servers.size() == 1 ? 5 : 0) + "}}");
            }
        });
        PingTestActivity activity = open();
        activity.connectSwitchButton.performClick();
        await(() -> servers.size() == 4 && !activity.isAutoTestRunning());

        int failed = 0;
        for (int i = 0; i < 4; i++) {
            PingHostDto host = host(activity.pingListView.getChildAt(i));
            // Counts hosts in ERROR with code 5; the next line fails on an ERROR with any other
            // code, so exactly one host may show the error.
            failed += host.getState() == PingHostDto.TestState.ERROR && host.getErrorCode() == 5 ? 1 : 0;
            assertFalse(host.getState() == PingHostDto.TestState.ERROR && host.getErrorCode() != 5);
        }
        assertEquals(1, failed);
        // The auto test asks the LOCALHOST_OUT_ID host first, so that host is the one given error
        // 5.
        assertEquals(PingTestActivity.LOCALHOST_OUT_ID, servers.get(0));
    }

    /** Switching the auto test on while every host is already under test starts nothing more. */
    @Test
    public void autoTestWithEveryHostAlreadyRunningStartsNothing() throws Exception {
        List<String> sent = new ArrayList<>();
        // This stub never replies, so every host it is asked about stays under test.
        serve(new IMaikrVPNService.Stub() {
            public void registerCallback(IMaikrVPNServiceCallback cb) { }
            public void unregisterCallback(IMaikrVPNServiceCallback cb) { }
            public boolean isVpnRunning() { return true; }
            public void startVpn() { }
            public void stopVpn() { }
            public void message(String json) { sent.add(json); }
        });
        PingTestActivity activity = open();
        for (int i = 0; i < 4; i++) {
            activity.pingListView.getChildAt(i).findViewById(R.id.btn_start_test).performClick();
        }
        await(() -> sent.size() == 4);

        activity.connectSwitchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isAutoTestRunning());
        // No fifth message is sent: with no host free, the switch starts nothing and the auto test
        // is already off.
        assertEquals(4, sent.size());
    }
}
