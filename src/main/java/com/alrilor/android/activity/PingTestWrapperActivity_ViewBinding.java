/*
 * Connects each view field of PingTestWrapperActivity to the matching view in the layout. When
 * unbind is called, those fields are set to null. Each view is looked up by id and cast to the
 * field's type. Any lookup that fails stops the binding with an error.
 */
package com.alrilor.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class PingTestWrapperActivity_ViewBinding implements Unbinder {
  private PingTestWrapperActivity target;

  @UiThread
  public PingTestWrapperActivity_ViewBinding(PingTestWrapperActivity target) {
    // Uses the window's decor view as the root, so views can be found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PingTestWrapperActivity_ViewBinding(PingTestWrapperActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing view or one of the wrong type throws an error, and the
    // message names the field.
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.segmented = Utils.findRequiredViewAsType(source, R.id.segmented_selector, "field 'segmented'", SegmentedGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.serverIcon = Utils.findRequiredViewAsType(source, R.id.server_icon, "field 'serverIcon'", ImageView.class);
    target.serverName = Utils.findRequiredViewAsType(source, R.id.server_name, "field 'serverName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.server_description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PingTestWrapperActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a failure partway through still counts as unbound.
    this.target = null;

    target.txt_title = null;
    target.segmented = null;
    target.viewPager = null;
    target.serverIcon = null;
    target.serverName = null;
    target.description = null;
  }
}
