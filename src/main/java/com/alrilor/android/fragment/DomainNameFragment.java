/*
 * Fragment page that inflates fragment_domain_name and keeps a reference to the fragment that set
 * it up; its page and theme callbacks are empty. ExampleAdapter is a RecyclerView adapter over a
 * fixed list of sample items. It also supplies section letters for a FastScroller bubble.
 */
package com.alrilor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;
import com.zenreren.android.R;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DomainNameFragment extends BaseFragment {
	private static Logger logger = Logger.getLogger(DomainNameFragment.class);

	/**
	 * Set by setup; null until setup is called.
	 */
	private BaseFragment activity;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_domain_name, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {

	}

	public void setup(BaseFragment activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected() {

	}

	@Override
	public void onPageDeselected() {

	}

	@Override
	public void notifyByThemeChanged() {

	}

	/**
	 * Inner, non-static class, so each adapter holds a reference to its enclosing
	 * DomainNameFragment.
	 */
	public class ExampleAdapter extends RecyclerView.Adapter<ExampleAdapter.ViewHolder> implements FastScroller.SectionIndexer {

		private final List<String> mItemList = new ArrayList<>();

		/**
		 * Builds 130 items in alphabetical order, 5 for each letter from A to Z. Positions 0 to 4
		 * hold 'A example item', and position 5 holds 'B example item'.
		 */
		public ExampleAdapter() {
			for (int i = 'A'; i <= 'Z'; i++)
				for (int j = 0; j < 5; j++)
					mItemList.add(Character.toString((char) i) + " example item");
		}

		@Override
		public int getItemCount() {
			return mItemList.size();
		}

		/**
		 * Returns the item's first letter, so position 7 gives 'B'. position must lie in 0..129.
		 */
		@Override
		public String getSectionText(int position) {
			// This string will appear in the bubble
			return String.valueOf(mItemList.get(position).charAt(0));
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			viewHolder.bind(mItemList.get(position));
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			View mView = inflater.inflate(R.layout.test_recycle_item_example, viewGroup, false);
			return new ViewHolder(mView);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView mTextView;

			public ViewHolder(View v) {
				super(v);
				// The cast needs the root view of test_recycle_item_example to be a TextView;
				// otherwise it throws ClassCastException.
				mTextView = (TextView) v;
			}

			public void bind(String item) {
				mTextView.setText(item);
			}
		}
	}
}
