/*
 * Splits a bound screen's state into getter and setter pairs. BaseVPNBoundContextHelper registers
 * the callback only when the binder and callback are set and the flag is false. On detach it
 * unregisters, unbinds, then nulls the connection and binder.
 */
package com.alrilor.android.service;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;

/**
 * A screen that binds MaikrVPNService: BaseVPNBoundContextHelper keeps the binding's state
 * through these accessors.
 */
public interface BaseVPNServiceBoundContext {

    IMaikrVPNService bgService();

    void setBgService(IMaikrVPNService bgService);

    IMaikrVPNServiceCallback callback();

    void setCallback(IMaikrVPNServiceCallback callback);

    boolean callbackRegistered();

    void setCallbackRegistered(boolean callbackRegistered);

    /**
     * attachService binds with whatever this returns, so the screen sets it first. deattachService
     * returns early while it is null.
     */
    ServiceConnection connection();

    void setConnection(ServiceConnection connection);

    void registerCallback() throws RemoteException;

    void unregisterCallback();
}
