/*
 * Attaches the layout's views to a CloudFragment's fields and later clears them. The constructor
 * looks up each view by id under the given root, stores it on the target, and wires the non-VIP
 * notice's click to onExtendVIP. unbind then nulls every one of those fields and removes that
 * click listener. The two calls are paired: unbind may run only once per binding, and the target's
 * view fields hold these views only between the two calls.
 */
package com.alrilor.android.fragment.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenreren.android.R;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.pin.PinView;
import com.skyfishjy.library.RippleBackground;

/**
 * Holds the fragment only until unbind, and a null here is how a repeated unbind is detected.
 */
public class CloudFragment_ViewBinding implements Unbinder {
  private CloudFragment target;

  /**
   * The notice view is kept here as well as on the target, so unbind can still remove its click
   * listener after the target's field has been cleared.
   */
  private View nonVipNoticeView;

  /**
   * Must run on the main thread. source is the root view that contains every id looked up below.
   */
  @UiThread
  public CloudFragment_ViewBinding(final CloudFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing or
    // the view is not of the given class, so binding fails on a layout lacking any of these ids.
    // The quoted text is used only in that error message.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", ViewGroup.class);
    target.normalModeContainer = Utils.findRequiredViewAsType(source, R.id.normal_mode_container, "field 'normalModeContainer'", ViewGroup.class);
    // findRequiredView stores the result as a plain View without a class check, but a missing id
    // still throws.
    target.serverListHeadWrapper = Utils.findRequiredView(source, R.id.server_list_head_wrapper, "field 'serverListHeadWrapper'");
    target.downloadUploadWrapper = Utils.findRequiredView(source, R.id.download_upload_wrapper, "field 'downloadUploadWrapper'");
    target.switchConnnectTimeWrapper = Utils.findRequiredView(source, R.id.switch_connnect_time_wrapper, "field 'switchConnnectTimeWrapper'");
    target.serverListHeadCaption = Utils.findRequiredViewAsType(source, R.id.server_list_head_text, "field 'serverListHeadCaption'", TextView.class);
    target.modeIconsWrapper = Utils.findRequiredView(source, R.id.mode_icons_wrapper, "field 'modeIconsWrapper'");
    target.proxiedAppsIcon = Utils.findRequiredViewAsType(source, R.id.proxied_apps_icon, "field 'proxiedAppsIcon'", ImageView.class);
    target.modeIcon = Utils.findRequiredViewAsType(source, R.id.mode_icon, "field 'modeIcon'", ImageView.class);
    target.strategyIcon = Utils.findRequiredViewAsType(source, R.id.strategy_icon, "field 'strategyIcon'", ImageView.class);
    target.defaultIcon = Utils.findRequiredViewAsType(source, R.id.default_icon, "field 'defaultIcon'", ImageView.class);
    target.ispIcon = Utils.findRequiredViewAsType(source, R.id.isp_optimization_icon, "field 'ispIcon'", ImageView.class);
    target.destinationIcon = Utils.findRequiredViewAsType(source, R.id.destination_optimization_icon, "field 'destinationIcon'", ImageView.class);
    target.uploadTxt = Utils.findRequiredViewAsType(source, R.id.upload_txt, "field 'uploadTxt'", TextView.class);
    target.downloadTxt = Utils.findRequiredViewAsType(source, R.id.downlaod_txt, "field 'downloadTxt'", TextView.class);
    target.switchConnnectButton = Utils.findRequiredViewAsType(source, R.id.switch_connect_button, "field 'switchConnnectButton'", SwitchButton.class);
    target.serversLoadingIcon = Utils.findRequiredView(source, R.id.servers_loading_icon, "field 'serversLoadingIcon'");
    target.listViewWrapper = Utils.findRequiredViewAsType(source, R.id.server_list_wrapper, "field 'listViewWrapper'", FrameLayout.class);
    target.txtMoreServers = Utils.findRequiredViewAsType(source, R.id.more_servers_text, "field 'txtMoreServers'", TextView.class);
    target.btnMoreServers = Utils.findRequiredView(source, R.id.more_servers_button, "field 'btnMoreServers'");
    target.imgMoreServersIcon = Utils.findRequiredViewAsType(source, R.id.more_servers_button_icon, "field 'imgMoreServersIcon'", ImageView.class);
    target.btnConfigServersWrapper = Utils.findRequiredView(source, R.id.config_servers_button_wrapper, "field 'btnConfigServersWrapper'");
    target.imgManualSelectServersIconWrapper = Utils.findRequiredView(source, R.id.manual_select_servers_button_wrapper, "field 'imgManualSelectServersIconWrapper'");
    target.imgManualSelectServersIcon = Utils.findRequiredViewAsType(source, R.id.manual_select_servers_button_icon, "field 'imgManualSelectServersIcon'", ImageView.class);
    target.imgReloadServersIconWrapper = Utils.findRequiredView(source, R.id.reload_servers_button_icon_wrapper, "field 'imgReloadServersIconWrapper'");
    target.imgReloadServersIcon = Utils.findRequiredViewAsType(source, R.id.reload_servers_button_icon, "field 'imgReloadServersIcon'", ImageView.class);
    // One view feeds both a field and a click method, so the local view variable carries it on to
    // the listener setup below.
    view = Utils.findRequiredView(source, R.id.non_vip_notice, "field 'viewNonVipNotice' and method 'onExtendVIP'");
    target.viewNonVipNotice = view;
    nonVipNoticeView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before it re-enables itself, so
    // a quick double tap calls onExtendVIP once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExtendVIP(v);
      }
    });
    target.txtNonVipNotice = Utils.findRequiredViewAsType(source, R.id.non_vip_notice_text, "field 'txtNonVipNotice'", TextView.class);
    target.mapViewWrapper = Utils.findRequiredViewAsType(source, R.id.world_map_wrapper, "field 'mapViewWrapper'", RelativeLayout.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.world_map, "field 'mapView'", PinView.class);
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.ripple_background, "field 'rippleBackground'", RippleBackground.class);
    target.goButton = Utils.findRequiredViewAsType(source, R.id.go_button, "field 'goButton'", ImageView.class);
    target.strategyActionButton = Utils.findRequiredView(source, R.id.strategy_action_button, "field 'strategyActionButton'");
    target.strategyActionIcon = Utils.findRequiredViewAsType(source, R.id.strategy_action_button_icon, "field 'strategyActionIcon'", ImageView.class);
    target.infoBtnWrapper = Utils.findRequiredView(source, R.id.info_button_wrapper, "field 'infoBtnWrapper'");
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.info_button, "field 'infoBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudFragment target = this.target;
    // The first call nulls target, so a second call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view reference is dropped so the fragment no longer holds the old view hierarchy once
    // unbound.
    target.mainContainer = null;
    target.normalModeContainer = null;
    target.serverListHeadWrapper = null;
    target.downloadUploadWrapper = null;
    target.switchConnnectTimeWrapper = null;
    target.serverListHeadCaption = null;
    target.modeIconsWrapper = null;
    target.proxiedAppsIcon = null;
    target.modeIcon = null;
    target.strategyIcon = null;
    target.defaultIcon = null;
    target.ispIcon = null;
    target.destinationIcon = null;
    target.uploadTxt = null;
    target.downloadTxt = null;
    target.switchConnnectButton = null;
    target.serversLoadingIcon = null;
    target.listViewWrapper = null;
    target.txtMoreServers = null;
    target.btnMoreServers = null;
    target.imgMoreServersIcon = null;
    target.btnConfigServersWrapper = null;
    target.imgManualSelectServersIconWrapper = null;
    target.imgManualSelectServersIcon = null;
    target.imgReloadServersIconWrapper = null;
    target.imgReloadServersIcon = null;
    target.viewNonVipNotice = null;
    target.txtNonVipNotice = null;
    target.mapViewWrapper = null;
    target.mapView = null;
    target.rippleBackground = null;
    target.goButton = null;
    target.strategyActionButton = null;
    target.strategyActionIcon = null;
    target.infoBtnWrapper = null;
    target.infoBtn = null;

    // The listener is removed through the kept reference, because target.viewNonVipNotice was
    // already set to null above.
    nonVipNoticeView.setOnClickListener(null);
    nonVipNoticeView = null;
  }
}
