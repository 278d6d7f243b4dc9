package com.alrilor.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.util.Logger;

/**
 * Binds a screen to MaikrVPNService and registers its callback there. The screen keeps the
 * binding's state (connection, binder, callback, registered flag) and must be a Context.
 */
public class BaseVPNBoundContextHelper {

    private static Logger logger = Logger.getLogger(BaseVPNBoundContextHelper.class);

    private final BaseVPNServiceBoundContext boundContext;

    public BaseVPNBoundContextHelper(BaseVPNServiceBoundContext boundContext) {
        this.boundContext = boundContext;
    }

    /**
     * Binds with the screen's connection(), which the screen sets first; the callback is
     * registered once that connection hears the binder.
     */
    public void attachService(IMaikrVPNServiceCallback callback) {
        if (callback != null) {
            boundContext.setCallback(callback);
        }
        Context context = (Context) boundContext;
        context.bindService(new Intent(context, MaikrVPNService.class), boundContext.connection(), Context.BIND_AUTO_CREATE);
    }

    public void deattachService() {
        if (boundContext.connection() == null) {
            return;
        }
        unregisterCallback();
        try {
            ((Context) boundContext).unbindService(boundContext.connection());
        } catch (IllegalArgumentException e) {
            logger.w("deattachService: not bound", e);
        }
        boundContext.setConnection(null);
        boundContext.setBgService(null);
    }

    public void registerCallback() throws RemoteException {
        if (boundContext.bgService() == null || boundContext.callback() == null || boundContext.callbackRegistered()) {
            return;
        }
        boundContext.bgService().registerCallback(boundContext.callback());
        boundContext.setCallbackRegistered(true);
    }

    public void unregisterCallback() {
        if (boundContext.bgService() != null && boundContext.callbackRegistered()) {
            try {
                boundContext.bgService().unregisterCallback(boundContext.callback());
            } catch (RemoteException e) {
                logger.e(e);
            }
        }
        boundContext.setCallbackRegistered(false);
    }
}
