/*
 * Wires a SettingsMainActivity to its layout: the title TextView is stored into the activity, and
 * three settings rows get click listeners that forward to feedback, sayHi and getData. The
 * one-argument constructor searches the window's decor view, so the activity's content view must
 * already be set. unbind undoes the work once, nulling the activity's field and detaching each
 * listener, and throws if it is called a second time.
 */
package com.alrilor.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenreren.android.R;
import com.alrilor.android.customview.settings.SettingsButton;

public class SettingsMainActivity_ViewBinding implements Unbinder {
  private SettingsMainActivity target;

  /**
   * Kept only so unbind can detach this row's listener; the other two view fields serve the same
   * purpose.
   */
  private View feedbackView;

  private View myProfileView;

  private View csProgramInfoView;

  @UiThread
  public SettingsMainActivity_ViewBinding(SettingsMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsMainActivity_ViewBinding(final SettingsMainActivity target, View source) {
    this.target = target;

    View view;
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_feedback, "method 'feedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam passes the clicked view to the activity as a SettingsButton and fails if the
        // layout puts another view type under this id.
        target.feedback(Utils.castParam(v, "doClick", 0, "feedback", 0, SettingsButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_my_profile, "method 'sayHi'");
    myProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sayHi(Utils.castParam(v, "doClick", 0, "sayHi", 0, SettingsButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_cs_program_info, "method 'getData'");
    csProgramInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getData(Utils.castParam(v, "doClick", 0, "getData", 0, SettingsButton.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsMainActivity target = this.target;
    // A null target means unbind already ran, so a second call is rejected rather than silently
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_title = null;

    feedbackView.setOnClickListener(null);
    feedbackView = null;
    myProfileView.setOnClickListener(null);
    myProfileView = null;
    csProgramInfoView.setOnClickListener(null);
    csProgramInfoView = null;
  }
}
