/*
 * Ping-test screen with a header for one server, or for the local device when no server id is
 * passed, and two pages of ping hosts. A segmented control switches between the pages. In
 * onCreate, views are bound, the toolbar and pages are built, and two loaders are started: ping
 * hosts go to both page fragments, and the optional server fills the header. After onCreate
 * returns, the activity binds to the VPN service through BaseVPNBoundContextHelper. The helper
 * keeps the connection, service and callback state in this activity through the accessor methods.
 * The registered callback turns each info string into a packet and passes event packets to
 * handleIPCEvent.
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
import android.view.View;
import android.view.ViewGroup;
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
import com.alrilor.android.fragment.PingTestLocationFragment;
import com.alrilor.android.fragment.PingTestProviderFragment;
import com.alrilor.android.loader.CloudServerLoader;
import com.alrilor.android.loader.PingHostsLoader;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.service.BaseVPNBoundContextHelper;
import com.alrilor.android.service.BaseVPNServiceBoundContext;
import com.alrilor.android.util.Logger;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class PingTestWrapperActivity extends AppCompatActivity implements PingTestWrapper,
    BaseVPNServiceBoundContext, RadioGroup.OnCheckedChangeListener {

  /**
   * The helper gets this activity and works on the connection, service, callback and registration
   * state only through the accessor methods below.
   */
  private BaseVPNBoundContextHelper vpnServiceContextHelper = new BaseVPNBoundContextHelper(this);

  @Override
  public ServiceConnection connection() {
    return connection;
  }

  @Override
  public void setConnection(ServiceConnection connection) {
    this.connection = connection;
  }

  @Override
  public IMaikrVPNService bgService() {
    return bgService;
  }

  @Override
  public void setBgService(IMaikrVPNService bgService) {
    this.bgService = bgService;
  }

  @Override
  public boolean callbackRegistered() {
    return callbackRegistered;
  }

  @Override
  public void setCallbackRegistered(boolean callbackRegistered) {
    this.callbackRegistered = callbackRegistered;
  }

  @Override
  public IMaikrVPNServiceCallback callback() {
    return callback;
  }

  @Override
  public void setCallback(IMaikrVPNServiceCallback iMaikrVPNServiceCallback) {
    this.callback = iMaikrVPNServiceCallback;
  }

  @Override
  public void registerCallback() throws RemoteException {
    vpnServiceContextHelper.registerCallback();
  }

  @Override
  public void unregisterCallback() {
    vpnServiceContextHelper.unregisterCallback();
  }

  public void attachService() {
    // Attaches with the callback held in the callback field, so events arrive in that field's info
    // method.
    attachService(callback());
  }

  public void attachService(IMaikrVPNServiceCallback callback) {
    // A connection is created only when none is set, so a second call while a connection exists
    // does nothing.
    if (connection() == null) {
      setConnection(new ActivityVPNServiceConnection());
      vpnServiceContextHelper.attachService(callback);
    }
  }

  public void deattachService() {
    vpnServiceContextHelper.deattachService();
  }

  public class ActivityVPNServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      getLogger().i("onServiceConnected");
      // asInterface wraps the raw binder in the service interface before the callback is
      // registered through it.
      setBgService(IMaikrVPNService.Stub.asInterface(service));
      try {
        registerCallback();
      } catch (RemoteException e) {
        getLogger().e(e);
      }
      // serviceConnected runs even when registration threw, because the exception is only logged.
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

  private static Logger logger = Logger.getLogger(PingTestWrapperActivity.class);

  private static Logger getLogger() {
    return logger;
  }

  private ServiceConnection connection;
  private IMaikrVPNService bgService;
  private boolean callbackRegistered;

  /**
   * Only info does any work; the state, traffic and status updates are ignored on this screen.
   */
  private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {
    @Override
    public void stateChanged(int state, String profileName) {}

    @Override
    public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {}

    @Override
    public void onStatusChanged(int status) {}

    @Override
    public void info(String info) {
      getLogger().i("info:" + info);
      AlrilorWebsocketPacket packet = AlrilorWebsocketPacket.fromString(info);
      // Strings that do not parse into a packet are dropped after being logged.
      if (packet == null) return;
      getLogger().d("packet:" + packet);
      // Only packets whose message type matches the MT_EVENT index reach handleIPCEvent; other
      // types are only logged.
      if (packet.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
        AlrilorEvent event = packet.getEvent();
        getLogger().d("event:" + event);
        handleIPCEvent(event);
      }
    }
  };

  private void handleIPCEvent(AlrilorEvent event) {}

  /**
   * Intent extra key for the server id; without it, serverId stays null and the header shows the
   * local device.
   */
  public final static String SERVER_ID = "server-id";
  public final static String LOCALHOST_OUT_ID = "-1";

  @BindView(R.id.txt_title) public TextView txt_title;

  @BindView(R.id.segmented_selector) public SegmentedGroup segmented;

  @BindView(R.id.viewpager) public ViewPager viewPager;

  @BindView(R.id.server_icon) public ImageView serverIcon;
  @BindView(R.id.server_name) public TextView serverName;
  @BindView(R.id.server_description) public TextView description;

  private static final int FETCH_SERVER_LOADER = 1;

  private static final int FETCH_PING_HOSTS_LOADER = 2;

  private Toolbar toolbar;
  private ArrayList<TabItem> tabs;
  private Context context;
  private String serverId;

  private List<PingHostDto> pingHosts;

  private CloudServerDto server;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // context must be set before configureActionBar, which uses it to look up the toolbar colour.
    context = this;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_ping_test_wrapper);
    // Binding must come before the calls below, because they use the bound views.
    ButterKnife.bind(this);

    if (getIntent().hasExtra(SERVER_ID)) {
      serverId = getIntent().getStringExtra(SERVER_ID);
    }

    configureActionBar();
    initView();
    // initData runs before reloadData so both fragments exist before any load result reaches
    // updateHostsUI, which calls into both.
    initData();
    reloadData();
    attachListeners();
  }

  /**
   * Binding is posted to the handler, so it runs after onCreate returns. Detaching first clears
   * any earlier binding so that attachService can create a new connection.
   */
  private void attachListeners() {
    // Attach the service.
    getHandler().post(
        () -> {
          deattachService();
          attachService();
        });
  }

  @Override
  protected void onDestroy() {
    // Passing null removes every pending post, so a queued attach cannot run after the activity is
    // destroyed.
    getHandler().removeCallbacksAndMessages(null);
    deattachService();
    super.onDestroy();
  }

  private void serviceConnected() {
    // TODO We may need to set accordingly ui properties?
  }

  private void serviceDisconnected() {
    // TODO We may need to set accordingly ui properties?
  }

  private void updateUI() {
    if (server != null) {
      serverName.setText(server.getName());
      description.setText(server.getDescription());
    } else {
      serverIcon.setImageResource(R.drawable.ic_android_logo);
      serverName.setText(getString(R.string.localhost));
      description.setVisibility(View.GONE);
    }
  }

  private void updateHostsUI() {
    locationFragment.updateHosts(pingHosts);
    providerFragment.updateHosts(pingHosts);
  }

  private LoaderManager.LoaderCallbacks<CloudServerDto> serverLoader =
       new LoaderManager.LoaderCallbacks<CloudServerDto>() {
        @NonNull
        @Override
        public Loader<CloudServerDto> onCreateLoader(int id, @Nullable Bundle args) {
          // reloadData starts this loader only when serverId is set, so the exception marks a call
          // made without one.
          if (serverId == null) {
            throw new IllegalArgumentException("onCreateLoader cannot find severId");
          }
          return new CloudServerLoader(context, serverId);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<CloudServerDto> loader, CloudServerDto data) {
          server = data;
          updateUI();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<CloudServerDto> loader) {}
      };

  private LoaderManager.LoaderCallbacks<List<PingHostDto>> pingHostsLoader =
      new LoaderManager.LoaderCallbacks<List<PingHostDto>>() {
        @NonNull
        @Override
        public Loader<List<PingHostDto>> onCreateLoader(int id, @Nullable Bundle args) {
          // TODO serverId is not used as a parameter for loading
          return new PingHostsLoader(context);
        }

        @Override
        public void onLoadFinished(
            @NonNull Loader<List<PingHostDto>> loader, List<PingHostDto> data) {
          // data can be null if the loader gives none. getPingHosts then returns null, and the
          // fragments get null in updateHosts.
          pingHosts = data;
          updateHostsUI();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<PingHostDto>> loader) {}
      };

  public void reloadData() {
    // initLoader reuses a loader that already has this id. When the activity is recreated, the
    // held result is delivered again instead of being loaded a second time.
    getSupportLoaderManager().initLoader(FETCH_PING_HOSTS_LOADER, null, pingHostsLoader);
    if (serverId != null) {
      getSupportLoaderManager().initLoader(FETCH_SERVER_LOADER, null, serverLoader);
    } else {
      // With no server id there is nothing to load, so the local-device header is shown at once.
      updateUI();
    }
  }

  private PingTestLocationFragment locationFragment;
  private PingTestProviderFragment providerFragment;

  private void initData() {
    // The order of the tabs is the page order: the location fragment is page 0 and the provider
    // fragment is page 1, as onCheckedChanged expects.
    tabs = new ArrayList<>();

    locationFragment = new PingTestLocationFragment();
    locationFragment.setup(this, this);

    providerFragment = new PingTestProviderFragment();
    providerFragment.setup(this, this);

    tabs.add(
        new TabItem(
            R.drawable.selector_tab_analytics,
            R.string.analytics,
            locationFragment));

    tabs.add(
        new TabItem(
            R.drawable.selector_tab_more,
            R.string.more,
            providerFragment));

    PingTestWrapperActivity.MyAdapter myAdapter = new PingTestWrapperActivity.MyAdapter(getSupportFragmentManager());

    // Set up the ViewPager with the tabs adapter.
    viewPager.setAdapter(myAdapter);
  }

  private void initView() {
    // The default button is checked before the listener is attached, so this initial check does
    // not call onCheckedChanged.
    segmented.check(R.id.location_button);
    segmented.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(RadioGroup view, int id) {
    if (id == R.id.location_button) {
      viewPager.setCurrentItem(0);
    } else if (id == R.id.provider_button) {
      viewPager.setCurrentItem(1);
    }
  }

  private void configureActionBar() {
    // Enabling Up (back) button.
    toolbar = (Toolbar) findViewById(com.lapism.searchview.R.id.toolbar);
    if (toolbar != null) {
      toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_yellow));
      setSupportActionBar(toolbar);
      final Drawable upArrow =
          ContextCompat.getDrawable(
              this, androidx.preference.R.drawable.abc_ic_ab_back_material);
      // SRC_ATOP tints the back arrow's visible pixels white and keeps its shape.
      upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(upArrow);

      setTitle();
    }
  }

  private void setTitle() {
    if (txt_title != null) {
      txt_title.setText(getResources().getString(R.string.ping_test_title));
    }
  }

  /**
   * Created when the activity is constructed, so the handler runs posted work on that thread's
   * looper.
   */
  private final Handler handler = new Handler();

  public Handler getHandler() {
    return handler;
  }

  // this Adapter creates the Fragments that shows the objects for selection.
  // When the given tab is tapped, the appropriate Fragment is shown in the
  // ViewPager.

  public class MyAdapter extends FragmentPagerAdapter {
    public MyAdapter(FragmentManager fm) {
      super(fm);
    }

    // This method will return number of tabs.
    @Override
    public int getCount() {
      // Always 2, the tabs built in initData.
      return tabs.size();
    }

    // This method will return Fragment
    @Override
    public Fragment getItem(int position) {

      // Called only when the FragmentManager holds no fragment for this position. The prebuilt
      // instance from tabs is then added.
      return tabs.get(position).tagFragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // super returns either a fragment restored by the FragmentManager or the one from getItem.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      // Fragments restored by the FragmentManager replace the instances built in initData.
      if (fragment instanceof PingTestLocationFragment && fragment != locationFragment) {
        locationFragment = (PingTestLocationFragment) fragment;
        // A restored fragment has not been through setup, so it is set up here. It then gets the
        // hosts already loaded, because an earlier load result went only to the replaced instance.
        locationFragment.setup(PingTestWrapperActivity.this, PingTestWrapperActivity.this);
        if (pingHosts != null) {
          locationFragment.updateHosts(pingHosts);
        }
      } else if (fragment instanceof PingTestProviderFragment && fragment != providerFragment) {
        providerFragment = (PingTestProviderFragment) fragment;
        providerFragment.setup(PingTestWrapperActivity.this, PingTestWrapperActivity.this);
        if (pingHosts != null) {
          providerFragment.updateHosts(pingHosts);
        }
      }
      return fragment;
    }
  }

  @Override
  public List<PingHostDto> getPingHosts() {
    // Returns null until the ping-hosts loader has delivered a result.
    return pingHosts;
  }
}
