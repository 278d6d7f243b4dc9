// Stand-in for the NetMonitor library's NetUtils (com.caption.netmonitorlibrary), which no registry
// serves. Own code, written from its callers: reads the active network from ConnectivityManager.
package com.caption.netmonitorlibrary.netStateLib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public enum NetType {
        WIFI, MOBILE, NONE
    }

    public static boolean isWifiConnected(Context context) {
        return getNetType(context) == NetType.WIFI;
    }

    static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
