/*
 * Fills the popup's six view fields from the inflated layout, and unbind clears them again. Each
 * lookup fails if the id is missing or the view has the wrong type, and the error message names
 * the field. unbind can succeed only once, because it clears target.
 */
package com.alrilor.android.customview.popup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;

public class ManualSelectServerPopup_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a null value marks the bindings as already cleared.
	 */
	private ManualSelectServerPopup target;

	@UiThread
	public ManualSelectServerPopup_ViewBinding(ManualSelectServerPopup target, View source) {
		this.target = target;

		target.rootView = Utils.findRequiredView(source, R.id.main_wrapper, "field 'rootView'");
		target.selectServersTxt = Utils.findRequiredViewAsType(source, R.id.manual_select_server_txt, "field 'selectServersTxt'", TextView.class);
		target.selectServersDivider = Utils.findRequiredView(source, R.id.manual_select_server_divider, "field 'selectServersDivider'");
		target.spinner = Utils.findRequiredViewAsType(source, R.id.manual_select_server_spinner, "field 'spinner'", AppCompatSpinner.class);
		target.cancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelButton'", Button.class);
		target.confirmButton = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'confirmButton'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ManualSelectServerPopup target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The reference is cleared before the fields, so a second unbind throws even while the
		// fields are being cleared.
		this.target = null;

		target.rootView = null;
		target.selectServersTxt = null;
		target.selectServersDivider = null;
		target.spinner = null;
		target.cancelButton = null;
		target.confirmButton = null;
	}
}
