// Stand-in for the NetMonitor library's NetChangeObserver (com.caption.netmonitorlibrary), which no
// registry serves. Own code, written from HomeActivity's observer.
package com.caption.netmonitorlibrary.netStateLib;

public interface NetChangeObserver {
    /** Every connectivity broadcast: whether wifi is up now, and whether that differs from before. */
    void onNetChanged(boolean wifi, boolean changed);

    void onNetConnected(NetUtils.NetType type);

    void onNetDisConnect();
}
