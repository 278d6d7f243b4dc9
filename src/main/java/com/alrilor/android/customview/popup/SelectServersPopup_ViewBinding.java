/*
 * Connects a SelectServersPopup's fields to views found under a source view, and later releases
 * them. The constructor stores the target and looks each field up by id, checking the type where a
 * class is given. unbind clears the stored target first and then nulls every bound field, so a
 * second unbind throws.
 */
package com.alrilor.android.customview.popup;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenreren.android.R;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Binds the popup's views to its fields by id.
 */
public class SelectServersPopup_ViewBinding implements Unbinder {
	/**
	 * Non-null while the bindings hold; unbind uses null to detect a repeated call.
	 */
	private SelectServersPopup target;

	@UiThread
	public SelectServersPopup_ViewBinding(SelectServersPopup target, View source) {
		this.target = target;

		// findRequiredView throws an exception naming the field when the id is absent under
		// source, so a layout missing any of these ids cannot be bound.
		target.rootView = Utils.findRequiredView(source, R.id.main_wrapper, "field 'rootView'");
		// The AsType form also casts the view to the given class and names the field if the view
		// has another type.
		target.selectServersTxt = Utils.findRequiredViewAsType(source, R.id.select_servers_txt, "field 'selectServersTxt'", TextView.class);
		target.selectServersDivider = Utils.findRequiredView(source, R.id.select_servers_divider, "field 'selectServersDivider'");
		target.selectServersIspTxt = Utils.findRequiredViewAsType(source, R.id.select_servers_by_isp_txt, "field 'selectServersIspTxt'", TextView.class);
		target.segmented = Utils.findRequiredViewAsType(source, R.id.segmented_selector, "field 'segmented'", SegmentedGroup.class);
		target.noneButton = Utils.findRequiredViewAsType(source, R.id.isp_none_button, "field 'noneButton'", RadioButton.class);
		target.chinaMobileButton = Utils.findRequiredViewAsType(source, R.id.isp_china_mobile_button, "field 'chinaMobileButton'", RadioButton.class);
		target.chinaUnicomButton = Utils.findRequiredViewAsType(source, R.id.isp_china_unicom_button, "field 'chinaUnicomButton'", RadioButton.class);
		target.chinaTelecomButton = Utils.findRequiredViewAsType(source, R.id.isp_china_telecom_button, "field 'chinaTelecomButton'", RadioButton.class);
		target.chinaCernButton = Utils.findRequiredViewAsType(source, R.id.isp_china_cern_button, "field 'chinaCernButton'", RadioButton.class);
		target.selectServersDestinationTxt = Utils.findRequiredViewAsType(source, R.id.select_servers_by_destination_txt, "field 'selectServersDestinationTxt'", TextView.class);
		target.spinnerDestination = Utils.findRequiredViewAsType(source, R.id.destination_spinner, "field 'spinnerDestination'", AppCompatSpinner.class);
		target.cancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelButton'", Button.class);
		target.confirmButton = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmButton'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Copied to a local so the field can be cleared before the nulling below.
		SelectServersPopup target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields, so a second call hits the check above and throws instead of
		// nulling again.
		this.target = null;

		// Dropping these references lets the popup's views be collected while the popup object
		// lives on.
		target.rootView = null;
		target.selectServersTxt = null;
		target.selectServersDivider = null;
		target.selectServersIspTxt = null;
		target.segmented = null;
		target.noneButton = null;
		target.chinaMobileButton = null;
		target.chinaUnicomButton = null;
		target.chinaTelecomButton = null;
		target.chinaCernButton = null;
		target.selectServersDestinationTxt = null;
		target.spinnerDestination = null;
		target.cancelButton = null;
		target.confirmButton = null;
	}
}
