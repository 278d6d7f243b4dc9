package com.alrilor.android.service;

import android.app.Activity;

/**
 * The home screen's side of the VPN service, as its fragments use it: starting and stopping the
 * VPN, the network and interaction flags, and the account actions.
 */
public interface VPNServiceContext extends VPNBaseServiceContext {

    boolean isNetworkConnected();

    boolean isUserIsInteracting();

    void startService();

    void stopService();

    void signout();

    void reloadActivity();

    void goToActivity(Class<? extends Activity> activityClass);
}
