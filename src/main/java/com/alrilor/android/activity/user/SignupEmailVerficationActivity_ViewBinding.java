/*
 * Assigns the verification screen's views into SignupEmailVerficationActivity's fields and
 * attaches debounced listeners that call submit and onSendEmail. Those two views are kept so
 * unbind can remove their listeners and then null all six fields. The activity's content view must
 * be set before this is built, because every lookup requires its view.
 */
package com.alrilor.android.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.zenreren.android.R;

/**
 * Binds the verification screen's views and click handlers; unbind() undoes this once.
 */
public class SignupEmailVerficationActivity_ViewBinding implements Unbinder {

	private SignupEmailVerficationActivity target;

	private View viewSubmit;
	private View viewSendEmail;

	@UiThread
	public SignupEmailVerficationActivity_ViewBinding(SignupEmailVerficationActivity activity) {
		// Views are searched for under the window's decor view.
		this(activity, activity.getWindow().getDecorView());
	}

	@UiThread
	public SignupEmailVerficationActivity_ViewBinding(final SignupEmailVerficationActivity target, View source) {
		this.target = target;

		View view;
		// A missing id or a wrong widget type throws, with the quoted field name in the message.
		view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submit'");
		target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", CircularProgressButton.class);
		viewSubmit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.submit();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_send_email, "field 'btnSendEmail' and method 'onSendEmail'");
		target.btnSendEmail = Utils.castView(view, R.id.btn_send_email, "field 'btnSendEmail'", BootstrapButton.class);
		viewSendEmail = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSendEmail();
			}
		});
		target.verificationCodeInput = Utils.findRequiredViewAsType(source, R.id.input_verification, "field 'verificationCodeInput'", EditText.class);
		target.lblStepFirst = Utils.findRequiredViewAsType(source, R.id.email_info_lable, "field 'lblStepFirst'", BootstrapLabel.class);
		target.lblStepSecond = Utils.findRequiredViewAsType(source, R.id.verification_code_lable, "field 'lblStepSecond'", BootstrapLabel.class);
		target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SignupEmailVerficationActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared first, so a second unbind throws instead of touching views that are already
		// nulled.
		this.target = null;

		target.btnSubmit = null;
		target.btnSendEmail = null;
		target.verificationCodeInput = null;
		target.lblStepFirst = null;
		target.lblStepSecond = null;
		target.txt_title = null;

		// Removing the listeners stops the views from keeping the activity reachable through them.
		viewSubmit.setOnClickListener(null);
		viewSubmit = null;
		viewSendEmail.setOnClickListener(null);
		viewSendEmail = null;
	}
}
