/*
 * Posts a sign-in request asynchronously with a shared OkHttp client and turns the reply into
 * exactly one listener call: onSigninSuccess with the decoded session JSON, or onSigninFailed with
 * a SigninErrorType. OkHttp's callbacks arrive on its own threads and are forwarded to the main
 * thread through a Handler. Each failure call hands back the fallbacks, the request object and the
 * credentials unchanged. The listener can then repost the same request to another server with
 * postSignInRequest.
 */
package com.alrilor.android.activity.user;

import android.os.Handler;
import android.os.Looper;

import com.alrilor.android.dto.MichaelLoginRequestDto;
import com.alrilor.android.util.CryptoUtility;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ProxyUtility;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs in at a sign-in server (path /ms/michael/signin_v2). The body is the MD5 of the version
 * followed by the hex form of the request JSON; the reply is hex of either the session JSON or a
 * JSON carrying error. The listener is called on the main looper.
 */
public class LoginHelper {
    private static Logger logger = Logger.getLogger(LoginHelper.class);

    /**
     * One client serves all sign-ins, so connections and threads are shared. A server must accept
     * the connection within 5 s, and each read or write step must finish within 10 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * LoginActivity shows the ordinals of some of these to the user, so their order is part of the
     * error codes it displays.
     */
    public enum SigninErrorType {
        VIP, VERSION, NAME_INVALID, NETWORK_ERROR, NETWORK_DOWN, ALL_SERVERS_DOWN, CUSTOMIZED, OTHER
    }

    public interface OnSigninListener {
        boolean onSigninFailed(SigninErrorType type, String errorMessage, List<String> wsServerPaths, MichaelLoginRequestDto dto,
                               String username, String password, boolean secure, String platform);

        /**
         * Both listener methods are called on the main thread; their boolean results are not read
         * here.
         */
        boolean onSigninSuccess(String result);
    }

    public static void signin(String url, String path, List<String> fallbacks, String name, String pass, String ver,
                              String platform, boolean secure, OnSigninListener listener) {
        // The request object is built once; retries through postSignInRequest reuse it.
        MichaelLoginRequestDto dto = new MichaelLoginRequestDto(name, pass, ver, platform, secure);
        postSignInRequest(url, path, fallbacks, dto, name, pass, secure, platform, listener);
    }

    /**
     * A failed connection or HTTP status reports NETWORK_ERROR with the fallbacks left, so the
     * listener can retry at another server.
     */
    public static void postSignInRequest(final String url, String path, final List<String> fallbacks, final MichaelLoginRequestDto dto,
                                         final String username, final String password, final boolean secure, final String platform,
                                         final OnSigninListener listener) {
        String json = GsonUtility.getDateGson().toJson(dto);
        // The version hash comes first, then the hex-encoded JSON, posted as plain UTF-8 text.
        String payload = CryptoUtility.MD5(dto.getVersion()) + ProxyUtility.stringToHex(json);
        Request request = new Request.Builder().url(url).post(RequestBody.create(NetworkHelper.TEXT, payload)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.i("signin failed: " + url + " " + e);
                // Timeouts and unreachable hosts end up here and count as NETWORK_ERROR, which
                // lets the caller try a fallback.
                failed(SigninErrorType.NETWORK_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is not read, so the response is closed to release the connection; a
                    // 503 reply, for example, reports 'code:503'.
                    response.close();
                    failed(SigninErrorType.NETWORK_ERROR, "code:" + response.code());
                    return;
                }
                String decoded = null;
                MichaelLoginRequestDto reply = null;
                try {
                    // Reading the body as a string also closes it. Any failure in reading, hex
                    // decoding or JSON parsing is logged and leaves reply null.
                    decoded = ProxyUtility.hexStringToString(response.body().string());
                    reply = GsonUtility.getDateGson().fromJson(decoded, MichaelLoginRequestDto.class);
                } catch (Exception e) {
                    logger.e(e);
                }
                // The whole decoded JSON becomes the session; the parsed reply is used only to
                // read its error and message fields.
                final String session = decoded;
                if (reply == null) {
                    // A null reply, from a decode failure or an empty body, is reported as OTHER.
                    failed(SigninErrorType.OTHER, null);
                } else if (reply.getError() == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSigninSuccess(session);
                        }
                    });
                } else if (reply.getError().equalsIgnoreCase("VIP")) {
                    failed(SigninErrorType.VIP, reply.getMessage());
                } else if (reply.getError().equalsIgnoreCase("VERSION")) {
                    failed(SigninErrorType.VERSION, reply.getMessage());
                } else if (reply.getError().startsWith("NAME")) {
                    failed(SigninErrorType.NAME_INVALID, reply.getMessage());
                } else if (reply.getMessage() != null) {
                    failed(SigninErrorType.CUSTOMIZED, reply.getMessage());
                } else {
                    // With no message from the server, the raw error string is passed on as the
                    // message.
                    failed(SigninErrorType.OTHER, reply.getError());
                }
            }

            // Posting through the main looper keeps every listener call on the UI thread, where
            // the activity updates its views.
            private void failed(final SigninErrorType type, final String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSigninFailed(type, message, fallbacks, dto, username, password, secure, platform);
                    }
                });
            }
        });
    }
}
