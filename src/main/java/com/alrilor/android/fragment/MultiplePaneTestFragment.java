/*
 * Fragment with a two-page ViewPager of DomainNameFragment instances and a segmented radio group
 * that switches between them. onCreateView must find the pager before initData builds the tab list
 * and attaches the adapter. The group is checked before its listener is attached, so the initial
 * check raises no callback and no toast. Buttons one and two move the pager to pages 0 and 1 and
 * show a toast; button three only shows a toast.
 */
package com.alrilor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.android.R;
import com.alrilor.android.customview.tab.ITabClickListener;
import com.alrilor.android.customview.tab.TabItem;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class MultiplePaneTestFragment extends BaseFragment implements ITabClickListener, RadioGroup.OnCheckedChangeListener {

	private Activity activity;
	private ViewPager mViewPager;
	/**
	 * Filled by initData; the adapter reads it both for the page count and for each page.
	 */
	private ArrayList<TabItem> tabs;
	public SegmentedGroup segmented5;

	private void initData() {
		tabs = new ArrayList<>();
		DomainNameFragment dataFragment = new DomainNameFragment();
		dataFragment.setup(this);
		// Both pages are DomainNameFragment instances; the tab entries differ only in icon and
		// label.
		tabs.add(new TabItem(R.drawable.selector_tab_analytics, R.string.analytics, dataFragment));
		DomainNameFragment moreFragment = new DomainNameFragment();
		moreFragment.setup(this);
		tabs.add(new TabItem(R.drawable.selector_tab_more, R.string.more, moreFragment));
		// Uses the child fragment manager because the pages live inside this fragment.
		MyAdapter mAdapter = new MyAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	private void initView(View view) {
		mViewPager = view.findViewById(R.id.viewpager);
	}

	@Override
	public void onCheckedChanged (RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.button31:
				mViewPager.setCurrentItem(0);
				Toast.makeText(getActivity(), "One", Toast.LENGTH_SHORT).show();
				break;
			case R.id.button32:
				mViewPager.setCurrentItem(1);
				Toast.makeText(getActivity(), "Two", Toast.LENGTH_SHORT).show();
				break;
			// No page backs this button, so the pager position stays as it was.
			case R.id.button33:
				Toast.makeText(getActivity(), "Three", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_multiple_pane_test, container, false);
		initView(view);
		initData();
		segmented5 = view.findViewById(R.id.segmented_selector);
		segmented5.check(R.id.button31);
		segmented5.setOnCheckedChangeListener(MultiplePaneTestFragment.this);
		return view;
	}

	public void setup(Activity activity) {
		this.activity = activity;
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem (int i) {
			// Each page fragment is created once in initData. FragmentPagerAdapter calls getItem
			// only when it holds no fragment for that position.
			return tabs.get(i).tagFragment;
		}

		@Override
		public int getCount() {
			// Reads the same tabs list through the static helper, which gives a count of 2 after
			// initData.
			return getTabs(MultiplePaneTestFragment.this).size();
		}
	}

	/**
	 * Returns the list as a raw ArrayList, without its element type.
	 */
	public static ArrayList getTabs(MultiplePaneTestFragment multiplePaneTestFragment) {
		return multiplePaneTestFragment.tabs;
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
}
