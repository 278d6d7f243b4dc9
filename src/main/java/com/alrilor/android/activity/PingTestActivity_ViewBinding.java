/*
 * Binds the activity's annotated view fields to views under a root view and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the root. Each lookup
 * through findRequiredViewAsType fails if the view is missing or has another type, and names the
 * field in its message.
 */
package com.alrilor.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;
import com.alrilor.android.customview.button.SwitchButton;

public class PingTestActivity_ViewBinding implements Unbinder {
  private PingTestActivity target;

  @UiThread
  public PingTestActivity_ViewBinding(PingTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PingTestActivity_ViewBinding(PingTestActivity target, View source) {
    this.target = target;

    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.serverIcon = Utils.findRequiredViewAsType(source, R.id.server_icon, "field 'serverIcon'", ImageView.class);
    target.serverName = Utils.findRequiredViewAsType(source, R.id.server_name, "field 'serverName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.server_description, "field 'description'", TextView.class);
    target.connectSwitchButtonCaption = Utils.findRequiredViewAsType(source, R.id.connect_switch_button_caption, "field 'connectSwitchButtonCaption'", TextView.class);
    target.connectSwitchButton = Utils.findRequiredViewAsType(source, R.id.connect_switch_button, "field 'connectSwitchButton'", SwitchButton.class);
    target.pingListView = Utils.findRequiredViewAsType(source, R.id.ping_test_list, "field 'pingListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PingTestActivity target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target and every bound field lets the activity's views be released.
    this.target = null;

    target.txt_title = null;
    target.serverIcon = null;
    target.serverName = null;
    target.description = null;
    target.connectSwitchButtonCaption = null;
    target.connectSwitchButton = null;
    target.pingListView = null;
  }
}
