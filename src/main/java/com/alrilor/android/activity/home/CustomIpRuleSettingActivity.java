/*
 * Shows the user's custom IP rules in three pages (proxy, direct, reject), kept in step with a
 * segmented radio selector, and moves rule data to and from a bound VPN service. Once the service
 * connects, reload sends a sync request as a JSON packet and arms a 2-second timeout. The
 * service's reply arrives through the AIDL callback and is routed by handleIPCEvent. A sync reply
 * stops the timeout and fills all three fragments, while add and remove results go to the fragment
 * whose target matches. Add and remove requests come in as EventBus events and leave as IPC
 * packets through the same sendMessagePacket path.
 */
package com.alrilor.android.activity.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.BaseActivity;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.customview.tab.TabItem;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.fragment.home.CustomIpRuleSettingFragment;
import com.alrilor.android.loader.event.IpRuleCountChangedEvent;
import com.alrilor.android.loader.event.VPNAddRuleEvent;
import com.alrilor.android.loader.event.VPNRemoveRuleEvent;
import com.alrilor.android.model.RuleDto;
import com.alrilor.android.model.TargetType;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCAddRuleEvent;
import com.alrilor.android.packet.event.IPCAddRuleResultEvent;
import com.alrilor.android.packet.event.IPCRemoveRuleEvent;
import com.alrilor.android.packet.event.IPCRemoveRuleResultEvent;
import com.alrilor.android.packet.event.IPCRequestSyncRulesEvent;
import com.alrilor.android.packet.event.IPCSyncRulesNewEvent;
import com.alrilor.android.service.BaseVPNBoundContextHelper;
import com.alrilor.android.service.BaseVPNServiceBoundContext;
import com.alrilor.android.service.VPNBaseServiceContext;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Display Custom IP Rule Setting.
 */

public class CustomIpRuleSettingActivity extends BaseActivity implements VPNBaseServiceContext, BaseVPNServiceBoundContext, RadioGroup.OnCheckedChangeListener {
    private static Logger logger = Logger.getLogger(CustomIpRuleSettingActivity.class);
    /**
     * Pager pages in adapter order; index 0, 1 and 2 must stay proxy, direct and reject to match
     * the switches in onPageSelected and onCheckedChanged.
     */
    private ArrayList<TabItem> tabs;
    /**
     * One fragment per target type, created and set up in initData; result events are dispatched
     * to these by target index.
     */
    private CustomIpRuleSettingFragment proxyFragment;
    private CustomIpRuleSettingFragment directFragment;
    private CustomIpRuleSettingFragment rejectFragment;
    private Toolbar toolbar;

    /**
     * The views below are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.txt_title)
    public TextView toolbarTitle;
    @BindView(R.id.viewpager)
    public ViewPager viewPager;
    @BindView(R.id.segmented_selector)
    public SegmentedGroup segmented;
    @BindView(R.id.proxy_button)
    public RadioButton proxySegment;
    @BindView(R.id.direct_button)
    public RadioButton directSegment;
    @BindView(R.id.reject_button)
    public RadioButton rejectSegment;
    @BindView(R.id.main_container)
    public View rootView;

    private void attachListeners() {
        // Posted to the main-thread handler, so the rebind runs after onCreate returns; detaching
        // first clears any earlier binding before a new one is attempted.
        getHandler().post(() -> {
            deattachService();
            attachService();
        });
    }

    private void configureActionBar() {
        // The toolbar id comes from the search-view library's resources rather than this app's R.
        this.toolbar = (Toolbar) findViewById(com.lapism.searchview.R.id.toolbar);
        if (this.toolbar != null) {
            this.toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.text_pure_black));
            setSupportActionBar(this.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The built-in title is hidden because setTitle writes into the custom toolbarTitle
            // view instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            String ip_rule_string = getResources().getString(R.string.ip_rules_setting_ip_rules_title);
            setTitle(ip_rule_string);
        }

        // Up navigation ends the screen exactly like onBackPressed, with RESULT_OK and an empty
        // result intent.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Called from the service callback's info method, which is not guaranteed to run on the main
     * thread, so every view change below is posted to the main looper.
     */
    private void handleIPCEvent(AlrilorEvent ipcEvent) {
        logger.i("handleIPCEvent");
        if (ipcEvent instanceof IPCSyncRulesNewEvent) {
            logger.i("event instanceof IPCSyncRulesEvent");
            // Stopping the timeout first keeps ConnectTimerTask from later overwriting these lists
            // with empty ones.
            stopConnectTimer();
            IPCSyncRulesNewEvent event = (IPCSyncRulesNewEvent) ipcEvent;

            // The total comes from the counts the service reports, not from list sizes; for
            // example, 3 proxy, 1 direct and 0 reject gives 4.
            int ip_count = event.getProxy_ips_num() + event.getDirect_ips_num() + event.getReject_ips_num();
            EventBus.getDefault().post(new IpRuleCountChangedEvent(ip_count));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupFragments(event.getProxy_ips(), event.getDirect_ips(), event.getReject_ips());
                }
            });
        } else if (ipcEvent instanceof IPCRemoveRuleResultEvent) {
            IPCRemoveRuleResultEvent event = (IPCRemoveRuleResultEvent) ipcEvent;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Targets matching none of the three indexes are ignored.
                    if (event.getTarget() == TargetType.PROXY.getIndex()) {
                        proxyFragment.onRemoveRuleResult(event.getError(), event.getMessage());
                    }else if (event.getTarget() == TargetType.DIRECT.getIndex()) {
                        directFragment.onRemoveRuleResult(event.getError(), event.getMessage());
                    }else if (event.getTarget() == TargetType.REJECT.getIndex()) {
                        rejectFragment.onRemoveRuleResult(event.getError(), event.getMessage());
                    }
                }
            });
        } else if (ipcEvent instanceof IPCAddRuleResultEvent) {
            IPCAddRuleResultEvent event = (IPCAddRuleResultEvent) ipcEvent;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (event.getTarget() == TargetType.PROXY.getIndex()) {
                        proxyFragment.onAddRuleResult(event.getError(), event.getMessage());
                    }else if (event.getTarget() == TargetType.DIRECT.getIndex()) {
                        directFragment.onAddRuleResult(event.getError(), event.getMessage());
                    }else if (event.getTarget() == TargetType.REJECT.getIndex()) {
                        rejectFragment.onAddRuleResult(event.getError(), event.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds the three fragments and pager; runs after initView, so the pager has no adapter while
     * the first segment is being checked.
     */
    private void initData() {
        tabs = new ArrayList<>();
        proxyFragment = new CustomIpRuleSettingFragment();
        proxyFragment.setup(this, TargetType.PROXY);
        directFragment = new CustomIpRuleSettingFragment();
        directFragment.setup(this, TargetType.DIRECT);
        rejectFragment = new CustomIpRuleSettingFragment();
        rejectFragment.setup(this, TargetType.REJECT);

        // Icon and label are the same for every tab; the adapter reads only the fragment.
        tabs.add(new TabItem(R.drawable.selector_tab_analytics, R.string.analytics, proxyFragment));
        tabs.add(new TabItem(R.drawable.selector_tab_analytics, R.string.analytics, directFragment));
        tabs.add(new TabItem(R.drawable.selector_tab_analytics, R.string.analytics, rejectFragment));

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps every page's fragment alive when it is off screen, so results can
        // reach fragments that are not showing.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int id) {
                switch (id) {
                    case 0: {
                        segmented.check(R.id.proxy_button);
                        break;
                    }
                    case 1: {
                        segmented.check(R.id.direct_button);
                        break;
                    }
                    case 2: {
                        segmented.check(R.id.reject_button);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    private void initView() {
        // The first segment is checked before the listener is set, so this check does not call
        // onCheckedChanged and the toolbar keeps the general title.
        segmented.check(R.id.proxy_button);
        segmented.setOnCheckedChangeListener(this);
    }

    private void serviceConnected() {
        reload();
    }

    /**
     * Title changes go to the custom toolbar text view; with no bound view the call does nothing.
     */
    private void setTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Each list is handled the same way: a non-null, non-empty list is handed to its fragment and
     * its count goes into the segment label, for example two direct rules give the direct label
     * followed by "(2)"; a null or empty list adds nothing and labels the segment "(0)".
     */
    private void setupFragments(List<String> proxyFragmentIpRules, List<String> directFragmentIpRules, List<String> rejectFragmentIpRules) {
        if (proxyFragmentIpRules != null && proxyFragmentIpRules.size() > 0) {
            proxyFragment.hideLoadingIcon(true, false);
            proxyFragment.addDomainNames(proxyFragmentIpRules);
            proxySegment.setText(getResources().getString(R.string.ip_rules_setting_proxy_ip_rules) + " (" + String.valueOf(proxyFragmentIpRules.size())+")");
        } else {
            proxyFragment.hideLoadingIcon(false, false);
            proxySegment.setText(getResources().getString(R.string.ip_rules_setting_proxy_ip_rules) + " (" + String.valueOf(0)+")");;
        }

        if (directFragmentIpRules != null && directFragmentIpRules.size() > 0) {
            directFragment.hideLoadingIcon(true, false);
            directFragment.addDomainNames(directFragmentIpRules);
            directSegment.setText(getResources().getString(R.string.ip_rules_setting_direct_ip_rules) + " (" + String.valueOf(directFragmentIpRules.size())+")");;
        } else {
            directFragment.hideLoadingIcon(false, false);
            directSegment.setText(getResources().getString(R.string.ip_rules_setting_direct_ip_rules) + " (" + String.valueOf(0)+")");;
        }

        if (rejectFragmentIpRules != null && rejectFragmentIpRules.size() > 0) {
            rejectFragment.hideLoadingIcon(true, false);
            rejectFragment.addDomainNames(rejectFragmentIpRules);
            rejectSegment.setText(getResources().getString(R.string.ip_rules_setting_reject_ip_rules) + " (" + String.valueOf(rejectFragmentIpRules.size())+")");;
        } else {
            rejectFragment.hideLoadingIcon(false, false);
            rejectSegment.setText(getResources().getString(R.string.ip_rules_setting_reject_ip_rules) + " (" + String.valueOf(0)+")");;
        }
    }

    /**
     * Synchronized on the activity, the same lock ConnectTimerTask takes, so arming and clearing
     * connectTimer do not interleave.
     */
    private synchronized void startConnectTimer() {

        // An armed timer is kept as is, so repeated reloads never stack timeouts.
        if (connectTimer != null) return;

        // A non-daemon timer whose single task fires once, 2000 ms after arming.
        connectTimer = new Timer(false);
        ConnectTimerTask task = new ConnectTimerTask(this);
        connectTimer.schedule(task, 2000);
    }

    private void serviceDisconnected() {

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the locale LocaleHelper selects.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void attachService() {
        attachService(callback());
    }

    public IMaikrVPNService bgService() {
        return bgService;
    }

    public IMaikrVPNServiceCallback callback() {
        return callback;
    }

    public boolean callbackRegistered() {
        return callbackRegistered;
    }

    public ServiceConnection connection() {
        return connection;
    }

    public void deattachService() {
        vpnServiceContextHelper.deattachService();
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public String getSessionUserId() {
        // Returns null when no session was parsed in onCreate.
        if (getUserSession() == null) {
            return null;
        }
        return getUserSession().getUser_id();
    }

    public UserSessionDto getUserSession() {
        return userSession;
    }

    /**
     * True only when state is CONNECTED; a null state counts as not started.
     */
    public boolean isServiceStarted() {
        if (state != null) {
            return state == State.CONNECTED;
        }
        return false;
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies theme colors read from attributes to the toolbar, back arrow, title, overflow
        // button, root background and segments; it needs the bound views and the action bar, so
        // onCreate calls it last.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());

        helper.setBackgroundColorByAttr(toolbar, R.attr.custom_attr_toolbar_bg_color);
        Drawable upArrow = ContextCompat.getDrawable(this, androidx.preference.R.drawable.abc_ic_ab_back_material);
        int upArrowColor = helper.getColorByAttr(R.attr.custom_attr_toolbar_accent_btn_color);
        // SRC_ATOP replaces the arrow's color while keeping its shape.
        upArrow.setColorFilter(upArrowColor, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        helper.setTextColorByAttr(toolbarTitle, R.attr.custom_attr_toolbar_title_color);

        // Change Action Bar overflow button color
        int overflowBtnColor = helper.getColorByAttr(R.attr.custom_attr_app_text_secondary_color);
        BaseActivity.setOverflowButtonColor(toolbar, overflowBtnColor);
        helper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_config_bg_color);
        int tintPrimaryColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color);
        int tintPrimaryContentColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color);
        int tintSecondaryColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_bg_color);
        int tintSecondaryContentColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_text_color);
        // Checked segments take the primary button colors and unchecked ones the secondary colors.
        segmented.setTintColor(tintPrimaryColor, tintPrimaryContentColor);
        segmented.setUnCheckedTintColor(tintSecondaryColor, tintSecondaryContentColor);
    }

    @Override
    public void onBackPressed() {
        // Back gives the same RESULT_OK with an empty intent as the toolbar's up button.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.proxy_button: {
                // Picking a segment shows its page and switches the toolbar to that target's
                // title.
                viewPager.setCurrentItem(0);
                String title = getResources().getString(R.string.ip_rules_setting_proxy_ip_rule_title);
                setTitle(title);
                break;
            }
            case R.id.direct_button: {
                viewPager.setCurrentItem(1);
                String title = getResources().getString(R.string.ip_rules_setting_direct_ip_rule_title);
                setTitle(title);
                break;
            }
            case R.id.reject_button: {
                viewPager.setCurrentItem(2);
                String title = getResources().getString(R.string.ip_rules_setting_reject_ip_rule_title);
                setTitle(title);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before configureActionBar, which reads it for the toolbar color.
        this.context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_domain_rule_setting);
        ButterKnife.bind(this);

        // Registered before any fragment exists, so add and remove events posted by the fragments
        // reach the subscriber methods; onDestroy unregisters.
        EventBus.getDefault().register(this);

        AlriLorApplication.getCurrentApplication();
        PrefUtil sharedPrefs = AlriLorApplication.PREF_UTIL;

        String session_string;

        // An intent extra takes precedence over the stored session. Gson returns null for a null
        // string, so getUserSession and getSessionUserId may return null.
        if (getIntent().hasExtra("maikr_session")) {
            session_string = getIntent().getStringExtra("maikr_session");
        } else {
            session_string = sharedPrefs.getString("maikr_session");
        }

        // An unparseable session string throws from Gson here.
        userSession = GsonUtility.getDateGson().fromJson(session_string, UserSessionDto.class);

        // Order matters: the action bar exists before initView, initView checks the first segment
        // before initData builds the pager, and binding is posted last so it runs after onCreate.
        configureActionBar();
        initView();
        initData();
        attachListeners();
        notifyByThemeChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the binding and EventBus registration made in onCreate.
        deattachService();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the fragments in proxy, direct, reject order and returns the first non-null result;
     * null when none of the three returns one.
     */
    public RuleDto onDomainNameTargetChanged(RuleDto domainRuleDto, boolean isChecked) {
        RuleDto dto = null;
        dto = proxyFragment.onDomainNameTargetChanged(domainRuleDto, isChecked);
        if (dto != null) {
            return dto;
        }
        dto = directFragment.onDomainNameTargetChanged(domainRuleDto, isChecked);
        if (dto != null) {
            return dto;
        }
        dto = rejectFragment.onDomainNameTargetChanged(domainRuleDto, isChecked);
        if (dto != null) {
            return dto;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Failure is only logged; onServiceConnected registers the callback again once the
            // service is bound.
            registerCallback();
        } catch (RemoteException e) {
            logger.e(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterCallback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNAddRuleEvent(VPNAddRuleEvent event) {
        // Main-thread delivery; the rule and its force flag are wrapped into an IPC event and sent
        // in the same packet shape reload uses.
        IPCAddRuleEvent ipcEvent = new IPCAddRuleEvent(event.getRule(), event.isForce());
        sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, ipcEvent.type(), ipcEvent));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNRemoveRuleEvent(VPNRemoveRuleEvent event) {
        // The rule type and target go over IPC as their integer indexes.
        IPCRemoveRuleEvent ipcEvent = new IPCRemoveRuleEvent(event.getName(), event.getRule_type().getIndex(), event.getTarget().getIndex());
        sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, ipcEvent.type(), ipcEvent));
    }

    @Override
    public void registerCallback() throws RemoteException {
        vpnServiceContextHelper.registerCallback();
    }

    public void reload() {

        // The timeout is armed before the request is sent, so a reply can always find and stop it;
        // if the service is not bound the request is dropped and the timeout later shows empty
        // lists.
        startConnectTimer();
        IPCRequestSyncRulesEvent requestSyncRulesEvent = new IPCRequestSyncRulesEvent(0L);
        sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, requestSyncRulesEvent.type(), requestSyncRulesEvent));
    }

    /**
     * A null packet is ignored, and a packet sent while no service is bound is silently skipped; a
     * RemoteException from the service is logged, not thrown.
     */
    public void sendMessagePacket(AlrilorWebsocketPacket packet) {
        if (packet == null) {
            return;
        }
        String packetJson = packet.getJsonString();
        try {
            if (bgService() != null) bgService().message(packetJson);
        } catch (RemoteException e) {
            logger.e(e);
        }
    }

    public void setBgService(IMaikrVPNService bgService) {
        this.bgService = bgService;
    }

    public void setCallback(IMaikrVPNServiceCallback callback) {
        this.callback = callback;
    }

    public void setCallbackRegistered(boolean callbackRegistered) {
        this.callbackRegistered = callbackRegistered;
    }

    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    public void setUserSession(UserSessionDto userSession) {
        this.userSession = userSession;
    }

    /**
     * Safe to call more than once; clearing the field lets the next startConnectTimer arm a new
     * timeout.
     */
    public synchronized void stopConnectTimer() {
        if (connectTimer == null) return;
        connectTimer.cancel();
        connectTimer = null;
    }

    public void unregisterCallback() {
        vpnServiceContextHelper.unregisterCallback();
    }

    /**
     * Bridges the Android binding to this activity: on connect it stores the service proxy,
     * registers the callback and requests a sync; on disconnect it drops the proxy so later sends
     * are skipped.
     */
    public class ActivityVPNServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder) {
            // Converts the raw binder into the AIDL proxy that sendMessagePacket uses.
            setBgService(IMaikrVPNService.Stub.asInterface(binder));
            try {
                registerCallback();
            } catch (RemoteException e) {
                logger.e(e);
            }
            serviceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            if (callback() != null) {
                unregisterCallback();
            }
            setBgService(null);
            serviceDisconnected();
        }
    }

    /**
     * Does nothing while a connection object already exists; otherwise it stores a new connection
     * and asks the helper to attach with the given callback.
     */
    public void attachService(IMaikrVPNServiceCallback callback) {
        if (connection() == null) {
            setConnection(new ActivityVPNServiceConnection());
            vpnServiceContextHelper.attachService(callback);
        }
    }

    public class ConnectTimerTask extends TimerTask {

        private CustomIpRuleSettingActivity service;

        public ConnectTimerTask(CustomIpRuleSettingActivity service) {
            this.service = service;
        }

        @Override
        public void run() {
            // Clears the timer field first, so a later reload can arm a new timeout. A sync reply
            // that already stopped the timer keeps its lists.
            synchronized (CustomIpRuleSettingActivity.this) {
                // A null field means a sync reply already stopped the timer, so the loaded lists
                // are left alone.
                if (connectTimer == null) {
                    return;
                }
                stopConnectTimer();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Sets every segment label to "(0)" before each fragment is told that loading
                    // ended with no data.
                    setupFragments(null, null, null);

                    proxyFragment.hideLoadingIcon(false, true);
                    directFragment.hideLoadingIcon(false, true);
                    rejectFragment.hideLoadingIcon(false, true);

                }
            });
        }
    }

    /**
     * Serves the fragments held in tabs by position; getCount follows the size of tabs.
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

    private Context context;
    private IMaikrVPNService bgService;
    private boolean callbackRegistered;
    private ServiceConnection connection;
    /**
     * Holds the one pending sync timeout; null means no timeout is armed, and it is read and
     * written under the activity's monitor.
     */
    private Timer connectTimer;
    /**
     * Starts at STOPPED, so isServiceStarted reports false until state becomes CONNECTED.
     */
    private State state = State.STOPPED;
    private UserSessionDto userSession = null;
    private CustomIpRuleSettingActivity that = this;
    /**
     * VPN Service Callback
     */
    private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {
        @Override
        public void info(String packet) throws RemoteException {
            logger.i("CustomIpRuleSettingActivity info:" + packet);
            AlrilorWebsocketPacket michaelpacket = AlrilorWebsocketPacket.fromString(packet);
            if (michaelpacket == null) {
                return;
            }

            if (michaelpacket.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
                AlrilorEvent ipcEvent = michaelpacket.getEvent();
                handleIPCEvent(ipcEvent);
            }
        }

        @Override
        public void stateChanged(int state1, String msg) throws RemoteException {

        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {

        }

        @Override
        public void onStatusChanged(int status) {
        }
    };
    /**
     * Carries out attach, detach and callback registration for this activity, which it receives as
     * its context.
     */
    private BaseVPNBoundContextHelper vpnServiceContextHelper = new BaseVPNBoundContextHelper(this);
    /**
     * Created while the activity is constructed, so it posts to that thread's looper, the main
     * looper for an activity.
     */
    private final Handler handler = new Handler();

}
