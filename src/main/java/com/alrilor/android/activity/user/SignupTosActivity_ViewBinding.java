/*
 * Connects a SignupTosActivity to three views found under a source view, storing them in its
 * fields, and clears those fields again on unbind. The one-argument constructor searches the
 * activity's whole window.
 */
package com.alrilor.android.activity.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;

public class SignupTosActivity_ViewBinding implements Unbinder {
  private SignupTosActivity target;

  @UiThread
  public SignupTosActivity_ViewBinding(SignupTosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupTosActivity_ViewBinding(SignupTosActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the source view.
    target.rootView = Utils.findRequiredView(source, R.id.main_container, "field 'rootView'");
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupTosActivity target = this.target;
    // A second unbind throws, since target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.txt_title = null;
    target.textView = null;
  }
}
