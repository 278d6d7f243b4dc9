/*
 * Wires SignupActivity's layout to its fields by assigning found views straight into the
 * activity's fields. It also attaches click listeners that call the activity's handler methods.
 * Views with handlers are kept in this object so unbind can detach their listeners, and unbind
 * then nulls every field that was set. It must be built after the activity's content view is set,
 * since each lookup requires its view to exist.
 */
package com.alrilor.android.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.zenreren.android.R;

/**
 * Binds the sign-up form's views and its click handlers; unbind() undoes this once.
 */
public class SignupActivity_ViewBinding implements Unbinder {

	/**
	 * Null after unbind; a second unbind sees this and throws.
	 */
	private SignupActivity target;

	/**
	 * Kept only so unbind can remove the listeners set on these five views.
	 */
	private View viewLangZh;
	private View viewLangEn;
	private View viewQRCode;
	private View viewTosLabel;
	private View viewTosText;

	@UiThread
	public SignupActivity_ViewBinding(SignupActivity activity) {
		// Views are looked up under the window's decor view, so the content view must already be
		// in place.
		this(activity, activity.getWindow().getDecorView());
	}

	@UiThread
	public SignupActivity_ViewBinding(final SignupActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws an exception naming the field when the id is missing from the
		// layout; the quoted text is used only in that message.
		target.rootView = Utils.findRequiredView(source, R.id.main_container, "field 'rootView'");
		target.signupText = Utils.findRequiredViewAsType(source, R.id.maikr_sign_up, "field 'signupText'", TextView.class);
		target.langSeparator = Utils.findRequiredViewAsType(source, R.id.lang_separator, "field 'langSeparator'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_lang_zh, "field 'zhBtn' and method 'onChangeToZH'");
		// The view is found once and then cast, so a wrong widget type fails here with the field
		// name in the message.
		target.zhBtn = Utils.castView(view, R.id.btn_lang_zh, "field 'zhBtn'", TextView.class);
		viewLangZh = view;
		// The debouncing listener ignores a further click, on this or any other debounced view,
		// until the main thread has run its next message, so a double tap calls the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onChangeToZH();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_lang_en, "field 'enBtn' and method 'onChangeToEN'");
		target.enBtn = Utils.castView(view, R.id.btn_lang_en, "field 'enBtn'", TextView.class);
		viewLangEn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onChangeToEN();
			}
		});
		target.emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'emailText'", TextInputEditText.class);
		target.passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passwordText'", TextInputEditText.class);
		target.reEnterPasswordText = Utils.findRequiredViewAsType(source, R.id.input_reEnterPassword, "field 'reEnterPasswordText'", TextInputEditText.class);
		target.invitationCodeText = Utils.findRequiredViewAsType(source, R.id.input_invitation_code, "field 'invitationCodeText'", TextInputEditText.class);
		// Fields without handlers, like this button, are only assigned and are not kept in this
		// object.
		target.signupButton = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field 'signupButton'", CircularProgressButton.class);
		view = Utils.findRequiredView(source, R.id.btn_qrcode, "field 'btnQRCode' and method 'onQRCode'");
		target.btnQRCode = Utils.castView(view, R.id.btn_qrcode, "field 'btnQRCode'", ImageView.class);
		viewQRCode = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onQRCode();
			}
		});
		target.loginLink = Utils.findRequiredView(source, R.id.link_login, "field 'loginLink'");
		target.loginLinkLable = Utils.findRequiredViewAsType(source, R.id.link_login_lable, "field 'loginLinkLable'", TextView.class);
		target.loginLinkText = Utils.findRequiredViewAsType(source, R.id.link_login_text, "field 'loginLinkText'", TextView.class);
		target.tosCheckBox = Utils.findRequiredViewAsType(source, R.id.tos_chk, "field 'tosCheckBox'", AppCompatCheckBox.class);
		view = Utils.findRequiredView(source, R.id.tos_label, "field 'tosLabel' and method 'onToggleTosCheck'");
		target.tosLabel = Utils.castView(view, R.id.tos_label, "field 'tosLabel'", TextView.class);
		viewTosLabel = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onToggleTosCheck();
			}
		});
		view = Utils.findRequiredView(source, R.id.tos_text, "field 'tosText' and method 'onGotoTos'");
		target.tosText = Utils.castView(view, R.id.tos_text, "field 'tosText'", TextView.class);
		viewTosText = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onGotoTos();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		SignupActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared first, so a repeat call fails the check above even if the rest of this method
		// throws.
		this.target = null;

		// Nulling the activity's fields drops its references to the views.
		target.rootView = null;
		target.signupText = null;
		target.langSeparator = null;
		target.zhBtn = null;
		target.enBtn = null;
		target.emailText = null;
		target.passwordText = null;
		target.reEnterPasswordText = null;
		target.invitationCodeText = null;
		target.signupButton = null;
		target.btnQRCode = null;
		target.loginLink = null;
		target.loginLinkLable = null;
		target.loginLinkText = null;
		target.tosCheckBox = null;
		target.tosLabel = null;
		target.tosText = null;

		// The listeners capture the activity, so removing them stops the views from holding it;
		// the kept view references are then dropped.
		viewLangZh.setOnClickListener(null);
		viewLangZh = null;
		viewLangEn.setOnClickListener(null);
		viewLangEn = null;
		viewQRCode.setOnClickListener(null);
		viewQRCode = null;
		viewTosLabel.setOnClickListener(null);
		viewTosLabel = null;
		viewTosText.setOnClickListener(null);
		viewTosText = null;
	}
}
