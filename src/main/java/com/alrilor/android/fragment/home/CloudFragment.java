/*
 * Drives the cloud home screen of a VPN client: a connect switch and go button, a list of server
 * widgets that can be dragged to reorder, pins on a world map, and a floating menu that runs speed
 * and ping tests. A connect attempt goes startConnectVPN, then a LoginHelper sign-in against a
 * randomly chosen sign-in server, then onSigninSuccess or onSigninFailed; after that
 * setupViewByState redraws the screen for STOPPED, CONNECTED or any other state. Tests wait in
 * speedTestQueue and pingTestQueue, go out one at a time as websocket packets through
 * CloudFragmentEventHandler, and each has a timeout Timer that moves the queue on. cloudServers
 * holds the display order and serverWidgetMap holds one widget per server keyed by view tag.
 * setup(Activity) has to run before the view handlers fire, because they dereference
 * parentActivity and vpnServiceContext.
 */
package com.alrilor.android.fragment.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.AppStart;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.MarioTheme;
import com.alrilor.android.activity.SpeedTestWrapperActivity;
import com.alrilor.android.activity.TestScanActivity;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.user.LoginHelper;
import com.alrilor.android.activity.user.LoginHelper.SigninErrorType;
import com.alrilor.android.activity.user.NetworkHelper;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.pin.PinView;
import com.alrilor.android.customview.popup.ManualSelectServerPopup;
import com.alrilor.android.customview.popup.SelectServersPopup;
import com.alrilor.android.customview.tab.ITabClickListener;
import com.alrilor.android.dto.MichaelLoginRequestDto;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.feature.animation.CustomAnimator;
import com.alrilor.android.fragment.BaseRootFragment;
import com.alrilor.android.loader.event.CloudServerAddedEvent;
import com.alrilor.android.loader.event.StrategyChangedEvent;
import com.alrilor.android.loader.event.StrategyManualServersChangedEvent;
import com.alrilor.android.loader.event.UserSessionUpdateEvent;
import com.alrilor.android.model.AppsProxy;
import com.alrilor.android.model.CityDto;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.Country;
import com.alrilor.android.model.ISP;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.AddOutProtoEvent;
import com.alrilor.android.packet.event.IPCPingTestEvent;
import com.alrilor.android.packet.event.IPCSpeedTestEvent;
import com.alrilor.android.packet.event.RemoveOutProtoEvent;
import com.alrilor.android.packet.event.StopVPNEvent;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.service.VPNServiceContext;
import com.alrilor.android.util.DialogUtility;
import com.alrilor.android.util.DrawableUtility;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;
import com.alrilor.android.util.TransactionUtil;
import com.alrilor.android.util.Version;
import com.alrilor.android.widget.server.MaikrServerExpandableWidget;
import com.alrilor.android.widget.server.ServerItemExpandAminEndListener;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.pixplicity.sharp.Sharp;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import razerdp.basepopup.BasePopupWindow;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Receives callbacks from five sources: EasyPermissions, ITabClickListener, the server widgets,
 * DialogUtility's proto-server info dialog, and LoginHelper sign-in. All of them read and write
 * the same fields below. The Timer tasks at the end of the class run on timer threads and reach
 * the views only by posting to the main looper or through runOnUiThread.
 */
public class CloudFragment extends BaseRootFragment implements EasyPermissions.PermissionCallbacks, ITabClickListener, MaikrServerExpandableWidget.ServerExpandableWidgetListener, DialogUtility.MkProtoInfoDialogCallback, LoginHelper.OnSigninListener {
    /**
     * Scale used to turn city and server coordinates into map points, for pins, pin recolouring
     * and the debug cities alike. onCreateView passes the same 2.0 to drawableToBitmap when it
     * renders the world map SVG.
     */
    public static final float MAP_ZOOM_FACTOR = 2.0f;
    /**
     * Number of servers shown while the list is collapsed. With 7 servers and the list collapsed,
     * 4 widgets are added and the more button reads the caption formatted with 3.
     */
    public static final int SERVER_SHOW_SIZE = 4;
    /**
     * Delay in milliseconds between a successful sign-in and ConnectTimerTask showing the
     * cannot-connect dialog, unless stopConnectTimer cancels it first.
     */
    private static final long CONNECT_TIMER_DELAY = 40000;
    private static final int REQUEST_ADD_BY_SERVER_QRCODE = 2;
    /**
     * Number of ping rounds queued per test run. With 3 servers the ping button queues 5 × 3 = 15
     * IPCPingTestEvent entries, ordered round by round.
     */
    public static final int PING_TEST_REPESTS = 5;
    private static final int FETCH_SERVERS_LOADER = 0;
    public static Logger logger = Logger.getLogger(CloudFragment.class);
    /**
     * Per-test timeout for one speed test. When it expires, TestTimerTask drops that test from
     * speedTestQueue and starts the next one.
     */
    private static long SPEED_TEST_TIMEOUT = 15 * 1000;      // 15s
    private static long PING_TEST_TIMEOUT = 3 * 1 * 1000;    //ping test timeout for 3s
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can resolve vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Size argument given to IPCSpeedTestEvent.create for every server when a speed test run is
     * queued.
     */
    private final int speedTestSize = 1 * 1000 * 1000;

    public boolean serversSortable = true;
    private LayoutInflater inflater;
    /**
     * Pending speed tests. startNextTest sends the head element and keeps it in the list, so a
     * non-empty list means a run is in progress. TestTimerTask removes a head that timed out, and
     * onVPNServiceStopping empties the list.
     */
    public List<IPCSpeedTestEvent> speedTestQueue = new LinkedList<>();
    public List<IPCPingTestEvent> pingTestQueue = new LinkedList<>();
    /**
     * Ping samples keyed by string. The ping button clears the map at the start of each new run.
     */
    public Map<String, List<Integer>> pingResults = new HashMap<>();
    /**
     * Each sign-in URL this fragment has tried is added here. The set is passed to
     * AlriLorApplication.getSigninServers whenever a new connect attempt builds its server list.
     */
    public Set<String>                   wsServerUrls = new HashSet();
    /**
     * goButtonTapped blocks repeat taps on the go button until a sign-in failure or the no-network
     * dialog resets it. goButtonClicked is set only through setGoButtonClicked, and it chooses
     * between the go-button/ripple presentation and the switch presentation in the state methods.
     */
    private boolean goButtonClicked, goButtonTapped;
    //This variable is used to detect if the service status is changing
    private boolean vpnServiceStatusChanging;

    /**
     * Sends websocket packets and receives test results for this fragment. onCreate registers it
     * on the EventBus and onDestroy unregisters it.
     */
    private final CloudFragmentEventHandler eventHandler = new CloudFragmentEventHandler(this);
    public final CloudFragmentWidgetHelper widgetHelper = new CloudFragmentWidgetHelper(this);
    /**
     * Alias for this fragment, used inside anonymous listeners where "this" would refer to the
     * listener object.
     */
    private CloudFragment that = this;

    /**
     * Name of the routing strategy. isShowServerScore shows server scores only when this equals
     * "Auto", "Speed" or "Latency".
     */
    public String   strategy;
    public boolean  serversSortRequested;
    /**
     * A non-null value means a connect attempt is waiting for its timeout. startConnectTimer and
     * startConnectVPN both return early while it is set, and stopConnectTimer or ConnectTimerTask
     * sets it back to null.
     */
    private Timer    connectTimer;
    /**
     * Timeout timer for the test currently at the head of a queue. It is replaced for every test
     * and cancelled by stopTestingTimer.
     */
    private Timer    testTimer;
    /**
     * Stays non-null for 10,000 ms after the last queued test. During that time isTesting is still
     * true, so scores stay hidden.
     */
    private Timer    testEndTimer;
    private TourGuide startGuideHandler;
    /**
     * The test last sent by startNextTest, which is either a speed or a ping event. TestTimerTask
     * checks its class to decide how to end it on timeout.
     */
    private AlrilorEvent speedTesting;

    /**
     * Strategy saved when the manual button turns on drag mode. It is posted back when drag mode
     * is turned off, and then set to null.
     */
    private String originalStrategy;

    /**
     * Unchecked colour for the switch. notifyByThemeChanged reads it from the theme, and
     * setupViewByState reuses it for the CONNECTED state.
     */
    private int                  switchConnnectButtonUncheckColor;

    //fragment variabes
    public Activity parentActivity;

    private View rootView;
    /**
     * Whether the list shows every server instead of only the first SERVER_SHOW_SIZE. The more
     * button toggles it, and starting a test on more than 4 servers sets it to true so that every
     * widget is in the list.
     */
    public boolean     btnMoreServersExpanded;
    public SubActionButton pingTestButton;
    public SubActionButton speedTestButton;
    public SubActionButton manualButton;
    @BindView(R.id.switch_connect_button)
    public SwitchButton    switchConnnectButton;
    @BindView(R.id.world_map)
    public PinView         mapView;
    /**
     * Built again by createListView on every list refresh and added to listViewWrapper. Widgets
     * are attached to the newest instance.
     */
    private DragLinearLayout listView;
    @BindView(R.id.more_servers_button)
    public View            btnMoreServers;
    @BindView(R.id.mode_icons_wrapper)
    public View            modeIconsWrapper;
    @BindView(R.id.strategy_action_button)
    public View            strategyActionButton;
    @BindView(R.id.download_upload_wrapper)
    public View            downloadUploadWrapper;
    @BindView(R.id.config_servers_button_wrapper)
    public View            btnConfigServersWrapper;
    @BindView(R.id.go_button)
    public ImageView       goButton;
    @BindView(R.id.info_button)
    public ImageView       infoBtn;
    @BindView(R.id.info_button_wrapper)
    public View infoBtnWrapper;
    @BindView(R.id.ripple_background)
    public RippleBackground rippleBackground;
    @BindView(R.id.servers_loading_icon)
    public View                   serversLoadingIcon;
    @BindView(R.id.switch_connnect_time_wrapper)
    public View                   switchConnnectTimeWrapper;
    @BindView(R.id.strategy_action_button_icon)
    public ImageView              strategyActionIcon;
    @BindView(R.id.manual_select_servers_button_icon)
    public ImageView              imgManualSelectServersIcon;
    @BindView(R.id.manual_select_servers_button_wrapper)
    public View              imgManualSelectServersIconWrapper;
    @BindView(R.id.more_servers_button_icon)
    public ImageView              imgMoreServersIcon;
    @BindView(R.id.reload_servers_button_icon)
    public ImageView              imgReloadServersIcon;
    @BindView(R.id.reload_servers_button_icon_wrapper)
    public View              imgReloadServersIconWrapper;
    @BindView(R.id.more_servers_text)
    public TextView               txtMoreServers;
    @BindView(R.id.downlaod_txt)
    public TextView               downloadTxt;
    @BindView(R.id.upload_txt)
    public TextView               uploadTxt;
    @BindView(R.id.mode_icon)
    public ImageView              modeIcon;
    @BindView(R.id.strategy_icon)
    public ImageView              strategyIcon;
    @BindView(R.id.destination_optimization_icon)
    public ImageView              destinationIcon;
    @BindView(R.id.isp_optimization_icon)
    public ImageView              ispIcon;
    @BindView(R.id.proxied_apps_icon)
    public ImageView              proxiedAppsIcon;
    @BindView(R.id.default_icon)
    public ImageView              defaultIcon;
    @BindView(R.id.non_vip_notice)
    public View                   viewNonVipNotice;
    @BindView(R.id.non_vip_notice_text)
    public TextView               txtNonVipNotice;
    /**
     * Circular menu with three sub-buttons, for ping, speed and manual, attached to
     * strategyActionButton in onCreateView. Page deselection, the STOPPED state and the test
     * buttons close it.
     */
    public FloatingActionMenu strategyActionMenu;
    public ImageView          pingTestImage;
    public ImageView          speedTestImage;
    public ImageView          manualSubButton;
    public VPNServiceContext  vpnServiceContext;
    /**
     * Display order of the servers. The first SERVER_SHOW_SIZE entries form the collapsed list,
     * map pins are built from it, the swap listener reorders it, and refreshServerList may sort it
     * by score.
     */
    public List<CloudServerDto>               cloudServers = new ArrayList<>();
    /**
     * One widget per server, keyed by CloudServerDto.getViewTag(). refreshServerList rebuilds it
     * from cloudServers. refreshServerListWithMoreButton and the test buttons look up entries
     * without a null check, so each listed server needs an entry first.
     */
    public Map<String, MaikrServerExpandableWidget> serverWidgetMap = new HashMap<>();
    @BindView(R.id.server_list_wrapper)
    public FrameLayout        listViewWrapper;
    public CustomAnimator listViewAnimator;
    /**
     * Epoch milliseconds at which the current connection started. ConnectedElapseTimerTask
     * subtracts it from the current time on every tick.
     */
    public long connectedTime    = 0;
    //true means the listviews can be dragable
    public boolean         listViewDraggable;
    @BindView(R.id.world_map_wrapper)
    public RelativeLayout mapViewWrapper;
    @BindView(R.id.server_list_head_text)
    public TextView       serverListHeadCaption;
    @BindView(R.id.server_list_head_wrapper)
    public View serverListHeadWrapper;
    @BindView(R.id.main_container)
    public ViewGroup  mainContainer;
    @BindView(R.id.normal_mode_container)
    public ViewGroup  normalModeContainer;
    /**
     * Keeps a second elapsed-time timer from starting. startServerSessionTimer sets it and
     * stopServerSessionTimer clears it.
     */
    private boolean connectedElapseTimerStarted;
    private Timer   connectedElapseTimer;

    private ChainTourGuide tourGuideHandler;

    /**
     * Splits a duration into hours, minutes and seconds by removing each larger unit before
     * converting the next. For example, 3,725,000 ms gives 1 h; the remaining 125,000 ms gives 2
     * min; the remaining 5,000 ms gives 5 s, so the result is "01:02:05". Hours are not capped at
     * 24.
     */
    private static String formatInterval(final long l) {
        final long hr = TimeUnit.MILLISECONDS.toHours(l);
        final long min = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(hr));
        final long sec = TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

    private boolean isVpnServiceStatusChanging() {
        return vpnServiceStatusChanging;
    }

    /**
     * Shows that the VPN is starting, in one of two ways. If the go button has not been marked
     * clicked, the go button is hidden and a fast ripple is shown (6 rings, 1500 ms). Otherwise
     * the switch is painted in the warn colour and disabled. justShowIcon is true when
     * onSigninSuccess calls this, and then the switch is only redrawn, not moved. In both cases
     * every widget is told it is connecting and its pin takes the warn colour.
     */
    private void onVPNServiceStarting(boolean justShowIcon) {
        int color;

        try{
            color = MarioResourceHelper.getInstance(getContext()).getColorByAttr(R.attr.custom_attr_app_text_warn_color);
            if(isGoButtonClicked() == false){
                vpnServiceStatusChanging = true;

                rippleBackground.setVisibility(View.VISIBLE);
                rippleBackground.stopRippleAnimation();
                rippleBackground.setRippleAmount(6);
                rippleBackground.setRippleDurationTime(1500);
                rippleBackground.refresh();
                rippleBackground.startRippleAnimation();
                goButton.setVisibility(View.GONE);
            }
            else{
                // The warn colour is applied to the checked colour, the unchecked colour and the
                // current state colour, so the switch looks the same whichever position it is
                // drawn in.
                switchConnnectButton.setUncheckColor(color);
                switchConnnectButton.setCheckedColor(color);
                switchConnnectButton.updateCheckStateColor(color);
                // The stored state is set to unchecked first and the switch is then checked, so
                // the switch moves to on. Because this happens while the switch is still enabled,
                // the listener does run, but it returns at once if vpnServiceStatusChanging is
                // set.
                if(justShowIcon == false) {
                    switchConnnectButton.setEnabled(true);
                    switchConnnectButton.setIsChecked(false);
                    switchConnnectButton.setChecked(true);
                }
                else{
                    switchConnnectButton.invalidate();
                }
                // The switch stays disabled while the VPN is starting. setupViewByState enables it
                // again for STOPPED after a go click, and for CONNECTED.
                switchConnnectButton.setEnabled(false);
                serversLoadingIcon.setVisibility(View.VISIBLE);
            }
            for (MaikrServerExpandableWidget view : serverWidgetMap.values()) {
                view.onServerConnecting(false);
                mapView.changePinColor(view.getServer().getLocation(MAP_ZOOM_FACTOR), color);
            }
        }catch(Exception e) {
            logger.e(e);
        }
    }

    /**
     * Shows that the VPN is stopping. The switch turns to the warn colour for 5 seconds, is moved
     * to off unless justShowIcon is set, and is then disabled. Pending speed and ping tests are
     * dropped. The switch listener calls this with justShowIcon true, because by then the user has
     * already moved the switch.
     */
    private void onVPNServiceStopping(boolean justShowIcon) {
        vpnServiceStatusChanging = true;
        //change the color to warn color then change back after 5 seconds
        int color;
        int originalCheckedColor;
        int originalUncheckedColor;
        color = MarioResourceHelper.getInstance(getContext()).getColorByAttr(R.attr.custom_attr_app_text_warn_color);
        // The current colours are captured before the warn colour overwrites them, because the
        // delayed restore below puts back exactly these values.
        originalCheckedColor = switchConnnectButton.getCheckedColor();
        originalUncheckedColor = switchConnnectButton.getUncheckColor();
        switchConnnectButton.updateCheckStateColor(color);
        switchConnnectButton.setUncheckColor(color);
        switchConnnectButton.setCheckedColor(color);
        // Runs on the main looper 5000 ms later whatever the VPN state is by then. If
        // setupViewByState has already painted CONNECTED colours, this replaces them with the
        // captured ones.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                switchConnnectButton.setCheckedColor(originalCheckedColor);
                switchConnnectButton.setUncheckColor(originalUncheckedColor);
                switchConnnectButton.updateCheckStateColor(originalUncheckedColor);

                switchConnnectButton.invalidate();
            }
        }, 5000);

        // Mirror of the starting case: the stored state is set to checked and the switch is then
        // unchecked, so it moves to off. With justShowIcon set, only a redraw happens.
        if(justShowIcon == false) {
            switchConnnectButton.setEnabled(true);
            switchConnnectButton.setIsChecked(true);
            switchConnnectButton.setChecked(false);
        }
        else{
            switchConnnectButton.invalidate();
        }
        switchConnnectButton.setEnabled(false);
        //clear the queue if any
        this.speedTestQueue.clear();
        pingTestQueue.clear();
    }

    /**
     * Creates an empty vertical DragLinearLayout that fills the wrapper's width and wraps its
     * content height, and makes it the current listView. refreshServerListWithMoreButton empties
     * the previous instance before calling this.
     */
    private void createListView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listView = new DragLinearLayout(getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        listViewWrapper.addView(listView, layoutParams);
    }

    private void debug_test() {
        rippleBackground.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        List<PointF> list = new ArrayList();
        CityDto city = CityDto.getCity("Las_Vegas");
        if( city != null ){
            list.add(city.getCityPoint(MAP_ZOOM_FACTOR));
        }
        city = CityDto.getCity("Denver");
        if( city != null ){
            list.add(city.getCityPoint(MAP_ZOOM_FACTOR));
        }
        city = CityDto.getCity("Miami");
        if( city != null ){
            list.add(city.getCityPoint(MAP_ZOOM_FACTOR));
        }
        final List<PointF> locations = list;
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rippleBackground.setVisibility(View.GONE);
                        goButton.setVisibility(View.GONE);
                        mapView.setPins(locations);
                    }
                }, 4 * 1000);
    }

    /**
     * Builds and plays the feature tour started by the info button. Thirteen steps are built
     * first, each with a warn-coloured tooltip anchored to one view. Which steps play depends on
     * the state. CONNECTED plays 12 steps for a VIP session or the first 9 otherwise. STOPPED
     * plays the switch step and the reload step after a go click, or the go button step and the
     * reload step before one. Any other state builds no sequence, so nothing is shown.
     */
    private void runOverlayListener_ContinueMethod() {
        UserSessionDto sessionDto = getUserSession();
        int color = MarioResourceHelper.getInstance(getContext()).getColorByAttr(R.attr.custom_attr_app_text_warn_color);
        ToolTip toolTip = null;
        Sequence sequence = null;

        String guideTitle = null;
        String guideDescription = null;
        ChainTourGuide connectionTimeGuide = null;
        ChainTourGuide switchConnectButtonGuide = null;
        ChainTourGuide goButtonGuide = null;
        ChainTourGuide serverListGuide = null;
        ChainTourGuide serverMapGuide = null;
        ChainTourGuide dataGuide = null;
        ChainTourGuide appProxyGuide = null;
        ChainTourGuide routingModeGuide = null;
        ChainTourGuide strategyGuide = null;
        ChainTourGuide defaultRuleRide = null;
        ChainTourGuide manualServiceGuide = null;
        ChainTourGuide reloadServiceGuide = null;
        ChainTourGuide advancedOptionsGuide = null;

        // The first CONNECTED step points at serverListHeadCaption, which shows the elapsed
        // connection time while connected.
        guideTitle = getResources().getText(R.string.cloud_guide_title_connection_time).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setBackgroundColor(color).setTitle(guideTitle);
        connectionTimeGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).playLater(serverListHeadCaption);

        guideTitle = getResources().getText(R.string.cloud_guide_title_switch_button).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        // Steps with their own overlay listener move the tour forward with
        // tourGuideHandler.next(). The sequence's default overlay does the same for steps that
        // have no listener.
        switchConnectButtonGuide = ChainTourGuide.init(parentActivity)
                .setToolTip(toolTip)
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tourGuideHandler.next();
                    }
                }))
                .playLater(switchConnnectButton);
        guideTitle = getResources().getText(R.string.cloud_guide_title_go_button).toString();
        toolTip = new ToolTip().setGravity(Gravity.TOP).setTitle(guideTitle).setBackgroundColor(color);
        goButtonGuide = ChainTourGuide.init(parentActivity)
                .setToolTip(toolTip)
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tourGuideHandler.next();
                    }
                }))
                .playLater(goButton);
        guideTitle = getResources().getText(R.string.cloud_guide_title_server_list).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        serverListGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(listViewWrapper);
        guideTitle = getResources().getText(R.string.cloud_guide_title_server_map).toString();
        toolTip = new ToolTip().setGravity(Gravity.TOP).setTitle(guideTitle).setBackgroundColor(color);
        serverMapGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(mapViewWrapper);
        guideTitle = getResources().getText(R.string.cloud_guide_title_server_data_traffic).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        dataGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(downloadUploadWrapper);
        guideTitle = getResources().getText(R.string.cloud_guide_title_app_proxy).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        appProxyGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(proxiedAppsIcon);
        guideTitle = getResources().getText(R.string.cloud_guide_title_routing_mode).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        routingModeGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(modeIcon);
        guideTitle = getResources().getText(R.string.cloud_guide_title_routing_strategy).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        strategyGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(strategyIcon);
        guideTitle = getResources().getText(R.string.cloud_guide_title_routing_default).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        defaultRuleRide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(defaultIcon);

        guideTitle = getResources().getText(R.string.cloud_guide_title_manually_select_server).toString();
        toolTip = new ToolTip().setGravity(Gravity.BOTTOM).setTitle(guideTitle).setBackgroundColor(color);
        manualServiceGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(imgManualSelectServersIcon);


        guideTitle = getResources().getText(R.string.cloud_guide_title_reload_servers).toString();
        guideDescription = getResources().getText(R.string.cloud_guide_desc_reload_servers).toString();
        toolTip = new ToolTip().setGravity(Gravity.LEFT).setTitle(guideTitle).setDescription(guideDescription).setBackgroundColor(color);
        reloadServiceGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))).playLater(imgReloadServersIcon);

        guideTitle = getResources().getText(R.string.cloud_guide_title_manual_actions).toString();
        guideDescription = getResources().getText(R.string.cloud_guide_desc_manual_actions).toString();
        toolTip = new ToolTip().setGravity(Gravity.TOP).setTitle(guideTitle).setDescription(guideDescription).setBackgroundColor(color);
        // The last step ends the tour with cleanUp() instead of moving on, because no step follows
        // it.
        advancedOptionsGuide = ChainTourGuide.init(parentActivity).setToolTip(toolTip).setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tourGuideHandler.cleanUp();
            }
        })).playLater(strategyActionButton);

        //show strategy options if the user is vip
        if( vpnServiceContext.getState() == State.CONNECTED){
            if( sessionDto != null && sessionDto.isVIP() == true ) {
                sequence = new Sequence.SequenceBuilder()
                        .add(connectionTimeGuide,
                                switchConnectButtonGuide,
                                serverListGuide, serverMapGuide,
                                dataGuide,
                                appProxyGuide,
                                routingModeGuide, strategyGuide, defaultRuleRide,
                                manualServiceGuide,
                                reloadServiceGuide,
                                advancedOptionsGuide)
                        .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tourGuideHandler.next();
                            }
                        })).setDefaultPointer(new Pointer().setColor(color).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)).setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                        .build();
            }
            else{
                sequence = new Sequence.SequenceBuilder()
                        .add(connectionTimeGuide,
                                switchConnectButtonGuide,
                                serverListGuide, serverMapGuide,
                                dataGuide,
                                appProxyGuide,
                                routingModeGuide, strategyGuide, defaultRuleRide)
                        .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tourGuideHandler.next();
                            }
                        })).setDefaultPointer(new Pointer().setColor(color).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)).setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                        .build();
            }
        }
        else if( vpnServiceContext.getState() == State.STOPPED){
            // After a go click the connect control is the switch, so the tour points at it. The
            // VIP check makes no difference here: both branches play the switch step and then the
            // reload step.
            if( goButtonClicked ) {
                if (sessionDto != null && sessionDto.isVIP() == true) {
                    sequence = new Sequence.SequenceBuilder().add(switchConnectButtonGuide, reloadServiceGuide)
                            .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tourGuideHandler.next();
                                }
                            })).setDefaultPointer(new Pointer().setColor(color).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)).setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                            .build();
                } else {
                    sequence = new Sequence.SequenceBuilder().add(switchConnectButtonGuide, reloadServiceGuide)
                            .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tourGuideHandler.next();
                                }
                            })).setDefaultPointer(new Pointer().setColor(color).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)).setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                            .build();
                }
            }
            else{
                // Before any go click the connect control is the go button, so that step replaces
                // the switch step.
                sequence = new Sequence.SequenceBuilder().add(goButtonGuide, reloadServiceGuide)
                        .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tourGuideHandler.next();
                            }
                        })).setDefaultPointer(new Pointer().setColor(color).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)).setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                        .build();
            }
        }

        // A sequence exists only for CONNECTED and STOPPED. tourGuideHandler keeps the last tour
        // started, so the overlay listeners can move it forward or clean it up.
        if( sequence != null) {
            tourGuideHandler = ChainTourGuide.init(parentActivity).playInSequence(sequence);
        }
    }

    /**
     * Rebuilds the visible list from cloudServers and serverWidgetMap, and handles three cases.
     * More than 4 servers while collapsed: the "more" caption shows the hidden count, the config
     * button appears for VIP users, and 4 widgets are shown. More than 4 servers while expanded:
     * the collapse caption is shown, the map is hidden when connected, and every widget is shown.
     * Otherwise the more button is hidden. Last, it installs the swap listener that turns drag
     * reordering into a strategy update.
     */
    private void refreshServerListWithMoreButton() {
        UserSessionDto userSession = vpnServiceContext.getUserSession();
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        int serverShowCount = cloudServers.size();
        // The previous DragLinearLayout is emptied before a new one is created, so a widget view
        // is not left inside two parents.
        if (listView != null) {
            listView.removeAllViews();
        }

        createListView();
        // Add/Update More servers button
        if (serverShowCount > SERVER_SHOW_SIZE && !btnMoreServersExpanded) {
            btnMoreServers.setVisibility(View.VISIBLE);
            String moreButtonCaption = getString(R.string.more_server_button_caption);
            // Locale.ENGLISH formats the hidden count with ASCII digits whatever the device locale
            // is. With 9 servers, the caption is formatted with 5.
            String text = String.format(Locale.ENGLISH, moreButtonCaption, cloudServers.size() - SERVER_SHOW_SIZE);
            txtMoreServers.setText(text);
            resourceHelper.setTintImageDrawable(imgMoreServersIcon, getResources().getDrawable(R.drawable.ic_expand_arrow_gray), resourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
            // While connected, the collapsed list shows the map again. The expanded branch below
            // hides it.
            if (vpnServiceContext.getState() == State.CONNECTED) {
                mapViewWrapper.setVisibility(View.VISIBLE);
            }
            // Only VIP users see the config servers button
            if(userSession != null && userSession.isVIP()) {
                btnConfigServersWrapper.setVisibility(View.VISIBLE);
            }
            else{
                btnConfigServersWrapper.setVisibility(View.INVISIBLE);
            }
            // Collapsed: only show the first servers
            serverShowCount = SERVER_SHOW_SIZE;
        } else if (serverShowCount > SERVER_SHOW_SIZE && btnMoreServersExpanded) {
            String moreButtonCaption = getString(R.string.more_server_button_collapse);
            // update text
            txtMoreServers.setText(moreButtonCaption);
            resourceHelper.setTintImageDrawable(imgMoreServersIcon, getResources().getDrawable(R.drawable.ic_collapse_arrow_gray), resourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
            btnMoreServers.setVisibility(View.VISIBLE);
            if (vpnServiceContext.getState() == State.CONNECTED) {
                mapViewWrapper.setVisibility(View.GONE);
            }
            btnConfigServersWrapper.setVisibility(View.INVISIBLE);
        } else {
            btnMoreServers.setVisibility(View.GONE);
        }
        // detach the widgets before adding them again
        for (int index = 0; index < serverShowCount; index++) {
            CloudServerDto serverDto = cloudServers.get(index);
            String serverId = serverDto.getViewTag();
            MaikrServerExpandableWidget widget = serverWidgetMap.get(serverId);
            listView.removeView(widget.view);
        }

        for (int index = 0; index < serverShowCount; index++) {
            CloudServerDto serverDto = cloudServers.get(index);
            String serverId = serverDto.getViewTag();
            MaikrServerExpandableWidget widget = serverWidgetMap.get(serverId);
            // Score visibility follows isShowServerScore, which is false while a test run or its
            // 10-second end window is active.
            if (isShowServerScore()) {
                widget.serverScore.setVisibility(View.VISIBLE);
                widget.scoreArrowIcon.setVisibility(View.VISIBLE);
                widget.setShowServerScore(true);
            } else {
                widget.serverScore.setVisibility(View.GONE);
                widget.scoreArrowIcon.setVisibility(View.GONE);
                widget.setShowServerScore(false);
            }
            // In drag mode each widget is added and its icon wrapper becomes the drag handle.
            // Outside drag mode, a widget that was draggable has its drag registration and touch
            // listener removed before it is added plainly.
            if (listViewDraggable) {
                listView.addView(widget.view);
                widget.setViewDraggable(true);
                listView.setViewDraggable(widget.view, widget.iconWrappper);
            } else {
                if (widget.isViewDraggable()) {
                    listView.removeDragView(widget.view);
                    widget.setViewDraggable(false);
                    widget.iconWrappper.setOnTouchListener(null);
                }
                listView.addView(widget.view);
            }
        }
        // Keeps cloudServers in the same order as the list on screen and publishes that order.
        // Swapping positions 0 and 2 of [A, B, C] gives [C, B, A], and the ids in that order are
        // posted as StrategyManualServersChangedEvent. A swap of a position with itself posts
        // nothing.
        listView.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                if (firstPosition != secondPosition) {
                    Collections.swap(cloudServers, firstPosition, secondPosition);
                    List<String> serverIds = new LinkedList<>();
                    for (CloudServerDto dto : getServers()) {
                        serverIds.add(dto.getServerId());
                    }
                    EventBus.getDefault().post(new StrategyManualServersChangedEvent(serverIds));
                }
            }
        });
        // postInvalidate schedules the redraw of the wrapper on the UI thread.
        listViewWrapper.postInvalidate();
    }

    /**
     * 请求扫描二维码权限
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        // If the camera permission is missing, EasyPermissions asks for it with the rationale text
        // and this request code, and the @AfterPermissionGranted annotation calls this method
        // again once the permission is granted. If the permission is already held, the QR scanner
        // opens at once.
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", REQUEST_CODE_QRCODE_PERMISSIONS,
                    perms);
        } else {
            // Already have permission, do the thing
            vpnServiceContext.goToActivity(TestScanActivity.class);
        }
    }

    private void setUserSession(UserSessionDto userSession){
        vpnServiceContext.setUserSession(userSession);
    }

    private void setupViewWithUserSession(UserSessionDto userSession) {
    }

    /**
     * Shows a sign-in error dialog on the UI thread and resets the view to STOPPED. status is the
     * ordinal of a SigninErrorType written as a string. The content text ends with the code when
     * msg is null, otherwise with the message. Every type except CUSTOMIZED also gets a "try
     * anyway" button that calls startConnectVPN(true).
     */
    private void signinFailed(final String status, final String msg){
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SweetAlertDialog dialog = new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getResources().getText(R.string.msg_network_error).toString())
                        .setConfirmText(getResources().getText(R.string.got_it).toString());
                if( msg == null ) {
                    dialog.setContentText(getResources().getText(R.string.msg_network_error).toString() + "code:" + status);
                }
                else{
                    dialog.setContentText(getResources().getText(R.string.msg_network_error).toString() + "message:" + msg);
                }
                // The ordinal strings are compared, so a CUSTOMIZED status such as the string of
                // CUSTOMIZED.ordinal() gets no retry button.
                if( status.equalsIgnoreCase(String.valueOf(LoginHelper.SigninErrorType.CUSTOMIZED.ordinal())) == false) {
                    dialog.setCancelText(getResources().getText(R.string.msg_network_disconnected_try_anyway).toString())
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // A forced connect skips the network check in startConnectVPN,
                                    // but it still returns early if connectTimer is set.
                                    startConnectVPN(true);
                                    sweetAlertDialog.dismiss();
                                }
                            });
                }
                dialog.show();
                setupViewByState(State.STOPPED);
            }
        });
    }

    /**
     * Starts at most one connect timeout. An existing timer is left running, so a second call does
     * not push the 40,000 ms deadline back.
     */
    private void startConnectTimer(){
        if( connectTimer != null ){
            return;
        }
        connectTimer = new Timer(false);
        ConnectTimerTask timerTask = new ConnectTimerTask(this);
        connectTimer.schedule(timerTask, CONNECT_TIMER_DELAY);
    }

    /**
     * Replaces any earlier end-of-run timer with a fresh 10,000 ms one. While it exists isTesting
     * stays true. When it fires, TestEndTimerTask ends the run on every widget and clears it.
     */
    private void startTestingEndedTimer() {
        if (testEndTimer != null) {
            testEndTimer.cancel();
        }
        testEndTimer = new Timer(false);
        TestEndTimerTask timerTask = new TestEndTimerTask(this);
        testEndTimer.schedule(timerTask, 10000);
    }

    /**
     * Cancels the previous test's timeout and schedules TestTimerTask after the given timeout:
     * 15,000 ms for a speed test and 3,000 ms for a ping test.
     */
    private void startTestingTimer(long timeout) {
        if (testTimer != null) {
            testTimer.cancel();
        }
        testTimer = new Timer(false);
        TestTimerTask timerTask = new TestTimerTask(this, timeout);
        testTimer.schedule(timerTask, timeout);
    }

    private void stopTestingEndedTimer() {
        if (testEndTimer != null) {
            testEndTimer.cancel();
            testEndTimer = null;
        }
    }

    /**
     * Stopping a test timer also starts the next queued test. Each path that ends a test through
     * this method therefore moves the queue forward or, when the queues are empty, starts the
     * end-of-run timer.
     */
    private void stopTestingTimer() {
        if (testTimer != null) {
            testTimer.cancel();
            testTimer = null;
        }
        startNextTest();
    }

    /**
     * Returns false as soon as any widget reports a running animation, and true when none does.
     * The excluding argument is not consulted.
     */
    @Override
    public boolean checkAnimationRunning(MaikrServerExpandableWidget excluding){
        for(MaikrServerExpandableWidget widget : serverWidgetMap.values()){
            if( widget.isAnimationRunning()){
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the save to the Handler of the calling thread's looper, so it runs after the current
     * callback returns. It then stores the server through CloudServerDataSource and announces it
     * with CloudServerAddedEvent. The return value is null.
     */
    @Override
    public String confirmButtonClicked(final MkProtoServerDto server) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CloudServerDataSource datasource = CloudServerDataSource.getInstance();
                datasource.save(server);
                EventBus.getDefault().post(new CloudServerAddedEvent(server));
            }
        });
        return null;
    }

    @Override
    public void cancelButtonClicked() {
    }

    /**
     * Return Localized {@link Resources}
     *
     * @param context         The context.
     * @param desiredLocale   The desired locale.
     * @return                The Localized {@link Resources}.
     */
    @NonNull
    public Resources getLocalizedResources(final Context context, final Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // The configuration is copied before the locale is set, so the context's own configuration
        // is left unchanged. For example, passing Locale.CHINESE gives Resources that resolve
        // strings for that locale, and the fragment's normal resources are unaffected.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    @Override
    public int getCurrentNavigationViewPos() {
        return HomeActivity.CLOUD_FRAGMENT_POS;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public List<CloudServerDto> getServers(){
        return this.cloudServers;
    }

    public String getStrategy() {
        return strategy;
    }

    public UserSessionDto getUserSession(){
        return vpnServiceContext.getUserSession();
    }

    /**
     * Items inside the visible range map to a child index by subtracting the first visible
     * position. With first visible position 3 and 5 children, the range is 3 to 7, and position 5
     * returns child 2. Positions outside the range are built through the adapter instead.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, listView.getChildAt(pos), listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Collapses the widget, then opens SpeedTestWrapperActivity for a result with request code 1,
     * passing the server id in the bundle under SpeedTestWrapperActivity.SERVER_ID.
     */
    @Override
    public void gotoSpeedTestActivity(String serverId, MaikrServerExpandableWidget ew) {
        // Collapse the Widget
        widgetHelper.doWidgetCollapse(ew, null);
        Bundle bundle = new Bundle();
        bundle.putString(SpeedTestWrapperActivity.SERVER_ID, serverId);
        TransactionUtil.goToForResultWithBundle(getActivity(), SpeedTestWrapperActivity.class, 1, bundle);
    }

    public boolean isGoButtonClicked() {
        return goButtonClicked;
    }

    /**
     * return service start or stopped state
     *
     * @return
     */
    @Override
    public boolean isServiceStarted() {
        return vpnServiceContext.isServiceStarted();
    }

    /**
     * Scores are hidden during a test run and its end window. Otherwise they are shown only for
     * the "Auto", "Speed" and "Latency" strategies, so a null or "Manual" strategy returns false.
     */
    public boolean isShowServerScore() {
        if (isTesting()) {
            return false;
        }
        return strategy != null && (strategy.equals("Auto") || strategy.equals("Speed") || strategy.equals("Latency"));
    }

    /**
     * @return whether a speed or ping test is running or just ended
     */
    public boolean isTesting() {
        // True while either queue holds tests or the 10-second end timer is pending. Queues that
        // are empty with the timer already cleared return false.
        return (speedTestQueue.size() > 0 || pingTestQueue.size() > 0 || testEndTimer != null);
    }

    @Override
    public void itemClicked(MaikrServerExpandableWidget ew, boolean isClicked) {
        widgetHelper.itemClicked(ew, isClicked);
    }

    @Override
    public void itemExpand(MaikrServerExpandableWidget ew, boolean isExpand, ServerItemExpandAminEndListener listener) {
        widgetHelper.itemExpand(ew, isExpand, listener);
    }

    /**
     * Reapplies every theme colour: text, icon tints, switch colours, each widget, the menu
     * buttons and their icons. It ends with setupViewByState, because the state-specific colours
     * have to be painted over the theme defaults. It uses views that onCreateView creates,
     * including the menu sub-buttons, so it can only run after onCreateView.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setTextColorByAttr(serverListHeadCaption, R.attr.custom_attr_app_text_secondary_color);
        helper.setTextColorByAttr(downloadTxt, R.attr.custom_attr_app_text_secondary_color);
        int color = helper.getColorByAttr(R.attr.custom_attr_app_text_secondary_color);
        int hintTextColor = helper.getColorByAttr(R.attr.custom_attr_app_text_hint_color);
        DrawableUtility.setTextViewDrawableColor(uploadTxt, hintTextColor);
        helper.setTextColorByAttr(uploadTxt, R.attr.custom_attr_app_text_secondary_color);
        helper.setTintImageDrawableByAttr(proxiedAppsIcon, proxiedAppsIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
        helper.setTintImageDrawableByAttr(modeIcon, modeIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
        helper.setTintImageDrawableByAttr(strategyIcon, strategyIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
        helper.setTintImageDrawableByAttr(defaultIcon, defaultIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
        helper.setTintImageDrawableByAttr(ispIcon, ispIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);

        int switchConnectCheckcolor = helper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color);
        // The unchecked colour is kept in a field, because setupViewByState needs it again for
        // CONNECTED without reading the theme.
        switchConnnectButtonUncheckColor = helper.getColorByAttr(R.attr.custom_attr_app_bg_color);
        switchConnnectButton.updateCheckStateColor(switchConnectCheckcolor);
        switchConnnectButton.setCheckedColor(switchConnectCheckcolor);
        switchConnnectButton.setUncheckColor(switchConnnectButtonUncheckColor);
        // Change all for server expandable widget
        if (serverWidgetMap.size() > 0) {
            for (MaikrServerExpandableWidget ew : serverWidgetMap.values()) {
                ew.notifyByThemeChanged();
            }
        }
        helper.setTextColorByAttr(txtMoreServers, R.attr.custom_attr_app_text_hint_color);
        helper.setTintImageDrawable(imgMoreServersIcon, getResources().getDrawable(R.drawable.ic_expand_arrow_gray), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
        helper.setTintImageDrawable(imgManualSelectServersIcon, getContext().getDrawable(R.drawable.ic_strategy_manual), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color));
        helper.setTintImageDrawable(imgReloadServersIcon, getContext().getDrawable(R.drawable.ic_international_connection), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color));
        helper.setBackgroundColorByAttr(viewNonVipNotice, R.attr.custom_attr_secondary_btn_bg_color);
        helper.setTextColorByAttr(txtNonVipNotice, R.attr.custom_attr_app_text_warn_color);
        helper.setTintImageDrawable(strategyActionIcon, getContext().getDrawable(R.drawable.ic_four_squares), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color));
        helper.setTintImageDrawableByAttr(pingTestImage, getResources().getDrawable(R.drawable.ic_youtube), R.attr.custom_attr_app_text_highlight_color);
        helper.setTintImageDrawableByAttr(speedTestImage, getResources().getDrawable(R.drawable.ic_speed_test), R.attr.custom_attr_app_text_highlight_color);
        // The manual sub-button shows a close icon in drag mode and the manual icon otherwise,
        // matching the toggle in its click listener.
        if (!listViewDraggable) {
            helper.setTintImageDrawableByAttr(manualSubButton, getResources().getDrawable(R.drawable.ic_strategy_manual), R.attr.custom_attr_app_text_highlight_color);
        } else {
            helper.setTintImageDrawableByAttr(manualSubButton, getResources().getDrawable(R.drawable.ic_close_vector), R.attr.custom_attr_app_text_highlight_color);
        }
        MarioTheme theme = getThemeTag();
        manualButton.setBackgroundByTheme(getContext(), theme);
        speedTestButton.setBackgroundByTheme(getContext(), theme);
        pingTestButton.setBackgroundByTheme(getContext(), theme);
        helper.setTintImageDrawable(infoBtn, getContext().getDrawable(R.drawable.ic_info_black), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_secondary_color));
        if(vpnServiceContext != null) {
            setupViewByState(vpnServiceContext.getState());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The event handler is registered on the EventBus here and unregistered in onDestroy, so it
     * outlives any single view created by onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler.registerEventBus();
    }

    /**
     * Binds views, restores the mode, strategy, default route, proxied apps, ISP and destination
     * icons from saved preferences, and wires the switch, more, select, reload, go and menu
     * listeners. It also renders the map and builds the action menu, and finally applies the
     * theme. The strategy name read here also sets the strategy field, which decides whether
     * scores are shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        ButterKnife.bind(this, view);
        rootView = view;
        // The header caption, which shows the loading text or the elapsed time, stays hidden until
        // a state change or the loading call shows it.
        serverListHeadWrapper.setVisibility(View.GONE);
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        String proxiedAppsJson = pref.getString("maikr_proxied_apps");
        // The proxied-apps icon is set only when the saved JSON is not blank; otherwise the
        // layout's default icon stays.
        if (proxiedAppsJson != null && proxiedAppsJson.trim().equals("") == false) {
            setProxiedAppsIcon(proxiedAppsJson);
        }
        //set mode icon
        setModeIcon(pref.getString("maikr_mode", HomeActivity.getDefaultMode()));
        String strategyName = pref.getString("maikr_strategy", HomeActivity.getDefaultStrategy());
        setStrategyIcon(strategyName);
        setStrategy(strategyName);
        //default mode
        setDefaultMode(pref.getString("maikr_default_route", HomeActivity.getDefaultRouteDefault()));
        //disable switch connect button
        switchConnnectButton.setEnabled(false);
        // Checking the switch while STOPPED starts a connect. Any change while CONNECTED shows the
        // stopping UI and sends a StopVPNEvent packet. Unchecking while STOPPED, or any change in
        // another state, does nothing.
        switchConnnectButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isVpnServiceStatusChanging()) {
                    return;
                }
                if (isChecked && vpnServiceContext.getState() == State.STOPPED) {
                    startConnectVPN(false);
                } else if (vpnServiceContext.getState() == State.CONNECTED) {
                    onVPNServiceStopping(true);
                    StopVPNEvent event = new StopVPNEvent();
                    AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                            0, event.type(), event);
                    eventHandler.sendMessagePacket(packet);
                }
            }
        });
        // Flips between the collapsed and expanded list and redraws it. The list is drawn from
        // scratch each time.
        btnMoreServers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMoreServersExpanded = !btnMoreServersExpanded;
                refreshServerListWithMoreButton();
            }
        });
        // The manual server popup opens only while connected and with at least one server loaded.
        imgManualSelectServersIconWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vpnServiceContext.getState() != State.CONNECTED) {
                    return;
                }
                if( cloudServers !=  null && cloudServers.size() > 0) {
                    ManualSelectServerPopup popup = new ManualSelectServerPopup(parentActivity, that);
                    popup.setPopupGravity(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, Gravity.CENTER_VERTICAL);
                    popup.showPopupWindow();
                }
            }
        });

        // The reload popup opens whatever the connection state is.
        imgReloadServersIconWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectServersPopup popup = new SelectServersPopup(that.parentActivity);
                popup.setPopupGravity(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, Gravity.CENTER_VERTICAL);
                popup.showPopupWindow();
            }
        });

        // The world map SVG is recoloured with the half-black colour, rendered to a bitmap at the
        // 2.0 map scale, and handed to the pin view as a cached bitmap.
        Sharp worldMap = Sharp.loadResource(getResources(), R.raw.world_map);
        int color = getContext().getResources().getColor(R.color.half_black);
        PinView.reloadSvg(worldMap, true, color);
        Bitmap map = DrawableUtility.drawableToBitmap(worldMap.getDrawable(), 2.0f);
        mapView.setImage(ImageSource.cachedBitmap(map));
        //show tips if first time
        if( AlriLorApplication.appStart == AppStart.FIRST_TIME ){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int color = MarioResourceHelper.getInstance(getContext()).getColorByAttr(R.attr.custom_attr_app_text_warn_color);
                    ToolTip toolTip = new ToolTip().setTitle(getResources().getText(R.string.msg_app_tour_welcome).toString()).setDescription(getResources().getText(R.string.msg_app_tour_click_go_button).toString());
                    toolTip.setBackgroundColor(color);
                    startGuideHandler = TourGuide.init(parentActivity).with(TourGuide.Technique.CLICK).setPointer(new Pointer().setColor(color).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)).setToolTip(toolTip).setOverlay(new Overlay()).playOn(goButton);
                }
            }, 1200);
        }
        int[] location = new int[2];
        rippleBackground.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        rippleBackground.getHeight();
        // One tap starts a connect and switches to the fast ripple. Later taps are ignored until
        // goButtonTapped is reset. A tap before setup() has supplied vpnServiceContext does
        // nothing apart from closing the welcome tour.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( goButtonTapped == true ){
                    return;
                }
                // Closing the welcome tour also sets appStart to NORMAL, so this onCreateView will
                // not show it again while the application stays in that state.
                if(startGuideHandler != null) {
                    startGuideHandler.cleanUp();
                    AlriLorApplication.appStart = AppStart.NORMAL;
                }
                if(vpnServiceContext == null ){
                    return;
                }
                goButtonTapped = true;

                startConnectVPN(false);

                rippleBackground.stopRippleAnimation();
                rippleBackground.setRippleAmount(6);
                rippleBackground.setRippleDurationTime(1500);
                rippleBackground.refresh();
                rippleBackground.startRippleAnimation();
            }
        });
        //create the menus
        SubActionButton.Builder lCSubBuilder = new SubActionButton.Builder(getActivity());
        manualSubButton = new ImageView(getActivity());
        pingTestImage = new ImageView(getActivity());
        speedTestImage = new ImageView(getActivity());
        final MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        MarioTheme theme = getThemeTag();
        manualButton = lCSubBuilder.setContentView(manualSubButton).build();
        speedTestButton = lCSubBuilder.setContentView(speedTestImage).build();
        pingTestButton = lCSubBuilder.setContentView(pingTestImage).build();
        manualButton.setBackgroundByTheme(getContext(), theme);
        speedTestButton.setBackgroundByTheme(getContext(), theme);
        pingTestButton.setBackgroundByTheme(getContext(), theme);
        helper.setTintImageDrawableByAttr(pingTestImage, getResources().getDrawable(R.drawable.ic_youtube), R.attr.custom_attr_app_text_highlight_color);
        helper.setTintImageDrawableByAttr(speedTestImage, getResources().getDrawable(R.drawable.ic_speed_test), R.attr.custom_attr_app_text_highlight_color);
        helper.setTintImageDrawableByAttr(manualSubButton, getResources().getDrawable(R.drawable.ic_strategy_manual), R.attr.custom_attr_app_text_highlight_color);
        // Toggles drag mode while connected. Turning it on saves the strategy from preferences and
        // posts MANUAL. Turning it off closes the menu and posts the saved strategy back if one
        // was saved. For example, with "Speed" saved, MANUAL is posted when drag mode starts and
        // "Speed" when it ends. The list is rebuilt in both cases.
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vpnServiceContext.getState() != State.CONNECTED) {
                    return;
                }
                String currentStrategy = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_strategy");

                if (listViewDraggable == false) {
                    listViewDraggable = true;
                    helper.setTintImageDrawableByAttr(manualSubButton, getResources().getDrawable(R.drawable.ic_close_vector), R.attr.custom_attr_app_text_highlight_color);
                    //switch to the manual strategy and remember the current one
                    originalStrategy = currentStrategy;
                    EventBus.getDefault().post(new StrategyChangedEvent(RouterStrategy.MANUAL.getName()));
                } else {
                    listViewDraggable = false;
                    helper.setTintImageDrawableByAttr(manualSubButton, getResources().getDrawable(R.drawable.ic_strategy_manual), R.attr.custom_attr_app_text_highlight_color);
                    strategyActionMenu.close(true);
                    //restore the original strategy
                    if(originalStrategy != null) {
                        EventBus.getDefault().post(new StrategyChangedEvent(originalStrategy));
                        originalStrategy = null;
                    }
                }
                refreshServerList();
            }
        });
        // Queues one speed test per server and starts the first one. This requires CONNECTED, no
        // run in progress and at least one server. Any pending end-of-run timer is cancelled
        // first, so a new run is not ended by the previous run's timer. Each widget's previous
        // result is reset before the queue starts.
        speedTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vpnServiceContext.getState() != State.CONNECTED) {
                    return;
                }
                if (speedTestQueue.size() > 0 || pingTestQueue.size() > 0) {//already started
                    return;
                }
                stopTestingEndedTimer();
                List<CloudServerDto> servers = getServers();
                if (servers.size() == 0) {
                    return;
                }
                strategyActionMenu.close(true);
                // More than 4 servers with the list collapsed: the list is expanded so that each
                // tested server has a widget on screen.
                if (servers.size() > SERVER_SHOW_SIZE && btnMoreServersExpanded == false) {
                    btnMoreServersExpanded = true;
                    refreshServerListWithMoreButton();
                }
                // One speed test per server, each of speedTestSize (1,000,000). The widget is
                // looked up by getViewTag(), as the rest of this class keys serverWidgetMap.
                for (CloudServerDto server : servers) {
                    IPCSpeedTestEvent testEvent = IPCSpeedTestEvent.create(server, speedTestSize);
                    speedTestQueue.add(testEvent);
                    MaikrServerExpandableWidget ew = serverWidgetMap.get(server.getViewTag());
                    ew.resetSpeedTest();
                    ew.setShowServerScore(isShowServerScore());
                }
                startNextTest();
            }
        });
        pingTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vpnServiceContext.getState() != State.CONNECTED) {
                    return;
                }

                List<CloudServerDto> servers = getServers();
                if (servers.size() == 0) {
                    return;
                }
                if (speedTestQueue.size() > 0 || pingTestQueue.size() > 0) {//already started
                    return;
                }
                strategyActionMenu.close(true);
                if (servers.size() > SERVER_SHOW_SIZE && btnMoreServersExpanded == false) {
                    btnMoreServersExpanded = true;
                    refreshServerListWithMoreButton();
                }
                // Queues ping tests round by round. For servers A, B and C the order is A, B, C,
                // A, B, C, and so on, 15 entries in all.
                for (int i = 0; i < PING_TEST_REPESTS; i++) {
                    for (CloudServerDto server : servers) {
                        IPCPingTestEvent testEvent = IPCPingTestEvent.create(server);
                        pingTestQueue.add(testEvent);
                    }
                }
                for (CloudServerDto server : servers) {
                    MaikrServerExpandableWidget ew = serverWidgetMap.get(server.getViewTag());
                    ew.resetSpeedTest();
                    ew.setShowServerScore(isShowServerScore());
                }
                pingResults.clear();
                startNextTest();
            }
        });
        // The sub-buttons are added in the order ping, speed, manual, on an arc whose radius is
        // the action_menu_radius dimension.
        strategyActionMenu = new FloatingActionMenu.Builder(getActivity())
                .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius))
                .addSubActionView(pingTestButton).addSubActionView(speedTestButton).addSubActionView(manualButton).attachTo(strategyActionButton)
                .build();
        // Opening the menu rotates the button from 0 to 45 degrees, and closing rotates it back
        // from 45 to 0. Each listener first sets the starting angle, so an interrupted animation
        // does not leave the button at an odd angle.
        strategyActionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                strategyActionButton.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator.ofPropertyValuesHolder(strategyActionButton, pvhR).start();
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                strategyActionButton.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator.ofPropertyValuesHolder(strategyActionButton, pvhR).start();
            }
        });
        infoBtnWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOverlayListener_ContinueMethod();
            }
        });
        //set isp icon
        setIsp(pref.getString("maikr_isp_optimization", null));
        //destination
        setDestination(pref.getString("maikr_destination_optimization", null));
        // The theme is applied last, because it tints the sub-buttons created above and then calls
        // setupViewByState.
        notifyByThemeChanged();
        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        eventHandler.unregisterEventBus();
        stopServerSessionTimer();
    }

    /**
     * Opens the session's extend-VIP URL in a browser. When there is no session or no URL, a fixed
     * pricing page is opened instead.
     */
    @OnClick(R.id.non_vip_notice)
    public void onExtendVIP(View view){
        //get user session then parse the extend vip url
        UserSessionDto session = vpnServiceContext.getUserSession();
        String url;
        if( session == null || session.getExtendVipUrl() == null) {
            url = "https://payments.example/user/pricing.htm";
        }
        else{
            url = session.getExtendVipUrl();
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onMenuItemClick() {
    }

    /**
     * Closes the action menu without animation when the user leaves this page, so it is not open
     * when the user returns.
     */
    @Override
    public void onPageDeselected() {
        if( strategyActionMenu.isOpen()) {
            strategyActionMenu.close(false);
        }
        logger.i("CloudFragment onPageDeselected");
    }

    @Override
    public void onPageSelected() {
    }

    /**
     * Redraws the view for the current state whenever the fragment pauses, provided setup() has
     * supplied a service context.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(vpnServiceContext != null ) {
            setupViewByState(vpnServiceContext.getState());
        }
    }

    /**
     * Passes a ping result on only when its test id matches a queued ping test. Queued tests with
     * a null id are skipped during the search, and results for unknown or already removed tests
     * are dropped. TestTimerTask also calls this, with zeros, for a ping that timed out.
     */
    public void onPingTestResult(String testId, String ouid, int delay, int jitter, int packetlost){
        //find if test exists
        boolean found = false;
        for(IPCPingTestEvent event : pingTestQueue){
            if(event.getTest_id() == null){
                continue;
            }
            if(event.getTest_id().equals(testId)){
                found = true;
            }
        }
        if( found == false ){
            return;
        }
        //pass event to event handler
        eventHandler.onPingTestResult(testId, ouid, delay, jitter, packetlost);
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the scanner after a permission result once the camera permission is held.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            vpnServiceContext.goToActivity(TestScanActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Resets the go button UI on the UI thread, then reports or retries by error type.
     * NETWORK_ERROR retries a random server from the servers not yet tried, or turns into
     * ALL_SERVERS_DOWN when none are left. ALL_SERVERS_DOWN is reported with the NETWORK_DOWN code
     * and the network-down message. VIP, VERSION and NAME_INVALID report only their code,
     * CUSTOMIZED reports the server's message, and every other type reports as OTHER. The method
     * returns true in every case.
     */
    @Override
    public boolean onSigninFailed(SigninErrorType type, String errorMessage, List<String> wsServerPaths, MichaelLoginRequestDto dto, String username, String password, boolean secure, String
            platform) {
        logger.i("onSigninFailed");
        this.parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A tap that started this attempt gets its ripple hidden before goButtonTapped is
                // cleared, which lets the go button accept taps again.
                if( goButtonTapped == true ) {
                    displayAdditionButton();
                }
                goButtonTapped = false;
            }
        });
        switch(type){
            case VIP:
                signinFailed(String.valueOf(SigninErrorType.VIP.ordinal()), null);
                break;
            case VERSION:
                signinFailed(String.valueOf(SigninErrorType.VERSION.ordinal()), null);
                break;
            case NAME_INVALID:
                signinFailed(String.valueOf(SigninErrorType.NAME_INVALID.ordinal()), null);
                break;
            case NETWORK_ERROR:
                // With no paths left, the method calls itself with an empty path list as
                // ALL_SERVERS_DOWN and returns that call's result.
                if( wsServerPaths.size() == 0 ){
                    return onSigninFailed(SigninErrorType.ALL_SERVERS_DOWN, "", new ArrayList<String>(), null, null, null, false, null);
                }
                else{
                    // retry with another randomly chosen signin server
                    List<String> wsServerPaths2 = new ArrayList<String>();
                    wsServerPaths2.addAll(wsServerPaths);
                    Collections.shuffle(wsServerPaths2);
                    final String wsServerPath = wsServerPaths2.remove(0);
                    // The sign-in endpoint path is appended to the chosen server path, and the
                    // full URL is recorded in wsServerUrls.
                    final String wsServer = wsServerPath + "/ms/michael/signin_v2";
                    wsServerUrls.add(wsServer);
                    LoginHelper.postSignInRequest(wsServer, wsServerPath, wsServerPaths2, dto, username, password, secure, platform, that);
                    break;
                }
            case NETWORK_DOWN:
                signinFailed(String.valueOf(SigninErrorType.NETWORK_DOWN.ordinal()), getResources().getText(R.string.msg_network_down_retry).toString());
                break;
            case ALL_SERVERS_DOWN:
                signinFailed(String.valueOf(SigninErrorType.NETWORK_DOWN.ordinal()), getResources().getText(R.string.msg_network_down_retry).toString());
                break;
            case CUSTOMIZED:
                signinFailed(String.valueOf(SigninErrorType.CUSTOMIZED.ordinal()), errorMessage);
                break;
            default:
                signinFailed(String.valueOf(SigninErrorType.OTHER.ordinal()), errorMessage);
                break;
        }
        return true;
    }

    /**
     * The order matters. The parsed session is stored first. Then the 40-second connect timeout
     * starts, the VPN service starts, and the starting UI is shown without moving the switch.
     * Last, other screens are told through UserSessionUpdateEvent. A response that Gson cannot
     * parse throws before any of these steps run.
     */
    @Override
    public boolean onSigninSuccess(String result) {
        // parse response to UserSessionDto
        UserSessionDto userSessionDto =
                GsonHelper.gson.fromJson(result, UserSessionDto.class);
        this.setUserSession(userSessionDto);
        this.startConnectTimer();
        vpnServiceContext.startService();
        this.onVPNServiceStarting(true);
        EventBus.getDefault().post(new UserSessionUpdateEvent());
        return true;
    }

    /**
     * Speed progress is passed on only for a test id that matches a queued speed test. Late
     * reports for tests that already timed out or were cleared are dropped.
     */
    public void onSpeedTestProgress(String testId, String ouid, int process, int downloadSpeed, int latency){
        //find if test exists
        boolean found = false;
        for(IPCSpeedTestEvent event : speedTestQueue){
            if(event.getTest_id() == null){
                continue;
            }
            if(event.getTest_id().equals(testId)){
                found = true;
            }
        }
        if( found == false ){
            return;
        }
        //pass event to event handler
        eventHandler.onSpeedTestProgress(testId, ouid, process, downloadSpeed, latency);
    }

    /**
     * Final speed results are filtered the same way, so a result that arrives after TestTimerTask
     * has removed its test is ignored.
     */
    public void onSpeedTestResult(String testId, String ouid, int downloadSpeed, int uploadSpeed, int latency){
        //check if the test id is queued
        boolean found = false;
        for(IPCSpeedTestEvent event : speedTestQueue){
            if(event.getTest_id() == null){
                continue;
            }
            if(event.getTest_id().equals(testId)){
                found = true;
            }
        }
        if( found == false ){
            return;
        }
        //pass event to event handler
        eventHandler.onSpeedTestResult(testId, ouid, downloadSpeed, uploadSpeed, latency);
    }

    /**
     * Runs on the main thread, as ThreadMode.MAIN requires, and hands the current session to
     * setupViewWithUserSession.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSessionUpdateEvent(final UserSessionUpdateEvent event){
        setupViewWithUserSession(vpnServiceContext.getUserSession());
    }

    /**
     * Rebuilds serverWidgetMap from cloudServers and keeps the widget for each tag that is still
     * listed, so its state and animations survive. Widgets for servers no longer listed are
     * dropped, and new servers get new widgets. When scores are shown, cloudServers is sorted with
     * the score comparator. Then the list is redrawn and the server count returned: [A, B] plus a
     * new C keeps A and B, creates C and returns 3. The method is synchronized, so concurrent
     * callers rebuild the map one at a time.
     */
    public synchronized int refreshServerList(){
        // Reuse the existing widget of a server that is still listed
        Map<String,MaikrServerExpandableWidget> oldServerWidgetMap = new HashMap();
        oldServerWidgetMap.putAll(serverWidgetMap);
        serverWidgetMap.clear();
        for(int index = 0; index < cloudServers.size(); index ++){
            CloudServerDto dto = cloudServers.get(index);
            if (oldServerWidgetMap.containsKey(dto.getViewTag()) == false) {
                MaikrServerExpandableWidget ew = new MaikrServerExpandableWidget(getActivity(), inflater, null, dto, this);
                this.serverWidgetMap.put(dto.getViewTag(), ew);
            }
            else{
                MaikrServerExpandableWidget oldew = oldServerWidgetMap.get(dto.getViewTag());
                this.serverWidgetMap.put(dto.getViewTag(), oldew);
            }
        }

        //sort the servers with scores if any
        if( isShowServerScore() ) {
            Collections.sort(cloudServers, CloudServerDto.getScoreComparator());
        }

        int size = cloudServers.size();
        refreshServerListWithMoreButton();
        return size;
    }

    /**
     * Called from outside this class to let the switch listener act on user changes again after a
     * start or stop.
     */
    public void resetVpnServiceStatusChanging() {
        vpnServiceStatusChanging = false;
    }

    /**
     * Names that do not map to a known rule give UNDEFINED and leave the icon unchanged. Known
     * rules set the rule's icon and tint it with the secondary text colour.
     */
    public void setDefaultMode(String defaultMode){
        RouterDefaultRule rule = RouterDefaultRule.getDefaultRule(defaultMode);
        if( rule == RouterDefaultRule.UNDEFINED) {
            return;
        }
        defaultIcon.setImageResource(rule.getIconRes());
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setTintImageDrawableByAttr(defaultIcon, defaultIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
    }

    /**
     * A null server hides the destination flag. A name that is not a known country shows the
     * unknown flag instead of hiding it.
     */
    public void setDestination(String server){
        if( server == null){
            destinationIcon.setVisibility(View.GONE);
            return;
        }
        Country country = Country.getCountry(server);
        destinationIcon.setVisibility(View.VISIBLE);
        if( country == null){
            destinationIcon.setImageResource(Country.UNKNOWN_FLAG_RES);
        }
        else{
            destinationIcon.setImageResource(country.getFlagRes());
        }
    }

    public void setGoButtonClicked(boolean btnClicked) {
        this.goButtonClicked = btnClicked;
    }

    /**
     * The ISP icon is hidden when the value maps to ISP.NONE. Otherwise the generic ISP icon is
     * shown with the secondary tint.
     */
    public void setIsp(String isp){
        if(ISP.getISP(isp) == ISP.NONE){
            ispIcon.setVisibility(View.GONE);
        }
        else{
            ispIcon.setVisibility(View.VISIBLE);
            ispIcon.setImageResource(R.drawable.ic_isp);
            MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
            helper.setTintImageDrawableByAttr(ispIcon, ispIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
        }
    }

    /**
     * Shows or hides the strategy and default-rule icons for each mode. OPTIMIZED shows both.
     * GLOBAL_VPN shows only the strategy icon. OFF hides both. BYPASS_CHINA and
     * PROXY_ALL_BUT_CHINA show both and set the default icon to Direct and Proxy respectively. An
     * UNDEFINED mode changes nothing, not even the mode icon.
     */
    public void setModeIcon(String modeName){
        RouterMode mode = RouterMode.getMode(modeName);
        if( mode == RouterMode.UNDEFINED ){
            return;
        }
        if( mode == RouterMode.OPTIMIZED ){
            strategyIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.VISIBLE);
        }
        else if( mode == RouterMode.GLOBAL_VPN){
            strategyIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.INVISIBLE);
        }
        else if( mode == RouterMode.OFF ){
            strategyIcon.setVisibility(View.INVISIBLE);
            defaultIcon.setVisibility(View.INVISIBLE);
        }
        else if( mode == RouterMode.BYPASS_CHINA ){
            strategyIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.VISIBLE);
            defaultIcon.setImageResource(RouterDefaultRule.Direct.getIconRes());
            MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
            helper.setTintImageDrawableByAttr(defaultIcon, defaultIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
        }
        else if( mode == RouterMode.PROXY_ALL_BUT_CHINA ){
            strategyIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.VISIBLE);
            defaultIcon.setImageResource(RouterDefaultRule.Proxy.getIconRes());
            MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
            helper.setTintImageDrawableByAttr(defaultIcon, defaultIcon.getDrawable(),R.attr.custom_attr_app_text_secondary_color);
        }

        modeIcon.setImageResource(mode.getIconRes());
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setTintImageDrawableByAttr(modeIcon, modeIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
    }

    /**
     * Saved JSON that does not map to a known proxy setting gives UNDEFINED and leaves the icon
     * unchanged.
     */
    public void setProxiedAppsIcon(String proxiedApps){
        AppsProxy proxy = AppsProxy.getAppsProxy(proxiedApps);
        if( proxy == AppsProxy.UNDEFINED ){
            return;
        }
        proxiedAppsIcon.setImageResource(proxy.getIconRes());
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setTintImageDrawableByAttr(proxiedAppsIcon, proxiedAppsIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
    }

    public void setStrategy(String strategy){
        this.strategy = strategy;
    }

    /**
     * An unknown strategy name leaves the icon unchanged. Note that setStrategy, not this method,
     * updates the strategy field that scores depend on.
     */
    public void setStrategyIcon(String strategyName){
        RouterStrategy rule = RouterStrategy.getStrategy(strategyName);
        if( rule == RouterStrategy.UNDEFINED){
            return;
        }
        strategyIcon.setImageResource(rule.getIconRes());
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setTintImageDrawableByAttr(strategyIcon, strategyIcon.getDrawable(), R.attr.custom_attr_app_text_secondary_color);
    }

    /**
     * Supplies the host activity. vpnServiceContext is set only when the activity implements
     * VPNServiceContext; otherwise it stays null, and the many handlers that use it without a
     * check would fail.
     */
    public void setup(Activity activity) {
        this.parentActivity = activity;
        if (activity instanceof VPNServiceContext) {
            this.vpnServiceContext = (VPNServiceContext) activity;
        }
        listViewAnimator = new CustomAnimator(this.parentActivity);
    }

    /**
     * Redraws the screen for a VPN state in three cases. STOPPED uses a translucent disconnected
     * background, hides the stats, shows the go button with a slow ripple or the re-enabled
     * switch, reloads the list and pins, and tints the select and reload icons white. CONNECTED
     * uses the connected background, turns the switch on in highlight colours, shows stats and
     * mode icons, and shows the action button for VIP users or the notice for others. Any other
     * state disables the switch and, before a go click, runs the fast ripple.
     */
    public void setupViewByState(State state) {
        UserSessionDto session = getUserSession();
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        int attr = R.attr.custom_attr_app_text_highlight_color;
        int color = helper.getColorByAttr(attr);

        if (state == State.STOPPED) {
            helper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_disconnected_bg_color);
            // Alpha 225 out of 255 makes the disconnected background slightly see-through.
            rootView.getBackground().setAlpha(225);
            // Hide all stats and images
            modeIconsWrapper.setVisibility(View.INVISIBLE);
            serversLoadingIcon.setVisibility(View.INVISIBLE);
            btnMoreServers.setVisibility(View.GONE);
            // After a go click, the switch is the connect control, so it is reset to off and
            // enabled. Before one, the go button is shown, with a slow ripple (3 rings, 3000 ms)
            // if servers or a session exist.
            if (goButtonClicked) {
                widgetHelper.stopConnectingAmination();
                switchConnnectButton.setEnabled(true);
                switchConnnectButton.setChecked(false);
            } else {
                serverListHeadWrapper.setVisibility(View.GONE);
                if( cloudServers.size() > 0 || getUserSession() != null ){
                    rippleBackground.setVisibility(View.VISIBLE);
                    rippleBackground.stopRippleAnimation();
                    rippleBackground.setRippleAmount(3);
                    rippleBackground.setRippleDurationTime(3 * 1000);
                    rippleBackground.refresh();
                    rippleBackground.startRippleAnimation();
                }
                else{
                    rippleBackground.setVisibility(View.GONE);
                }
                goButton.setVisibility(View.VISIBLE);
            }
            viewNonVipNotice.setVisibility(View.GONE);
            strategyActionButton.setVisibility(View.GONE);
            downloadUploadWrapper.setVisibility(View.INVISIBLE);
            // Rebuilding the server list here also redraws the map pins for the disconnected view.
            updateCloudServerList();
            mapViewWrapper.setVisibility(View.VISIBLE);
            if (strategyActionMenu.isOpen()) {
                strategyActionMenu.close(false);
            }
            //tint the select and reload icons white while disconnected
            int[] colors = new int[]{getResources().getColor(R.color.selector_text_white)};
            int[][] states = {{android.R.attr.state_enabled}};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            helper.setTintImageDrawable(imgManualSelectServersIcon, getContext().getDrawable(R.drawable.ic_strategy_manual), colorStateList);
            helper.setTintImageDrawable(imgReloadServersIcon, getContext().getDrawable(R.drawable.ic_international_connection), colorStateList);
            imgManualSelectServersIcon.setVisibility(View.INVISIBLE);
        }
        else if (state == State.CONNECTED) {
            rippleBackground.setVisibility(View.GONE);
            rippleBackground.stopRippleAnimation();
            helper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_connected_bg_color);
            // With no servers loaded yet, the loading icon stays visible while connected until a
            // server list arrives.
            if (cloudServers.size() == 0) {
                serversLoadingIcon.setVisibility(View.VISIBLE);
            }
            switchConnnectButton.setEnabled(true);
            switchConnnectButton.setChecked(true);
            switchConnnectButton.updateCheckStateColor(color);
            switchConnnectButton.setCheckedColor(color);
            switchConnnectButton.setUncheckColor(switchConnnectButtonUncheckColor);
            switchConnnectButton.invalidate();
            downloadUploadWrapper.setVisibility(View.VISIBLE);
            modeIconsWrapper.setVisibility(View.VISIBLE);
            // VIP sessions get the test and manual action button. Other sessions, including a null
            // session, get the extend-VIP notice instead.
            if( session != null && session.isVIP() ) {
                strategyActionButton.setVisibility(View.VISIBLE);
            }
            else{
                viewNonVipNotice.setVisibility(View.VISIBLE);
            }
            helper.setTintImageDrawable(imgManualSelectServersIcon, getContext().getDrawable(R.drawable.ic_strategy_manual), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color));
            helper.setTintImageDrawable(imgReloadServersIcon, getContext().getDrawable(R.drawable.ic_international_connection), helper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color));
            imgManualSelectServersIcon.setVisibility(View.VISIBLE);
        } else {
            switchConnnectButton.setEnabled(false);
            if( isGoButtonClicked() == false ) {
                rippleBackground.stopRippleAnimation();
                rippleBackground.setRippleAmount(6);
                rippleBackground.setRippleDurationTime(1500);
                rippleBackground.refresh();
                rippleBackground.startRippleAnimation();
            }
        }
    } // end setup view by state

    /**
     * Starts a sign-in that leads to a VPN start. It returns early while a connect timeout is
     * pending. Without network and without force, it shows a dialog offering "try anyway" instead.
     * Without a session, it stops VPN processes and signs out. Otherwise it picks a random sign-in
     * server; when none is available it reports ALL_SERVERS_DOWN straight away.
     */
    public void startConnectVPN(final boolean forceConnect){
        if( connectTimer != null ){
            return;
        }
        // forceConnect comes from a "try anyway" button and skips only this network check.
        if( !vpnServiceContext.isNetworkConnected() && forceConnect == false ) {   // check network connection at first
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.i("startConnectVPN");
                    if (goButtonTapped == true) {
                        displayAdditionButton();
                    }
                    {
                        goButtonTapped = false;
                    }
                    SweetAlertDialog dialog = new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getResources().getText(R.string.msg_network_disconnected).toString() )
                            .setContentText(getResources().getText(R.string.msg_network_disconnected_retry).toString())
                            .setCancelText(getResources().getText(R.string.msg_network_disconnected_try_anyway).toString())
                            .setConfirmText(getResources().getText(R.string.got_it).toString())
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // try anyway
                                    startConnectVPN(true);
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            });
            return;
        }

        boolean justLogin = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_just_login", Boolean.FALSE);
        logger.i("justLogin:" + justLogin + " this.connectTimer:" + this.connectTimer);
        UserSessionDto userSession = this.getUserSession();
        // A missing session cannot be used to sign in, so this path stops any VPN processes and
        // signs the user out instead of connecting.
        if( userSession == null ){
            if( this.vpnServiceContext != null ) {
                HomeActivity.killVPNProcesses();
                vpnServiceContext.signout();
            }
            return;
        }
        // The secure flag passed to sign-in is decided by NetworkHelper from the current UI
        // language.
        boolean secure = NetworkHelper.isSecure(LocaleHelper.getLanguage(this.parentActivity));
        logger.i("startConnectVPN");
        List<String> wsServerPaths = AlriLorApplication.getSigninServers(wsServerUrls);
        if( wsServerPaths.size() == 0 ){
            this.onSigninFailed(SigninErrorType.ALL_SERVERS_DOWN, "", new ArrayList<String>(), null, null, null, false, null);
            return;
        }
        else {
            // One path is removed at random to try first. The remaining paths go to LoginHelper,
            // so that onSigninFailed can retry them on NETWORK_ERROR.
            Collections.shuffle(wsServerPaths);
            String wsServerPath = wsServerPaths.remove(0);
            String wsServer = wsServerPath + "/ms/michael/signin_v2";
            wsServerUrls.add(wsServer);
            LoginHelper.signin(wsServer, wsServerPath, wsServerPaths, userSession.getName(), userSession.getWs_session_encryption_pass(), Version.get(), Version.getPlatform(), secure, that);
        }
    }

    /**
     * Start the next queued speed or ping test, or the ended timer when none is left.
     */
    public void startNextTest() {
        // Speed tests run before ping tests. The head of the queue is sent but not removed here,
        // so the same event stays queued until a result or a timeout takes it out. When both
        // queues are empty, the end-of-run timer starts.
        if (speedTestQueue.size() > 0) {
            IPCSpeedTestEvent testEvent = speedTestQueue.get(0);
            speedTesting = testEvent;
            AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                    0, testEvent.type(), testEvent);
            eventHandler.sendMessagePacket(packet);
            startTestingTimer(SPEED_TEST_TIMEOUT);
        } else if (pingTestQueue.size() > 0) {
            IPCPingTestEvent testEvent = pingTestQueue.get(0);
            speedTesting = testEvent;
            AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                    0, testEvent.type(), testEvent);
            eventHandler.sendMessagePacket(packet);
            startTestingTimer(PING_TEST_TIMEOUT);
        } else {
            // Finished testing
            startTestingEndedTimer();
        }
    }

    /**
     * Starts a once-per-second caption update, with the first tick at once. A startedTime of 0
     * means the connection started now; any other value is used as the start in epoch
     * milliseconds. For example, a start 65,000 ms ago first shows "00:01:05". A second call while
     * the timer runs is ignored.
     */
    public void startServerSessionTimer(long startedTime) {
        if( connectedElapseTimerStarted ){
            return;
        }
        if(startedTime == 0) {
            connectedTime = new Date().getTime();
        }
        else{
            connectedTime = startedTime;
        }
        connectedElapseTimerStarted = true;
        connectedElapseTimer = new Timer(false);
        ConnectedElapseTimerTask timerTask = new ConnectedElapseTimerTask(this);
        connectedElapseTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Shows the loading caption in the header. Chinese ("zh") gets the font_24 size and every
     * other language font_32.
     */
    public void startShowLoadingServers() {
        serverListHeadCaption.setText(R.string.loading_servers);
        serverListHeadCaption.setVisibility(View.VISIBLE);
        String lang = LocaleHelper.getLanguage(getContext());
        if (lang != null && lang.equalsIgnoreCase("zh")) {
            serverListHeadCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_24));
        } else {
            serverListHeadCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_32));
        }
    }

    /**
     * Cancels the 40-second connect timeout and clears the field, so that startConnectVPN accepts
     * a new attempt.
     */
    public void stopConnectTimer(){
        if( connectTimer == null ){
            return;
        }
        connectTimer.cancel();
        connectTimer = null;
    }

    /**
     * Stops the elapsed-time ticks and puts "00:00:00" back in the caption. The started flag is
     * cleared only when a timer object exists.
     */
    public void stopServerSessionTimer() {
        if( !connectedElapseTimerStarted ){
            return;
        }
        if (connectedElapseTimer != null) {
            connectedElapseTimer.cancel();
            connectedElapseTimer = null;
            connectedElapseTimerStarted = false;
            serverListHeadCaption.setText("00:00:00");
        }
    }

    /**
     * Redraws the view for the current state and drops the connect timeout. When the go-button
     * presentation is in use and a tap started the attempt, it connects again without forcing past
     * the network check.
     */
    public void stoppedReconnect(){
        if( this.vpnServiceContext != null ) {
            setupViewByState(this.vpnServiceContext.getState());
            stopConnectTimer();
            if ( !goButtonClicked ) {
                boolean justLogin = AlriLorApplication.getCurrentApplication().PREF_UTIL.getBoolean("maikr_just_login", Boolean.FALSE);
                if (goButtonTapped) {
                    startConnectVPN(false);
                }
            }
        }
    }

    /**
     * Update the servers from other source and resetup the listview and map pins
     */
    public void updateCloudServerList() {
        // Redraws the list, then pins each server that has a map location; servers whose location
        // is null get no pin. An empty list clears every pin. Pins are handed over in reverse list
        // order. Widgets whose status light changed have their pin recoloured, and the flag is
        // cleared so the same change is not applied twice.
        int size = refreshServerList();
        if (size == 0) {
            mapView.setPins(null);
        } else {
            List<PointF> list = new ArrayList();
            for (int i = 0; i < size; i++) {
                CloudServerDto dto = cloudServers.get(i);
                PointF point = dto.getLocation(MAP_ZOOM_FACTOR);
                if( point != null ){
                    list.add(point);
                }
            }
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Collections.reverse(list);
            mapView.setPins(list);
            // change pin's color if color changed
            for (MaikrServerExpandableWidget widget : this.serverWidgetMap.values()) {
                if(widget.isStatusIconLightChanged()){
                    // change color
                    mapView.changePinColor(widget.getServer().getLocation(MAP_ZOOM_FACTOR), widget.getStatusLightColor());
                    // set changed to false
                    widget.setStatusIconLightChanged(false);
                }
            }
        }
    }

    /**
     * Reorders cloudServers to follow the given ids, compared without case, and rebuilds the list.
     * Ids with no matching server are skipped, servers whose id is not given are dropped, and a
     * repeated id adds that server twice. For ids [c, a] and servers [A, B, C], the result is [C,
     * A].
     */
    public List<CloudServerDto> updateServerids(List<String> serverIds) {
        List<CloudServerDto> list = new ArrayList<>();
        for (int i = 0; i < serverIds.size(); i++) {
            String serverId = serverIds.get(i);
            for (CloudServerDto dto : cloudServers) {
                if (dto.getServerId().equalsIgnoreCase(serverId)) {
                    list.add(dto);
                    break;
                }
            }
        }
        this.cloudServers.clear();
        this.cloudServers.addAll(list);
        refreshServerList();
        return list;
    }

    /**
     * Asks the service to add this server as an outbound connection. Widgets that are already
     * started are ignored, so a repeated request sends nothing.
     */
    @Override
    public void widgetRequestConnect(MaikrServerExpandableWidget ew){
        if(ew.isStarted()){
            return;
        }
        AddOutProtoEvent connectEvent = AddOutProtoEvent.create(null, ew.getServer());
        AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                0, connectEvent.type(), connectEvent);
        eventHandler.sendMessagePacket(packet);
    }

    /**
     * Asks the service to remove the outbound connection whose id is the server's id. Widgets that
     * are not started are ignored.
     */
    @Override
    public void widgetRequestDisconnect(MaikrServerExpandableWidget ew){
        if(!ew.isStarted()){
            return;
        }
        RemoveOutProtoEvent event = new RemoveOutProtoEvent();
        event.setOutId(ew.getServer().getServerId());
        AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                0, event.type(), event);
        eventHandler.sendMessagePacket(packet);
    }


    /**
     * Hides and stops the go-button ripple after a failed or cancelled tap-started attempt.
     */
    private void displayAdditionButton() {
        rippleBackground.setVisibility(View.GONE);
        rippleBackground.stopRippleAnimation();
    }

    /**
     * Runs on the Timer thread once per second. It computes the time since connectedTime and posts
     * the formatted text to the header on the UI thread. On the first tick only, Chinese ("zh")
     * switches the caption to the font_36 size.
     */
    public class ConnectedElapseTimerTask extends TimerTask{
        private CloudFragment service;
        private int calledTimes;

        public ConnectedElapseTimerTask(CloudFragment service){
            this.service = service;
        }
        @Override
        public void run() {
            long duration = new Date().getTime() - this.service.connectedTime;
            final String elapse = formatInterval(duration);
            this.service.parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    service.serverListHeadCaption.setText(elapse);
                    if( calledTimes == 0 ) {
                        String lang = LocaleHelper.getLanguage(service.getContext());
                        if (lang != null && lang.equalsIgnoreCase("zh")) {
                            service.serverListHeadCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, service.getResources().getDimensionPixelSize(R.dimen.font_36));
                        }
                    }
                    calledTimes ++;
                }
            });
        }
    }

    /**
     * Timeout task started by startConnectTimer after a successful sign-in. Confirming its dialog
     * stops the VPN processes and shows the STOPPED view.
     */
    public class ConnectTimerTask extends TimerTask{
        private CloudFragment service;

        public ConnectTimerTask(CloudFragment service){
            this.service = service;
        }
        @Override
        public void run() {
            // Fires 40,000 ms after sign-in success unless stopConnectTimer ran first, and clears
            // the timer so a later connect can start. The dialog is built on the main looper, and
            // any failure building it is logged.
            service.stopConnectTimer();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{
                        String title = service.parentActivity.getResources().getText(R.string.cloud_cannot_connect_title).toString();
                        String detail = service.parentActivity.getResources().getText(R.string.cloud_cannot_connect_content).toString();
                        String confirm = service.parentActivity.getResources().getText(R.string.OK).toString();
                        SweetAlertDialog dialog = new SweetAlertDialog(service.parentActivity, SweetAlertDialog.WARNING_TYPE );
                        dialog.setTitleText(title)
                                .setContentText(detail)
                                .setConfirmText(confirm);
                        dialog.showCancelButton(false);
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                if( service.vpnServiceContext != null ) {
                                    HomeActivity.killVPNProcesses();
                                    service.setupViewByState(State.STOPPED);
                                }
                            }
                        });
                        dialog.show();
                    }
                    catch(Exception ex){
                        logger.e(ex);
                    }
                }
            });
        }
    }

    //time out handler
    public class TestEndTimerTask extends TimerTask {
        /**
         * Ends a test run 10 seconds after the last queued test finished. On the main looper, each
         * listed server's widget gets its score visibility reset and is told to stop testing. Then
         * the end timer is cleared, so that isTesting can become false.
         */
        private CloudFragment service;

        public TestEndTimerTask(CloudFragment service) {
            this.service = service;
        }

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty server list returns before stopTestingEndedTimer is
                            // reached, so testEndTimer stays set in that case.
                            List<CloudServerDto> servers = getServers();
                            if (servers.size() == 0) {
                                return;
                            }
                            for (CloudServerDto server : servers) {
                                MaikrServerExpandableWidget ew = service.serverWidgetMap.get(server.getViewTag());
                                ew.setShowServerScore(isShowServerScore());
                                ew.onStopSpeedTest();
                            }
                            service.stopTestingEndedTimer();
                        }
                    });
                }
            });
        }
    }

    /**
     * Timeout for the test at the head of a queue. It is scheduled once per test by
     * startTestingTimer with 15,000 ms for speed or 3,000 ms for ping. It does its work on the
     * main looper so that queue and widget changes happen on the UI thread.
     */
    public class TestTimerTask extends TimerTask {
        private CloudFragment service;
        private long testingTimeout;

        public TestTimerTask(CloudFragment service, long timeout) {
            this.service = service;
            this.testingTimeout = timeout;
        }

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With no test recorded, the timeout only moves on to the next queued test, or
                    // starts the end timer when nothing is left.
                    if (service.speedTesting == null) {
                        service.stopTestingTimer();
                        return;
                    }
                    // A timed-out speed test leaves its queue with zero results on its widget, and
                    // the next queued test starts. A lost ping counts as a failed sample (0), which
                    // also takes it off its queue and starts the next test.
                    if (service.speedTesting instanceof IPCSpeedTestEvent) {
                        IPCSpeedTestEvent event = (IPCSpeedTestEvent) service.speedTesting;
                        service.speedTestQueue.remove(event);
                        MaikrServerExpandableWidget ew = service.serverWidgetMap.get(event.getServer_id());
                        if (ew != null) {
                            ew.onStopSpeedTest(0, 0, 0);
                        }
                        service.stopTestingTimer();
                    } else if (service.speedTesting instanceof IPCPingTestEvent) {
                        IPCPingTestEvent event = (IPCPingTestEvent) service.speedTesting;
                        service.onPingTestResult(event.getTest_id(), event.getServer_id(), 0, 0, 0);
                    }
                }
            });
        }
    }

}
