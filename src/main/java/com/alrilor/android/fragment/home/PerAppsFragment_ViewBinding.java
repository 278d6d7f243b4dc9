/*
 * Copies the five views out of the inflated layout into the fragment's fields, and clears them
 * again on unbind.
 */
package com.alrilor.android.fragment.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.recyclerview.TouchableRecyclerView;
import com.alrilor.android.customview.recyclerview.ZSideBar;

public class PerAppsFragment_ViewBinding implements Unbinder {
  private PerAppsFragment target;

  @UiThread
  public PerAppsFragment_ViewBinding(PerAppsFragment target, View source) {
    this.target = target;

    target.selectAllSwitch = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'selectAllSwitch'", SwitchButton.class);
    target.mUserDialog = Utils.findRequiredViewAsType(source, R.id.apps_dialog, "field 'mUserDialog'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.proxied_apps, "field 'mRecyclerView'", TouchableRecyclerView.class);
    target.mZSideBar = Utils.findRequiredViewAsType(source, R.id.apps_zsidebar, "field 'mZSideBar'", ZSideBar.class);
    target.appsLoadingIcon = Utils.findRequiredView(source, R.id.apps_loading_icon, "field 'appsLoadingIcon'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PerAppsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectAllSwitch = null;
    target.mUserDialog = null;
    target.mRecyclerView = null;
    target.mZSideBar = null;
    target.appsLoadingIcon = null;
  }
}
