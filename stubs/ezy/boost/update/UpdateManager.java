// Stand-in for the update library's UpdateManager (ezy.boost.update), which no registry serves.
// Own code, written from HomeActivity's calls: check() posts the form data to the URL with OkHttp
// and hands the reply to the parser. Showing, downloading or installing an update is not done.
package ezy.boost.update;

import android.content.Context;
import android.util.Log;

import com.caption.netmonitorlibrary.netStateLib.NetUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The reply is parsed and then dropped: no prompt, dialog or notification follows, and notifyId
 * only appears in the debug log.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static boolean debuggable;
    private static boolean wifiOnly;

    private final Context context;
    private String url;
    private String postData;
    private boolean manual;
    private int notifyId;
    private IUpdateParser parser;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager(context);
    }

    public static void setDebuggable(boolean debuggable) {
        UpdateManager.debuggable = debuggable;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        UpdateManager.wifiOnly = wifiOnly;
    }

    public UpdateManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateManager setPostData(String postData) {
        this.postData = postData;
        return this;
    }

    public UpdateManager setManual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public UpdateManager setNotifyId(int notifyId) {
        this.notifyId = notifyId;
        return this;
    }

    public UpdateManager setParser(IUpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public void check() {
        // An automatic check waits for wifi when wifi-only is on; a manual one always runs.
        if (wifiOnly && !manual && !NetUtils.isWifiConnected(context)) {
            return;
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), postData == null ? "" : postData);
        Request request = new Request.Builder().url(url).post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (debuggable) {
                    Log.d(TAG, "check failed: " + url, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String source = response.body() == null ? "" : response.body().string();
                try {
                    parser.parse(source);
                    if (debuggable) {
                        Log.d(TAG, "check " + url + " (notify id " + notifyId + "): " + source);
                    }
                } catch (Exception e) {
                    if (debuggable) {
                        Log.d(TAG, "cannot parse the reply of " + url, e);
                    }
                }
            }
        });
    }
}
