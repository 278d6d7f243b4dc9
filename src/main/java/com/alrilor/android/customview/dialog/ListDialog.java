/*
 * Shows a list of strings in a dialog and reports one chosen row to a callback as its index and
 * text. The constructors only store values; onCreate inflates the layout, and initUI binds the
 * title, the inner ItemAdapter and, if setShowBottomButton(true) was called before creation, the
 * cancel and confirm buttons. Without the bottom buttons, a row tap fires the callback and
 * dismisses at once. With them, a tap only moves selectedPosition and redraws, and confirm fires
 * the callback. show() sizes the window from the row count.
 */
package com.alrilor.android.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ScreenUtility;
import com.alrilor.android.util.StringUtility;

import java.util.List;

/**
 * 단일 선택 후 클릭, 콜백 제공
 */
public class ListDialog extends Dialog {
	private static Logger logger = Logger.getLogger(ListDialog.class);
	private ListView listView;
	private ItemAdapter adapter;
	
	private List<String> itemList;
	private OnListDialogItemClickListener onItemClickListener;
	/**
	 * Null means no row is chosen: confirm then ignores taps, and getView does not change any
	 * row's check mark or text style.
	 */
	private Integer selectedPosition = null;
	/**
	 * Read by initUI when the dialog is created, so it must be set before the first show for the
	 * bottom buttons to be wired; row clicks read it again at tap time.
	 */
	private boolean showBottomButton = false;
	private Context context;
	private String title;
	private String subTitle;
	private String btnString ;

	/**
	 * 생성자
	 * @param context
	 * @param title
	 * @param subTitle
	 * @param btnString
	 * @param itemList
	 * @param callback
	 */
	public ListDialog(Context context, String title, String subTitle, String btnString, List<String> itemList, OnListDialogItemClickListener callback) {
		super(context, 0);
		this.context = context;
		this.title = title;
		this.subTitle = subTitle;
		this.itemList = itemList;
		this.onItemClickListener = callback;
		this.btnString = btnString;

	}

	/**
	 * Leaves subTitle and btnString null, so the confirm button keeps its layout text and, when
	 * the title is empty, the subtitle view is hidden.
	 */
	public ListDialog(Context context, String title, List<String> itemList, OnListDialogItemClickListener callback) {
		super(context, 0);
		this.context = context;
		this.title = title;
		this.itemList = itemList;
		this.onItemClickListener = callback;
	}

	/**
	 * UI 초기화
	 */
	private void initUI() {

		View areaTitle = findViewById(R.id.area_title);
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		TextView subTitleText = (TextView) findViewById(R.id.txt_subtitle);
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);

		// 확인 버튼 텍스트 지정
		if(StringUtility.isNotNullOrEmpty(btnString)) {
			btnConfirm.setText(btnString);
		}

		tvTitle.setText(this.title);
		// The subtitle is only touched when the title is null or empty: e.g. title "" with
		// subTitle "A" hides the title area and shows "A", while any non-empty title leaves the
		// subtitle view as the layout defines it.
		if(StringUtility.isNullOrEmpty(title)){
			areaTitle.setVisibility(View.GONE);
			if(!StringUtility.isNullOrEmpty(subTitle)) {
				subTitleText.setVisibility(View.VISIBLE);
				subTitleText.setText(this.subTitle);
			} else {
				subTitleText.setVisibility(View.GONE);
			}
		}


		// 리스트뷰 세팅
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ItemAdapter(context);

		listView.setAdapter(adapter);
		View areaBottom = findViewById(R.id.area_bottom);

		// 확인 버튼 유무
		if (showBottomButton) {
			areaBottom.setVisibility(View.VISIBLE);
			Button btnCancel = (Button) findViewById(R.id.btn_cancel);

			// 취소 버튼 클릭
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// 확인 버튼 클릭
			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirm does nothing until a row has been chosen, either by a tap or through
					// setSelectedPosition; a null or negative position keeps the dialog open.
					if (itemList != null && selectedPosition != null && selectedPosition >= 0) {
						onItemClickListener.onItemClick(selectedPosition, itemList.get(selectedPosition));
						dismiss();
					}

				}
			});
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_dialog);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initUI();
	}

	public void setSelectedPosition(Integer selectedPosition){
		this.selectedPosition = selectedPosition;
	}

	public void setShowBottomButton(boolean isShowBottomButton){
		this.showBottomButton = isShowBottomButton;
	}

	public class ItemAdapter extends BaseAdapter {

		public Context context;
		public LayoutInflater inflater;

		public ItemAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			if (itemList == null)
				return 0;
			return itemList.size();
		}

		public String getItem(int position) {
			// A position at or past the end returns null instead of throwing, so that row shows
			// empty text.
			if (itemList == null || itemList.size() <= position) {
				return null;
			} 
			return itemList.get(position);
		}

		public long getItemId(int positsion) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parents) {

			View view = convertView;

			// 뷰 세팅
			if (view == null)
				view = inflater.inflate(R.layout.list_dialog_item, null);


			TextView textView = (TextView) view.findViewById(R.id.txt_item);
			textView.setText(getItem(position));

			// 이미지뷰 (체크)
			final ImageView checkView = (ImageView) view.findViewById(R.id.chk_item);

			// 설정된 포지션위치와 row 의 position이 일치하면 체크 표시, 아니면 해제
			if (selectedPosition != null) {
				if(position == selectedPosition){
					textView.setTextAppearance(context, R.style.font_17_333_B);
					checkView.setVisibility(View.VISIBLE);
				} else {
					textView.setTextAppearance(context, R.style.font_17_333);
					checkView.setVisibility(View.INVISIBLE);
				}
			}

			// A new listener is set on each getView so it captures this row's position, including
			// when a recycled view is reused.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (showBottomButton) {
						selectedPosition = position;
						// Redrawing all rows makes getView clear the check on the previously
						// chosen row and bold the new one.
						notifyDataSetChanged();
					} else {
						onItemClickListener.onItemClick(position, getItem(position));
						dismiss();
					}
				}
			});
			return view;
		}
	}

	// 아이템 클릭 콜백
	public interface OnListDialogItemClickListener {
		public void onItemClick(int position, String selectedStr);
	}

	@Override
	public void show() {
		super.show();

		// 컴포넌트 개수에 따라 다이얼로그 크기 지정
		WindowManager mWindowManager = (WindowManager) AlriLorApplication.getCurrentApplication().getSystemService(Context.WINDOW_SERVICE);

		Display display = mWindowManager.getDefaultDisplay();

		// Each row counts as 51 dp on top of a 249.5 dp header, e.g. 4 rows give 453.5 dp; adapter
		// is created in onCreate, which super.show() triggers, so this must follow that call.
		float itemAddHeight = adapter.getCount() * 51;
		float headHeight = 249.5f;
		int height = ScreenUtility.getPixelFromDP(headHeight + itemAddHeight);
		logger.d("height(%s)", height);
		logger.d("display.getHeight(%s)", display.getHeight());

		// If the computed height exceeds the display height, the height falls back to
		// WRAP_CONTENT; the width is 320 dp either way.
		if(display.getHeight() < height){
			getWindow().setLayout(ScreenUtility.getPixelFromDP(320), WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(ScreenUtility.getPixelFromDP(320), height);
		}
	}

}
