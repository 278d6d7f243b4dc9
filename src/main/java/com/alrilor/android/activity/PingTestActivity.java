/*
 * Shows a list of ping hosts for one cloud server, or for the local device when no server id is
 * passed, and runs ping tests on them through a bound VPN service. Two loaders fill the server
 * header and the host list; when the hosts arrive, the adapter is built and the switch is enabled.
 * Each test request is wrapped in an event packet, recorded in testingHosts under its test id and
 * sent as JSON to the service. Results come back through the callback's info method, are matched
 * by test id and passed to the adapter. In auto mode, autoTestingList is a queue sorted by
 * provider, and each result starts the next idle host until the queue is empty.
 */
package com.alrilor.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.zenreren.android.R;
import com.alrilor.android.adapter.PingTestProviderAdapter;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.recyclerview.DividerDecoration;
import com.alrilor.android.loader.CloudServerLoader;
import com.alrilor.android.loader.PingHostsLoader;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCPingTestEvent;
import com.alrilor.android.packet.event.IPCPingTestResultEvent;
import com.alrilor.android.service.BaseVPNBoundContextHelper;
import com.alrilor.android.service.BaseVPNServiceBoundContext;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PingTestActivity extends AppCompatActivity implements BaseVPNServiceBoundContext, PingTestRequestLisener {

    private static Logger logger = Logger.getLogger(PingTestActivity.class);

    /**
     * Loader ids for initLoader; they must differ so that each loader keeps its own callbacks.
     */
    private static final int FETCH_PING_HOSTS_LOADER = 2;
    private static final int FETCH_SERVER_LOADER = 1;

    /**
     * Intent extra key for the id of the server to test through; without it the screen tests the
     * local device.
     */
    public static final String SERVER_ID = "server-id";

    private Context context;

    /**
     * Null until the server loader delivers, and stays null when no server id was given; updateUI
     * and requestStartPing treat null as the local device.
     */
    private CloudServerDto server = null;

    private String serverId;

    private Toolbar toolbar;

    @BindView(R.id.txt_title)
    public TextView txt_title;

    @BindView(R.id.server_icon)
    public ImageView serverIcon;

    @BindView(R.id.server_name)
    public TextView serverName;

    @BindView(R.id.server_description)
    public TextView description;

    @BindView(R.id.connect_switch_button_caption)
    public TextView connectSwitchButtonCaption;

    @BindView(R.id.connect_switch_button)
    public SwitchButton connectSwitchButton;

    @BindView(R.id.ping_test_list)
    public RecyclerView pingListView;

    private List<PingHostDto> pingHosts;

    /**
     * Provider of the first visible row at the last scroll, so the sticky header is refreshed only
     * when that provider changes.
     */
    private String scrollSortLetter;

    /**
     * Target id put in test events when no server is loaded.
     */
    public static final String LOCALHOST_OUT_ID = "-1";

    /**
     * Hosts with a request in flight, keyed by the event's test id. requestStartPing writes here
     * on the main thread, while results are removed in the service callback, which can arrive on a
     * binder thread.
     */
    private Map<String, PingHostDto> testingHosts = new ConcurrentHashMap<String, PingHostDto>();

    /**
     * True from startAutoPingTest until finishAutoTest; while it is set, each result advances
     * autoTestingList.
     */
    private boolean autoTestRunning;

    private PingTestProviderAdapter pingHostAdapter;


    /**
     * Loads the server named by serverId and refreshes the header when it arrives.
     */
    private LoaderManager.LoaderCallbacks<CloudServerDto> serverLoader = new LoaderManager.LoaderCallbacks<CloudServerDto>() {
        @Override
        public Loader<CloudServerDto> onCreateLoader(int id, Bundle args) {

            // reloadData starts this loader only when serverId is set, so this exception guards
            // any other caller.
            if (serverId != null) {
                return new CloudServerLoader(context, serverId);
            }else {
                throw new IllegalArgumentException("onCreateLoader cannot find severId");
            }

        }

        @Override
        public void onLoadFinished(Loader<CloudServerDto> loader, CloudServerDto cloudServerDto) {
            server = cloudServerDto;

            updateUI();
        }

        @Override
        public void onLoaderReset(Loader<CloudServerDto> loader) {

        }
    };

    /**
     * Loads the hosts to ping; the delivered list is shared by the adapter and the scroll
     * listener.
     */
    private LoaderManager.LoaderCallbacks<List<PingHostDto>> pingHostsLoader = new LoaderManager.LoaderCallbacks<List<PingHostDto>>() {

        @Override
        public Loader<List<PingHostDto>> onCreateLoader(int id, Bundle args) {
            return new PingHostsLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<List<PingHostDto>> loader, List<PingHostDto> pingHostDtos) {
            pingHosts = pingHostDtos;
            // The adapter is built only on the first delivery; later deliveries only replace the
            // pingHosts field.
            updateHostsUI();
        }

        @Override
        public void onLoaderReset(Loader<List<PingHostDto>> loader) {

        }

    };


    /**
     * Fills the header from the loaded server, or with the device logo and the local label when
     * there is none. It then arms the switch: checking it starts an auto test, and unchecking it
     * calls stopAutoPingTest.
     */
    private void updateUI() {

        if (server != null) {
            serverName.setText(server.getName());
            description.setText(server.getDescription());
        } else {
            serverIcon.setImageResource(R.drawable.ic_android_logo);
            serverName.setText(getString(R.string.localhost));
            description.setVisibility(View.GONE);
        }

        // The state is reset before the new listener is installed, so this reset is not seen by
        // that listener.
        connectSwitchButton.setChecked(false);
        connectSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startAutoPingTest();
                } else {
                    stopAutoPingTest();
                }
            }
        });
    }


    /**
     * Created during construction on the main thread, so work posted to it runs on the main looper
     * after the current message finishes.
     */
    private final Handler handler = new Handler();

    public Handler getHandler() {
        return handler;
    }


    /**
     * Posts the rebind so it runs after onCreate returns; detaching first drops any earlier
     * binding before a new one is made.
     */
    private void attachListeners() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                deattachService();
                attachService();
            }
        });
    }




    /**
     * Only info is acted on: it parses the service's string into a packet, drops it if parsing
     * fails and passes event packets to handleIPCEvent.
     */
    private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {
        @Override
        public void stateChanged(int state, String msg) {
            //No Action
        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            //No Action
        }

        @Override
        public void onStatusChanged(int status) {
            //No Action
        }

        @Override
        public void info(String infoString) {
            logger.i("info:" + infoString);
            AlrilorWebsocketPacket packet = AlrilorWebsocketPacket.fromString(infoString);
            if (packet == null) {
                return;
            }

            logger.d("packet:" + packet);

            // Packets of any other message type are ignored.
            if (packet.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
                AlrilorEvent event = packet.getEvent();
                logger.d("event:" + event);
                handleIPCEvent(event);
            }
        }
    };

    /**
     * Matches a ping result to its request by test id, stores the ping, time and error on the host
     * and reports them to the adapter. In auto mode the finished host leaves the queue and the
     * first queued host not already RUNNING is started. Queued hosts found RUNNING are removed
     * without a new request. Example: with queue [A, B, C] and B RUNNING, A's result removes A,
     * drops B and starts C; C's result then empties the queue and finishAutoTest runs.
     */
    private void handleIPCEvent(AlrilorEvent event) {

        if (event == null) {
            return;
        }

        if (event instanceof IPCPingTestResultEvent) {
            IPCPingTestResultEvent pingTestResult = (IPCPingTestResultEvent) event;

            // remove both fetches and clears the entry, so a repeated or unknown test id is
            // ignored.
            PingHostDto host = testingHosts.remove(pingTestResult.getTest_id());
            if (host == null) {
                return;
            }

            host.setPing(pingTestResult.getPing());
            host.setLastTestTime(new Date());
            host.setErrorCode(pingTestResult.getError());
            pingHostAdapter.handleTestResult(host.getIdString(),
                    pingTestResult.getPing(), pingTestResult.getError(), isAutoTestRunning());

            if (isAutoTestRunning()) {
                autoTestingList.remove(host);
                if (autoTestingList.size() != 0) {
                    PingHostDto next = autoTestingList.get(0);
                    while (next != null) {
                        // the dto is being tested.
                        if (next.getState() == PingHostDto.TestState.RUNNING) {
                            //remove the dto from the list.
                            autoTestingList.remove(next);
                            next = autoTestingList.isEmpty() ? null : autoTestingList.get(0);
                        } else {
                            pingHostAdapter.startTest(next);
                            break;
                        }
                    }

                    // Reached when every host left in the queue was RUNNING and was dropped.
                    if (autoTestingList.size() == 0) {
                        finishAutoTest();
                    }
                    return;
                }

                // Reached when the finished host was the last one in the queue.
                finishAutoTest();
            }
        }
    }

    /**
     * Clears the auto flag first so that later results stop advancing the queue. The switch is
     * then unchecked on the main thread, because this can run from the service callback.
     */
    private void finishAutoTest() {
        setAutoTestRunning(false);

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                connectSwitchButton.setChecked(false);
            }
        });

        pingHostAdapter.afterAutoFinish();
    }

    /**
     * Order matters here: views are bound before anything touches them, serverId is read before
     * reloadData chooses which loaders to start, and the switch stays disabled until the host list
     * has loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ping_test);

        ButterKnife.bind(this);

        if (getIntent().hasExtra(SERVER_ID)) {
            serverId = getIntent().getStringExtra(SERVER_ID);
        }
        connectSwitchButton.setEnabled(false);


        configureActionBar();

        reloadData();

        attachListeners();
    }

    private void setTitle() {
        if (txt_title != null) {
            txt_title.setText(getResources().getString(R.string.ping_test_title));
        }
    }

    /**
     * Colors the toolbar, installs it as the action bar with a white back arrow and sets the
     * title; it does nothing if the layout has no toolbar.
     */
    private void configureActionBar() {
        toolbar = findViewById(R.id.toolbar); // getting the toolbar object
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_yellow));
            setSupportActionBar(toolbar); // setting the toolbar as the activity action bar

            Drawable backIcon = ContextCompat.getDrawable(this, androidx.preference.R.drawable.abc_ic_ab_back_material);
            backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(backIcon);

            setTitle();

        }
    }

    public boolean isAutoTestRunning() {
        return autoTestRunning;
    }

    public void setAutoTestRunning(boolean autoTestRunning) {
        this.autoTestRunning = autoTestRunning;
    }

    /**
     * Queue for the current auto run, whose head is the host being or about to be tested; it is
     * synchronized because it is touched both from the main thread and from the service callback.
     */
    private List<PingHostDto> autoTestingList = Collections.synchronizedList(new ArrayList<PingHostDto>());
    /**
     * Queues every host not already RUNNING, sorts the queue with the provider comparator and
     * hands the head to the adapter. It returns without starting when a run is already active or
     * no host is idle, and in the second case it clears the flag again.
     */
    private void startAutoPingTest() {
        if (isAutoTestRunning()) { return; }

        // Cleared before the empty check, so a queue left from an earlier run never survives.
        autoTestingList.clear();
        if (this.pingHosts == null || this.pingHosts.size() == 0) {
            return;
        }

        setAutoTestRunning(true);

        for (PingHostDto host : this.pingHosts) {
            if (host.getState() != PingHostDto.TestState.RUNNING) {
                autoTestingList.add(host);
            }
        }

        if (autoTestingList.isEmpty()) {
            setAutoTestRunning(false);
            return;
        }

        Collections.sort(autoTestingList, PingHostDto.getProviderComparator());

        PingHostDto firstRunningHost = autoTestingList.get(0);

        // The head is not removed here; it leaves the queue when its result arrives in
        // handleIPCEvent.
        pingHostAdapter.prepareAutoStart(firstRunningHost);

    }

    private void stopAutoPingTest() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unbinds from the service so that the connection does not outlive the activity.
        deattachService();
        super.onDestroy();
    }

    /**
     * The getters and setters below hold the binding state required by the bound-context
     * interface; vpnServiceContextHelper is given this activity and can reach that state through
     * them.
     */
    @Override
    public IMaikrVPNService bgService() {
        return bgService;
    }

    @Override
    public void setBgService(IMaikrVPNService bgService) {
        this.bgService = bgService;
    }

    @Override
    public ServiceConnection connection() {
        return connection;
    }

    @Override
    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public IMaikrVPNServiceCallback callback() {
        return callback;
    }

    @Override
    public void setCallback(IMaikrVPNServiceCallback callback) {
        this.callback = callback;
    }

    private IMaikrVPNService bgService;

    private ServiceConnection connection;

    /**
     * Whether the callback is currently registered with the service, exposed through the
     * interface.
     */
    private boolean callbackRegistered;

    @Override
    public boolean callbackRegistered() {
        return callbackRegistered;
    }

    @Override
    public void setCallbackRegistered(boolean callbackRegistered) {
        this.callbackRegistered = callbackRegistered;
    }

    @Override
    public void registerCallback() throws RemoteException {
        // Registration and unregistration are delegated to the helper built with this activity.
        vpnServiceContextHelper.registerCallback();
    }

    @Override
    public void unregisterCallback() {
        vpnServiceContextHelper.unregisterCallback();
    }


    private void serviceConnected() {
    }

    private void serviceDisconnected() {

    }

    /**
     * Built during field initialization, before onCreate, with this activity as its bound context.
     */
    private BaseVPNBoundContextHelper vpnServiceContextHelper = new BaseVPNBoundContextHelper(this);


    /**
     * On connect, wraps the binder in the service interface and registers the callback. On
     * disconnect, unregisters and clears bgService, so sendMessagePacket skips sending until the
     * service reconnects.
     */
    public class ActivityVPNServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.i("onServiceConnected");
            setBgService(IMaikrVPNService.Stub.asInterface(service));
            try {
                // A failed registration is only logged, and the connection is kept.
                registerCallback();
            } catch (RemoteException e) {
                logger.e(e);
            }
            serviceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The callback is kept, so a reconnect of this binding registers it again.
            if (callback() != null) {
                unregisterCallback();
            }
            setBgService(null);
            serviceDisconnected();
        }
    }

    public void attachService() {
        attachService(callback());
    }

    /**
     * Creates a connection only when none exists, so repeated calls do not bind twice; the helper
     * is then asked to attach with the given callback.
     */
    public void attachService(IMaikrVPNServiceCallback callback) {
        if (connection() == null) {
            setConnection(new ActivityVPNServiceConnection());
            vpnServiceContextHelper.attachService(callback);
        }
    }

    /**
     * Called before each attach and from onDestroy; the unbinding itself is left to the helper.
     */
    public void deattachService(){
        vpnServiceContextHelper.deattachService();
    }

    /**
     * initLoader reuses an existing loader with the same id. The server loader starts only when
     * serverId is set; otherwise the header is filled at once for the local device.
     */
    public void reloadData(){
        getSupportLoaderManager().initLoader(FETCH_PING_HOSTS_LOADER, null, pingHostsLoader);

        if (serverId != null) {
            getSupportLoaderManager().initLoader(FETCH_SERVER_LOADER, null, serverLoader);
        }else {
            updateUI();
        }
    }

    /**
     * Builds the list once: adapter, vertical layout, sticky provider headers, dividers and a
     * scroll listener. It then enables the switch, since there are now hosts to test.
     */
    private void updateHostsUI(){
        if (pingHostAdapter == null) {
            pingHostAdapter = new PingTestProviderAdapter(this, pingHosts, this);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

            pingListView.setLayoutManager(layoutManager);
            // The pool keeps no views of type 1, so rows of that type are always created fresh.
            pingListView.getRecycledViewPool().setMaxRecycledViews(1, 0);
            pingListView.setAdapter(pingHostAdapter);

            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(pingHostAdapter);
            pingListView.addItemDecoration(headersDecor);
            pingListView.addItemDecoration(new DividerDecoration(this));

            pingListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Takes the provider of the first visible row; when it differs from the last
                    // one seen, the adapter's chosen provider changes and the sticky headers are
                    // redrawn.
                    int position = layoutManager.findFirstVisibleItemPosition();

                    String secLength = pingHosts.get(position).getProvider();
                    if (secLength != null && !secLength.equals(scrollSortLetter)) {
                        pingHostAdapter.setChoose(pingHosts.get(position).getProvider());
                        headersDecor.invalidateHeaders();
                        scrollSortLetter = secLength;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });

            connectSwitchButton.setEnabled(true);
            connectSwitchButton.setChecked(false);
        }
    }

    @Override
    public void requestStartPing(final PingHostDto dto){

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                IPCPingTestEvent event = null;
                if (server != null) {
                    event = IPCPingTestEvent.create(dto, server);
                } else {
                    event = IPCPingTestEvent.create(dto, LOCALHOST_OUT_ID);
                }


                // Recorded before sending, so that the result, matched by test id in
                // handleIPCEvent, finds its host even if it arrives quickly.
                testingHosts.put(event.getTest_id(), dto);

                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                        AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0,
                        event.type(),
                        event);

                sendMessagePacket(packet);
            }
        });

    }

    /**
     * Serializes the packet to JSON and hands it to the service. With no bound service the message
     * is dropped, and remote failures are only logged.
     */
    public void sendMessagePacket(final AlrilorWebsocketPacket packet) {
        if (packet == null) {
            return;
        }

        String json = packet.getJsonString();

        try {

            if(bgService() != null) {
                bgService().message(json);
            }
        } catch (RemoteException e) {
            logger.e(e);
        }

    }
}
