package com.alrilor.android.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.android.R;
import com.alrilor.android.util.StringUtility;

/**
 * 확장성 있게 다이얼로그를 생성하기 위한 기본 다이얼로그
 * 
 */
public class DialogBase extends Dialog {

	/** 타이틀 영역 */
	private LinearLayout	mTitleArea;
	/** 컨텐츠 영역 */
	private LinearLayout	mContentArea;
	/** 버튼 영역 */
	private LinearLayout	mButtonArea;

	/** 타이틀 텍스트 */
	private TextView	mTitleTxt;
	/** 서브 타이틀 */
	private TextView	mSubTitleTxt;
	/** 버튼 설명 텍스트 */
	private TextView	mButtonTxt;
	/** 컨텐츠 텍스트 */
	private TextView	mContentTxt;

	/** 타이틀과 내용 사이 라인 */
	private TextView	mTitleLine;
	/** 버튼 바로 위 라인 */
	private TextView	mContentLine;

	/** 버튼 ( 왼쪽 / 오른쪽 선택 사용시 활성화 ) */
	private Button	mLeftButton;
	/** 버튼 ( 다이얼로그 확인, 취소, 오른쪽 버튼 ) */
	private Button	mRightButton;
	/** 버튼 ( 다이얼로그 버튼 1개 사용시 활성화 ) */
	private Button	mFullButton;

	/** 내용 입력창 */
	private EditText mContentInput;

	/** 타이틀 */
	private String	mTitle;
	/** 부 타이틀 */
	private String	mSubTitle;
	/** 컨텐츠 텍스트 */
	private String	mContent;
	/** 버튼 설명 */
	private String	mBtnDesc;
	/** 컨텐츠 이미지 */
	private int		mResId;
	/** 라인 숨김 여부 */
	private boolean  mHideLine;
	/** 버튼 텍스트 문자열 */
	private String	mFullButtonString;
	private String	mLeftButtonString;
	private String	mRightButtonString;
	/** 값 입력창 플레이스 홀더 */
	private String	mEditHint;
	/** 값 입력창 비어있지 않도록 체크 여부 */
	private boolean	mInputboxValidationCheck;
	/** 값 입력창 글자 변화 감지 Watcher */
	private TextWatcher	textWatcher;
	/** 값 입력창 값 */
	private String	mEditText;
	/** Dialog Click Listener */
	private View.OnClickListener	mFullClickListener	= null;
	private View.OnClickListener	mLeftClickListener	= null;
	private View.OnClickListener	mRightClickListener	= null;
	/** 컨텐츠 값 입력 활성화 여부 */
	private boolean  mEnableInputBox;

	/**
	 * 버튼 1개 다이얼로그용 생성자
	 */
	public DialogBase(Context context, String title, String subTitle, String contentText, int imageResId, boolean enableInputBox, String btnDesc, String fullBtn, View.OnClickListener listener, boolean hideLine, String editHint, String editText) {
		// Theme id 0 makes the Dialog use the context's default dialog theme.
		super(context, 0);

		mTitle = title;
		mSubTitle = subTitle;
		mContent = contentText;
		mBtnDesc = btnDesc;
		mResId = imageResId;
		mEnableInputBox = enableInputBox;
		mHideLine = hideLine;
		mFullButtonString = fullBtn;
		mFullClickListener = listener;
		mEditHint = editHint;
		mEditText = editText;
	}

	/**
	 * 버튼 2개 다이얼로그용 생성자
	 */
	public DialogBase(Context context, String title, String subTitle, String contentText, int imageResId, boolean enableInputBox, String btnDesc, String leftBtn, String rightBtn, View.OnClickListener leftListener, View.OnClickListener rightListener, boolean hideLine, String editHint, String editText) {
		super(context, 0);

		mTitle = title;
		mSubTitle = subTitle;
		mContent = contentText;
		mBtnDesc = btnDesc;
		mResId = imageResId;
		mEnableInputBox = enableInputBox;
		mHideLine = hideLine;
		mLeftButtonString = leftBtn;
		mRightButtonString = rightBtn;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		mEditHint = editHint;
		mEditText = editText;
	}

	/**
	 * 값 입력창 유효성 체크용 생성자, 값 입력창에 빈 값이 있을 경우 오른쪽 버튼 비활성화
	 */
	public DialogBase(Context context, String title, String subTitle, String contentText, int imageResId, boolean enableInputBox, String btnDesc, String leftBtn, String rightBtn, View.OnClickListener leftListener, View.OnClickListener rightListener, boolean hideLine, String editHint, String editText, boolean check) {
		super(context, 0);

		mTitle = title;
		mSubTitle = subTitle;
		mContent = contentText;
		mBtnDesc = btnDesc;
		mResId = imageResId;
		mEnableInputBox = enableInputBox;
		mHideLine = hideLine;
		mLeftButtonString = leftBtn;
		mRightButtonString = rightBtn;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		mEditHint = editHint;
		mInputboxValidationCheck = check;
		mEditText = editText;
	}

	/**
	 * UI 초기화
	 */
	private void initUI() {
		// These lookups only work after setContentView, which is why onCreate calls initUI last.
		mTitleArea = (LinearLayout) findViewById(R.id.title_area);
		mContentArea = (LinearLayout) findViewById(R.id.content_area);
		mButtonArea = (LinearLayout) findViewById(R.id.button_area);

		mTitleTxt = (TextView) findViewById(R.id.title_txt);
		mSubTitleTxt = (TextView) findViewById(R.id.subtitle_txt);
		mButtonTxt = (TextView) findViewById(R.id.button_txt);
		mContentTxt = (TextView) findViewById(R.id.content_txt);

		mTitleLine = (TextView) findViewById(R.id.title_line);
		mContentLine = (TextView) findViewById(R.id.content_line);

		mLeftButton = (Button) findViewById(R.id.btn_left);
		mRightButton = (Button) findViewById(R.id.btn_right);
		mFullButton = (Button) findViewById(R.id.btn_full);

		mContentInput = (EditText) findViewById(R.id.content_input);

		// 타이틀 삽입
		mTitleTxt.setText(mTitle);

		// 서브타이틀 삽입
		if (mSubTitle != null) {
			// A null subtitle removes its row with GONE; an empty string still keeps the row.
			mSubTitleTxt.setText(mSubTitle);
		} else {
			mSubTitleTxt.setVisibility(View.GONE);
		}

		// 내용 텍스트 삽입
		if (mContent != null) {
			mContentTxt.setText(mContent);
			// Text and image both turn on the same line and area, so either one alone is enough to
			// show the content block.
			mContentLine.setVisibility(View.VISIBLE);
			mContentArea.setVisibility(View.VISIBLE);
			mContentTxt.setVisibility(View.VISIBLE);
		}

		// 내용 이미지 삽입
		if (mResId != 0) {
			mContentLine.setVisibility(View.VISIBLE);
			// The image is the background of the content text view, so text and image share one
			// view.
			mContentTxt.setBackgroundResource(mResId);
			mContentArea.setVisibility(View.VISIBLE);
			mContentTxt.setVisibility(View.VISIBLE);
		}

		// 컨텐츠 영역에 입력창 활성화
		if (mEnableInputBox) {
			// INVISIBLE keeps the line's space but hides it, and overrides the VISIBLE set by the
			// text or image steps above. The step order decides the result.
			mContentLine.setVisibility(View.INVISIBLE);
			mContentArea.setVisibility(View.VISIBLE);
			mContentInput.setVisibility(View.VISIBLE);

			// 값 입력창 포커스 설정
			showKeyboard(mContentInput);

			// PlaceHolder 세팅
			if ((mEditHint != null) && (mEditHint.length() > 0)) {
				mContentInput.setHint(mEditHint);
			}

			// EditText 값 세팅
			if ((mEditText != null) && (mEditText.length() > 0)) {
				// The text is set before the watcher below is attached, so this text does not pass
				// through onTextChanged.
				mContentInput.setText(mEditText);
			}

			// The watcher enables the right button only while the input holds at least one
			// character.
			if (mInputboxValidationCheck) {
				textWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s != null) {
							int length = s.length();
							if (mRightButton != null) {
								if (length <= 0) {
									mRightButton.setEnabled(false);
								} else {
									mRightButton.setEnabled(true);
								}
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				mContentInput.addTextChangedListener(textWatcher);
				// The right button starts enabled only when the input already holds text.
				mRightButton.setEnabled(mContentInput.getText().length() > 0);
			} else {
				if (textWatcher != null) {
					mContentInput.removeTextChangedListener(textWatcher);
				}
			}
		}

		// 버튼 설명 텍스트 삽입
		if (mBtnDesc != null) {
			mButtonTxt.setText(mBtnDesc);
			mButtonTxt.setVisibility(View.VISIBLE);
		} else {
			mButtonTxt.setVisibility(View.GONE);
		}

		// 버튼 갯수 구분
		if (mFullButtonString != null) { /*
										 * 버튼 1개 설정
										 */
			setClickListener(mFullClickListener);
			mFullButton.setText(mFullButtonString);
			mFullButton.setVisibility(View.VISIBLE);
		} else { /*
				 * 버튼 2개 설정
				 */
			mLeftButton.setText(mLeftButtonString);
			mRightButton.setText(mRightButtonString);
			mLeftButton.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.VISIBLE);
			setClickListener(mLeftClickListener, mRightClickListener);
		}

		// 라인 숨김
		if (mHideLine) { /*
						 * 라인 비활성화
						 */
			mTitleLine.setVisibility(View.GONE);
			mContentLine.setVisibility(View.GONE);
		}
	}

	/**
	 * 다이얼로그 버튼 클릭 리스너 지정
	 * @param listener
	 */
	private void setClickListener(final View.OnClickListener listener) {
		if (listener != null) {
			// On click the dialog is dismissed first, then the caller's listener runs.
			mFullButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					listener.onClick(v);
				}
			});
		}

		mFullButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/**
	 * 다이얼로그 좌, 우측 버튼 클릭 리스너 지정
	 * @param leftListener
	 * @param rightListener
	 */
	private void setClickListener(final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
		// When both listeners are given they are attached as they are, so a click does not dismiss
		// the dialog. The listeners must do that themselves.
		if ((leftListener != null) && (rightListener != null)) {
			mLeftButton.setOnClickListener(leftListener);
			mRightButton.setOnClickListener(rightListener);
		} else {
			// If either listener is missing, both buttons dismiss on click and call their listener
			// only when it is non-null.
			mLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (leftListener != null) {
						leftListener.onClick(v);
					}
				}
			});

			mRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (rightListener != null) {
						rightListener.onClick(v);
					}
				}
			});
		}
	}

	@Override
	public void dismiss() {
		if (mEnableInputBox && (mContentInput != null)) {
			hideKeyboard(mContentInput);
		}

		// Watcher cleanup runs only when the validation watcher was installed. Clearing it to null
		// makes a second dismiss skip this block.
		if ((textWatcher != null) && (mContentInput != null)) {

			mContentInput.removeTextChangedListener(textWatcher);
			textWatcher = null;
		}

		super.dismiss();
	}

	/**
	 * 컨텐츠 입력창에 입력된 값 리턴
	 * @return
	 */
	public String getInputData() {
		if (mContentInput != null) {
			// Leading and trailing spaces are removed, so "  ab " returns "ab". Before onCreate
			// the input is not bound and this returns null.
			return mContentInput.getText().toString().trim();
		}

		return null;
	}

	public void hideKeyboard(View view) {
		if (view != null) {
			IBinder token = view.getWindowToken();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding uses the view's window token, so the view must still be attached when this is
			// called.
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		// Color 0 is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initUI();
	}

	/**
	 * 컨텐츠 입력창에 값을 입력
	 * @param phoneNumber
	 */
	public void setInputData(String phoneNumber) {
		// Does nothing before onCreate. A null or empty value clears the input.
		if (mContentInput != null) {
			if (StringUtility.isNotNullOrEmpty(phoneNumber)) {
				mContentInput.setText(phoneNumber);
			} else {
				mContentInput.setText("");
			}
		}
	}

	/**
	 * 값 입력창 포커스 주고, 키보드 띄우기
	 */
	public void showKeyboard(final View view) {
		if (view != null) {
			// The delay gives the dialog window time to show before focus and the keyboard are
			// requested.
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

					view.requestFocus();
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
			}, 500);
		}
	}
}
