/*
 * Shows and edits the VPN routing settings: which apps are proxied, the routing mode, strategy,
 * domain and IP rule bit sets, and the default route, as spinners and checkboxes bound with
 * ButterKnife. onCreateView reads the starting values from PrefUtil. User edits are not written to
 * preferences here; they are posted as change events on the default EventBus, and this fragment's
 * own MAIN-thread subscribers then update the cached fields and redraw. Spinner tags hold the
 * index last applied in code, and checkbox tags are non-null during code updates, so the listeners
 * can tell user input from programmatic changes. setup(activity) must run before the view is
 * created, users without a VIP session get a notice instead of a change, and the info button
 * starts a tour whose steps depend on the current mode.
 */
package com.alrilor.android.fragment.home;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.home.CustomIpRuleSettingActivity;
import com.alrilor.android.activity.home.DomainRuleSettingActivity;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.customview.segmentedgroup.SegmentedCheckBoxControlGroup;
import com.alrilor.android.customview.settings.SettingsButton;
import com.alrilor.android.customview.settings.SettingsTitle;
import com.alrilor.android.customview.spinner.TextImageSpinnerAdapter;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.fragment.BaseRootFragment;
import com.alrilor.android.loader.event.CloudClusterStartedEvent;
import com.alrilor.android.loader.event.CloudServerSessionsEvent;
import com.alrilor.android.loader.event.CloudSyncRulesEvent;
import com.alrilor.android.loader.event.CustomDomainRuleCountChangedEvent;
import com.alrilor.android.loader.event.DefaultRouteChangedEvent;
import com.alrilor.android.loader.event.DomainRuleChangedEvent;
import com.alrilor.android.loader.event.IpRuleChangedEvent;
import com.alrilor.android.loader.event.IpRuleCountChangedEvent;
import com.alrilor.android.loader.event.ModeChangedEvent;
import com.alrilor.android.loader.event.PerAppsCountChangedEvent;
import com.alrilor.android.loader.event.ProxiedAppsChangedEvent;
import com.alrilor.android.loader.event.StrategyChangedEvent;
import com.alrilor.android.model.AppsProxy;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterDomainRule;
import com.alrilor.android.model.RouterIPRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.service.VPNServiceContext;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;

/**
 * Implements the BaseRootFragment page hooks (theme refresh, page selection and navigation
 * position) on top of the routing settings screen, and subscribes itself to the event bus for the
 * whole fragment lifetime.
 */
public class CloudConfigFragment extends BaseRootFragment
{
    /**
     * Last applied proxied-apps choice. The spinner listener compares a new pick against it to
     * decide whether to post an event, and restores it when a non-VIP user tries to change it.
     */
    private AppsProxy                   proxiedApps;
    /**
     * Current routing mode. It is read from preferences in onCreateView, replaced by
     * updateViewByMode, and forced to OPTIMIZED by the rule-change handlers. setRoutingRules and
     * the tour guide both branch on it.
     */
    private RouterMode                  mode;
    /**
     * Last applied strategy; only updateStrategyView changes it after load, and the strategy
     * spinner reverts to it for non-VIP users.
     */
    private RouterStrategy              strategy;
    /**
     * Last applied default route; the local String of the same name in onCreateView shadows it,
     * hence the explicit this. there.
     */
    private RouterDefaultRule           defaultRoute;
    /**
     * Domain and IP rule bit sets, tested flag by flag through the RouterDomainRule and
     * RouterIPRule has* helpers; zero means no flag is set, and for the two preset modes
     * onCreateView replaces zero with preset bits.
     */
    private int ipRuleValue, domainRuleValue;

    /**
     * Target of the first tour step.
     */
    @BindView(R.id.cloud_config_title) public TextView titleTxt;

    @BindView(R.id.info_button) public ImageView        infoBtn;
    /**
     * The click listener sits on this wrapper rather than on the icon itself, so the whole wrapper
     * area starts the tour.
     */
    @BindView(R.id.info_button_wrapper) public View     infoBtnWrapper;

    /**
     * Position-indexed through AppsProxy.getAppsProxy(int); its tag holds the last index applied
     * in code.
     */
    @BindView(R.id.proxied_apps_spinner) public        AppCompatSpinner spinnerProxiedApps;
    /**
     * Created in onCreateView and attached to the spinner in notifyByThemeChanged, so it stays
     * null when setup supplied no activity.
     */
    public    TextImageSpinnerAdapter                  proxiedAppsAdapter;
    /**
     * Its text view is the target of the second tour step.
     */
    @BindView(R.id.proxied_apps_btn) public            SettingsButton  proxiedAppsBtn;
    /**
     * Shown only while proxiedApps is PER_APP; tapping it opens PerAppsFragment.
     */
    @BindView(R.id.per_app_btn) public                     SettingsButton  perAppBtn;
    @BindView(R.id.per_app_chevron) public                 ImageView       perAppChevron;
    @BindView(R.id.per_app_text) public                    TextView        perAppText;
    /**
     * Recreated on every per-app button click; the field only keeps the latest instance.
     */
    private                                                PerAppsFragment perAppsFragment;

    /**
     * The mode spinner; its tag holds the mode index last applied in code, so the listener can
     * skip selections it caused itself.
     */
    @BindView(R.id.mode_spinner) public            AppCompatSpinner spinnerMode;
    public    TextImageSpinnerAdapter              modesAdapter;
    @BindView(R.id.mode_spinner_btn) public        SettingsButton  modeBtn;

    @BindView(R.id.strategy_spinner) public        AppCompatSpinner spinnerStrategy;
    public    TextImageSpinnerAdapter              strategyAdapter;
    @BindView(R.id.strategy_spinner_btn) public    SettingsButton  strategyBtn;

    /**
     * Section header whose text and divider colours are set in notifyByThemeChanged.
     */
    @BindView(R.id.rules) public                                   SettingsTitle                   rulesWrapper;

    @BindView(R.id.domain_rules_btn) public                        SettingsButton                  domainRulesBtn;
    /**
     * Groups the three domain-rule checkboxes. setRoutingRules disables it in the preset modes,
     * and its checked and unchecked tints come from the primary and secondary button colours.
     */
    @BindView(R.id.domain_rule_segmented_selector) public          SegmentedCheckBoxControlGroup   domainRuleSegmented;
    @BindView(R.id.domain_rule_custom_button) public               CheckBox                        domainRulesCustomBtn;
    @BindView(R.id.domain_rule_bypass_gfw_button) public           CheckBox                        domainRulesBypassGfwBtn;
    @BindView(R.id.domain_rule_china_direct_button) public                 CheckBox                        domainRulesChinaDirectBtn;
    /**
     * Visible only in OPTIMIZED mode while the domain bit set has the CUSTOM flag; its text shows
     * a rule count from the count and sync events.
     */
    @BindView(R.id.custom_domain_rules_btn) public                 SettingsButton                  customDomainRulesBtn;
    @BindView(R.id.custom_domain_rules_text) public                TextView                        customDomainRulesText;
    @BindView(R.id.custom_domain_rules_chevron) public             ImageView                       customDomainRulesChevron;

    @BindView(R.id.ip_rules_btn) public                            SettingsButton                  ipRulesBtn;
    /**
     * IP counterpart of the domain segmented selector, holding the custom and bypass-China
     * checkboxes.
     */
    @BindView(R.id.ip_rule_segmented_selector) public              SegmentedCheckBoxControlGroup   ipRuleSegmented;
    @BindView(R.id.ip_rule_custom_button) public                   CheckBox                        ipRulesCustomBtn;
    @BindView(R.id.ip_rule_bypass_china_button) public                  CheckBox                        ipRulesBypassChinaBtn;
    /**
     * Visible only in OPTIMIZED mode while the IP bit set has the CUSTOM flag; its text is set by
     * IpRuleCountChangedEvent.
     */
    @BindView(R.id.custom_ip_rules_btn) public                         SettingsButton                  customIpRulesBtn;
    @BindView(R.id.custom_ip_rules_text) public                        TextView                        customIpRulesText;
    @BindView(R.id.custom_ip_rules_chevron) public                     ImageView                       customIpRulesChevron;

    @BindView(R.id.default_spinner) public         AppCompatSpinner spinnerDefault;
    public    TextImageSpinnerAdapter              defaultAdapter;
    @BindView(R.id.default_spinner_btn) public     SettingsButton   defaultBtn;


    private Resources                           res;
    private View                                rootView;
    private static Logger                       logger = Logger.getLogger(CloudConfigFragment.class);
    /**
     * Evaluates to 225 on Drawable's 0–255 alpha scale, so about 88% opaque. It is passed to every
     * spinner adapter and applied to the mode spinner background.
     */
    private static final int                    BACKGROUND_ALPHA = 127 + 98;
    /**
     * Set only when the activity given to setup implements VPNServiceContext. The spinner
     * listeners and getUserSession use it without a null check, so the host activity must
     * implement that interface.
     */
    private VPNServiceContext                   vpnServiceContext;
    /**
     * Holds the running tour so the overlay and tooltip click handlers can advance it with next();
     * each tour start replaces it.
     */
    private ChainTourGuide tourGuideHandler;
    /**
     * True while a tour runs and blocks the info button from starting another one. Only the last
     * step's handlers clear it: step three in OFF mode, the strategy step otherwise.
     */
    private boolean                             tourGuiding;

    /**
     * Alias of this used inside the anonymous listener classes.
     */
    private CloudConfigFragment that = this;
    /**
     * Supplied by setup and used for dialogs, adapters, tours, transitions and drawable padding;
     * onCreateView stops early while it is null.
     */
    private Activity            parentActivity;

    /**
     * Shows an error-style SweetAlertDialog without a cancel button, using the non-VIP title and
     * description strings. Each spinner listener calls it before reverting its selection.
     */
    private void nonVIPNotice()
    {
        String title = getResources().getText(R.string.config_setting_non_vip_notice_title).toString();
        String  text = getResources().getText(R.string.config_setting_non_vip_notice_desc).toString();

        SweetAlertDialog pDialog = new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title).setContentText(text);
        pDialog.showCancelButton(false);

        pDialog.show();
    }

    // This is an advanced technique for controlling play. You can “pause” the guide and signal completion yourself
    // (through onClick or onTouch event).
    private void runOverlayListener_ContinueMethod()
    {
        // Builds seven ChainTourGuide steps in screen order: title, proxied apps, mode, domain
        // rules, IP rules, default route, then strategy. Each is a warn-coloured tooltip below its
        // target's text view. The method then plays the subset chosen by the current mode.
        UserSessionDto userSession = getUserSession();

        // A single warn colour from the theme is shared by every tooltip and by the default
        // pointer.
        int warnColor = MarioResourceHelper.getInstance(getContext()).getColorByAttr(R.attr.custom_attr_app_text_warn_color);

        String title = getResources().getText(R.string.rules_setting_guide_title_config).toString();
        String desc;
        // A missing session is treated like a non-VIP one and gets the non-VIP description.
        if (null != userSession && userSession.isVIP())
            desc = getResources().getText(R.string.rules_setting_guide_desc_config).toString();
        else
            desc = getResources().getText(R.string.rules_setting_guide_desc_config_non_vip).toString();
        ChainTourGuide mTourGuide1 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.BOTTOM)
                        .setBackgroundColor(warnColor)
                        .setTitle(title)
                        .setDescription(desc))
                .playLater(titleTxt);

        title = getResources().getText(R.string.rules_setting_guide_title_proxy_apps).toString();
        desc  = getResources().getText(R.string.rules_setting_guide_desc_proxy_apps).toString();
        ChainTourGuide mTourGuide2 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.BOTTOM)
                        .setBackgroundColor(warnColor)
                        .setTitle(title)
                        .setDescription(desc)
                )
                .playLater(proxiedAppsBtn.getTextView());

        // The mode step's description follows the current mode; for any mode not listed, such as
        // UNDEFINED, desc stays null.
        title = getResources().getText(R.string.rules_setting_guide_title_routing_mode).toString();
        desc  = null;
        if (this.mode == RouterMode.OFF)
        {
            desc = getResources().getText(R.string.rules_setting_guide_desc_routing_mode_off).toString();
        }
        else if (this.mode == RouterMode.GLOBAL_VPN)
        {
            desc = getResources().getText(R.string.rules_setting_guide_desc_routing_mode_global_vpn).toString();
        }
        else if (this.mode == RouterMode.BYPASS_CHINA)
        {
            desc = getResources().getText(R.string.rules_setting_guide_desc_routing_mode_bypass_gfw).toString();
        }
        else if (this.mode == RouterMode.PROXY_ALL_BUT_CHINA)
        {
            desc = getResources().getText(R.string.rules_setting_guide_desc_routing_mode_proxy_all_but_china).toString();
        }
        else if (this.mode == RouterMode.OPTIMIZED)
        {
            desc = getResources().getText(R.string.rules_setting_guide_desc_routing_mode_optimized).toString();
        }
        // Unlike steps one and two, this step carries its own overlay. Its click advances the tour
        // and, in OFF mode, also clears tourGuiding, because the OFF sequence ends at this step.
        ChainTourGuide mTourGuide3 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.BOTTOM)
                        .setTitle(title)
                        .setDescription(desc)
                        .setBackgroundColor(warnColor)
                )
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tourGuideHandler.next();

                                // Reads the mode at click time, not when the tour was built.
                                if (that.mode == RouterMode.OFF)
                                    that.tourGuiding = false;
                            }
                        }))
                .playLater(modeBtn.getTextView());


        // Steps four to six (domain rules, IP rules, default route) are only played outside OFF
        // and GLOBAL_VPN.
        title = getResources().getText(R.string.rules_setting_guide_title_domain_rule).toString();
        desc  = getResources().getText(R.string.rules_setting_guide_desc_domain_rule).toString();
        ChainTourGuide mTourGuide4 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip().setGravity(Gravity.BOTTOM).setTitle(title).setDescription(desc).setBackgroundColor(warnColor))
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50")))
                .playLater(domainRulesBtn.getTextView());

        title = getResources().getText(R.string.rules_setting_guide_title_ip_rule).toString();
        desc  = getResources().getText(R.string.rules_setting_guide_desc_ip_rule).toString();
        ChainTourGuide mTourGuide5 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip().setGravity(Gravity.BOTTOM).setTitle(title).setDescription(desc).setBackgroundColor(warnColor))
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50")))
                .playLater(ipRulesBtn.getTextView());

        title = getResources().getText(R.string.rules_setting_guide_title_default_rule).toString();
        desc  = getResources().getText(R.string.rules_setting_guide_desc_default_rule).toString();
        ChainTourGuide mTourGuide6 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip().setGravity(Gravity.BOTTOM).setTitle(title).setDescription(desc).setBackgroundColor(warnColor))
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50")))
                .playLater(defaultBtn.getTextView());

        title = getResources().getText(R.string.rules_setting_guide_title_strategy).toString();
        desc  = getResources().getText(R.string.rules_setting_guide_desc_strategy).toString();
        // Last step of both the GLOBAL_VPN and the full sequence. Its tooltip and its overlay each
        // clear tourGuiding and advance, so either click ends the tour.
        ChainTourGuide mTourGuide7 = ChainTourGuide.init(parentActivity)
                .setToolTip(new ToolTip().setGravity(Gravity.BOTTOM).setTitle(title).setDescription(desc).setBackgroundColor(warnColor)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                that.tourGuiding = false;
                                tourGuideHandler.next();
                            }
                        }))
                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#EE2c3e50"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tourGuideHandler.next();
                                that.tourGuiding = false;
                            }
                        }))
                .playLater(strategyBtn.getTextView());


        // OFF plays 3 steps, GLOBAL_VPN plays 4 (steps one to three plus strategy), and every
        // other mode plays all 7. This matches the rows setRoutingRules leaves visible: OFF hides
        // strategy and the rule rows, and GLOBAL_VPN hides only the rule rows.
        if (this.mode == RouterMode.OFF)
        {
            // 只看前三个
            Sequence sequence = new Sequence.SequenceBuilder()
                    .add(mTourGuide1, mTourGuide2, mTourGuide3)
                    .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tourGuideHandler.next();
                        }
                    }))
                    .setDefaultPointer(new Pointer().setColor(warnColor).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL))
                    .setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                    .build();
            // Storing the handler is what lets every click listener above call next().
            tourGuideHandler = ChainTourGuide.init(parentActivity).playInSequence(sequence);
        } else if (this.mode == RouterMode.GLOBAL_VPN) {
            // 只看前几个
            Sequence sequence = new Sequence.SequenceBuilder()
                    .add(mTourGuide1, mTourGuide2, mTourGuide3, mTourGuide7)
                    .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tourGuideHandler.next();
                        }
                    }))
                    .setDefaultPointer(new Pointer().setColor(warnColor).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL))
                    .setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                    .build();

            tourGuideHandler = ChainTourGuide.init(parentActivity).playInSequence(sequence);
        }
        else
        {
            // The full seven-step tour for OPTIMIZED and the two preset modes, whose rule rows are
            // all visible.
            Sequence sequence = new Sequence.SequenceBuilder()
                    .add(mTourGuide1, mTourGuide2, mTourGuide3, mTourGuide4, mTourGuide5, mTourGuide6, mTourGuide7)
                    .setDefaultOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tourGuideHandler.next();
                        }
                    }))
                    .setDefaultPointer(new Pointer().setColor(warnColor).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL))
                    .setContinueMethod(Sequence.ContinueMethod.OVERLAY_LISTENER)
                    .build();
            tourGuideHandler = ChainTourGuide.init(parentActivity).playInSequence(sequence);
        }
    }

    /**
     * Mirrors the two rule bit sets onto the five checkboxes, then enables, dims or hides the rule
     * rows for the given mode. It works only on the views and leaves the mode and bit-set fields
     * unchanged.
     */
    private void setRoutingRules(RouterMode mode, int domainRule, int ipRule)
    {
        // A non-null tag makes the checked-change listeners ignore these programmatic updates
        domainRulesCustomBtn.setTag("ignore");
        domainRulesBypassGfwBtn.setTag("ignore");
        domainRulesChinaDirectBtn.setTag("ignore");
        ipRulesCustomBtn.setTag("ignore");
        ipRulesBypassChinaBtn.setTag("ignore");

        // Each box is set both ways, so a flag missing from the bit set also unchecks its box.
        if (RouterDomainRule.hasCustomRule(domainRule))
            domainRulesCustomBtn.setChecked(true);
        else
            domainRulesCustomBtn.setChecked(false);

        if (RouterDomainRule.hasBypassGfwRule(domainRule))
        {
            domainRulesBypassGfwBtn.setChecked(true);
        }
        else
            domainRulesBypassGfwBtn.setChecked(false);

        if (RouterDomainRule.hasChinaDirectRule(domainRule))
        {
            domainRulesChinaDirectBtn.setChecked(true);
        }
        else
            domainRulesChinaDirectBtn.setChecked(false);

        if (RouterIPRule.hasCustomRule(ipRule))
            ipRulesCustomBtn.setChecked(true);
        else
            ipRulesCustomBtn.setChecked(false);

        if (RouterIPRule.hasBypassChinaRule(ipRule))
            ipRulesBypassChinaBtn.setChecked(true);
        else
            ipRulesBypassChinaBtn.setChecked(false);

        // Tags are cleared only after every setChecked call, so later user clicks reach the
        // listeners again.
        domainRulesCustomBtn.setTag(null);
        domainRulesBypassGfwBtn.setTag(null);
        domainRulesChinaDirectBtn.setTag(null);
        ipRulesCustomBtn.setTag(null);
        ipRulesBypassChinaBtn.setTag(null);

        switch (mode)
        {
            // OPTIMIZED is the one mode where every rule control is enabled, all rows are at full
            // opacity, and each custom row appears only while its CUSTOM bit is set.
            case OPTIMIZED:
                spinnerStrategy.setEnabled(true);
                spinnerStrategy.setClickable(true);
                strategyBtn.setVisibility(View.VISIBLE);

                domainRulesBtn.setVisibility(View.VISIBLE);
                domainRulesBtn.setAlpha(1.0F);

                if (RouterDomainRule.hasCustomRule(domainRule))
                {
                    customDomainRulesBtn.setVisibility(View.VISIBLE);
                    customDomainRulesBtn.setEnabled(true);
                    customDomainRulesBtn.setClickable(true);
                }
                else
                {
                    customDomainRulesBtn.setVisibility(View.GONE);
                }

                ipRulesBtn.setVisibility(View.VISIBLE);
                ipRulesBtn.setAlpha(1.0F);

                if (RouterIPRule.hasCustomRule(ipRule))
                {
                    customIpRulesBtn.setVisibility(View.VISIBLE);
                    customIpRulesBtn.setEnabled(true);
                    customIpRulesBtn.setClickable(true);
                }
                else
                {
                    customIpRulesBtn.setVisibility(View.GONE);
                }

                defaultBtn.setVisibility(View.VISIBLE);
                defaultBtn.setAlpha(1.0F);
                spinnerDefault.setEnabled(true);
                spinnerDefault.setClickable(true);


                domainRulesCustomBtn.setEnabled(true);
                domainRulesCustomBtn.setClickable(true);
                domainRulesBypassGfwBtn.setEnabled(true);
                domainRulesBypassGfwBtn.setClickable(true);
                domainRulesChinaDirectBtn.setEnabled(true);
                domainRulesChinaDirectBtn.setClickable(true);
                ipRulesCustomBtn.setEnabled(true);
                ipRulesCustomBtn.setClickable(true);
                ipRulesBypassChinaBtn.setEnabled(true);
                ipRulesBypassChinaBtn.setClickable(true);
                break;

            // The preset modes keep the rule rows visible at 0.6 alpha but disable the selectors,
            // checkboxes, custom rows and default spinner. Nothing here changes the strategy
            // spinner, so it keeps its previous state.
            case BYPASS_CHINA:
            case PROXY_ALL_BUT_CHINA:

                domainRulesBtn.setVisibility(View.VISIBLE);
                domainRulesBtn.setAlpha(0.6F);

                domainRuleSegmented.setEnabled(false);
                domainRuleSegmented.setClickable(false);

                customDomainRulesBtn.setVisibility(View.GONE);

                ipRulesBtn.setVisibility(View.VISIBLE);
                ipRulesBtn.setAlpha(0.6F);

                ipRuleSegmented.setEnabled(false);
                ipRuleSegmented.setClickable(false);

                customIpRulesBtn.setVisibility(View.GONE);
                customIpRulesBtn.setEnabled(false);
                customIpRulesBtn.setClickable(false);

                defaultBtn.setVisibility(View.VISIBLE);
                defaultBtn.setAlpha(0.6F);
                spinnerDefault.setEnabled(false);
                spinnerDefault.setClickable(false);

                domainRulesCustomBtn.setEnabled(false);
                domainRulesCustomBtn.setClickable(false);
                domainRulesBypassGfwBtn.setEnabled(false);
                domainRulesBypassGfwBtn.setClickable(false);
                domainRulesChinaDirectBtn.setEnabled(false);
                domainRulesChinaDirectBtn.setClickable(false);
                ipRulesCustomBtn.setEnabled(false);
                ipRulesCustomBtn.setClickable(false);
                ipRulesBypassChinaBtn.setEnabled(false);
                ipRulesBypassChinaBtn.setClickable(false);
                break;

            // GLOBAL_VPN keeps only the strategy row; the domain, IP and default-route rows are
            // removed from layout with GONE.
            case GLOBAL_VPN:

                spinnerStrategy.setEnabled(true);
                spinnerStrategy.setClickable(true);
                strategyBtn.setVisibility(View.VISIBLE);

                domainRulesBtn.setVisibility(View.GONE);
                customDomainRulesBtn.setVisibility(View.GONE);

                ipRulesBtn.setVisibility(View.GONE);
                customIpRulesBtn.setVisibility(View.GONE);

                defaultBtn.setVisibility(View.GONE);
                break;

            // OFF hides everything below the mode spinner and also disables the strategy spinner.
            case OFF:

                spinnerStrategy.setEnabled(false);
                spinnerStrategy.setClickable(false);
                strategyBtn.setVisibility(View.GONE);

                domainRulesBtn.setVisibility(View.GONE);
                customDomainRulesBtn.setVisibility(View.GONE);

                ipRulesBtn.setVisibility(View.GONE);
                customIpRulesBtn.setVisibility(View.GONE);

                defaultBtn.setVisibility(View.GONE);
                break;

            // UNDEFINED leaves the layout as it was; only the checkbox states above were updated.
            default:
                break;
        }
    }

    /**
     * Returns Resources for desiredLocale while leaving the context's own configuration alone.
     */
    @NonNull
    public Resources getLocalizedResources(Context context, Locale desiredLocale)
    {
        // 获取默认的配置信息，我们利用这些信息来构建新的 Resources，
        // 一点都不错，这个默认的配置信息反映了当前我们正在使用的语言
        Configuration conf = context.getResources().getConfiguration();

        // Copying first keeps setLocale from modifying the configuration object owned by the
        // context's resources.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);

        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Delegates to the host's VPNServiceContext; every caller here treats a null result as a
     * non-VIP user.
     */
    public UserSessionDto getUserSession()
    {
        return vpnServiceContext.getUserSession();
    }

    /**
     * Reapplies every themed colour, drawable and tint from the current theme attributes. It also
     * attaches the four spinner adapters and restores their selections, so it needs the adapters
     * created in onCreateView, which calls it once.
     */
    @Override
    public void notifyByThemeChanged()
    {
        MarioResourceHelper resHelper = MarioResourceHelper.getInstance(getContext());
        resHelper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_config_bg_color);

        ColorStateList colorStateList = resHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_color);

        resHelper.setTextColorByAttr(titleTxt, R.attr.custom_attr_app_text_color);

        // The padding value of 12 is passed to SettingsButton together with the activity on every
        // row, so all row icons share the same spacing.
        proxiedAppsBtn.setTextDrawable(parentActivity, R.drawable.ic_app_store_dark, colorStateList);
        proxiedAppsBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(proxiedAppsBtn.getTextView(), R.attr.custom_attr_app_text_color);

        spinnerProxiedApps.setSupportBackgroundTintList(resHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
        spinnerProxiedApps.setAdapter(proxiedAppsAdapter);

        // The tag is set to the index before setSelection, so the resulting onItemSelected sees a
        // matching tag and posts nothing.
        if (proxiedApps != AppsProxy.UNDEFINED)
        {
            spinnerProxiedApps.setTag(proxiedApps.getIndex());
            spinnerProxiedApps.setSelection(proxiedApps.getIndex());
        }

        perAppBtn.setTextDrawable(parentActivity, R.drawable.ic_app, colorStateList);
        perAppBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(perAppBtn.getTextView(), R.attr.custom_attr_app_text_color);
        resHelper.setTextColorByAttr(perAppText, R.attr.custom_attr_app_text_color);
        resHelper.setTintImageDrawableByAttr(perAppChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);


        modeBtn.setTextDrawable(parentActivity, R.drawable.ic_vpn_mode, colorStateList);
        modeBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(modeBtn.getTextView(), R.attr.custom_attr_app_text_color);

        spinnerMode.setSupportBackgroundTintList(resHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
        // Only the mode spinner's background gets the 225 alpha here; the other spinners get a
        // tint only.
        spinnerMode.getBackground().setAlpha(BACKGROUND_ALPHA);
        spinnerMode.setAdapter(modesAdapter);

        if (mode != RouterMode.UNDEFINED)
        {
            spinnerMode.setTag(mode.getIndex());
            spinnerMode.setSelection(mode.getIndex());
        }


        strategyBtn.setTextDrawable(parentActivity, R.drawable.ic_strategy, colorStateList);
        strategyBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(strategyBtn.getTextView(), R.attr.custom_attr_app_text_color);

        spinnerStrategy.setSupportBackgroundTintList(resHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
        spinnerStrategy.setAdapter(strategyAdapter);

        if (strategy != RouterStrategy.UNDEFINED)
        {
            spinnerStrategy.setTag(strategy.getIndex());
            spinnerStrategy.setSelection(strategy.getIndex());
        }


        resHelper.setTextColorByAttr(rulesWrapper.getTextView(), R.attr.custom_attr_app_text_hint_color);
        resHelper.setBackgroundColorByAttr(rulesWrapper.getDivider(), R.attr.custom_attr_list_separator_color);

        domainRulesBtn.setTextDrawable(parentActivity, R.drawable.ic_domain_rules, colorStateList);
        domainRulesBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(domainRulesBtn.getTextView(), R.attr.custom_attr_app_text_color);


        // Checked segments use the primary button colours and unchecked ones the secondary
        // colours; both rule selectors share them.
        int primaryBgColor    = resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color);
        int primaryTextColor  = resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color);
        int secondaryBgColor  = resHelper.getColorByAttr(R.attr.custom_attr_secondary_btn_bg_color);
        int secondaryTextColor= resHelper.getColorByAttr(R.attr.custom_attr_secondary_btn_text_color);

        domainRuleSegmented.setTintColor(primaryBgColor, primaryTextColor);
        domainRuleSegmented.setUnCheckedTintColor(secondaryBgColor, secondaryTextColor);


        customDomainRulesBtn.setTextDrawable(parentActivity, R.drawable.ic_customized_tool, colorStateList);
        customDomainRulesBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(customDomainRulesBtn.getTextView(), R.attr.custom_attr_app_text_color);
        resHelper.setTextColorByAttr(customDomainRulesText, R.attr.custom_attr_app_text_color);
        resHelper.setTintImageDrawableByAttr(customDomainRulesChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        ipRulesBtn.setTextDrawable(parentActivity, R.drawable.ic_ip_laptop, colorStateList);
        ipRulesBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(ipRulesBtn.getTextView(), R.attr.custom_attr_app_text_color);

        // 用于具体 Segmented 的颜色设置
        ipRuleSegmented.setTintColor(primaryBgColor, primaryTextColor);
        ipRuleSegmented.setUnCheckedTintColor(secondaryBgColor, secondaryTextColor);

        resHelper.setTextColorByAttr(customIpRulesText, R.attr.custom_attr_app_text_color);
        customIpRulesBtn.setTextDrawable(parentActivity, R.drawable.ic_ip_all, colorStateList);
        customIpRulesBtn.setTextDrawablePadding(parentActivity, 12);
        resHelper.setTextColorByAttr(customIpRulesBtn.getTextView(), R.attr.custom_attr_app_text_color);
        resHelper.setTintImageDrawableByAttr(customIpRulesChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);


        defaultBtn.setTextDrawable(parentActivity, R.drawable.ic_final, colorStateList);
        defaultBtn.setTextDrawablePadding(parentActivity, 12);

        resHelper.setTextColorByAttr(defaultBtn.getTextView(), R.attr.custom_attr_app_text_color);

        spinnerDefault.setSupportBackgroundTintList(resHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));
        spinnerDefault.setAdapter(defaultAdapter);

        if (defaultRoute != RouterDefaultRule.UNDEFINED)
        {
            spinnerDefault.setTag(defaultRoute.getIndex());
            spinnerDefault.setSelection(defaultRoute.getIndex());
        }


        // 图标
        resHelper.setTintImageDrawableByAttr(infoBtn, getResources().getDrawable(R.drawable.ic_info_black), R.attr.custom_attr_app_text_secondary_color);
    }

    /**
     * Applies server-side settings when the cluster starts. Strategy and default route go through
     * the change-checking helpers. The mode, together with the event's rule bit sets, is pushed
     * into the view only for GLOBAL_VPN and OFF; any other mode is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClusterStarted(CloudClusterStartedEvent event)
    {
        updateStrategyView(event.getStrategy());
        updateDefaultRouteView(event.getFinal_route());

        /* 提示云端限制更换 mode */
        if (event.getMode() == RouterMode.GLOBAL_VPN || event.getMode() == RouterMode.OFF)
            this.updateViewByMode(event.getMode(), event.getDomain_rule(), event.getIp_rule());
    }


    /**
     * Shows the domain-suffix count from a rules sync in the custom domain row, the same text view
     * CustomDomainRuleCountChangedEvent sets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudSyncRulesEvent(CloudSyncRulesEvent event)
    {
        customDomainRulesText.setText(String.valueOf(event.getDomain_suffix_num()));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerSessionsEvent(CloudServerSessionsEvent event)
    {
    }


    /**
     * Registers before the view exists and stays registered until onDestroy, so subscribers can
     * run whenever the bus delivers within that span.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views, loads saved settings, attaches the checkbox listeners, then (only with an
     * activity from setup) the spinner listeners and adapters, and finally applies theme and rule
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cloud_config, container, false);
        ButterKnife.bind(this, view);


        rootView = view;


        String proxiedAppsString, routerMode, routerStrategy, defaultRoute;
        // All preference keys below are read once here; the checkbox listeners read them again at
        // click time.
        PrefUtil prefUtil = AlriLorApplication.getCurrentApplication().PREF_UTIL;


        proxiedAppsString = prefUtil.getString("maikr_proxied_apps");
        // An empty, missing or all-apps preference falls back to
        // HomeActivity.DEFAULT_PROXIED_APPS. When that default is itself all apps, the per-app
        // preference is overwritten with PerAppsFragment.getAllAppsString().
        if (proxiedAppsString == null || proxiedAppsString.trim().equals("") || proxiedAppsString.equals(HomeActivity.ALL_PROXIED_APP))
        {
            if (HomeActivity.DEFAULT_PROXIED_APPS.equals(HomeActivity.ALL_PROXIED_APP))
            {
                prefUtil.putString("maikr_per_apps", PerAppsFragment.getAllAppsString());
            }

            proxiedAppsString = HomeActivity.DEFAULT_PROXIED_APPS;
        }

        /* 即便是从本地读取，也要给 routerMode 设置默认值 */
        routerMode = prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode());
        logger.i( "routerMode:" + routerMode);
        // Each read passes a HomeActivity default, so a missing key still yields a usable name or
        // bit set.
        routerStrategy = prefUtil.getString("maikr_strategy", HomeActivity.getDefaultStrategy());
        defaultRoute = prefUtil.getString("maikr_default_route", HomeActivity.getDefaultRouteDefault());
        domainRuleValue  = prefUtil.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
        ipRuleValue       = prefUtil.getInt("maikr_ip_rule", HomeActivity.getDefaultIPRule());


        // These setChecked calls run before any checked-change listener is attached below, so they
        // post no events. The final setRoutingRules sets all boxes again anyway.
        if (ipRuleValue > 0)
        {
            if (RouterIPRule.hasCustomRule(ipRuleValue))
                ipRulesCustomBtn.setChecked(true);
            if (RouterIPRule.hasBypassChinaRule(ipRuleValue))
                ipRulesBypassChinaBtn.setChecked(true);
        }

        // The mode must be parsed here, before the preset fallback below tests it.
        mode = RouterMode.getMode(routerMode);

        if (domainRuleValue > 0)
        {
            if (RouterDomainRule.hasCustomRule(domainRuleValue))
                domainRulesCustomBtn.setChecked(true);
            if (RouterDomainRule.hasBypassGfwRule(domainRuleValue))
                domainRulesBypassGfwBtn.setChecked(true);
            if (RouterDomainRule.hasChinaDirectRule(domainRuleValue))
                domainRulesChinaDirectBtn.setChecked(true);
        }

        // With both bit sets at zero, the preset modes get their preset rules in memory only.
        // BYPASS_CHINA gets BYPASS_GFW_RULE plus IP BYPASS_CHINA, PROXY_ALL_BUT_CHINA gets
        // CHINA_DIRECT_RULE plus IP BYPASS_CHINA, and other modes keep zero. setRoutingRules shows
        // them at the end.
        if (ipRuleValue == 0 && domainRuleValue == 0)
        {
            if (mode == RouterMode.BYPASS_CHINA)
            {
                domainRuleValue = RouterDomainRule.BYPASS_GFW_RULE.getIndex();
                ipRuleValue = RouterIPRule.BYPASS_CHINA.getIndex();
            }
            else if (mode == RouterMode.PROXY_ALL_BUT_CHINA)
            {
                domainRuleValue = RouterDomainRule.CHINA_DIRECT_RULE.getIndex();
                ipRuleValue = RouterIPRule.BYPASS_CHINA.getIndex();
            }
        }

        // Builds the new domain bit set from the stored preference rather than from
        // domainRuleValue, then sets or XORs the CUSTOM bit. It posts the result with the stored
        // mode, and this fragment's onDomainRuleChangedEvent redraws from it.
        domainRulesCustomBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Skips changes made while setRoutingRules holds a non-null tag on the box.
                if (buttonView.getTag() != null)
                    return;

                int domainRuleVal = prefUtil.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
                RouterMode currentMode = RouterMode.getMode(prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode()));
                 int ruleVal;

                // OR sets the flag. XOR flips it, so it clears the flag only when the stored value
                // already has it: stored CUSTOM|BYPASS_GFW_RULE becomes BYPASS_GFW_RULE.
                if (isChecked)
                    ruleVal = domainRuleVal | RouterDomainRule.CUSTOM.getIndex();
                else
                    ruleVal = domainRuleVal ^ RouterDomainRule.CUSTOM.getIndex();

                // The mode travels with the event because onDomainRuleChangedEvent uses it to
                // decide whether to switch to OPTIMIZED.
                EventBus.getDefault().post(new DomainRuleChangedEvent(ruleVal, currentMode));
            }
        });

        // Same read, OR/XOR and post scheme as the custom checkbox, for the BYPASS_GFW_RULE bit.
        domainRulesBypassGfwBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.getTag() != null)
                    return;

                int domainRuleVal = prefUtil.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
                RouterMode currentMode = RouterMode.getMode(prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode()));
                 int ruleVal;

                if (isChecked)
                    ruleVal = domainRuleVal | RouterDomainRule.BYPASS_GFW_RULE.getIndex();
                else
                    ruleVal = domainRuleVal ^ RouterDomainRule.BYPASS_GFW_RULE.getIndex();

                EventBus.getDefault().post(new DomainRuleChangedEvent(ruleVal, currentMode));
            }
        });

        // Same scheme for the CHINA_DIRECT_RULE bit.
        domainRulesChinaDirectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.getTag() != null)
                    return;

                int domainRuleVal = prefUtil.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
                RouterMode currentMode = RouterMode.getMode(prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode()));
                 int ruleVal;

                if (isChecked)
                    ruleVal = domainRuleVal | RouterDomainRule.CHINA_DIRECT_RULE.getIndex();
                else
                    ruleVal = domainRuleVal ^ RouterDomainRule.CHINA_DIRECT_RULE.getIndex();

                EventBus.getDefault().post(new DomainRuleChangedEvent(ruleVal, currentMode));
            }
        });




        // Same scheme on the IP bit set read from maikr_ip_rule; the local ipRuleValue shadows the
        // field of that name and never touches it.
        ipRulesCustomBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.getTag() != null) return;

                int ipRuleValue = prefUtil.getInt("maikr_ip_rule", HomeActivity.getDefaultIPRule());
                RouterMode currentMode = RouterMode.getMode(prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode()));
                 int ruleVal;

                if (isChecked)
                    ruleVal = ipRuleValue | RouterIPRule.CUSTOM.getIndex();
                else
                    ruleVal = ipRuleValue ^ RouterIPRule.CUSTOM.getIndex();

                EventBus.getDefault().post(new IpRuleChangedEvent(ruleVal, currentMode));
            }
        });


        // Same scheme for the IP BYPASS_CHINA bit, posted as IpRuleChangedEvent.
        ipRulesBypassChinaBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.getTag() != null) return;

                int ipRuleValue = prefUtil.getInt("maikr_ip_rule", HomeActivity.getDefaultIPRule());
                RouterMode currentMode = RouterMode.getMode(prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode()));
                 int ruleVal;

                if (isChecked)
                    ruleVal = ipRuleValue | RouterIPRule.BYPASS_CHINA.getIndex();
                else
                    ruleVal = ipRuleValue ^ RouterIPRule.BYPASS_CHINA.getIndex();

                EventBus.getDefault().post(new IpRuleChangedEvent(ruleVal, currentMode));
            }
        });




        // Without an activity from setup, the bound view is returned with checkbox listeners only:
        // no spinner listeners, adapters, theme colours or rule layout.
        if (parentActivity == null) return view;

        proxiedApps = AppsProxy.getAppsProxy(proxiedAppsString);
        // The per-app row is shown only for PER_APP; onProxiedAppsChangedEvent keeps this in step
        // later.
        if (proxiedApps == AppsProxy.PER_APP)
        {
            perAppBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            perAppBtn.setVisibility(View.GONE);
        }

        // Posts ProxiedAppsChangedEvent only for a VIP user's own pick that differs from
        // proxiedApps. onProxiedAppsChangedEvent then updates the field and the count.
        spinnerProxiedApps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores selections made while the user is not interacting, such as the spinner's
                // initial selection.
                if (! that.vpnServiceContext.isUserIsInteracting()) return;
                // A selection equal to the tag was applied in code, so posting again would repeat
                // it.
                if (spinnerProxiedApps.getTag() != null && (Integer)spinnerProxiedApps.getTag() == position) return;

                // Non-VIP users, or no session, get the notice and the spinner snaps back to the stored value. The
                // tag is set before setSelection so the snap-back does not re-enter this branch.
                if (null == that.getUserSession() || ! that.getUserSession().isVIP())
                {
                    that.nonVIPNotice();

                    spinnerProxiedApps.setTag(proxiedApps.getIndex());
                    spinnerProxiedApps.setSelection(proxiedApps.getIndex());

                    return;
                }

                // Positions map back through AppsProxy.getAppsProxy(int); an UNDEFINED result
                // posts nothing but still moves the tag.
                AppsProxy apps = AppsProxy.getAppsProxy(position);

                if (apps != AppsProxy.UNDEFINED)
                {
                    if (apps != proxiedApps)
                        EventBus.getDefault().post(new ProxiedAppsChangedEvent(apps.getName()));
                }

                // Recording the position makes a repeat of the same selection a no-op.
                spinnerProxiedApps.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Created after its listener but attached only in notifyByThemeChanged, so no item is
        // selected before both exist.
        proxiedAppsAdapter = new TextImageSpinnerAdapter(parentActivity, AppsProxy.getDrawables(this.getContext()),
                AppsProxy.getTexts(this.getContext()), BACKGROUND_ALPHA);

        // Same guard and revert pattern as the proxied-apps spinner; the revert target is the mode
        // field.
        spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (! that.vpnServiceContext.isUserIsInteracting()) return;
                if (spinnerMode.getTag() != null && (Integer)spinnerMode.getTag() == position) return;

                if (null == that.getUserSession() || ! that.getUserSession().isVIP())
                {
                    that.nonVIPNotice();

                    spinnerMode.setTag(mode.getIndex());
                    spinnerMode.setSelection(mode.getIndex());

                    return;
                }


                // The posted ModeChangedEvent comes back to onModeChangedEvent, which updates
                // mode, applies any preset rules and redraws.
                RouterMode model = RouterMode.getMode(position);
                if (model != RouterMode.UNDEFINED)
                {
                    if (model != mode)
                        EventBus.getDefault().post(new ModeChangedEvent(model.getName()));
                }

                spinnerMode.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        modesAdapter = new TextImageSpinnerAdapter(parentActivity, RouterMode.getDrawables(this.getContext()),
                RouterMode.getTexts(this.getContext()), BACKGROUND_ALPHA);

        // Must be parsed before notifyByThemeChanged, which restores the spinner to it.
        strategy = RouterStrategy.getStrategy(routerStrategy);

        strategyAdapter = new TextImageSpinnerAdapter(parentActivity, RouterStrategy.getDrawables(this.getContext()),
                RouterStrategy.getTexts(this.getContext()), BACKGROUND_ALPHA);

        // Same guard, revert and post pattern, comparing against the strategy field;
        // StrategyChangedEvent returns through updateStrategyView.
        spinnerStrategy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (! that.vpnServiceContext.isUserIsInteracting()) return;
                if (spinnerStrategy.getTag() != null && (Integer)spinnerStrategy.getTag() == position) return;

                if (null == that.getUserSession() || ! that.getUserSession().isVIP())
                {
                    that.nonVIPNotice();

                    spinnerStrategy.setTag(strategy.getIndex());
                    spinnerStrategy.setSelection(strategy.getIndex());

                    return;
                }


                RouterStrategy curStrategy = RouterStrategy.getStrategy(position);

                if (curStrategy != RouterStrategy.UNDEFINED)
                {
                    if (curStrategy != strategy)
                        EventBus.getDefault().post(new StrategyChangedEvent(curStrategy.getName()));
                }

                spinnerStrategy.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // The local String defaultRoute shadows the field here, so this. is needed to store the
        // parsed enum.
        this.defaultRoute = RouterDefaultRule.getDefaultRule(defaultRoute);

        // Same pattern for the default route; the anonymous class reaches the field through that
        // because the local String shadows it in this method.
        spinnerDefault.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (! that.vpnServiceContext.isUserIsInteracting()) return;
                if (spinnerDefault.getTag() != null && (Integer)spinnerDefault.getTag() == position) return;

                if (null == that.getUserSession() || ! that.getUserSession().isVIP())
                {
                    that.nonVIPNotice();

                    spinnerDefault.setTag(that.defaultRoute.getIndex());
                    spinnerDefault.setSelection(that.defaultRoute.getIndex());

                    return;
                }


                RouterDefaultRule route = RouterDefaultRule.getDefaultRule(position);

                if (route != RouterDefaultRule.UNDEFINED)
                {
                    if (route != that.defaultRoute)
                        EventBus.getDefault().post(new DefaultRouteChangedEvent(route.getName()));
                }

                spinnerDefault.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        defaultAdapter = new TextImageSpinnerAdapter(parentActivity, RouterDefaultRule.getDrawables(this.getContext()),
                RouterDefaultRule.getTexts(this.getContext()), BACKGROUND_ALPHA);




        // A click while tourGuiding is true does nothing, so only one tour runs at a time.
        infoBtnWrapper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (tourGuiding) return;

                tourGuiding = true;
                runOverlayListener_ContinueMethod();
            }
        });

        // Starts the background count of proxied apps for perAppText; it relies on proxiedApps
        // being parsed above.
        initData();

        // Must follow the adapter creation above, since it attaches them and restores their
        // selections; setRoutingRules then lays out the loaded mode and rule bits.
        notifyByThemeChanged();
        setRoutingRules(this.mode, domainRuleValue, ipRuleValue);

        return view;
    }

    /**
     * Counts the proxied app set on a one-off HandlerThread so the set lookup stays off the main
     * thread. The size is then posted back to the main looper to set perAppText.
     */
    private void initData()
    {
        final HandlerThread thread = new HandlerThread("get_apps");
        thread.start();

        Looper looper = thread.getLooper();
        Handler handler = new Handler(looper);

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Set<?> backSet;

                // PER_APP counts the chosen apps and ALL_APPS counts the full set; any other value
                // yields an empty set and shows 0.
                if (proxiedApps == AppsProxy.PER_APP)
                    backSet = PerAppsFragment.getPerAppsSet();
                else if (proxiedApps == AppsProxy.ALL_APPS)
                    backSet = PerAppsFragment.getAllAppsSet();
                else
                    backSet = new HashSet<>();

                // The count is copied into a final int so the main-thread runnable can capture it.
                final int size = backSet.size();

                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run() {

                        // The thread quits from the main-thread callback, after its only task has
                        // finished.
                        perAppText.setText(String.valueOf(size));
                        thread.quit();
                    }
                });

            }
        });
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens DomainRuleSettingActivity with request code 100 and an empty extras bundle. It uses a
     * shared-element transition from the custom domain row named "transition". Below Lollipop
     * nothing starts, because the launch sits inside the version check.
     */
    @OnClick(R.id.custom_domain_rules_btn)
    public void onDomainRuleBtnClicked(SettingsButton btn)
    {
        Intent intent = new Intent();
        intent.setClass(this.parentActivity, DomainRuleSettingActivity.class);

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(parentActivity, customDomainRulesBtn, "transition");
            startActivityForResult(intent, 100, options.toBundle());
        }
    }



    /**
     * A rule change posted under BYPASS_CHINA or PROXY_ALL_BUT_CHINA moves the mode field to
     * OPTIMIZED, so setRoutingRules makes the rule controls editable again. The mode spinner and
     * its tag are not changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomainRuleChangedEvent(DomainRuleChangedEvent event)
    {
        RouterMode mode = event.getMode();

        if (mode == RouterMode.BYPASS_CHINA || mode == RouterMode.PROXY_ALL_BUT_CHINA)
            this.mode = RouterMode.OPTIMIZED;

        // The event's bit set replaces the cached one; the IP bit set is kept.
        domainRuleValue = event.getRule();

        setRoutingRules(this.mode, domainRuleValue, ipRuleValue);
    }



    /**
     * Same launch as the domain button, for CustomIpRuleSettingActivity with request code 200 and
     * the custom IP row as shared element.
     */
    @OnClick(R.id.custom_ip_rules_btn)
    public void onIpRuleBtnClicked(SettingsButton btn)
    {
        Intent intent = new Intent();
        intent.setClass(this.parentActivity, CustomIpRuleSettingActivity.class);

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(parentActivity, customIpRulesBtn, "transition");

            startActivityForResult(intent, 200, options.toBundle());
        }
    }


    /**
     * IP counterpart of onDomainRuleChangedEvent: same mode switch, then only ipRuleValue is
     * replaced before redrawing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIpRuleChangedEvent(IpRuleChangedEvent event)
    {
        RouterMode mode = event.getMode();

        if (mode == RouterMode.BYPASS_CHINA || mode == RouterMode.PROXY_ALL_BUT_CHINA)
            this.mode = RouterMode.OPTIMIZED;

        ipRuleValue = event.getRule();

        setRoutingRules(this.mode, domainRuleValue, ipRuleValue);
    }

    /**
     * Shows the custom domain rule count in the custom domain row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomainRuleCountChange(CustomDomainRuleCountChangedEvent event)
    {
        customDomainRulesText.setText(String.valueOf(event.getCount()));
    }


    /**
     * Shows the custom IP rule count in the custom IP row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIpRuleCountChange(IpRuleCountChangedEvent event)
    {
        customIpRulesText.setText(String.valueOf(event.getCount()));
    }

    /**
     * Applies an accepted proxied-apps change: it updates the field and then the spinner, setting
     * the tag first so the listener stays quiet. PER_APP shows the per-app row with the chosen
     * count, and ALL_APPS hides it and shows the full count. These set lookups run on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProxiedAppsChangedEvent(ProxiedAppsChangedEvent event)
    {
        AppsProxy apps = AppsProxy.getAppsProxy(event.getApp());

        if (apps != AppsProxy.UNDEFINED)
        {
            if (apps != proxiedApps)
            {
                proxiedApps = apps;

                spinnerProxiedApps.setTag(proxiedApps.getIndex());
                spinnerProxiedApps.setSelection(proxiedApps.getIndex());


                if (proxiedApps == AppsProxy.PER_APP)
                {
                    perAppBtn.setVisibility(View.VISIBLE);

                    int count = PerAppsFragment.getPerAppsSet().size();
                    perAppText.setText(String.valueOf(count));
                }
                else if (proxiedApps == AppsProxy.ALL_APPS)
                {
                    perAppBtn.setVisibility(View.GONE);

                    int count = PerAppsFragment.getAllAppsSet().size();
                    perAppText.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Parses the mode name and redraws with the cached rule bit sets, which updateViewByMode
     * overrides for the preset modes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChangedEvent(ModeChangedEvent event)
    {
        RouterMode mode = RouterMode.getMode(event.getMode());
        updateViewByMode(mode, domainRuleValue, ipRuleValue);
    }

    /**
     * Has an effect only for a defined mode that differs from the current one. For the two preset
     * modes it overrides the passed rules with preset bits and selects the matching default route
     * on the spinner only. The domainRuleValue, ipRuleValue and defaultRoute fields keep their old
     * values.
     */
    private void updateViewByMode(RouterMode _mode, int domain_rule, int ip_rule)
    {
        if (_mode != RouterMode.UNDEFINED)
        {
            if (_mode != mode)
            {
                mode = _mode;

                // Setting the tag first keeps the mode listener from posting this change again.
                spinnerMode.setTag(mode.getIndex());
                spinnerMode.setSelection(mode.getIndex());

                // BYPASS_CHINA shows BYPASS_GFW_RULE and IP BYPASS_CHINA with the Direct default
                // route. PROXY_ALL_BUT_CHINA shows CHINA_DIRECT_RULE and IP BYPASS_CHINA with the
                // Proxy default route.
                if (mode == RouterMode.BYPASS_CHINA)
                {
                    domain_rule = RouterDomainRule.BYPASS_GFW_RULE.getIndex();
                    ip_rule = RouterIPRule.BYPASS_CHINA.getIndex();

                    spinnerDefault.setTag(RouterDefaultRule.Direct.getIndex());
                    spinnerDefault.setSelection(RouterDefaultRule.Direct.getIndex());
                }
                else if (mode == RouterMode.PROXY_ALL_BUT_CHINA)
                {
                    domain_rule = RouterDomainRule.CHINA_DIRECT_RULE.getIndex();
                    ip_rule = RouterIPRule.BYPASS_CHINA.getIndex();

                    spinnerDefault.setTag(RouterDefaultRule.Proxy.getIndex());
                    spinnerDefault.setSelection(RouterDefaultRule.Proxy.getIndex());
                }


                // OPTIMIZED, GLOBAL_VPN and OFF keep the rule bit sets passed in, for example the
                // cached ones from onModeChangedEvent.
                setRoutingRules(mode, domain_rule, ip_rule);
            }
        }
    }


    /**
     * Parses the posted strategy name and applies it through updateStrategyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStrategyChangedEvent(StrategyChangedEvent event)
    {
        RouterStrategy strategy = RouterStrategy.getStrategy(event.getStrategy());
        updateStrategyView(strategy);
    }

    /**
     * Changes the field and the spinner only for a defined strategy that differs from the current
     * one. The tag is set first so the spinner listener treats the selection as already applied.
     */
    private void updateStrategyView(RouterStrategy strategy)
    {
        if (strategy != RouterStrategy.UNDEFINED)
        {
            if (strategy != this.strategy)
            {
                this.strategy = strategy;

                spinnerStrategy.setTag(strategy.getIndex());
                spinnerStrategy.setSelection(this.strategy.getIndex());
            }
        }
    }

    /**
     * Parses the posted default-route name and applies it through updateDefaultRouteView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultRouteChangedEvent(DefaultRouteChangedEvent event)
    {
        RouterDefaultRule route = RouterDefaultRule.getDefaultRule(event.getDefaultMode());
        updateDefaultRouteView(route);
    }

    /**
     * Same change check and tag-before-select order as updateStrategyView, for the default-route
     * field and spinner.
     */
    private void updateDefaultRouteView(RouterDefaultRule defaultRoute)
    {
        if (defaultRoute != RouterDefaultRule.UNDEFINED)
        {
            if (defaultRoute != this.defaultRoute)
            {
                this.defaultRoute = defaultRoute;

                spinnerDefault.setTag(defaultRoute.getIndex());
                spinnerDefault.setSelection(defaultRoute.getIndex());
            }
        }
    }


    /**
     * Shows the per-app count pushed by the event directly, without rereading the set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPerAppsCountChangedEvent(PerAppsCountChangedEvent event)
    {
        perAppText.setText(String.valueOf(event.getCount()));
    }


    /**
     * Only logs; selecting the page reloads nothing.
     */
    @Override
    public void onPageSelected()
    {
        logger.i("CloudConfigFragment onPageSelected");
    }

    @Override
    public void onPageDeselected()
    {

    }

    /**
     * Reports the settings navigation position for this page.
     */
    @Override
    public int getCurrentNavigationViewPos()
    {
        return HomeActivity.SETTINGS_FRAGMENT_POS;
    }

    /**
     * Builds a new PerAppsFragment on each click and sets it up with the parent activity. It
     * replaces fragment_main_layout through the child fragment manager, with slide animations, and
     * adds the transaction to the back stack.
     */
    @OnClick(R.id.per_app_btn)
    public void onPerAppBtnClicked(SettingsButton btn)
    {
        this.perAppsFragment = new PerAppsFragment();
        this.perAppsFragment.setup(parentActivity);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_main_layout, perAppsFragment).commit();
    }


    /**
     * Must be called before onCreateView. It supplies the activity used for adapters, dialogs,
     * tours and transitions.
     */
    public void setup(Activity activity)
    {
        this.parentActivity = activity;

        // An activity that does not implement VPNServiceContext leaves vpnServiceContext null.
        if (parentActivity instanceof VPNServiceContext)
            vpnServiceContext = ((VPNServiceContext) parentActivity);
    }
}
