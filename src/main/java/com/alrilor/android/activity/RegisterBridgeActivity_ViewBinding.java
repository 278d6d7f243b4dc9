/*
 * Connects RegisterBridgeActivity's fields and click handlers to views found by id under a source
 * view, which is the decor view when only the activity is given. Each language button is kept so
 * that unbind can detach its listener, and each click passes through a debouncing listener to
 * onChangeToEN or onChangeToZH. unbind clears the target first, so a second call throws.
 */
package com.alrilor.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.zenreren.android.R;

public class RegisterBridgeActivity_ViewBinding implements Unbinder {
	private RegisterBridgeActivity target;

	private View enButtonView;
	private View zhButtonView;

	@UiThread
	public RegisterBridgeActivity_ViewBinding(RegisterBridgeActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public RegisterBridgeActivity_ViewBinding(RegisterBridgeActivity target, View source) {
		this.target = target;

		View view;
		// The description string names the field and method in the error raised when the id is
		// absent from the layout.
		view = Utils.findRequiredView(source, R.id.btn_lang_en, "field 'enBtn' and method 'onChangeToEN'");
		target.enBtn = Utils.castView(view, R.id.btn_lang_en, "field 'enBtn'", TextView.class);
		enButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onChangeToEN();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_lang_zh, "field 'zhBtn' and method 'onChangeToZH'");
		target.zhBtn = Utils.castView(view, R.id.btn_lang_zh, "field 'zhBtn'", TextView.class);
		zhButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onChangeToZH();
			}
		});
		target.signupBtn = Utils.findRequiredViewAsType(source, R.id.btn_sign_up, "field 'signupBtn'", BootstrapButton.class);
		target.signinBtn = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'signinBtn'", BootstrapButton.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		RegisterBridgeActivity target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");


		this.target = null;

		target.enBtn = null;
		target.zhBtn = null;
		// The sign-up and sign-in buttons only had fields assigned, so there is no listener to
		// remove.
		target.signupBtn = null;
		target.signinBtn = null;

		enButtonView.setOnClickListener(null);
		enButtonView = null;
		zhButtonView.setOnClickListener(null);
		zhButtonView = null;

	}
}
