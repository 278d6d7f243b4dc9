/*
 * Attaches views from the activity's layout to the activity's fields by resource id, and later
 * detaches them. Construction fills seven fields on the activity: the title, a segmented selector,
 * its proxy, direct and reject radio buttons, the main container and a view pager. A single
 * unbind() call then sets every one of those fields back to null.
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

public class CustomIpRuleSettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(). A null here means the bindings were already cleared.
   */
  private CustomIpRuleSettingActivity target;

  @UiThread
  public CustomIpRuleSettingActivity_ViewBinding(CustomIpRuleSettingActivity target) {
    // Uses the window's decor view as the search root, so every view in the activity's layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomIpRuleSettingActivity_ViewBinding(CustomIpRuleSettingActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of the wrong type fails here with a
    // message naming the field.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'toolbarTitle'", TextView.class);
    target.segmented = Utils.findRequiredViewAsType(source, R.id.segmented_selector, "field 'segmented'", SegmentedGroup.class);
    target.proxySegment = Utils.findRequiredViewAsType(source, R.id.proxy_button, "field 'proxySegment'", RadioButton.class);
    target.directSegment = Utils.findRequiredViewAsType(source, R.id.direct_button, "field 'directSegment'", RadioButton.class);
    target.rejectSegment = Utils.findRequiredViewAsType(source, R.id.reject_button, "field 'rejectSegment'", RadioButton.class);
    // The container is looked up without a cast, so any view type is accepted.
    target.rootView = Utils.findRequiredView(source, R.id.main_container, "field 'rootView'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomIpRuleSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields makes a second unbind() throw instead of
    // repeating the work.
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.toolbarTitle = null;
    target.segmented = null;
    target.proxySegment = null;
    target.directSegment = null;
    target.rejectSegment = null;
    target.rootView = null;
    target.viewPager = null;
  }
}
