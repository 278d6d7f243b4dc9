package com.alrilor.android.service;

/**
 * Holds the running VPN service for the engines, whose own sockets must be protected from the
 * tunnel through it (VpnService.protect).
 */
public class MaikrVPNServiceFDProtector {

    private static MaikrVPNService vpnService;

    public static void setVpnService(MaikrVPNService service) {
        vpnService = service;
    }
}
