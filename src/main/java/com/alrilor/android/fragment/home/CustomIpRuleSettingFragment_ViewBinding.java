/*
 * Fills in the fragment's ButterKnife view fields from the inflated layout and clears them again
 * on unbind. The constructor looks up each view by id in source, and a missing view or a view of
 * the wrong type throws. unbind sets every field back to null and drops the fragment reference, so
 * it can run only once.
 */
package com.alrilor.android.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenreren.android.R;
import com.alrilor.android.customview.recyclerview.TouchableRecyclerView;
import com.alrilor.android.customview.recyclerview.ZSideBar;

public class CustomIpRuleSettingFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings were already cleared.
   */
  private CustomIpRuleSettingFragment target;

  @UiThread
  public CustomIpRuleSettingFragment_ViewBinding(CustomIpRuleSettingFragment target, View source) {
    this.target = target;

    // Each lookup names its field, so a failure message says which field had no matching view.
    target.mZSideBar = Utils.findRequiredViewAsType(source, R.id.ip_rule_zsidebar, "field 'mZSideBar'", ZSideBar.class);
    target.mUserDialog = Utils.findRequiredViewAsType(source, R.id.ip_rule_dialog, "field 'mUserDialog'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.custom_ip_rules, "field 'mRecyclerView'", TouchableRecyclerView.class);
    // Views used only as View are looked up without a type check.
    target.noIpRuleIndicator = Utils.findRequiredView(source, R.id.no_ip_rule_indicator, "field 'noIpRuleIndicator'");
    target.noIpRuleIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.no_ip_rule_indicator_icon, "field 'noIpRuleIndicatorIcon'", ImageView.class);
    target.noIpRuleIndicatorText = Utils.findRequiredViewAsType(source, R.id.no_ip_rule_indicator_text, "field 'noIpRuleIndicatorText'", TextView.class);
    target.disconnectedIndicator = Utils.findRequiredView(source, R.id.not_connected_indicator, "field 'disconnectedIndicator'");
    target.disconnectedIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.not_connected_indicator_icon, "field 'disconnectedIndicatorIcon'", ImageView.class);
    target.disconnectedIndicatorText = Utils.findRequiredViewAsType(source, R.id.not_connected_indicator_text, "field 'disconnectedIndicatorText'", TextView.class);
    target.rulesLoadingIcon = Utils.findRequiredView(source, R.id.rules_loading_icon, "field 'rulesLoadingIcon'");
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'btnAdd'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomIpRuleSettingFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later call sees it as already
    // cleared.
    this.target = null;

    // After this, the fragment's view fields are null until it binds again.
    target.mZSideBar = null;
    target.mUserDialog = null;
    target.mRecyclerView = null;
    target.noIpRuleIndicator = null;
    target.noIpRuleIndicatorIcon = null;
    target.noIpRuleIndicatorText = null;
    target.disconnectedIndicator = null;
    target.disconnectedIndicatorIcon = null;
    target.disconnectedIndicatorText = null;
    target.rulesLoadingIcon = null;
    target.btnAdd = null;
  }
}
