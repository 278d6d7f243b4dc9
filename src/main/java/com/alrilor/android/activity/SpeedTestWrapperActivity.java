/*
 * Runs a two-tab speed test screen that sends speed-test requests to a bound VPN service and
 * passes the service's replies to both tab fragments. onCreate binds the views, builds the
 * location and provider fragments into a pager and starts a loader for the ping hosts. It also
 * starts a server loader when a server id was passed, then posts the service binding to the main
 * handler. Each request files its host in testingHosts under the event's test id. Progress events
 * for that id update the host's figures, and a result event removes it and reports success or
 * error to both fragments.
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
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenreren.android.R;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.customview.tab.TabItem;
import com.alrilor.android.fragment.SpeedTestLocationFragment;
import com.alrilor.android.fragment.SpeedTestProviderFragment;
import com.alrilor.android.loader.CloudServerLoader;
import com.alrilor.android.loader.PingHostsLoader;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCSpeedTestEvent;
import com.alrilor.android.packet.event.IPCSpeedTestProgressEvent;
import com.alrilor.android.packet.event.IPCSpeedTestResultEvent;
import com.alrilor.android.service.BaseVPNBoundContextHelper;
import com.alrilor.android.service.BaseVPNServiceBoundContext;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.State;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Passed to both fragments through setup as their request listener and host source, and to the
 * helper as the bound context whose connection, service and callback it reads and writes through
 * the methods below.
 */
public class SpeedTestWrapperActivity extends AppCompatActivity
        implements SpeedTestRequestLisener, PingTestWrapper, BaseVPNServiceBoundContext, RadioGroup.OnCheckedChangeListener,
        DiscreteSeekBar.OnProgressChangeListener  {

    @BindView(R.id.segmented_selector)
    public SegmentedGroup segmented;

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    @BindView(R.id.server_icon)
    public ImageView serverIcon;
    @BindView(R.id.server_name)
    public TextView serverName;

    @BindView(R.id.test_size_seekbar)
    public DiscreteSeekBar testSizeSeekBar;
    @BindView(R.id.test_size_text)
    public TextView txtTestSize;


    /**
     * Null until the ping hosts loader delivers; the same list then goes to both fragments and is
     * returned by getPingHosts.
     */
    private List<PingHostDto> pingHosts;
    private CloudServerDto server;
    /**
     * Taken from the launching intent; null means the localhost test, so no server loader starts
     * and requests carry LOCALHOST_OUT_ID.
     */
    private String serverId;
    private ArrayList<TabItem> tabs;
    private SpeedTestLocationFragment locationFragment;
    private SpeedTestProviderFragment providerFragment;

    /**
     * Distinct ids so the two initLoader calls keep separate loaders.
     */
    private static final int FETCH_SERVER_LOADER = 1;
    private static final int FETCH_PING_HOSTS_LOADER = 2;

    public static final String SERVER_ID = "server-id";
    /**
     * Outgoing server id put in requests when no server was loaded.
     */
    public static final String LOCALHOST_OUT_ID = "-1";

    /**
     * Tests in flight, keyed by the test id of each request event. Entries are added in a posted
     * runnable, while info() handles events on whatever thread the service calls it on, without
     * posting, hence a concurrent map.
     */
    private Map<String, PingHostDto> testingHosts = new ConcurrentHashMap<>();
    private static Logger logger = Logger.getLogger(SpeedTestWrapperActivity.class);

    private Context context;
    /**
     * Size in megabytes chosen on the seek bar, default 2; getTestSize scales it by
     * PingHostDto.MB.
     */
    private int testSize = 2;

    /**
     * Last service state seen; stateChanged calls updateState only when the reported code maps to
     * a different state.
     */
    private State state = State.STOPPED;

    private IMaikrVPNService bgService;
    /**
     * Callback given to the service: state changes are posted to the main handler, while info is
     * handled directly on the calling thread.
     */
    private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {

        @Override
        public void stateChanged(final int stateCode, String profileName) {
            // Posting keeps reads and writes of state on the handler's thread.
            getHandler().post(new Runnable() {
                public void run() {
                    final State newState = State.valueOf(stateCode);
                    if (state != newState) {
                        updateState(newState);
                    }
                }
            });
        }

        @Override
        public void info(String message) {
            // A message that does not parse gives null and is dropped.
            AlrilorWebsocketPacket packet = AlrilorWebsocketPacket.fromString(message);
            if (packet == null) {
                return;
            }

            // Only event packets are handled; other message types are ignored.
            if (packet.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
                AlrilorEvent event = packet.getEvent();
                handleIPCEvent(event);
            }
        }

        // Traffic and status updates have no use on this screen.
        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
        }

        @Override
        public void onStatusChanged(int status) {
        }

    };

    /**
     * Stored and exposed for the bound-context interface; nothing in this class reads it.
     */
    private boolean callbackRegistered;
    /**
     * Non-null once attachService has run; attachService checks it so a second call does not bind
     * again.
     */
    private ServiceConnection connection;

    /**
     * Does the actual binding and callback registration, working through this activity's
     * bound-context getters and setters.
     */
    private BaseVPNBoundContextHelper vpnServiceContextHelper = new BaseVPNBoundContextHelper(this);

    /**
     * Created while the activity is built, so posted runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Posted so binding starts after onCreate returns. Detach runs first because attachService
     * does nothing while a connection object is set.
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
     * Turns a service event into host figures. Speeds scale by 1000 over the interval, e.g. a host
     * that had 100000 at interval 500 and now reports len 300000 at interval 1500 gets speed
     * (300000-100000)*1000/1000 = 200000 and average 300000*1000/1500 = 200000.
     */
    private void handleIPCEvent(AlrilorEvent event) {
        if (event == null) {
            return;
        }

        if (event instanceof IPCSpeedTestResultEvent) {
            IPCSpeedTestResultEvent resultEvent = (IPCSpeedTestResultEvent) event;
            // remove, not get: a result ends the test, so any later event with this id finds
            // nothing and is dropped.
            PingHostDto dto = testingHosts.remove(resultEvent.getTest_id());
            if (dto == null) {
                return;
            }
            dto.setSubProgress(false);
            if (resultEvent.getError() == 0) {
                // Speed over the last step only; zero when the interval did not advance, which
                // also avoids dividing by zero.
                int speed = resultEvent.getInterval() - dto.getLastInterval() > 0 ?
                        (int) ((resultEvent.getLen() - dto.getRecved()) * 1000.0f / (resultEvent.getInterval() - dto.getLastInterval())) : 0;
                dto.setSpeed(speed);
                int averageSpeed = resultEvent.getInterval() > 0 ? (int) (resultEvent.getLen() * 1000.0f / resultEvent.getInterval()) : 0;
                dto.setAverageSpeed(averageSpeed);
                // Example: len 1048576 against a test size of 2097152 gives 50; results past the
                // size are capped to 100 below.
                int progress = resultEvent.getLen() > 0 && dto.getTestSize() > 0 ? (int) (resultEvent.getLen() * 100.0f / dto.getTestSize()) : 0;
                dto.setProgress(progress <= 100 ? progress : 100);
                dto.setRecved(resultEvent.getLen());
                dto.setLastInterval(resultEvent.getInterval());
                dto.setLastRecvTime(new Date());
                dto.setLastTestTime(new Date());
                dto.setLastTestTime(new Date());
                dto.setErrorCode(0);
                // Both fragments see the final figures before resetAfterSpeedTest runs.
                providerFragment.handleTestFinished(dto);
                locationFragment.handleTestFinished(dto);
                dto.resetAfterSpeedTest();
            }else {
                // With a nonzero error no speed or progress is computed; only the code is stored
                // for the fragments.
                dto.setErrorCode(resultEvent.getError());
                providerFragment.handleTestError(dto);
                locationFragment.handleTestError(dto);
                dto.resetAfterSpeedTest();
            }

        } else if (event instanceof IPCSpeedTestProgressEvent) {
            IPCSpeedTestProgressEvent progressEvent = (IPCSpeedTestProgressEvent) event;
            // get, not remove: the test stays in flight until its result event.
            PingHostDto dto = testingHosts.get(progressEvent.getTest_id());
            if (dto == null) {
                return;
            }
            // Sub-progress is set only once earlier bytes were recorded, so a test's first
            // progress event clears it.
            if (dto.getRecved() == 0) {
                dto.setSubProgress(false);
            } else {
                dto.setSubProgress(true);
            }

            int speed = dto.getSpeed();
            // Unlike the result branch, an interval that did not advance keeps the previous speed
            // instead of zero.
            int speedT = progressEvent.getInterval() - dto.getLastInterval() > 0 ?
                    (int) ((progressEvent.getLen() - dto.getRecved()) * 1000.0f / (progressEvent.getInterval() - dto.getLastInterval())) : speed;
            dto.setSpeed(speedT);
            int averageSpeed = progressEvent.getInterval() > 0 ? (int) (progressEvent.getLen() * 1000.0f / progressEvent.getInterval()) : 0;
            dto.setAverageSpeed(averageSpeed);
            int progress = progressEvent.getLen() > 0 && dto.getTestSize() > 0 ? (int) (progressEvent.getLen() * 100.0f / dto.getTestSize()) : 0;
            dto.setProgress(progress <= 100 ? progress : 100);
            dto.setRecved(progressEvent.getLen());
            dto.setLastInterval(progressEvent.getInterval());
            dto.setLastRecvTime(new Date());
            dto.setLastTestTime(new Date());

            providerFragment.handleTestProgress(dto);
            locationFragment.handleTestProgress(dto);
        }
    }

    private LoaderManager.LoaderCallbacks<CloudServerDto> serverLoader = new LoaderManager.LoaderCallbacks<CloudServerDto>() {
        @NonNull
        @Override
        public Loader<CloudServerDto> onCreateLoader(int id, @Nullable Bundle args) {
            // The server loader is only started when serverId is set, so this guard fires only if
            // the loader is started some other way.
            if (serverId == null) {
                throw new IllegalArgumentException("onCreateLoader cannot find severId");
            }
            return new CloudServerLoader(context, serverId);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<CloudServerDto> loader, CloudServerDto data) {
            // May be null, in which case updateUI shows the localhost icon and name.
            server = data;
            updateUI();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<CloudServerDto> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<List<PingHostDto>> pingHostsLoader = new LoaderManager.LoaderCallbacks<List<PingHostDto>>() {
        @NonNull
        @Override
        public Loader<List<PingHostDto>> onCreateLoader(int id, @Nullable Bundle args) {
            return new PingHostsLoader(context);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<PingHostDto>> loader, List<PingHostDto> data) {
            // Passed to both fragments, which initData has created before reloadData starts this
            // loader.
            pingHosts = data;
            updateHostsUI();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<PingHostDto>> loader) {

        }
    };

    /**
     * Pager adapter over tabs: position 0 is the location fragment and 1 the provider fragment,
     * matching the two segmented buttons.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).tagFragment;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for loader creation and color lookups inside callbacks.
        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_speed_test_wrapper);

        // Must run before configureActionBar and initView, which use the bound views.
        ButterKnife.bind(this);

        // Without the extra, serverId stays null and the screen runs the localhost test.
        if (getIntent().hasExtra(SERVER_ID)) {
            serverId = getIntent().getStringExtra(SERVER_ID);

        }

        configureActionBar();
        initView();
        // initData runs before reloadData because loader results are handed straight to the
        // fragments it creates.
        initData();
        reloadData();

        attachListeners();
    }

    @Override
    protected void onDestroy() {
        deattachService();
        super.onDestroy();
    }

    private Toolbar toolbar;

    @BindView(R.id.txt_title)
    public TextView txt_title;

    private void configureActionBar() {
        // Looked up by a library resource id; if the layout lacks that view, action bar setup and
        // the title are skipped.
        toolbar = findViewById(com.lapism.searchview.R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_yellow));
            setSupportActionBar(toolbar);

            Drawable homeIcon = ContextCompat.getDrawable(this, androidx.preference.R.drawable.abc_ic_ab_back_material);
            // Tints the back arrow white.
            homeIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(homeIcon);
            setTitle();
        }
    }

    private void setTitle() {
        if (txt_title != null) {
            txt_title.setText(getResources().getString(R.string.ping_test_title));
        }
    }


    private void initView() {
        // Checked before the listener is attached, so this initial check does not change the page.
        segmented.check(R.id.location_button);
        segmented.setOnCheckedChangeListener(this);
        testSizeSeekBar.setOnProgressChangeListener(this);
    }


    private void initData() {

        tabs = new ArrayList<>();
        // The pager reuses fragments restored by the fragment manager, so pick those up first.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpeedTestLocationFragment) {
                locationFragment = (SpeedTestLocationFragment) fragment;
            } else if (fragment instanceof SpeedTestProviderFragment) {
                providerFragment = (SpeedTestProviderFragment) fragment;
            }
        }
        if (locationFragment == null) {
            locationFragment = new SpeedTestLocationFragment();
        }
        locationFragment.setup(this, this);
        if (providerFragment == null) {
            providerFragment = new SpeedTestProviderFragment();
        }
        providerFragment.setup(this, this);

        // Tab order fixes pager positions: location first, provider second.
        tabs.add(new TabItem(R.drawable.selector_tab_analytics, R.string.analytics, locationFragment));
        tabs.add(new TabItem(R.drawable.selector_tab_more, R.string.more, providerFragment));

        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
    }

    public void reloadData() {

        // initLoader reuses an existing loader with the same id, so a recreated activity receives
        // the earlier result instead of starting over.
        getSupportLoaderManager().initLoader(FETCH_PING_HOSTS_LOADER, null, pingHostsLoader);

        if (serverId != null) {
            getSupportLoaderManager().initLoader(FETCH_SERVER_LOADER, null, serverLoader);
        } else {
            // means in localhost test
            updateUI();
        }
    }


    /**
     * A null server means localhost, shown with the built-in icon and name.
     */
    private void updateUI() {
        if (server != null) {
            server.loadIcon(this, serverIcon);
            serverName.setText(server.getName());
        } else {
            serverIcon.setImageResource(R.drawable.ic_android_logo);
            serverName.setText(getString(R.string.localhost));
        }

    }

    private void updateHostsUI() {
        locationFragment.updateHosts(pingHosts);
        providerFragment.updateHosts(pingHosts);
    }

    private void updateState(State newState) {
        state = newState;
        switch (newState) {

            case CONNECTED:

                break;

            case CONNECTING:

                break;

            case STOPPING:

                break;

            case STOPPED:

                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the checked button's id; each button selects the pager page of the matching tab.
        switch (i) {
            case R.id.location_button:
                viewPager.setCurrentItem(0);
                break;
            case R.id.provider_button:
                viewPager.setCurrentItem(1);
                break;
        }
    }


    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Values outside PingHostDto's min and max are ignored, keeping the previous size and
        // label.
        if (value >= PingHostDto.MIN_TEST_SIZE_MAGA && value <= PingHostDto.MAX_TEST_SIZE_MAGA) {
            setTestSize(value);
            // Locale.ENGLISH keeps the digits the same whatever the device locale.
            String text = String.format(Locale.ENGLISH, "%d MB", value);
            txtTestSize.setText(text);
        }

    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * Serialises the packet to JSON and sends it. Nothing is sent while no service is bound, and a
     * failed remote call is only logged.
     */
    public void sendMessagePacket(AlrilorWebsocketPacket packet) {
        if (packet == null) {
            return;
        }
        String message = packet.getJsonString();
        try {
            if (bgService() != null) {
                bgService().message(message);
            }
        } catch (RemoteException e) {
            logger.e(e);
        }
    }

    @Override
    public void requestStartSpeedTest(final PingHostDto dto, final int testSize) {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                IPCSpeedTestEvent event;
                if (server != null) {
                    event = IPCSpeedTestEvent.create(dto, server, testSize);
                } else {
                    event = IPCSpeedTestEvent.create(dto, LOCALHOST_OUT_ID, null, testSize);
                }
                testingHosts.put(event.getTest_id(), dto);
                // Stored on the host so progress percentages are computed against this size.
                dto.setTestSize(testSize);
                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0, event.type(), event);
                sendMessagePacket(packet);
            }
        });
    }

    @Override
    public List<PingHostDto> getPingHosts() {
        return pingHosts;
    }

    @Override
    public int getTestSize() {
        // Example: the default 2 returns 2 * PingHostDto.MB.
        return testSize * PingHostDto.MB;
    }


    public void setTestSize(int testSize) {
        this.testSize = testSize;
    }

    public void attachService() {
        attachService(callback());
    }

    /**
     * Binds only when no connection is set, storing the new connection object before the helper is
     * asked to bind.
     */
    public void attachService(IMaikrVPNServiceCallback callback) {
        if (connection() == null) {
            setConnection(new ActivityVPNServiceConnection());
            vpnServiceContextHelper.attachService(callback);
        }
    }

    @Override
    public IMaikrVPNService bgService() {
        return bgService;
    }

    @Override
    public IMaikrVPNServiceCallback callback() {
        return callback;
    }

    @Override
    public boolean callbackRegistered() {
        return callbackRegistered;
    }

    @Override
    public ServiceConnection connection() {
        return connection;
    }

    public void deattachService() {
        vpnServiceContextHelper.deattachService();
    }

    public Handler getHandler() {
        return handler;
    }

    private void serviceConnected() {

    }

    private void serviceDisconnected() {

    }

    @Override
    public void registerCallback() throws RemoteException {
        vpnServiceContextHelper.registerCallback();
    }

    @Override
    public void setBgService(IMaikrVPNService bgService) {
        this.bgService = bgService;
    }

    @Override
    public void setCallback(IMaikrVPNServiceCallback callback) {
        // Replaces the callback that attachService and onServiceDisconnected use.
        this.callback = callback;
    }

    @Override
    public void setCallbackRegistered(boolean callbackRegistered) {
        this.callbackRegistered = callbackRegistered;
    }

    @Override
    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void unregisterCallback() {
        vpnServiceContextHelper.unregisterCallback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the binding's lifecycle. On connect it wraps the binder and registers the callback,
     * logging a failed registration. On disconnect it drops the service reference.
     */
    public class ActivityVPNServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            getLogger().i("onServiceConnected");

            setBgService(IMaikrVPNService.Stub.asInterface(binder));
            try {
                registerCallback();
            } catch (RemoteException e) {
                getLogger().e(e);
            }

            serviceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregisters only while a callback is set. It is kept, so a reconnect of this
            // binding registers it again.
            if (callback() != null) {
                unregisterCallback();
            }

            // Cleared so sendMessagePacket stops sending until the service connects again.
            setBgService(null);


            serviceDisconnected();
        }
    }

    public static Logger getLogger() {
        return logger;
    }
}
