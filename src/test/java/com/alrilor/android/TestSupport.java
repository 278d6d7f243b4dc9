package com.alrilor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.service.MaikrVPNService;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests of the VPN service and of the screens bound to it share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until done holds; fails after the given seconds. */
    public static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric's networks have no LinkProperties, and MaikrVPNService.getDefaultDNS reads them. */
    public static void giveNetworksLinkProperties(LinkProperties link) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, link);
        }
    }

    /** The binder that the screens' bindService to MaikrVPNService gets. */
    public static void serve(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MaikrVPNService.class), binder);
    }

    /** The service binder as a screen sees it, keeping each message that goes on to the service. */
    public static IMaikrVPNService.Stub recording(IMaikrVPNService real, List<String> sent) {
        return new IMaikrVPNService.Stub() {
            public boolean isVpnRunning() throws RemoteException { return real.isVpnRunning(); }
            public void message(String msg) throws RemoteException { sent.add(msg); real.message(msg); }
            public void registerCallback(IMaikrVPNServiceCallback cb) throws RemoteException { real.registerCallback(cb); }
            public void unregisterCallback(IMaikrVPNServiceCallback cb) throws RemoteException { real.unregisterCallback(cb); }
            public void startVpn() throws RemoteException { real.startVpn(); }
            public void stopVpn() throws RemoteException { real.stopVpn(); }
        };
    }
}
