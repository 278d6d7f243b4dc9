/*
 * Hosts a WebView that loads a bundled HTML page and bridges it to a VPN service reached through a
 * bound AIDL interface. Page messages enter through the "Android" JavaScript interface and go to
 * the static down handler. Service info strings are parsed as websocket packets, and event packets
 * go to the static up handler; outgoing events are serialized to JSON and passed to the service's
 * message call. The activity binds in onStart and unbinds in onStop. Commands issued before the
 * binding completes are queued and run once onServiceConnected has registered the callback.
 */
package com.zenreren.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.user.LoginActivity;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCUIBecomeActiveEvent;
import com.alrilor.android.packet.event.IPCUIResignActiveEvent;
import com.alrilor.android.packet.event.WebviewEvent;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.service.VPNServiceContext;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.State;
import com.alrilor.android.util.TransactionUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WebviewActivity extends AppCompatActivity implements VPNServiceContext
{

	/**
	 * Exposed to page scripts as "Android" by setupWebView; messages are routed through the static
	 * down handler rather than through mContext, so they reach the handler of the most recently
	 * constructed activity.
	 */
	public static class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		public WebAppInterface(Context c) {
			mContext = c;
		}

		/** Forwards a message from the web page to the down handler */
		@JavascriptInterface
		public void receiveMessage(String message) {
			// JavascriptInterface methods run on a WebView background thread, not on the UI
			// thread.
			getDownHandler().webviewReceive(message);
		}
	}

	private int retryCount = 0;

	public static final boolean DEBUGGING = false;
	static Logger logger = Logger.getLogger(WebviewActivity.class);
	
	private boolean isBound=false;

	public static final int REQUEST_CONNECT = 1;
	private static final int REBIND_DELAY_MS = 1000;
	private static final int MAX_RETRY = 5;

	private WebView webView;

	/**
	 * Both handlers are replaced whenever a WebviewActivity is constructed, so static callers
	 * always reach the newest instance.
	 */
	private static WebviewActivityDownHandler downHandler;
	private static WebviewActivityUpHandler upHandler;

	public static void evaluateJavascript(WebviewActivity webviewActivity, String s) {
		webviewActivity.callJavascript(s);
	}

	public static void startVpn(WebviewActivity webviewActivity) {
		webviewActivity.startVPNService();
	}

	// Commands waiting for the VPN service to be bound
	private final List<Runnable> deferredCommands = new ArrayList<>();

	/**
	 * Only info does any work: the string is parsed as a packet, and event-type packets are
	 * dispatched to the up handler, while null packets and other message types are dropped.
	 */
	private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {

		public void onStatusChanged(int status) {

		}

		public void stateChanged(int state, String extra) {
		}

		public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
		}

		public void info(String message) {
			logger.d("info message:" + message);
			AlrilorWebsocketPacket packet = AlrilorWebsocketPacket.fromString(message);
			if (packet != null) {
				if (packet.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
					AlrilorEvent event = packet.getEvent();
					getUpHandler().handleIPCEvent(event);
				}
			}
		}
	};

	public static WebviewActivityDownHandler getDownHandler() {
		return downHandler;
	}

	public static WebviewActivityUpHandler getUpHandler() {
		return upHandler;
	}

	private IMaikrVPNService vpnService;
	private UserSessionDto userSession;
	private boolean userIsInteracting;

	private final android.os.Handler handler =  new android.os.Handler();

	public WebviewActivity() {
		// Assigned here rather than in onCreate so the statics are set before any lifecycle
		// callback runs.
		downHandler = new WebviewActivityDownHandler(this);
		upHandler = new WebviewActivityUpHandler(this);
	}

	private void bindToVpnService() {
		Intent intent = new Intent(this, MaikrVPNService.class);
		// Starting the service as well as binding it keeps it alive after this activity unbinds in
		// onStop.
		startService(intent);
		bindService(intent, connection, BIND_AUTO_CREATE);
	}

	private void queueCommand(Runnable runnable) {
		deferredCommands.add(runnable);
	}

	private ServiceConnection connection = new ServiceConnection()
	{
		// The interface is stored before the deferred commands run, so a queued startVPNService
		// takes its connected branch instead of queuing itself again.
		public void onServiceConnected(ComponentName name, IBinder service)
		{

			vpnService = IMaikrVPNService.Stub.asInterface(service);

			try
			{
				vpnService.registerCallback(callback);
				isBound = true;
			}
			catch(RemoteException e)
			{
				// A failed callback registration crashes rather than leaving a half-bound
				// connection.
				throw new RuntimeException(e);
			}

			for(Runnable runnable : deferredCommands)
			{
				runnable.run();
			}

			// Cleared only after the loop so that each queued command runs exactly once per
			// connection.
			deferredCommands.clear();
		}

		public void onServiceDisconnected(ComponentName name)
		{
			// Reached when the service process goes away; with vpnService null, sendMessagePacket
			// silently drops outgoing events.
			logger.d("onDestroy onServiceDisconnected");
			vpnService = null;
			isBound = false;
		}
	};

	private void callJavascript(String s1) {


		// JSONObject.quote turns the text into an escaped JavaScript string literal, e.g. a"b
		// becomes callJavaScriptFromNative("a\"b"). This must run on the UI thread, which
		// sendWebviewJavascriptMessage ensures.
		webView.evaluateJavascript("callJavaScriptFromNative(" + JSONObject.quote(s1) + ")", null);

	}

	private void cancelStart() {
		logger.d("cancelStart:");
		// The user declined VPN consent, so the page is told the VPN is stopped.
		upHandler.sendVPNStoppedEvent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// Initialize the WebView and set it up to display the HTML content
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);

		webView.addJavascriptInterface(new WebAppInterface(this), "Android");

		// Enable hardware acceleration
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// Any certificate error cancels the load instead of proceeding.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse to load content with an invalid certificate
				handler.cancel();
			}
		});

		webView.loadUrl("file:///android_asset/index.html");
	}

	/**
	 * Each remote call has its own try block, so stopVpn is still attempted when unregistering
	 * fails. Clearing the queue keeps stale commands from firing on a later connection.
	 */
	private void shutdownVpnServiceSafely() {
		if (vpnService != null) {
			try {
				vpnService.unregisterCallback(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			try {
				vpnService.stopVpn();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			vpnService = null;
		}

		if (isBound) {
			try {
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound; that case is ignored.
				unbindService(connection);
			} catch (IllegalArgumentException ignore) {}

			isBound = false;
		}

		deferredCommands.clear();
	}

	private void startVPNService() {
			// Progress values trace the start sequence: 10 in startService, 15 here while binding,
			// and 20 once the bound service is asked to start.
			if (vpnService == null) {
				// Retry once the service has been bound
				queueCommand(() -> startVPNService());
				bindToVpnService();
				upHandler.sendVPNConnectingProgressEvent(15);
			} else {
				try {
					upHandler.sendVPNConnectingProgressEvent(20);
					vpnService.startVpn();
				} catch(RemoteException e) {
					logger.e(e);
				}
			}
		}

	private void stopVPNService()
	{
		if (vpnService != null)
		{
			try
			{
				vpnService.stopVpn();
			}
			catch(RemoteException e)
			{
				logger.e(e);
			}
			// The page-side stop event is sent only when a service was connected to receive
			// stopVpn.
			downHandler.sendStopVPNEvent();
		}
	}

	public void clearWebViewStorage() {
		if (webView != null) {
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();

			WebStorage.getInstance().deleteAllData();
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		// REQUEST_CONNECT is the result of the system VPN consent dialog launched from
		// startService.
		if(request == REQUEST_CONNECT)
		{
			if(result == RESULT_OK)
			{
				startVPNService();
			}
			else
			{
				cancelStart();
			}

		}
		else
		{
			super.onActivityResult(request, result, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		setupWebView();
		String applicationName = AlriLorApplication.getInstance().getI18nString(R.string.app_name);

		Bitmap hank = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bone);
		// Sets the recent-apps entry to the localized app name, the bone icon and the dark accent
		// colour.
		setTaskDescription(new ActivityManager.TaskDescription(applicationName, hank, getResources().getColor(R.color.accent_dark)));

	}

	@Override
	public void onDestroy() {
		logger.d("onDestroy");
		if (webView != null) {
			// The page is blanked and the view detached from its parent before destroy, so the
			// WebView is no longer attached when it is released.
			webView.loadUrl("about:blank");
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		logger.d("onPause");
		// Resign and become-active events reach the service only while vpnService is set. Because
		// binding is asynchronous, the event from the first onResume is dropped if the connection
		// has not arrived yet.
		sendUIResignActiveEvent();
		super.onPause();
	}

	@Override
	public void onResume() {
		logger.d("onResume");
		sendUIBecomeActiveEvent();
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Intent intent = new Intent(this, MaikrVPNService.class);
		startService(intent);
		// Repeats bindToVpnService; onStop releases this binding, so each start and stop pair
		// binds and unbinds once.
		bindService(intent, connection, BIND_AUTO_CREATE);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (vpnService != null) {
			try {
				vpnService.unregisterCallback(callback);
			} catch (RemoteException e) {
				logger.e(e);
			}
		}
		// The binding made in onStart is released even if no service interface was obtained.
		// onStart binds again on return.
		try {
			// The binding made in onStart is released here; vpnService itself is left as it is.
			unbindService(connection);
		} catch (IllegalArgumentException ignore) {}
		isBound = false;
	}

	public void sendEventToWebview(WebviewEvent event) {
		upHandler.sendGenericsEvent(event);
	}

	public void sendIPCMessageEvent(WebviewEvent event) {
		if (event != null) {
			// Wraps the event in an event-type packet with id 0 and the event's own type name.
			sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, event.type(), event));
		}
	}

	@Override
	public void sendMessagePacket(AlrilorWebsocketPacket packet) {
		// Packets are dropped without notice when null or when no service is connected.
		if (packet != null && vpnService != null) {
			String str = packet.getJsonString();
			try {
				vpnService.message(str);
			} catch (RemoteException e) {
				logger.e(e);
			}

		}
	}

	public void sendPerAppCountEvent(String topLevelDomain, String perAppConnectionString) {
		upHandler.sendPerAppCountEvent(topLevelDomain, perAppConnectionString);
	}

	public void sendUIBecomeActiveEvent(){
		sendIPCMessageEvent(new IPCUIBecomeActiveEvent());
	}

	public void sendUIResignActiveEvent() {
		sendIPCMessageEvent(new IPCUIResignActiveEvent());
	}

	public void sendVPNDisconnected() {
		upHandler.sendVPNStoppedEvent();
	}

	public void sendWebviewJavascriptMessage(String s) {
		// Callers may be on any thread, and WebView calls must run on the UI thread.
		runOnUiThread(() -> callJavascript(s));
	}

	@Override
	public void startService() {
		shutdownVpnServiceSafely();

		logger.d("startVPNService 3");
		// prepare returns null when VPN consent is already granted; otherwise it returns the
		// intent for the system consent dialog.
		Intent intent = VpnService.prepare(this);
		upHandler.sendVPNConnectingProgressEvent(10);
		if(intent != null) {
			startActivityForResult(intent, REQUEST_CONNECT);
		} else {
			// VPN permission already granted
			handler.post(new Runnable() {
				@Override
				public void run() {
					onActivityResult(REQUEST_CONNECT, RESULT_OK, null);
				}
			});
		}
	}

	@Override
	public void stopService() {
		retryCount = 0;
		shutdownVpnServiceSafely();
	}

	@Override
	public boolean isServiceStarted() {
		try {
			// A failed remote call is reported as not running.
			return vpnService != null && vpnService.isVpnRunning();
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override
	public State getState() {
		// Only two states are reported, so any service that is bound but not running counts as
		// STOPPED.
		return isServiceStarted() ? State.CONNECTED : State.STOPPED;
	}

	@Override
	public boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Once set, nothing in this class resets the flag.
		userIsInteracting = true;
	}

	@Override
	public boolean isUserIsInteracting() {
		return userIsInteracting;
	}

	@Override
	public UserSessionDto getUserSession() {
		return userSession;
	}

	@Override
	public void setUserSession(UserSessionDto userSession) {
		this.userSession = userSession;
	}

	@Override
	public String getSessionUserId() {
		// Returns null when no session has been set.
		return userSession == null ? null : userSession.getUser_id();
	}

	@Override
	public void signout() {
		// Stops the VPN and drops the stored session and user preferences before
		// TransactionUtil.goToFinish moves to LoginActivity.
		stopService();
		AlriLorApplication.PREF_UTIL.putString("maikr_session", null);
		HomeActivity.clearUserPreference(AlriLorApplication.PREF_UTIL, false);
		TransactionUtil.goToFinish(this, LoginActivity.class);
	}

	@Override
	public void reloadActivity() {
		recreate();
	}

	@Override
	public void goToActivity(Class<? extends Activity> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

}
