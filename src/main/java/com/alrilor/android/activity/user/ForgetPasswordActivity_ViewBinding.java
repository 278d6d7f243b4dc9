/*
 * Connects ForgetPasswordActivity's public view fields to the views of its layout and sends clicks
 * on the two buttons to onSendEmail and gotoSignIn. The constructor finds each view under a root
 * view and fails if one is missing or has the wrong type. It also keeps the two clickable views so
 * unbind can detach their listeners.
 */
package com.alrilor.android.activity.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.google.android.material.textfield.TextInputEditText;
import com.zenreren.android.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {

	/**
	 * Set by the constructor and cleared by unbind; null afterwards marks the bindings as
	 * released.
	 */
	private ForgetPasswordActivity target;

	/**
	 * Kept so unbind can remove the click listeners.
	 */
	private View viewSendEmail;
	private View viewGotoSignIn;

	@UiThread
	public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity activity) {
		// Uses the window's decor view as the search root, which contains the content set by
		// setContentView.
		this(activity, activity.getWindow().getDecorView());
	}

	@UiThread
	public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
		this.target = target;

		View view;
		target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
		target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txtEmail'", TextInputEditText.class);
		// The description names both the field and the method and appears in the error raised when
		// the view is missing.
		view = Utils.findRequiredView(source, R.id.btn_send_email, "field 'btnSendEmail' and method 'onSendEmail'");
		target.btnSendEmail = Utils.castView(view, R.id.btn_send_email, "field 'btnSendEmail'", BootstrapButton.class);
		viewSendEmail = view;
		// Clicks go through ButterKnife's debouncing listener, which suppresses rapid repeat
		// clicks.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSendEmail();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_gotoSignIn, "field 'btnGotoSignIn' and method 'gotoSignIn'");
		target.btnGotoSignIn = Utils.castView(view, R.id.btn_gotoSignIn, "field 'btnGotoSignIn'", CircularProgressButton.class);
		viewGotoSignIn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.gotoSignIn();
			}
		});
		target.lblStepFirst = Utils.findRequiredViewAsType(source, R.id.email_info_lable, "field 'lblStepFirst'", BootstrapLabel.class);
		target.lblStepSecond = Utils.findRequiredViewAsType(source, R.id.verification_code_lable, "field 'lblStepSecond'", BootstrapLabel.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ForgetPasswordActivity target = this.target;
		// A second call to unbind fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.txt_title = null;
		target.txtEmail = null;
		target.btnSendEmail = null;
		target.btnGotoSignIn = null;
		target.lblStepFirst = null;
		target.lblStepSecond = null;

		// Detaching the listeners stops the views from holding references back to the activity.
		viewSendEmail.setOnClickListener(null);
		viewSendEmail = null;
		viewGotoSignIn.setOnClickListener(null);
		viewGotoSignIn = null;
	}
}
