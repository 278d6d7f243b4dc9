/*
 * Hosts the signed-in home screen: a four-page ViewPager kept in step with a bottom
 * SpaceNavigationView, an optional toolbar, and a binding to the VPN service over an AIDL
 * interface. onCreate reads the session, builds the pages and posts a rebind; once the binder
 * arrives, the callback is registered and a state query is sent, guarded by a ten-second timer.
 * State reports come back through the callback, are posted to the main handler and turned by
 * updateState into EventBus events for the fragments, while start and query requests go out as
 * packets through HomeActivityEventHandler. Static helpers derive default routing preferences from
 * the stored VIP flag and mode, clear user preferences on sign-in or sign-out, and kill leftover
 * processes whose command line matches the service's executables.
 */
package com.alrilor.android.activity.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.caption.netmonitorlibrary.netStateLib.NetChangeObserver;
import com.caption.netmonitorlibrary.netStateLib.NetStateReceiver;
import com.caption.netmonitorlibrary.netStateLib.NetUtils;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.irfaan008.irbottomnavigation.Utils;
import com.lapism.searchview.R;
import com.zenreren.android.AlriLorApplication;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.BaseActivity;
import com.alrilor.android.activity.user.LoginActivity;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.fragment.BaseFragment;
import com.alrilor.android.fragment.BaseRootFragment;
import com.alrilor.android.fragment.OnBackPressListener;
import com.alrilor.android.fragment.OnFragmentToolbarInteractionListener;
import com.alrilor.android.fragment.home.AnalyticsFragment;
import com.alrilor.android.fragment.home.CloudConfigFragment;
import com.alrilor.android.fragment.home.CloudFragment;
import com.alrilor.android.fragment.home.ProfileFragment;
import com.alrilor.android.loader.event.VPNStateConnectedEvent;
import com.alrilor.android.loader.event.VPNStateConnectingEvent;
import com.alrilor.android.loader.event.VPNStateDestroyedEvent;
import com.alrilor.android.loader.event.VPNStateStoppedEvent;
import com.alrilor.android.loader.event.VPNStateStoppedReconnectEvent;
import com.alrilor.android.loader.event.VPNStateStoppingEvent;
import com.alrilor.android.model.AppsProxy;
import com.alrilor.android.model.CityDto;
import com.alrilor.android.loader.CloudServerLoader;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.Country;
import com.alrilor.android.model.ISP;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterDomainRule;
import com.alrilor.android.model.RouterIPRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.QueryVPNServiceStateEvent;
import com.alrilor.android.packet.event.StartVPNEvent;
import com.alrilor.android.service.BaseVPNBoundContextHelper;
import com.alrilor.android.service.BaseVPNServiceBoundContext;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.service.VPNServiceContext;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;
import com.alrilor.android.util.TextReader;
import com.alrilor.android.util.TransactionUtil;
import com.alrilor.android.util.Version;

import ezy.boost.update.IUpdateParser;
import ezy.boost.update.UpdateInfo;
import ezy.boost.update.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the bound-service context used by BaseVPNBoundContextHelper and the toolbar host
 * that the child fragments drive through OnFragmentToolbarInteractionListener.
 */
public class HomeActivity extends BaseActivity implements BaseVPNServiceBoundContext, VPNServiceContext, OnFragmentToolbarInteractionListener {

    public static final String PER_PROXIED_APP = AppsProxy.PER_APP.getName();
    public static final String ALL_PROXIED_APP = AppsProxy.ALL_APPS.getName();
    /**
     * Used by doServiceStart when no "maikr_proxied_apps" preference is stored, so every app is
     * routed unless per-app mode was chosen.
     */
    public static final String DEFAULT_PROXIED_APPS = ALL_PROXIED_APP;
    public static final String DEFAULT_ISP_OPTIMIZATION = ISP.NONE.getName();
    public static final String DEFAULT_DESTINATION_OPTIMIZATION = Country.ALL.getName();
    /**
     * Request code of the system VPN consent screen, and also the code that startService replays
     * itself when consent is already granted.
     */
    public static final int REQUEST_CONNECT = 1;
    public static final int DOMAIN_RULE_REQUEST_CODE = 100;
    public static final int CUSTOM_IP_RULE_REQUEST_CODE = 200;
    public static final String STRATEGY_AUTO = "Auto";
    public static final String STRATEGY_MANUAL = "Manual";
    public static final String STRATEGY_SPEED = "Speed";
    public static final String STRATEGY_LATENCY = "Latency";
    public static final String STRATEGY_ROUNDROBIN = "Roundrobin";
    public static final String DIRECT_SERVER_NAME = "DIRECT";
    /**
     * The four page indexes must match the order of the addSpaceItem calls in initView: clouds 0,
     * config 1, analytics 2, profile 3.
     */
    public static final int SETTINGS_FRAGMENT_POS = 1;
    public static final int PROFILE_FRAGMENT_POS = 3;
    public static final int CLOUD_FRAGMENT_POS = 0;
    public static final int ANALYTICS_FRAGMENT_POS = 2;
    public static Logger logger = Logger.getLogger(HomeActivity.class);
    /**
     * Created on the thread running field initialisers, normally the main thread, so posted work
     * such as state changes and rebinds runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private final HomeActivityEventHandler eventHandler = new HomeActivityEventHandler(this);
    public List<CloudServerDto> servers = new ArrayList<CloudServerDto>();
    public CloudFragment cloudFrag;
    private int initFragmentIndex = 0;
    private boolean networkConnected = true;
    private SpaceNavigationView spaceNavigationView;
    /**
     * Starts as STOPPED and is reset to STOPPED by unregisterCallback; sendStateQuery only asks
     * the service while the field still holds that value.
     */
    private State state = State.STOPPED;
    private IMaikrVPNService bgService;
    /**
     * The callback may be replaced through setCallback, so the helper and attachService read it
     * through callback() and not from this initial stub.
     */
    private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {
        @Override
        public void stateChanged(int s, String extra) {
            // Moves the report onto the main handler before touching UI state, because an AIDL
            // callback can arrive on a binder thread.
            getActivityHandler(HomeActivity.this).post(() -> {
                // Any state report proves the service is alive, so the pending query timeout is
                // cancelled before it can post a destroyed event.
                stopStateQueryTimer();
                State state = State.valueOf(s);
                logger.i("stateChanged:" + state.toString() + " state:" + getActivityState(HomeActivity.this).toString());
                // A new state goes through updateState; a repeated state leaves the field alone,
                // so subscribers are not notified twice.
                if (getActivityState(HomeActivity.this) != state) {
                    updateState(state, extra);
                } else if (getActivityState(HomeActivity.this) == State.STOPPED) {
                    killVPNProcesses();
                    if (state == State.STOPPED) {
                        logger.i("stateChanged222:" + state.toString() + " state:" + getActivityState(HomeActivity.this).toString());
                        EventBus.getDefault().post(new VPNStateStoppedReconnectEvent());
                    }
                }
            });
        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
        }

        @Override
        public void onStatusChanged(int status) {
        }

        @Override
        public void info(String message) {
            // Unparsable messages yield null and are dropped; only event-type packets are handled,
            // and unlike stateChanged this path is not posted to the main handler.
            AlrilorWebsocketPacket packet = AlrilorWebsocketPacket.fromString(message);
            if (packet == null) {
                return;
            }
            if (packet.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
                final AlrilorEvent event = packet.getEvent();
                handleIPCEvent(event);
            }
        }
    };
    private SweetAlertDialog stoppedMessageBox;
    public NetChangeObserver netChangeObserver = null;
    private UserSessionDto userSession = null;
    private boolean wifi = true;
    /**
     * Set by onUserInteraction and readable through isUserIsInteracting; setUserIsInteracting lets
     * other code clear it again.
     */
    private boolean userIsInteracting;
    private BaseVPNBoundContextHelper vpnServiceContextHelper = new BaseVPNBoundContextHelper(this);
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Written through setCallbackRegistered by the helper; sendStateQuery refuses to query until
     * it is true, since no reply could be delivered otherwise.
     */
    private boolean callbackRegistered;
    private ServiceConnection connection;
    private MenuItem infoItem;
    private MenuItem resetItem;
    private ViewPager viewPager;
    /**
     * Holds at most one pending timeout; startStateQueryTimer cancels the previous one and
     * stopStateQueryTimer cancels and clears it.
     */
    private Timer queryStateTimer;
    private FragAdapter adapter;
    /**
     * These two flags survive menu rebuilds: onPrepareOptionsMenu reads them each time the menu is
     * prepared, and the setters also apply them at once if the items already exist.
     */
    private boolean toolbarInfoShow = true;
    private boolean toolbarResetShow = true;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources, which the tab
        // selectors and menu icons may rely on on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private boolean isShowToolbar() {
        if (toolbar == null) {
            return false;
        }
        return toolbar.getVisibility() == View.VISIBLE;
    }

    public boolean isToolbarInfoShow() {
        return toolbarInfoShow;
    }

    @Override
    public void setToolbarInfoShow(boolean toolbarInfoShow) {
        this.toolbarInfoShow = toolbarInfoShow;
        if (infoItem != null) {
            if (toolbarInfoShow) {
                infoItem.setVisible(true);
            } else {
                infoItem.setVisible(false);
            }
        }
    }

    public boolean isToolbarResetShow() {
        return toolbarResetShow;
    }

    @Override
    public void setToolbarResetShow(boolean toolbarResetShow) {
        this.toolbarResetShow = toolbarResetShow;
        if (resetItem != null) {
            if (toolbarResetShow) {
                resetItem.setVisible(true);
            } else {
                resetItem.setVisible(false);
            }
        }
    }

    @Override
    public void showToolbar(boolean showToolbar) {
        logger.i("showToolbar:" + showToolbar);
        if (toolbar == null) {
            configureActionBar();
        }

        AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_show_statusbar", false);
        if (showToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            // A shown toolbar pushes the pager down by the action bar height so the page content
            // is not covered.
            AlriLorApplication.getInstance().setDimenForMarginTop(this, viewPager, com.zenreren.android.R.dimen.actionBarSize);
        } else {
            toolbar.setVisibility(View.GONE);
            // The cast requires the pager to sit directly in a CoordinatorLayout; hiding the
            // toolbar removes every margin so the pager fills the space.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context with the saved locale so every resource lookup in this activity
        // uses the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showStatusBar = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_show_statusbar", false);
        logger.i("showStatusBar:" + showStatusBar);
        // Window features must be requested before setContentView, which initView calls, so the
        // fullscreen choice has to come first.
        if (!showStatusBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The event bus is registered before the views are built so events posted while setting up
        // are not missed; onDestroy unregisters it.
        eventHandler.registerEventBus();
        prepare(savedInstanceState);
        initView(savedInstanceState);
        // initDatum may finish to LoginActivity when no session exists; the later steps still run,
        // and the rebind they post happens after onCreate returns.
        initDatum();
        attachListeners();
        notifyByThemeChanged();
    }

    /**
     * Posts the current version, platform and language to the update URL and parses the JSON reply
     * into UpdateInfo with the shared Gson instance.
     */
    private static void check(Context context, String url, int versionCode, String appKey, String mirror, boolean isManual, boolean alwaysShow, boolean isAutoDownload, boolean isAutoInstall, boolean isShowUpdateTips, int notifyId) {
        // For version 42, platform "android" and language "en" the body is
        // "version=42&platform=android&lang=en"; the values are appended as given, without
        // encoding.
        String userParams = new StringBuffer()
                .append("version=").append(versionCode)
                .append("&platform=").append(appKey)
                .append("&lang=").append(mirror)
                .toString();
        UpdateManager.create(context)
                .setUrl(url)
                .setPostData(userParams)
                .setManual(isManual)
                .setNotifyId(notifyId)
                .setParser(new IUpdateParser() {
                    @Override
                    public UpdateInfo parse(String source) {
                        return GsonHelper.gson.fromJson(source, UpdateInfo.class);
                    }
                })
                .check();
    }

    /**
     * Static so any screen can trigger the update check with just a Context; the check runs even
     * when not on Wi-Fi.
     */
    public static void checkNewVersion(Context context) {
        UpdateManager.setDebuggable(true);
        UpdateManager.setWifiOnly(false);
        boolean isAutoDownload = false;
        boolean alwaysShowDownLoadDialog = true;
        // Passes false for manual mode, so UpdateManager treats it as an automatic check; 998 is
        // the notification id handed to setNotifyId.
        check(context, AlriLorApplication.getCheckVersionDefaultURL(), Version.getNumeric(), Version.getPlatform(), LocaleHelper.getLanguage(context), false, true, isAutoDownload, false, alwaysShowDownLoadDialog, 998);
    }

    /**
     * Reads the page extra before initView selects the initial page.
     */
    private void prepare(Bundle savedInstanceState) {
        if (getIntent().hasExtra("home.fragment.index")) {
            // Only an explicit extra overrides the default page 0; a value outside 0 to 3 is
            // passed to setCurrentItem unchanged.
            initFragmentIndex = getIntent().getIntExtra("home.fragment.index", 0);
        }
    }

    private void configureActionBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(com.zenreren.android.R.id.toolbar_title);
        // If the layout has no toolbar the field stays null, and isShowToolbar and
        // setupThemeActionBar handle that, but showToolbar would then fail on it.
        if (toolbar != null) {
            toolbarTitle.setVisibility(View.GONE);
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The up arrow behaves like the system back key, which routes to the current page's
            // back handling.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void initView(Bundle savedInstanceState) {
        setContentView(com.zenreren.android.R.layout.activity_home);
        // Each page fragment is created once and given this activity through setup, then owned by
        // its SpaceItem; FragAdapter serves these same instances to the pager.
        cloudFrag = new CloudFragment();
        cloudFrag.setup(this);
        CloudConfigFragment configFragment = new CloudConfigFragment();
        configFragment.setup(this);
        AnalyticsFragment analyticsFragment = new AnalyticsFragment();
        analyticsFragment.setup(this);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setup(this);

        spaceNavigationView = findViewById(com.zenreren.android.R.id.space);
        // Must run before items are added so the navigation view can restore its saved selection.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem(com.zenreren.android.R.string.clouds, com.zenreren.android.R.drawable.selector_tab_clouds, cloudFrag));
        spaceNavigationView.addSpaceItem(new SpaceItem(com.zenreren.android.R.string.config, com.zenreren.android.R.drawable.selector_tab_config, configFragment));
        spaceNavigationView.addSpaceItem(new SpaceItem(com.zenreren.android.R.string.analytics, com.zenreren.android.R.drawable.selector_tab_analytics, analyticsFragment));
        spaceNavigationView.addSpaceItem(new SpaceItem(com.zenreren.android.R.string.profile, com.zenreren.android.R.drawable.selector_tab_user, profileFragment));
        spaceNavigationView.setCentreButtonIconColorFilterEnabled(false);

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                // Tapping the centre button on the clouds page does nothing; otherwise it jumps
                // there and tells the navigation view which fragment lost and gained selection.
                if (viewPager.getCurrentItem() == CLOUD_FRAGMENT_POS)
                    return;

                SpaceItem oldSelectedSpaceItem = spaceNavigationView.getCurrentSelectedItem();
                spaceNavigationView.changeCurrentItem(CLOUD_FRAGMENT_POS);
                viewPager.setCurrentItem(CLOUD_FRAGMENT_POS);
                SpaceItem newSelectedSpaceItem = spaceNavigationView.getCurrentSelectedItem();
                spaceNavigationView.switchCurrentSelectedFragment(newSelectedSpaceItem, oldSelectedSpaceItem);
            }

            @Override
            public void onItemClick(int itemIndex) {
                // Ignores taps on the current page; the old item is read before the pager moves so
                // the switch call receives both fragments.
                if (viewPager.getCurrentItem() == itemIndex)
                    return;

                SpaceItem oldSelectedSpaceItem = spaceNavigationView.getCurrentSelectedItem();
                SpaceItem newSelectedSpaceItem = spaceNavigationView.getIndexedItem(itemIndex);
                viewPager.setCurrentItem(itemIndex);
                spaceNavigationView.switchCurrentSelectedFragment(newSelectedSpaceItem, oldSelectedSpaceItem);
            }

            @Override
            public void onItemReselected(int itemIndex) {

            }
        });

        viewPager = findViewById(com.zenreren.android.R.id.viewpager);
        adapter = new FragAdapter(getSupportFragmentManager());

        // A limit of 4 is at least the page count minus one, so all four fragments stay alive and
        // keep their state when swiped away.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step when the user swipes instead of tapping.
                spaceNavigationView.changeCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager is selected only after the adapter is set, so initFragmentIndex from prepare
        // takes effect.
        viewPager.setCurrentItem(initFragmentIndex);

        this.showToolbar(false);

        // Built once and reused by updateState to show the stop reason; it cannot be dismissed by
        // tapping outside or pressing back.
        stoppedMessageBox = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        stoppedMessageBox.setCancelable(false);
    }

    /**
     * Keeps the servers of the latest cluster or server-list report, against which traffic
     * reports are matched, and hands them to the test screens' CloudServerLoader.
     */
    public void resetServers(List<CloudServerDto> servers) {
        // Clears and refills the same list object, so code that already holds this.servers sees
        // the new contents; a null argument simply empties it.
        this.servers.clear();
        if (servers != null) {
            this.servers.addAll(servers);
        }
        CloudServerLoader.setListedServers(this.servers);
    }

    private List<SpaceItem> getNavItems() {
        return spaceNavigationView.getSpaceItems();
    }

    @Override
    public void notifyByThemeChanged() {
        setupThemeActionBar();
        spaceNavigationView.notifyByThemeChanged();
        invalidateActivityOptionsMenu();

        setStatusBarColor(MarioResourceHelper.getInstance(getContext()).getColorByAttr(com.zenreren.android.R.attr.custom_attr_statusbar_bg_color, -777));
    }

    private void setupThemeActionBar() {
        if (toolbar == null) {
            return;
        }
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(getContext());
        marioResourceHelper.setBackgroundColorByAttr(toolbar, com.zenreren.android.R.attr.custom_attr_toolbar_bg_color);
        // The back arrow drawable is tinted with the toolbar accent colour of the current theme
        // before it is set as the up indicator.
        Drawable newDrawable = ContextCompat.getDrawable(this, androidx.preference.R.drawable.abc_ic_ab_back_material);
        newDrawable.setColorFilter(marioResourceHelper.getColorByAttr(com.zenreren.android.R.attr.custom_attr_toolbar_accent_btn_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(newDrawable);
        marioResourceHelper.setTextColorByAttr(toolbarTitle, com.zenreren.android.R.attr.custom_attr_toolbar_title_color);
        BaseActivity.setOverflowButtonColor(toolbar, marioResourceHelper.getColorByAttr(com.zenreren.android.R.attr.custom_attr_app_text_secondary_color));
        // Theme changes also hide the toolbar, matching its initial state from initView.
        this.showToolbar(false);
    }

    /**
     * The default rule depends on the stored VIP flag and the stored mode, falling back to
     * getDefaultMode when no mode is saved.
     */
    public static int getDefaultDomainRule() {

        boolean vip = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_user_vip", false);
        String mode = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_mode", getDefaultMode());
        int defDomainRuleValue = RouterDomainRule.getDefaultRuleValue(vip, RouterMode.getMode(mode));
        return defDomainRuleValue;
    }

    public static int getDefaultIPRule() {
        boolean vip = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_user_vip", false);
        String mode = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_mode", getDefaultMode());
        return RouterIPRule.getDefaultRuleValue(vip, RouterMode.getMode(mode));
    }

    /**
     * The base of the other defaults: it depends only on the VIP flag, so a user who gains or
     * loses VIP gets a different default once "maikr_mode" is unset.
     */
    public static String getDefaultMode() {
        boolean vip = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_user_vip", false);
        return RouterMode.getDefaultModeValue(vip);
    }

    public static String getDefaultRouteDefault() {
        boolean vip = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_user_vip", false);
        String mode = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_mode", getDefaultMode());
        return RouterDefaultRule.getDefaultRouteDefault(vip, RouterMode.getMode(mode));
    }

    public static String getDefaultStrategy() {
        boolean vip = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_user_vip", false);
        return RouterStrategy.getDefaultStrategyValue(vip);
    }

    private void sendStateQuery() {
        // Only an activity that believes the service is stopped asks for its state; any other
        // value was already reported through the callback.
        if (this.state != State.STOPPED) {
            return;
        }

        if (bgService() == null) {
            return;
        }

        if (!callbackRegistered()) {
            return;
        }

        // if no state arrives within the timeout, the service is treated as destroyed
        startStateQueryTimer(10000L);
        // The query is sent as an event packet; its reply is expected through the stateChanged
        // callback.
        QueryVPNServiceStateEvent queryStateEvent = new QueryVPNServiceStateEvent();
        sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, queryStateEvent.type(), queryStateEvent));
    }

    /**
     * Runs only after VPN consent, from onActivityResult; the start packet carries the user id
     * when signed in, the current Wi-Fi status and the proxied-app choice.
     */
    private void doServiceStart() {
        final StartVPNEvent vse = new StartVPNEvent();

        if (userSession != null) {
            vse.setUser_id(userSession.getUser_id());
        }

        vse.setWifi(NetUtils.isWifiConnected(this));

        String mode;
        mode = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_proxied_apps");
        if (mode == null) {
            mode = DEFAULT_PROXIED_APPS;
        }

        vse.setProxiedApps(mode);
        // The per-app list is attached only in per-app mode; in all-apps mode it is left unset
        // even if a list is stored.
        if (mode.equals(PER_PROXIED_APP)) {
            vse.setPerApps(AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_per_apps"));
        }

        sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, vse.type(), vse));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT:
                // Any result other than RESULT_OK, such as the user declining the VPN dialog, is
                // reported as a stop.
                if (resultCode == RESULT_OK) {
                    this.doServiceStart();
                } else {
                    this.cancelStart();
                }
                break;
            case DOMAIN_RULE_REQUEST_CODE:
                break;
            case CUSTOM_IP_RULE_REQUEST_CODE:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void cancelStart() {
        // Posted rather than sent directly, so subscribers get the event after onActivityResult
        // has returned.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                EventBus.getDefault().post(new VPNStateStoppedEvent());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.zenreren.android.R.menu.main_info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Requires the selected page to be a BaseRootFragment; the item goes to that page's
        // current child fragment when it is a BaseFragment, then to the default handling.
        Fragment childtFragment = ((BaseRootFragment) spaceNavigationView.getCurrentSelectedItem().getFragment()).getCurrentFragment();
        if (childtFragment != null && childtFragment instanceof BaseFragment) {
            ((BaseFragment) childtFragment).onParentActivityOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MarioResourceHelper rh = MarioResourceHelper.getInstance(getContext());
        // The items are cached in fields so setToolbarInfoShow and setToolbarResetShow can change
        // them later without rebuilding the menu.
        infoItem = menu.findItem(com.zenreren.android.R.id.action_info);
        if (isToolbarInfoShow()) {
            infoItem.setVisible(true);
            infoItem.setIcon(rh.createTintDrawable(ContextCompat.getDrawable(this, com.zenreren.android.R.drawable.ic_info), rh.getColorStateListByAttr(com.zenreren.android.R.attr.custom_attr_app_text_secondary_color)));
        } else {
            infoItem.setVisible(false);
        }

        resetItem = menu.findItem(com.zenreren.android.R.id.action_reset);
        if (isToolbarResetShow()) {
            resetItem.setVisible(true);
        } else {
            resetItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the bottom bar's selection for initWithSaveInstanceState in the next onCreate.
        spaceNavigationView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        logger.i("onStart");
        try {
            super.onStart();
            // Registers the callback first so the state query sent next is allowed and its reply
            // can be delivered; on a first start the binder may be null, and the query is sent
            // again once the service connects.
            this.registerCallback();

            sendStateQuery();
            NetStateReceiver.registerObserver(netChangeObserver = new NetChangeObserver() {

                @Override
                public void onNetChanged(boolean wifi, boolean changed) {
                    // Copies the Wi-Fi flag only when it differs from the stored one.
                    if (isWifiOf(HomeActivity.this) != wifi)
                        setWifiOf(HomeActivity.this, wifi);
                }

                @Override
                public void onNetConnected(NetUtils.NetType type) {
                    onNetworkConnected(type);
                }
                @Override
                public void onNetDisConnect() {
                    onNetworkDisconnected();
                }

            });
        } catch (Exception e) {
            // Any failure while starting, including a RemoteException from registering the
            // callback, hands off to TransactionUtil.goToFinish with this activity's class.
            TransactionUtil.goToFinish(this, HomeActivity.class);
        }
    }

    @Override
    public void onStop() {
        this.logger.i("onStop");
        super.onStop();
        // Pairs with the observer registered in onStart, so network changes are tracked only while
        // the activity is visible.
        NetStateReceiver.removeRegisterObserver(netChangeObserver);
    }

    @Override
    public void onDestroy() {
        this.logger.i("onDestroy");
        super.onDestroy();

        // The callback is unregistered before unbinding, and this also resets state to STOPPED.
        this.unregisterCallback();
        eventHandler.unregisterEventBus();
        deattachService();
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setBgService(IMaikrVPNService binder) {
        this.bgService = binder;
    }

    @Override
    public IMaikrVPNService bgService() {
        return this.bgService;
    }

    @Override
    public IMaikrVPNServiceCallback callback() {
        return this.callback;
    }

    @Override
    public boolean callbackRegistered() {
        return this.callbackRegistered;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.userIsInteracting = true;
    }

    @Override
    public State getState() {
        return this.state;
    }

    @Override
    public boolean isServiceStarted() {
        // Only CONNECTED counts as started; CONNECTING and STOPPING return false.
        return this.state != null && this.state == State.CONNECTED;
    }

    @Override
    public boolean isUserIsInteracting() {
        return userIsInteracting;
    }

    public void setUserIsInteracting(boolean userIsInteracting) {
        this.userIsInteracting = userIsInteracting;
    }

    @Override
    public void registerCallback() throws RemoteException {
        // Delegates to the helper, which works through bgService(), callback() and
        // setCallbackRegistered; it may throw RemoteException, which onStart handles.
        vpnServiceContextHelper.registerCallback();
    }

    @Override
    public void setCallback(IMaikrVPNServiceCallback callback) {
        this.callback = callback;
    }

    private void onServiceCallbackRegistered() {

    }

    @Override
    public void setCallbackRegistered(boolean callbackRegistered) {
        this.callbackRegistered = callbackRegistered;
        if (callbackRegistered) {
            onServiceCallbackRegistered();
        }
    }

    @Override
    public void unregisterCallback() {
        vpnServiceContextHelper.unregisterCallback();
        this.state = State.STOPPED;
    }

    @Override
    public ServiceConnection connection() {
        return this.connection;
    }

    @Override
    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    public void attachService(IMaikrVPNServiceCallback callback) {
        // Does nothing while a connection object exists, so repeated calls do not create a second
        // binding.
        if (connection() == null) {
            setConnection(new ActivityVPNServiceConnection());
            vpnServiceContextHelper.attachService(callback);
        }
    }

    public void attachService() {
        // Binds with whatever callback is current, including one installed through setCallback.
        attachService(callback());
    }

    public void deattachService() {
        vpnServiceContextHelper.deattachService();
    }

    @Override
    public void startService() {
        // prepare returns an intent only when the user still has to grant VPN permission; a null
        // intent means consent exists, and the result path is replayed with RESULT_OK so both
        // cases end in doServiceStart.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            this.startActivityForResult(intent, REQUEST_CONNECT);
        } else {
            // Posted so the start happens after the caller returns, as it would after the system
            // dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onActivityResult(REQUEST_CONNECT, Activity.RESULT_OK, null);
                }
            });
        }
    }

    @Override
    public void stopService() {
    }

    @Override
    public void sendMessagePacket(AlrilorWebsocketPacket packet) {
        this.eventHandler.sendMessagePacket(packet);
    }

    @Override
    public void reloadActivity() {
        // Reuses the original intent, so extras such as the page index and session are kept, and
        // the no-animation flag hides the finish and restart.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    @Override
    public void goToActivity(Class<? extends Activity> activityClass) {
    }

    @Override
    public void invalidateActivityOptionsMenu() {
        invalidateOptionsMenu();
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
        if (this.getUserSession() == null) {
            return null;
        }
        return this.getUserSession().getUser_id();
    }

    @Override
    public void setToolbarTitle(String title) {
        // A null or blank title hides the title view instead of showing an empty one.
        if (title == null || title.trim().equals("")) {
            toolbarTitle.setVisibility(View.GONE);
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }
    }

    @Override
    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public void onNetworkConnected(NetUtils.NetType type) {
        // Only a Wi-Fi connection sets the flag; this method never clears it, and onNetChanged is
        // what can set it back to false.
        if (type == NetUtils.NetType.WIFI) {
            wifi = true;
        }
        networkConnected = true;
    }

    public void onNetworkDisconnected() {
        networkConnected = false;
    }

    private void initDatum() {
        // Loads the city cache before the session is read, ahead of the pages needing it.
        CityDto.loadCache();

        String user = null;
        // A session passed in the intent takes priority over the stored one; with neither present
        // the user is sent to the login screen.
        if (getIntent().hasExtra("maikr_session")) {
            user = getIntent().getStringExtra("maikr_session");
        } else {
            user = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_session");
        }

        if (user == null) {
            TransactionUtil.goToFinish(this, LoginActivity.class);
        } else {
            this.setUserSession(GsonHelper.gson.fromJson(user, UserSessionDto.class));
            // The Wi-Fi flag starts from the live network state, and the network observer keeps it
            // current from onStart on.
            this.wifi = NetUtils.isWifiConnected(this);
        }
    }

    private void attachListeners() {
        // Posted so the rebind happens after onCreate finishes; unbinding first drops any binding
        // left from an earlier state so attachService can bind anew.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                deattachService();
                attachService();
            }
        });
    }

    private void handleIPCEvent(AlrilorEvent event) {
        eventHandler.handleIPCEvent(event);
    }

    /**
     * A fresh binding triggers the same state query as onStart.
     */
    private void serviceConnected() {
        sendStateQuery();
    }

    private void serviceDisconnected() {
    }

    private void updateState(State s, String extra) {
        logger.i("updateState:" + s.toString());
        // The field is set before events are posted, so subscribers calling getState see the new
        // value.
        state = s;
        switch (s) {
            case CONNECTING:
                EventBus.getDefault().post(new VPNStateConnectingEvent());
                break;
            case CONNECTED:
                // The application-wide flag follows the service: set on CONNECTED, cleared on
                // STOPPED and DESTROYED.
                AlriLorApplication.vpnServiceStarted = true;
                EventBus.getDefault().post(new VPNStateConnectedEvent());
                break;
            case STOPPING:
                EventBus.getDefault().post(new VPNStateStoppingEvent());
                break;
            case STOPPED:
                AlriLorApplication.vpnServiceStarted = false;
                EventBus.getDefault().post(new VPNStateStoppedEvent());
                // A non-blank extra is the stop reason and is shown in the warning dialog; a null
                // or blank extra stops silently.
                if (extra != null && !extra.trim().equalsIgnoreCase("")) {
                    stoppedMessageBox.setTitleText("");
                    stoppedMessageBox.setContentText(extra);
                    stoppedMessageBox.show();
                }
                // Stopping and destruction both kill processes left running from the service's
                // executables.
                killVPNProcesses();
                break;
            // A state not matched by this switch only updates the field and posts nothing.
            case DESTROYED:
                AlriLorApplication.vpnServiceStarted = false;
                killVPNProcesses();
                EventBus.getDefault().post(new VPNStateDestroyedEvent());
                break;
        }
    }

    private void startStateQueryTimer(long millis) {
        if (queryStateTimer != null) {
            queryStateTimer.cancel();
        }

        // A non-daemon timer with a single one-shot task; the task runs on the timer's thread, not
        // the UI thread.
        queryStateTimer = new Timer(false);
        TimerTask queryStateTimerTask = new StateQueryTimerTask(this);
        queryStateTimer.schedule(queryStateTimerTask, millis);
    }

    private void stopStateQueryTimer() {
        if (queryStateTimer != null) {
            queryStateTimer.cancel();
            queryStateTimer = null;
        }
    }

    /**
     * Fires only if no stateChanged callback cancelled the timer first, and treats the silence as
     * a destroyed service.
     */
    public class StateQueryTimerTask extends TimerTask {

        private HomeActivity homeActivity;

        public StateQueryTimerTask(HomeActivity homeActivity) {
            this.homeActivity = homeActivity;
        }

        @Override
        public void run() {
            // Hops to the main looper so subscribers and stopStateQueryTimer run on the UI thread;
            // the activity's state field is not changed here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Notify all observers about destroyed state
                    EventBus.getDefault().post(new VPNStateDestroyedEvent());
                    homeActivity.stopStateQueryTimer();
                }
            });
        }
    }

    public class ActivityVPNServiceConnection implements ServiceConnection {

        public ActivityVPNServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Stores the binder as the service interface before registering, since the helper
            // reaches the service through bgService().
            setBgService(IMaikrVPNService.Stub.asInterface(binder));
            try {
                // A failed registration is only logged; serviceConnected still runs, but
                // sendStateQuery then skips the query because the callback is not registered.
                registerCallback();
            } catch (RemoteException e) {
                logger.e(e);
            }
            notifyServiceConnected(HomeActivity.this);
        }

        /**
         * The callback is kept, so a reconnect of this binding registers it again.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregistering also puts the state back to STOPPED, so the next connection's query is
            // not skipped.
            if (callback() != null) {
                unregisterCallback();
            }
            setBgService(null);
            notifyServiceDisconnected(HomeActivity.this);
        }
    }

    public static void clearPreferenceAfterSignin(String user_name) {
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        String lastSigninUserName = pref.getString("maikr_user_name");
        // Returns early when the same user name signs in again, so their settings stay; a
        // different user or no stored name clears them.
        if (!(lastSigninUserName == null || !lastSigninUserName.equals(user_name))) {
            return;
        }

        clearUserPreference(pref, true);
    }

    public static void clearUserPreference(PrefUtil pref, boolean signinProcess) {
        // On sign-out, data is cleared only when the remember-account flag is stored as false; it
        // defaults to true, so absent a setting nothing is removed.
        if (!signinProcess) {
            Boolean rememberAccount = pref.getBoolean("maikr_remember_account", true);
            logger.i("signout rememberAccount:" + rememberAccount);
            if (!rememberAccount) {
                clearUserPreferenceIfNotRemember(pref);
            }
        } else {
            // During sign-in the data is always cleared and the remember flag is dropped as well.
            clearUserPreferenceIfNotRemember(pref);
            pref.remove("maikr_remember_account");
        }
    }

    private static void clearUserPreferenceIfNotRemember(PrefUtil pref) {
        // Removes the user identity, routing and app settings, and session keys, so the defaults
        // from the static getters apply again.
        pref.remove("maikr_user_name");
        pref.remove("maikr_proxied_apps");
        pref.remove("maikr_per_apps");
        pref.remove("maikr_mode");
        pref.remove("maikr_strategy");
        pref.remove("maikr_default_route");
        pref.remove("maikr_domain_rule");
        pref.remove("maikr_ip_rule");
        pref.remove("maikr_isp_optimization");
        pref.remove("maikr_destination_optimization");

        pref.remove("maikr_session");
        pref.remove("maikr_login");
        pref.remove("maikr_just_login");
        pref.remove("maikr_user_vip");
        pref.remove("maikr_session_id");

        pref.remove("maikr_login");
        pref.remove("maikr_user_vip");
        pref.remove("last_signin_user_name");

        pref.remove("maikr_user_name");
        pref.remove("maikr_user_pass");
    }

    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the system status bar dimension; getIdentifier returns 0 when it is not found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId>0){
            return resources.getDimension(resourceId);
        }else {
            // The fallback is scaled by display density, so on a density-3 screen at API 23 or
            // later it returns 24 × 3 = 72 pixels, otherwise 25 × 3 = 75.
            int sbar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? 24 : 25;
            return sbar * resources.getDisplayMetrics().density;
        }
    }

    public static void killVPNProcesses() {
        // Only numeric entries under /proc are processes; their cmdline files hold NUL-separated
        // arguments, and the first is the program.
        for (File file : new File("/proc").listFiles()) {
            if (TextUtils.isDigitsOnly(file.getName())) {
                try {
                    String path = new File(file, "cmdline").getAbsolutePath();
                    String content = TextReader.readFile(path);
                    String[] parts = content.split(String.valueOf('\0'));
                    String cmd = null;
                    if (parts.length > 0) {
                        cmd = parts[0];
                    }
                    for (String anExecutable : MaikrVPNService.EXECUTABLES) {
                        // A substring match, so a command whose path contains any listed
                        // executable name is killed; one matching several names gets a SIGKILL for
                        // each.
                        if (cmd.contains(anExecutable)) {
                            int pid = Integer.parseInt(file.getName());
                            logger.i("killProcesses kill:" + pid + " process:" + cmd);
                            try {
                                // SIGKILL cannot be caught, and a failed kill, for example for a
                                // process that already exited, is only logged.
                                Os.kill(pid, OsConstants.SIGKILL);
                            } catch (ErrnoException e) {
                                logger.e(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    // pass
                }
            }
        }
    }

    /**
     * These static accessors let code outside the instance, given the activity, reach its private
     * fields and methods.
     */
    public static Handler getActivityHandler(HomeActivity activity) {
        return activity.handler;
    }

    public static ViewPager getViewPager(HomeActivity activity) {
        return activity.viewPager;
    }

    public static SpaceNavigationView getSpaceNavigation(HomeActivity activity) {
        return activity.spaceNavigationView;
    }

    public static State getActivityState(HomeActivity activity) {
        return activity.state;
    }

    public static boolean isWifiOf(HomeActivity activity) {
        return activity.wifi;
    }

    public static void setWifiOf(HomeActivity activity, boolean wifi) {
        activity.wifi = wifi;
    }

    public static List getNavItemsOf(HomeActivity activity) {
        return activity.getNavItems();
    }

    public static void handleIPCEventOf(HomeActivity activity, AlrilorEvent event) {
        activity.handleIPCEvent(event);
    }

    public static void notifyServiceDisconnected(HomeActivity activity) {
        activity.serviceDisconnected();
    }

    public static void updateStateOf(HomeActivity homeActivity, State state, String msg) {
        homeActivity.updateState(state, msg);
    }

    public static void stopStateQueryTimerOf(HomeActivity homeActivity) {
        homeActivity.stopStateQueryTimer();
    }

    public static void notifyServiceConnected(HomeActivity activity) {
        activity.serviceConnected();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void signout() {
        // The unbind is posted, while the session and preferences are cleared right away, before
        // the login screen opens.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                deattachService();
            }
        });

        // The session is nulled even when the remember flag keeps the other user settings.
        AlriLorApplication.getCurrentApplication().PREF_UTIL.putString("maikr_session", null);
        clearUserPreference(AlriLorApplication.getCurrentApplication().PREF_UTIL, false);
        TransactionUtil.goToFinish(this, LoginActivity.class);
    }

    public class FragAdapter extends FragmentPagerAdapter {

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Count and fragments come from the bottom bar's items, so pager pages and tabs share
            // one order and the same fragment instances.
            return getNavItemsOf(HomeActivity.this).size();
        }

        @Override
        public Fragment getItem(int position) {
            return ((SpaceItem) getNavItemsOf(HomeActivity.this).get(position)).getFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks the current page to handle back and never calls the default handling, so back alone
        // does not finish this activity; every page fragment must implement OnBackPressListener.
        OnBackPressListener base = (OnBackPressListener) adapter.getItem(viewPager.getCurrentItem());
        if (base != null) {
            base.onBackPressed();
            // After the page handles back, the bottom bar's vertical translation is animated back
            // to 0.
            Utils.makeTranslationYAnimation(spaceNavigationView, 0);
        }
    }
}
