/*
 * Shows a user's domain rules on three pager pages (proxy, direct, reject), each a
 * DomainRuleSettingFragment, and keeps the pages in step with a segmented radio group. onCreate
 * reads the user session from the intent or preferences, builds the views, then posts a detach and
 * attach that binds the VPN service through BaseVPNBoundContextHelper with an
 * ActivityVPNServiceConnection. Once connected, reload sends a sync-rules request as a JSON packet
 * over the AIDL message call and starts a two-second timer. Packets coming back through the
 * callback's info method reach handleIPCEvent, which fills the lists, or the timer shows empty
 * lists if no sync arrives. Add and remove requests arrive as EventBus events and go out the same
 * way, and their results are routed to the fragment matching the target.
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
import com.alrilor.android.fragment.home.DomainRuleSettingFragment;
import com.alrilor.android.loader.event.CustomDomainRuleCountChangedEvent;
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

public class DomainRuleSettingActivity extends BaseActivity implements VPNBaseServiceContext,
    BaseVPNServiceBoundContext, RadioGroup.OnCheckedChangeListener {
  /**
   * Static so the inner connection class can log through getLogger without holding its own logger.
   */
  private static Logger logger = Logger.getLogger(DomainRuleSettingActivity.class);

  private ServiceConnection connection;

  private IMaikrVPNService bgService;

  /**
   * Only info does any work; the traffic and state callbacks are empty, so this screen reacts to
   * nothing but event packets.
   */
  private IMaikrVPNServiceCallback callback = new IMaikrVPNServiceCallback.Stub() {
    @Override
    public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal)
        throws RemoteException {

    }

    @Override
    public void stateChanged(int s, String msg) {

    }

    @Override
    public void onStatusChanged(int status) {
    }

    // Parses the message as a packet and drops it when parsing yields null; handleIPCEvent posts
    // any view work to the main looper rather than touching views from this callback.
    @Override
    public void info(String message) {
      logger.i("DomainRuleSettingActivity info:" + message);
      AlrilorWebsocketPacket packet =
          AlrilorWebsocketPacket.fromString(message);
      if (packet == null) {
        return;
      }

      // Packets of any other message type are ignored without logging.
      if (packet.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {
        AlrilorEvent event = packet.getEvent();
        dispatchIPCEvent(DomainRuleSettingActivity.this, event);
      }
    }
  };

  /**
   * Guarded by connection() being null, so a repeated call does not install a second connection;
   * attachListeners calls deattachService first for that reason.
   */
  public void attachService(IMaikrVPNServiceCallback callback) {
    if (connection() == null) {
      setConnection(new ActivityVPNServiceConnection());
      vpnServiceContextHelper.attachService(callback);
    }
  }

  public void attachService() {
    attachService(callback());
  }

  public void deattachService() {
    vpnServiceContextHelper.deattachService();
  }

  @Override
  public void registerCallback() throws RemoteException {
    vpnServiceContextHelper.registerCallback();
  }

  @Override
  public void unregisterCallback() {
    vpnServiceContextHelper.unregisterCallback();
  }

  @Override
  public String getSessionUserId() {
    // A null session, for example when neither the intent nor the preferences held one, yields a
    // null user id.
    if (getUserSession() == null) {
      return null;
    }
    return getUserSession().getUser_id();
  }

  /**
   * Written by the helper through setCallbackRegistered and read back through callbackRegistered.
   */
  private boolean callbackRegistered;

  @Override
  public boolean callbackRegistered() {
    return callbackRegistered;
  }

  private BaseVPNBoundContextHelper vpnServiceContextHelper =
      new BaseVPNBoundContextHelper(this);

  private State state = State.STOPPED;

  @Override
  public boolean isServiceStarted() {
    return getState() != null && getState() == State.CONNECTED;
  }

  @Override
  public State getState() {
    return state;
  }

  /**
   * Non-null only while a sync request is waiting for a reply; every access is synchronized on the
   * activity because the timer task runs on the Timer's own thread.
   */
  private Timer connectTimer;

  /**
   * Created while the activity is constructed, so attachListeners' posted work runs on that
   * thread's looper.
   */
  private final Handler handler = new Handler();

  @Override
  public ServiceConnection connection() {
    return connection;
  }

  @Override
  public IMaikrVPNServiceCallback callback() {
    return callback;
  }

  private UserSessionDto userSession = null;

  @Override
  public UserSessionDto getUserSession() {
    return userSession;
  }

  @Override
  public void setUserSession(UserSessionDto userSession) {
    this.userSession = userSession;
  }


  /**
   * Set in onCreate and used by configureActionBar to resolve colors, so it must be assigned
   * before that call.
   */
  private Context context;

  @BindView(R.id.segmented_selector)
  public SegmentedGroup segmented;

  @BindView(R.id.direct_button)
  public RadioButton directSegment;

  @BindView(R.id.proxy_button)
  public RadioButton proxySegment;

  @BindView(R.id.reject_button)
  public RadioButton rejectSegment;

  @BindView(R.id.viewpager)
  public ViewPager viewPager;

  @BindView(R.id.txt_title)
  public TextView toolbarTitle;

  private Toolbar toolbar;

  @BindView(R.id.main_container)
  public View rootView;

  /**
   * Order is significant: index 0 is proxy, 1 direct and 2 reject, matching the page numbers used
   * by onCheckedChanged and onPageSelected.
   */
  private ArrayList<TabItem> tabs;

  private DomainRuleSettingActivity that = this;

  private DomainRuleSettingFragment proxyFragment;

  private DomainRuleSettingFragment directFragment;

  private DomainRuleSettingFragment rejectFragment;

  /**
   * Reached through handleServiceConnected once the binder is stored, so the sync request in
   * reload can actually be sent.
   */
  private void serviceConnected() {
    reload();
  }

  private void serviceDisconnected() {

  }

  /**
   * Paints the toolbar black, enables the up button and hides the built-in title, since the title
   * is shown in toolbarTitle instead; the navigation click ends the screen with RESULT_OK, as
   * onBackPressed does.
   */
  private void configureActionBar() {
    toolbar = (Toolbar) findViewById(com.lapism.searchview.R.id.toolbar);
    if (toolbar != null) {
      toolbar.setBackgroundColor(ContextCompat.getColor(context,
          R.color.text_pure_black));
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      setTitle(this.getResources().getString(R.string.domain_rules_setting_domain_rules));
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  /**
   * A String argument resolves to this private overload rather than
   * Activity.setTitle(CharSequence), so titles go to the custom toolbar TextView.
   */
  private void setTitle(String title) {
    if (toolbarTitle != null) {
      toolbarTitle.setText(title);
    }
  }

  /**
   * Checks proxy before the listener is attached, so this first check does not drive the pager,
   * which has no adapter until initData runs.
   */
  private void initView() {
    segmented.check(R.id.proxy_button);
    segmented.setOnCheckedChangeListener(this);
  }

  /**
   * Maps each button to its page and title; onPageSelected maps back, and the round trip stops
   * because RadioGroup.check does nothing for the id that is already checked.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.proxy_button:
        viewPager.setCurrentItem(0);
        setTitle(this.getResources().getString(R.string.domain_rules_setting_proxy_domain_rule_title));
        break;
      case R.id.direct_button:
        viewPager.setCurrentItem(1);
        setTitle(this.getResources().getString(R.string.domain_rules_setting_direct_domain_rule_title));
        break;
      case R.id.reject_button:
        viewPager.setCurrentItem(2);
        setTitle(this.getResources().getString(R.string.domain_rules_setting_reject_domain_rule_title));
        break;
    }
  }

  /**
   * Serves pages straight from tabs, so page count and order follow that list.
   */
  public class MyAdapter extends FragmentPagerAdapter {

    public MyAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // tagFragment is cast to Fragment, so each TabItem must carry a Fragment.
      return (Fragment) tabs.get(position).tagFragment;
    }

    @Override
    public int getCount() {
      return tabs.size();
    }


  }

  /**
   * Builds the three fragments with their target, wraps each in a TabItem with the same icon and
   * label, and sets the adapter; an offscreen limit of 3 keeps all three pages alive, so
   * setupFragments and the result handlers can update pages that are not showing.
   */
  private void initData() {
    tabs = new ArrayList<>();

    proxyFragment = new DomainRuleSettingFragment();
    proxyFragment.setup(this, TargetType.PROXY);

    directFragment = new DomainRuleSettingFragment();
    directFragment.setup(this, TargetType.DIRECT);

    rejectFragment = new DomainRuleSettingFragment();
    rejectFragment.setup(this, TargetType.REJECT);

    TabItem proxyItem = new TabItem(R.drawable.selector_tab_analytics, R.string.analytics,
        proxyFragment);
    tabs.add(proxyItem);

    TabItem directItem = new TabItem(R.drawable.selector_tab_analytics, R.string.analytics,
        directFragment);
    tabs.add(directItem);

    TabItem rejectItem = new TabItem(R.drawable.selector_tab_analytics, R.string.analytics,
        rejectFragment);
    tabs.add(rejectItem);

    MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    viewPager.setOffscreenPageLimit(3);
    viewPager.setAdapter(adapter);
    // Keeps the segmented control in step when the user swipes between pages.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {
      }

      @Override
      public void onPageSelected(int i) {

        switch (i) {
          case 0:
            segmented.check(R.id.proxy_button);
            break;
          case 1:
            segmented.check(R.id.direct_button);
            break;
          case 2:
            segmented.check(R.id.reject_button);
            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
  }

  /**
   * ButterKnife must bind before configureActionBar, initView and notifyByThemeChanged, which all
   * use bound views; EventBus registration here is paired with the unregister in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_domain_rule_setting);

    //initialise Butterknife
    ButterKnife.bind(this);

    EventBus.getDefault().register(this);

    AlriLorApplication.getCurrentApplication();
    PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
    String userSessionStr;
    // An intent extra takes precedence over the stored preference; if both are missing, Gson
    // returns null for a null string and the session stays null.
    if (getIntent().hasExtra("maikr_session")) {
      userSessionStr =
          getIntent().getStringExtra("maikr_session");
    } else {
      userSessionStr =
          prefUtil.getString("maikr_session");
    }
    userSession =
        GsonUtility.getDateGson().fromJson(
            userSessionStr,
            UserSessionDto.class);

    // Must run before notifyByThemeChanged, which recolors the toolbar and uses the support action
    // bar it installs.
    configureActionBar();

    initView();

    initData();

    attachListeners();

    notifyByThemeChanged();
  }

  @Override
  public void attachBaseContext(Context newBase) {
    // Wraps the base context with LocaleHelper so resource strings such as the segment labels come
    // from its locale.
    super.attachBaseContext(LocaleHelper.onAttach(newBase));
  }

  /**
   * Posting defers binding until onCreate has returned, and detaching first drops any binding left
   * from earlier before a fresh one is made.
   */
  private void attachListeners() {
    getHandler().post(() -> {
      deattachService();
      attachService();
    });
  }

  /**
   * Recolors from theme attributes: toolbar, title, overflow button and root background, plus a
   * back arrow tinted with SRC_ATOP; the segmented group gets the primary button colors for the
   * checked segment and the secondary ones for the rest.
   */
  @Override
  public void notifyByThemeChanged() {
    MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
    helper.setBackgroundColorByAttr(toolbar, R.attr.custom_attr_toolbar_bg_color);

    Drawable upArrow = ContextCompat.getDrawable(this,
        androidx.preference.R.drawable.abc_ic_ab_back_material);
    upArrow.setColorFilter(helper.getColorByAttr(R.attr.custom_attr_toolbar_accent_btn_color),
        PorterDuff.Mode.SRC_ATOP);
    getSupportActionBar().setHomeAsUpIndicator(upArrow);

    helper.setTextColorByAttr(toolbarTitle, R.attr.custom_attr_toolbar_title_color);

    setOverflowButtonColor(toolbar,
        helper.getColorByAttr(R.attr.custom_attr_app_text_secondary_color));

    helper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_config_bg_color);

    int primaryBtnBgColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color);
    int primaryTextColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color);

    int secondaryBtnBgColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_bg_color);
    int secondaryTextColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_text_color);

    segmented.setTintColor(primaryBtnBgColor, primaryTextColor);

    segmented.setUnCheckedTintColor(secondaryBtnBgColor, secondaryTextColor);
  }

  @Override
  public void onStart() {
    // onServiceConnected also registers the callback, which covers a start that happens before the
    // binding exists.
    super.onStart();
    try {
      registerCallback();
    } catch (RemoteException e) {
      logger.e(e);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Paired with onStart, so the service stops calling back while the screen is not visible.
    unregisterCallback();
  }

  @Override
  public void onBackPressed() {
    // Ends with RESULT_OK and an empty intent, the same result as the toolbar's up button.
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unbinds here and unregisters from EventBus to match the registration in onCreate.
    deattachService();

    EventBus.getDefault().unregister(this);
  }

  public void reload() {
    // The timer starts before sending, so even if the packet is dropped because no service is
    // bound, the timer still fires after 2 s and replaces the loading state with empty lists.
    startConnectTimer();
    IPCRequestSyncRulesEvent event = new IPCRequestSyncRulesEvent(0L);
    AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
        AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0,
        event.type(), event);
    sendMessagePacket(packet);
  }

  /**
   * Runs on the main thread, wraps the rule and its force flag into an IPC add request, and the
   * service replies later through info as an IPCAddRuleResultEvent.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVPNAddRuleEvent(VPNAddRuleEvent event) {
    IPCAddRuleEvent ipcEvent = new IPCAddRuleEvent(event.getRule(), event.isForce());
    AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
        AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0,
        ipcEvent.type(), ipcEvent);
    sendMessagePacket(packet);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVPNRemoveRuleEvent(VPNRemoveRuleEvent event) {
    // Sends the rule type and target as their integer indexes; the result comes back carrying the
    // same target index, which handleIPCEvent uses to pick the fragment.
    IPCRemoveRuleEvent ipcEvent = new IPCRemoveRuleEvent(event.getName(), event.getRule_type().getIndex(), event.getTarget().getIndex());
    AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
        AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0,
        ipcEvent.type(), ipcEvent);
    sendMessagePacket(packet);
  }

  /**
   * Serializes the packet to JSON and passes it over the AIDL message call; while no service is
   * bound the packet is dropped, and a RemoteException is logged rather than rethrown.
   */
  @Override
  public void sendMessagePacket(AlrilorWebsocketPacket packet) {
    if (packet == null) {
      return;
    }

    String payload = packet.getJsonString();
    try {
      if (bgService() != null) {
        bgService().message(payload);
      }
    } catch (RemoteException e) {
      logger.e(e);
    }
  }

  public static DomainRuleSettingFragment getDirectFragment(DomainRuleSettingActivity activity) {
    return activity.directFragment;
  }

  public static DomainRuleSettingFragment getProxyFragment(DomainRuleSettingActivity activity) {
    return activity.proxyFragment;
  }

  public static DomainRuleSettingFragment getRejectFragment(DomainRuleSettingActivity activity) {
    return activity.rejectFragment;
  }

  public static ArrayList getTabs(DomainRuleSettingActivity activity) {
    return activity.tabs;
  }

  /**
   * These static helpers let the inner connection, callback and timer classes reach the activity's
   * private handlers.
   */
  public static void dispatchIPCEvent(DomainRuleSettingActivity activity,
                                      AlrilorEvent ipcEvent) {
    activity.handleIPCEvent(ipcEvent);
  }

  public static void handleServiceConnected(DomainRuleSettingActivity activity) {
    activity.serviceConnected();
  }

  public static void handleServiceDisconnected(DomainRuleSettingActivity activity) {
    activity.serviceDisconnected();
  }

  /**
   * Only sync, add-result and remove-result events are handled; any other event type is ignored.
   */
  private void handleIPCEvent(AlrilorEvent ipcEvent) {
    logger.i("handleIPCEvent");
    if (ipcEvent instanceof IPCSyncRulesNewEvent) {
      logger.i("event instanceof IPCSyncRulesEvent");
      // Stopping the timer first makes a pending ConnectTimerTask find connectTimer null and skip
      // showing empty lists.
      stopConnectTimer();
      IPCSyncRulesNewEvent event = (IPCSyncRulesNewEvent) ipcEvent;
      // Sums suffix and keyword counts for all three targets, while only the suffix lists reach
      // the fragments; for example suffix counts 3, 2, 1 plus keyword counts 1, 0, 0 post a total
      // of 7, but the segments show 3, 2 and 1.
      int totalCount = event.getProxy_suffix_domains_num() + event.getDirect_suffix_domains_num()
          + event.getReject_suffix_domains_num() + event.getProxy_keyword_domains_num()
          + event.getDirect_keyword_domains_num() + event.getReject_keyword_domains_num();
      EventBus.getDefault().post(
          new CustomDomainRuleCountChangedEvent(totalCount));
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          updateDomainLists(DomainRuleSettingActivity.this, event.getProxy_suffix_domains(),
              event.getDirect_suffix_domains(), event.getReject_suffix_domains());
        }
      });
    } else if (ipcEvent instanceof IPCRemoveRuleResultEvent) {
      IPCRemoveRuleResultEvent event = (IPCRemoveRuleResultEvent) ipcEvent;
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // Picks the fragment by comparing the target index with each TargetType; a target
          // matching none of the three is ignored.
          if (event.getTarget() == TargetType.PROXY.getIndex()) {
            proxyFragment.onRemoveRuleResult(event.getError(), event.getMessage());
          } else if (event.getTarget() == TargetType.DIRECT.getIndex()) {
            directFragment.onRemoveRuleResult(event.getError(), event.getMessage());
          } else if (event.getTarget() == TargetType.REJECT.getIndex()) {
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
          } else if (event.getTarget() == TargetType.DIRECT.getIndex()) {
            directFragment.onAddRuleResult(event.getError(), event.getMessage());
          } else if (event.getTarget() == TargetType.REJECT.getIndex()) {
            rejectFragment.onAddRuleResult(event.getError(), event.getMessage());
          }
        }
      });
    }
  }

  /**
   * Static wrapper so the timer task and sync handler can call the private setupFragments.
   */
  public static void updateDomainLists(DomainRuleSettingActivity activity,
                                       List<String> proxy_suffix_domains,
                                       List<String> direct_suffix_domains,
                                       List<String> reject_suffix_domains) {
    activity.setupFragments(proxy_suffix_domains, direct_suffix_domains, reject_suffix_domains);
  }

  /**
   * Asks proxy, direct and reject fragments in that order and returns the first non-null result;
   * null means none of them produced one.
   */
  public RuleDto onDomainNameTargetChanged(RuleDto rule, boolean is_active) {
    RuleDto ruleDto = proxyFragment.onDomainNameTargetChanged(rule, is_active);
    if (ruleDto != null) {
      return ruleDto;
    }

    ruleDto = directFragment.onDomainNameTargetChanged(rule, is_active);
    if (ruleDto != null) {
      return ruleDto;
    }

    ruleDto = rejectFragment.onDomainNameTargetChanged(rule, is_active);
    if (ruleDto != null) {
      return ruleDto;
    }

    return null;
  }

  public static Logger getLogger() {
    return logger;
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
  public void setCallback(IMaikrVPNServiceCallback callback) {
    this.callback = callback;
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public void setCallbackRegistered(boolean callbackRegistered) {
    this.callbackRegistered = callbackRegistered;
  }

  @Override
  public void setConnection(ServiceConnection connection) {
    this.connection = connection;
  }

  /**
   * Returns early when a timer is already pending, so repeated reloads do not stack timers; the
   * Timer is not a daemon and fires once after 2000 ms.
   */
  private synchronized void startConnectTimer() {
    if (connectTimer != null) {
      return;
    }
    connectTimer = new Timer(false);
    ConnectTimerTask task = new ConnectTimerTask(this);
    connectTimer.schedule(task, 2 * 1000);
  }

  // Shows empty lists if the rules were not synced before the timer fires.
  public class ConnectTimerTask extends TimerTask {

    private DomainRuleSettingActivity service;

    public ConnectTimerTask(DomainRuleSettingActivity service) {
      this.service = service;
    }

    @Override
    public void run() {
      // Checked under the activity's lock, so if handleIPCEvent already stopped the timer the sync
      // result wins and this task does nothing.
      synchronized (DomainRuleSettingActivity.this) {
        if (connectTimer == null) {
          return;
        }
        stopConnectTimer();
      }
      // The fragments and segment labels are views, so the updates are posted to the main looper
      // instead of running on the Timer thread.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // Passing null for all three lists makes setupFragments label every segment with a count
          // of 0.
          updateDomainLists(DomainRuleSettingActivity.this, null, null, null);
          proxyFragment.hideLoadingIcon(false, true);
          directFragment.hideLoadingIcon(false, true);
          rejectFragment.hideLoadingIcon(false, true);
        }
      });
    }
  }

  /**
   * Calling it with no timer pending does nothing, so both the sync handler and the timer task can
   * call it; it shares the activity's monitor with startConnectTimer and the task's check.
   */
  public synchronized void stopConnectTimer() {
    if (connectTimer == null) {
      return;
    }
    connectTimer.cancel();
    connectTimer = null;
  }

  /**
   * For each target, a non-empty list adds its names and labels the segment with its size, for
   * example a proxy list of 5 gives the proxy label followed by " (5)"; a null or empty list calls
   * hideLoadingIcon(false, false) and labels it " (0)".
   */
  private void setupFragments(List<String> proxySuffixDomains,
                              List<String> directSuffixDomains,
                              List<String> rejectSuffixDomains) {
    if (proxySuffixDomains != null && proxySuffixDomains.size() > 0) {
      proxyFragment.hideLoadingIcon(true, false);
      proxyFragment.addDomainNames(proxySuffixDomains);
      proxySegment.setText(this.getResources().getString(R.string.domain_rules_setting_proxy_domain_rules)
          + " (" + String.valueOf(proxySuffixDomains.size()) + ")");
    } else {
      proxyFragment.hideLoadingIcon(false, false);
      proxySegment.setText(this.getResources().getString(R.string.domain_rules_setting_proxy_domain_rules)
          + " (" + String.valueOf(0) + ")");
    }

    if (directSuffixDomains != null && directSuffixDomains.size() > 0) {
      directFragment.hideLoadingIcon(true, false);
      directFragment.addDomainNames(directSuffixDomains);
      directSegment.setText(this.getResources().getString(R.string.domain_rules_setting_direct_domain_rules)
          + " (" + String.valueOf(directSuffixDomains.size()) + ")");
    } else {
      directFragment.hideLoadingIcon(false, false);
      directSegment.setText(this.getResources().getString(R.string.domain_rules_setting_direct_domain_rules)
          + " (" + String.valueOf(0) + ")");
    }

    if (rejectSuffixDomains != null && rejectSuffixDomains.size() > 0) {
      rejectFragment.hideLoadingIcon(true, false);
      rejectFragment.addDomainNames(rejectSuffixDomains);
      rejectSegment.setText(this.getResources().getString(R.string.domain_rules_setting_reject_domain_rules)
          + " (" + String.valueOf(rejectSuffixDomains.size()) + ")");
    } else {
      rejectFragment.hideLoadingIcon(false, false);
      rejectSegment.setText(this.getResources().getString(R.string.domain_rules_setting_reject_domain_rules)
          + " (" + String.valueOf(0) + ")");
    }
  }

  /**
   * Installed by attachService as the binding's connection; it stores the service interface and
   * then drives the rest of the screen.
   */
  public class ActivityVPNServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be stored before handleServiceConnected, because reload sends its sync
      // request through bgService.
      setBgService(IMaikrVPNService.Stub.asInterface(service));
      try {
        registerCallback();
      } catch (RemoteException e) {
        getLogger().e(e);
      }
      // Leads to serviceConnected and reload, which request the rule lists for all three pages.
      handleServiceConnected(DomainRuleSettingActivity.this);
    }

    /**
     * Clearing the service makes sendMessagePacket drop packets until the service is bound again.
     * The callback is kept, so a reconnect of this binding registers it again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Unregisters only when a callback object exists, before the service reference is cleared.
      if (callback() != null) {
        unregisterCallback();
      }
      setBgService(null);
      handleServiceDisconnected(DomainRuleSettingActivity.this);
    }
  }
}
