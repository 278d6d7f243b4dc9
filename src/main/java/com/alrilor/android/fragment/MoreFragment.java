/*
 * Tab page that shows the me_layout view and returns itself from getFragment. Its menu, page and
 * theme callbacks are empty.
 */
package com.alrilor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenreren.android.R;
import com.alrilor.android.customview.tab.ITabClickListener;

public class MoreFragment extends BaseFragment implements ITabClickListener {

	private Activity activity;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.me_layout, container, false);
	}

	@Override
	public BaseFragment getFragment() {
		return this;
	}

	@Override
	public void notifyByThemeChanged() {

	}

	@Override
	public void onMenuItemClick() {

	}

	@Override
	public void onPageDeselected() {

	}

	@Override
	public void onPageSelected() {

	}

	/**
	 * Stores the host activity; the field is null until this is called.
	 */
	public void setup(Activity activity) {
		this.activity = activity;
	}
}
