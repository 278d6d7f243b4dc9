/*
 * Connects the @BindView fields of SettingsTestActivity to the views in its layout and clears them
 * again on unbind. Each lookup fails at once if a required id is missing or holds the wrong view
 * type. The one-argument constructor searches the window's decor view, so the content view must
 * already be set.
 */
package com.alrilor.android.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lapism.searchview.R;

public class SettingsTestActivity_ViewBinding implements Unbinder {
  private SettingsTestActivity target;

  @UiThread
  public SettingsTestActivity_ViewBinding(SettingsTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsTestActivity_ViewBinding(SettingsTestActivity target, View source) {
    this.target = target;

    // The short R here is the search-view library's resource class, which matches the toolbar id
    // in the activity's @BindView. Every other id is taken from the app's R by its full name.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, com.zenreren.android.R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.inputIp = Utils.findRequiredViewAsType(source, com.zenreren.android.R.id.input_ip, "field 'inputIp'", EditText.class);
    target.inputPort = Utils.findRequiredViewAsType(source, com.zenreren.android.R.id.input_port, "field 'inputPort'", EditText.class);
    target.edtEncryptMethod = Utils.findRequiredViewAsType(source, com.zenreren.android.R.id.encrypt_method, "field 'edtEncryptMethod'", AutoCompleteTextView.class);
    target.edtEncryptPass = Utils.findRequiredViewAsType(source, com.zenreren.android.R.id.encrypt_pass, "field 'edtEncryptPass'", EditText.class);
    target.btnCreate = Utils.findRequiredViewAsType(source, com.zenreren.android.R.id.btn_create, "field 'btnCreate'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsTestActivity target = this.target;
    // Throws on a second call, because target is nulled just below on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.txtTitle = null;
    target.inputIp = null;
    target.inputPort = null;
    target.edtEncryptMethod = null;
    target.edtEncryptPass = null;
    target.btnCreate = null;
  }
}
