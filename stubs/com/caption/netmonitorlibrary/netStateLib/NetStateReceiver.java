// Stand-in for the NetMonitor library's NetStateReceiver (com.caption.netmonitorlibrary), which no
// registry serves. Own code, written from HomeActivity's calls: a connectivity broadcast receiver
// that tells every registered observer what changed. It has to be registered for
// android.net.conn.CONNECTIVITY_CHANGE (in the manifest, or with Context.registerReceiver, which
// API 24+ requires for that broadcast).
package com.caption.netmonitorlibrary.netStateLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NetStateReceiver extends BroadcastReceiver {
    private static final List<NetChangeObserver> observers = new ArrayList<>();
    private static Boolean lastWifi;

    public static synchronized void registerObserver(NetChangeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static synchronized void removeRegisterObserver(NetChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetUtils.NetType type = NetUtils.getNetType(context);
        boolean wifi = type == NetUtils.NetType.WIFI;
        List<NetChangeObserver> targets;
        boolean changed;
        synchronized (NetStateReceiver.class) {
            changed = lastWifi == null || lastWifi != wifi;
            lastWifi = wifi;
            targets = new ArrayList<>(observers);
        }
        for (NetChangeObserver observer : targets) {
            observer.onNetChanged(wifi, changed);
            if (type == NetUtils.NetType.NONE) {
                observer.onNetDisConnect();
            } else {
                observer.onNetConnected(type);
            }
        }
    }
}
