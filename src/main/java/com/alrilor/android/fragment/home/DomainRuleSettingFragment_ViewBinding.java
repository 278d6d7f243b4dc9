/*
 * Wires the fragment's bound view fields to views in an inflated layout by id, and clears them
 * again. The constructor finds each view in source and, for typed fields, casts it; ButterKnife's
 * required lookups throw when an id is absent, so a layout missing any of these views fails at
 * bind time. unbind nulls every field once, and a second call throws.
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

/**
 * ButterKnife.bind(fragment, view) finds this class by its name and runs its constructor.
 */
public class DomainRuleSettingFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private DomainRuleSettingFragment target;

  @UiThread
  public DomainRuleSettingFragment_ViewBinding(DomainRuleSettingFragment target, View source) {
    this.target = target;

    // The ids match the fragment's @BindView annotations, and each quoted string names the field
    // in the error raised when a view is missing.
    target.mZSideBar = Utils.findRequiredViewAsType(source, R.id.domain_name_zsidebar, "field 'mZSideBar'", ZSideBar.class);
    target.mUserDialog = Utils.findRequiredViewAsType(source, R.id.domain_name_dialog, "field 'mUserDialog'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.domain_name, "field 'mRecyclerView'", TouchableRecyclerView.class);
    // Fields declared as plain View use the untyped lookup and need no cast.
    target.noDomainNameIndicator = Utils.findRequiredView(source, R.id.no_domain_name_indicator, "field 'noDomainNameIndicator'");
    target.noDomainNameIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.no_domain_name_indicator_icon, "field 'noDomainNameIndicatorIcon'", ImageView.class);
    target.noDomainNameIndicatorText = Utils.findRequiredViewAsType(source, R.id.no_domain_name_indicator_text, "field 'noDomainNameIndicatorText'", TextView.class);
    target.disconnectedIndicator = Utils.findRequiredView(source, R.id.not_connected_indicator, "field 'disconnectedIndicator'");
    target.disconnectedIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.not_connected_indicator_icon, "field 'disconnectedIndicatorIcon'", ImageView.class);
    target.disconnectedIndicatorText = Utils.findRequiredViewAsType(source, R.id.not_connected_indicator_text, "field 'disconnectedIndicatorText'", TextView.class);
    target.domainsLoadingIcon = Utils.findRequiredView(source, R.id.domains_loading_icon, "field 'domainsLoadingIcon'");
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'btnAdd'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DomainRuleSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a repeated unbind hits the guard
    // above.
    this.target = null;

    target.mZSideBar = null;
    target.mUserDialog = null;
    target.mRecyclerView = null;
    target.noDomainNameIndicator = null;
    target.noDomainNameIndicatorIcon = null;
    target.noDomainNameIndicatorText = null;
    target.disconnectedIndicator = null;
    target.disconnectedIndicatorIcon = null;
    target.disconnectedIndicatorText = null;
    target.domainsLoadingIcon = null;
    target.btnAdd = null;
  }
}
