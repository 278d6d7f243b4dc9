/*
 * Links CloudConfigFragment's fields to views found under the given root. It also attaches
 * debounced click handlers to the per-app, custom domain rule and custom IP rule buttons. The
 * constructor needs the inflated layout, because every lookup is required and a missing view
 * throws an exception naming the field. unbind() then nulls each bound field and removes the three
 * listeners, and after that the object cannot be used again.
 */
package com.alrilor.android.fragment.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenreren.android.R;
import com.alrilor.android.customview.segmentedgroup.SegmentedCheckBoxControlGroup;
import com.alrilor.android.customview.settings.SettingsButton;
import com.alrilor.android.customview.settings.SettingsTitle;

/**
 * Binds CloudConfigFragment's view fields and its three row clicks for ButterKnife.
 */
public class CloudConfigFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null as its "already cleared" mark.
   */
  private CloudConfigFragment target;

  /**
   * The three clickable views are kept only so unbind() can remove their listeners.
   */
  private View customDomainRulesBtnView;

  private View customIpRulesBtnView;

  private View perAppBtnView;

  /**
   * Runs on the UI thread. The description strings are used only in exception messages, when a
   * view id is missing or the view has the wrong type.
   */
  @UiThread
  public CloudConfigFragment_ViewBinding(final CloudConfigFragment target, View source) {
    this.target = target;

    // Reused for each of the three views that get both a field and a click handler.
    View view;
    target.titleTxt = Utils.findRequiredViewAsType(source, R.id.cloud_config_title, "field 'titleTxt'", TextView.class);
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.info_button, "field 'infoBtn'", ImageView.class);
    target.infoBtnWrapper = Utils.findRequiredView(source, R.id.info_button_wrapper, "field 'infoBtnWrapper'");
    target.spinnerProxiedApps = Utils.findRequiredViewAsType(source, R.id.proxied_apps_spinner, "field 'spinnerProxiedApps'", AppCompatSpinner.class);
    target.proxiedAppsBtn = Utils.findRequiredViewAsType(source, R.id.proxied_apps_btn, "field 'proxiedAppsBtn'", SettingsButton.class);
    // Found as a plain View first because the same view also gets a listener. castView then checks
    // that it is a SettingsButton and names both the field and the method in its error.
    view = Utils.findRequiredView(source, R.id.per_app_btn, "field 'perAppBtn' and method 'onPerAppBtnClicked'");
    target.perAppBtn = Utils.castView(view, R.id.per_app_btn, "field 'perAppBtn'", SettingsButton.class);
    perAppBtnView = view;
    // The debouncing listener ignores further clicks on debounced views until the main thread has
    // handled the current one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to SettingsButton for the handler and throws with the
        // method's name if it is not one.
        target.onPerAppBtnClicked(Utils.castParam(v, "doClick", 0, "onPerAppBtnClicked", 0, SettingsButton.class));
      }
    });
    target.perAppChevron = Utils.findRequiredViewAsType(source, R.id.per_app_chevron, "field 'perAppChevron'", ImageView.class);
    target.perAppText = Utils.findRequiredViewAsType(source, R.id.per_app_text, "field 'perAppText'", TextView.class);
    target.spinnerMode = Utils.findRequiredViewAsType(source, R.id.mode_spinner, "field 'spinnerMode'", AppCompatSpinner.class);
    target.modeBtn = Utils.findRequiredViewAsType(source, R.id.mode_spinner_btn, "field 'modeBtn'", SettingsButton.class);
    target.spinnerStrategy = Utils.findRequiredViewAsType(source, R.id.strategy_spinner, "field 'spinnerStrategy'", AppCompatSpinner.class);
    target.strategyBtn = Utils.findRequiredViewAsType(source, R.id.strategy_spinner_btn, "field 'strategyBtn'", SettingsButton.class);
    // Bound as a SettingsTitle rather than a button. If the view type behind that id changes,
    // binding fails here.
    target.rulesWrapper = Utils.findRequiredViewAsType(source, R.id.rules, "field 'rulesWrapper'", SettingsTitle.class);
    target.domainRulesBtn = Utils.findRequiredViewAsType(source, R.id.domain_rules_btn, "field 'domainRulesBtn'", SettingsButton.class);
    // The domain rule group and each of its three check boxes are bound as separate fields, so the
    // fragment can reach every box directly.
    target.domainRuleSegmented = Utils.findRequiredViewAsType(source, R.id.domain_rule_segmented_selector, "field 'domainRuleSegmented'", SegmentedCheckBoxControlGroup.class);
    target.domainRulesCustomBtn = Utils.findRequiredViewAsType(source, R.id.domain_rule_custom_button, "field 'domainRulesCustomBtn'", CheckBox.class);
    target.domainRulesBypassGfwBtn = Utils.findRequiredViewAsType(source, R.id.domain_rule_bypass_gfw_button, "field 'domainRulesBypassGfwBtn'", CheckBox.class);
    target.domainRulesChinaDirectBtn = Utils.findRequiredViewAsType(source, R.id.domain_rule_china_direct_button, "field 'domainRulesChinaDirectBtn'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.custom_domain_rules_btn, "field 'customDomainRulesBtn' and method 'onDomainRuleBtnClicked'");
    target.customDomainRulesBtn = Utils.castView(view, R.id.custom_domain_rules_btn, "field 'customDomainRulesBtn'", SettingsButton.class);
    customDomainRulesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDomainRuleBtnClicked(Utils.castParam(v, "doClick", 0, "onDomainRuleBtnClicked", 0, SettingsButton.class));
      }
    });
    target.customDomainRulesText = Utils.findRequiredViewAsType(source, R.id.custom_domain_rules_text, "field 'customDomainRulesText'", TextView.class);
    target.customDomainRulesChevron = Utils.findRequiredViewAsType(source, R.id.custom_domain_rules_chevron, "field 'customDomainRulesChevron'", ImageView.class);
    target.ipRulesBtn = Utils.findRequiredViewAsType(source, R.id.ip_rules_btn, "field 'ipRulesBtn'", SettingsButton.class);
    target.ipRuleSegmented = Utils.findRequiredViewAsType(source, R.id.ip_rule_segmented_selector, "field 'ipRuleSegmented'", SegmentedCheckBoxControlGroup.class);
    target.ipRulesCustomBtn = Utils.findRequiredViewAsType(source, R.id.ip_rule_custom_button, "field 'ipRulesCustomBtn'", CheckBox.class);
    target.ipRulesBypassChinaBtn = Utils.findRequiredViewAsType(source, R.id.ip_rule_bypass_china_button, "field 'ipRulesBypassChinaBtn'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.custom_ip_rules_btn, "field 'customIpRulesBtn' and method 'onIpRuleBtnClicked'");
    target.customIpRulesBtn = Utils.castView(view, R.id.custom_ip_rules_btn, "field 'customIpRulesBtn'", SettingsButton.class);
    customIpRulesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIpRuleBtnClicked(Utils.castParam(v, "doClick", 0, "onIpRuleBtnClicked", 0, SettingsButton.class));
      }
    });
    target.customIpRulesText = Utils.findRequiredViewAsType(source, R.id.custom_ip_rules_text, "field 'customIpRulesText'", TextView.class);
    target.customIpRulesChevron = Utils.findRequiredViewAsType(source, R.id.custom_ip_rules_chevron, "field 'customIpRulesChevron'", ImageView.class);
    target.spinnerDefault = Utils.findRequiredViewAsType(source, R.id.default_spinner, "field 'spinnerDefault'", AppCompatSpinner.class);
    target.defaultBtn = Utils.findRequiredViewAsType(source, R.id.default_spinner_btn, "field 'defaultBtn'", SettingsButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudConfigFragment target = this.target;
    // A second unbind() throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the guard above still holds even if a later step throws.
    this.target = null;

    // Dropping these references lets the fragment outlive its views without keeping them in
    // memory.
    target.titleTxt = null;
    target.infoBtn = null;
    target.infoBtnWrapper = null;
    target.spinnerProxiedApps = null;
    target.proxiedAppsBtn = null;
    target.perAppBtn = null;
    target.perAppChevron = null;
    target.perAppText = null;
    target.spinnerMode = null;
    target.modeBtn = null;
    target.spinnerStrategy = null;
    target.strategyBtn = null;
    target.rulesWrapper = null;
    target.domainRulesBtn = null;
    target.domainRuleSegmented = null;
    target.domainRulesCustomBtn = null;
    target.domainRulesBypassGfwBtn = null;
    target.domainRulesChinaDirectBtn = null;
    target.customDomainRulesBtn = null;
    target.customDomainRulesText = null;
    target.customDomainRulesChevron = null;
    target.ipRulesBtn = null;
    target.ipRuleSegmented = null;
    target.ipRulesCustomBtn = null;
    target.ipRulesBypassChinaBtn = null;
    target.customIpRulesBtn = null;
    target.customIpRulesText = null;
    target.customIpRulesChevron = null;
    target.spinnerDefault = null;
    target.defaultBtn = null;

    // Each anonymous listener captured target, so removing it breaks the link from these views
    // back to the fragment. The held view fields are then nulled as well.
    customDomainRulesBtnView.setOnClickListener(null);
    customDomainRulesBtnView = null;
    customIpRulesBtnView.setOnClickListener(null);
    customIpRulesBtnView = null;
    perAppBtnView.setOnClickListener(null);
    perAppBtnView = null;
  }
}
