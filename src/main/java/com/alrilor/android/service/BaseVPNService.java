package com.alrilor.android.service;

import com.alrilor.android.aidl.IMaikrVPNService;

/**
 * A VPN service as the code that holds the service object itself sees it: its binder, its state
 * index (State.getIndex()) and the IPC with the router.
 */
public interface BaseVPNService {

    IMaikrVPNService binder();

    int getState();

    void sendIPCMessage(String msg);

    void startVPNService();

    void stopVPNService(boolean removeNotification);
}
