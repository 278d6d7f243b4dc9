// Stand-in for the device (Robolectric shadow): VpnService.Builder; establish() gives a temp-file descriptor as the tun.
package com.alrilor.stubs.shadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device: Robolectric shadow of VpnService.Builder. Addresses are parsed with the
 * JDK (the platform's parser is not in the JDK), the per-app lists take any package, and
 * establish() gives a descriptor of a temporary file that stands for the tun: what is written
 * there is what tun2socks reads.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** The packages the tun was last built to take, for tests to read. */
    public static final Set<String> allowed = new HashSet<>();

    @RealObject
    private VpnService.Builder realBuilder;

    @Resetter
    public static void reset() {
        allowed.clear();
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return realBuilder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return realBuilder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
