/*
 * Shows a list of strings in a dialog with one item marked as chosen; a row tap passes that row's
 * text and index to the callback and then dismisses. Both constructors store their inputs and then
 * build the view at once instead of in onCreate, so initView must run after the fields are set,
 * since initData reads list, selectedItem and callback.
 */
package com.alrilor.android.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenreren.android.R;
import com.alrilor.android.adapter.SingleChoiceAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 단일 선택 메뉴 팝업
 */
public class SingleChoiceDialog extends Dialog {
	private ListView listView;

	private Context context;
	private int selectedItem;
	private OnItemClickListener callback;
	private List<String> list;

	public interface OnItemClickListener {
		/**
		 * 파라미터로 아이템 문자열, 아이템 index를 넘겨줍니다.
		 * 아이템 문자열은 생성시 넘기는 목록의 값입니다.
		 */
		public void onSelect(String item, int position);
	}

	public SingleChoiceDialog(Context context, String[] items, int selectedItem, OnItemClickListener callback) {
		super(context);

		this.context = context;
		// Arrays.asList wraps the given array as a fixed-size list, so later changes to the
		// array's elements show through.
		this.list = Arrays.asList(items);
		this.selectedItem = selectedItem;
		this.callback = callback;
		initView();
	}

	public SingleChoiceDialog(Context context, List<String> list, int selectedItem, OnItemClickListener callback) {
		super(context);

		this.context = context;
		this.list = list;
		this.selectedItem = selectedItem;
		this.callback = callback;
		initView();
	}

	private void initData() {
		listView.setAdapter(new SingleChoiceAdapter(context, list, selectedItem));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before the dialog is dismissed, with position indexing
				// straight into the stored list.
				callback.onSelect(list.get(position), position);
				SingleChoiceDialog.this.dismiss();
			}
		});
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_single_choice);

		listView = (ListView) findViewById(R.id.listView);
		initData();
	}
}
