/*
 * Finds the views of the domain rule activity's layout by id and stores them in that activity's
 * fields. Construction fills seven fields: a title, a segmented group with proxy, direct and
 * reject radio buttons, the main container and a view pager. unbind() sets every one of these
 * fields to null and may be called only once.
 */
package com.alrilor.android.activity.home;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class DomainRuleSettingActivity_ViewBinding implements Unbinder {
  /**
   * Refers to the activity being bound until unbind() sets it to null.
   */
  private DomainRuleSettingActivity target;

  @UiThread
  public DomainRuleSettingActivity_ViewBinding(DomainRuleSettingActivity target) {
    // Passes the whole window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DomainRuleSettingActivity_ViewBinding(DomainRuleSettingActivity target, View source) {
    this.target = target;

    // If any of these views is absent or has another type, the lookup fails and names the field in
    // its message.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'toolbarTitle'", TextView.class);
    target.segmented = Utils.findRequiredViewAsType(source, R.id.segmented_selector, "field 'segmented'", SegmentedGroup.class);
    target.proxySegment = Utils.findRequiredViewAsType(source, R.id.proxy_button, "field 'proxySegment'", RadioButton.class);
    target.directSegment = Utils.findRequiredViewAsType(source, R.id.direct_button, "field 'directSegment'", RadioButton.class);
    target.rejectSegment = Utils.findRequiredViewAsType(source, R.id.reject_button, "field 'rejectSegment'", RadioButton.class);
    // Stored as a plain View with no type check.
    target.rootView = Utils.findRequiredView(source, R.id.main_container, "field 'rootView'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DomainRuleSettingActivity target = this.target;
    // Guards against a second unbind(). The target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resets the fields so the activity no longer refers to its views.
    target.toolbarTitle = null;
    target.segmented = null;
    target.proxySegment = null;
    target.directSegment = null;
    target.rejectSegment = null;
    target.rootView = null;
    target.viewPager = null;
  }
}
