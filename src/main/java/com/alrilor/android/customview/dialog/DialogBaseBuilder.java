package com.alrilor.android.customview.dialog;

import android.content.Context;
import android.view.View;

/**
 * Collects dialog options through chained setters. build() picks the DialogBase constructor from
 * the options that were set.
 */
public class DialogBaseBuilder {

	/** Context */
	private Context	mContext;

	/** 다이얼로그 타이틀 */
	private String	mTitle;

	/** 서브 타이틀 */
	private String	mSubTitle;

	/** 컨텐츠 이미지 */
	private int		mResId;

	/** 컨텐츠 텍스트 */
	private String	mContent;

	/** 값 입력창 사용 여부 */
	private boolean  mEnableInputBox;

	/** 버튼 설명 */
	private String	mBtnDesc;

	/** 라인 숨김 여부 */
	private boolean  mHideLine;

	/** 버튼 텍스트 문자열 */
	private String	mFullButtonString;
	private String	mLeftButtonString;
	private String	mRightButtonString;

	/** 값 입력창 플레이스홀더 */
	private String	mEditHint;
	/** 값 입력창 비어있지 않도록 체크 여부 */
	private boolean	mInputValidation	= false;
	/** 값 입력창 값 */
	private String	mEditText;

	/** Dialog Click Listener */
	private View.OnClickListener	mLeftClickListener	= null;
	private View.OnClickListener	mRightClickListener	= null;
	private View.OnClickListener	mFullClickListener	= null;

	/**
	 * DialogBase 객체 생성
	 * 
	 * @return
	 */
	public DialogBase build() {
		/*
		 * FullBtn OnClick On/Off 체크
		 */
		if (mFullClickListener != null) {
			return new DialogBase(mContext, mTitle, mSubTitle, mContent, mResId, mEnableInputBox, mBtnDesc, mFullButtonString, mFullClickListener, mHideLine, mEditHint, mEditText);
		} else {
			// This branch is also taken when setTwoBtn was never called, which leaves both button
			// labels null.
			return new DialogBase(mContext, mTitle, mSubTitle, mContent, mResId, mEnableInputBox, mBtnDesc, mLeftButtonString, mRightButtonString, mLeftClickListener, mRightClickListener, mHideLine, mEditHint, mEditText, mInputValidation);
		}
	}

	/**
	 * 버튼 설명
	 * 
	 * @param desc
	 * @return
	 */
	public DialogBaseBuilder setBtnDesc(String desc) {
		mBtnDesc = desc;
		return this;
	}

	/**
	 * 값 입력창이 비워져 있는지 여부 체크
	 * 
	 * @param check
	 * @return
	 */
	public DialogBaseBuilder setCheckInputValidation(boolean check) {
		// Read only by the two-button branch of build().
		mInputValidation = check;
		return this;
	}

	/**
	 * 내용 이미지 삽입
	 * 
	 * @param resId
	 * @return
	 */
	public DialogBaseBuilder setContentImage(int resId) {
		mResId = resId;
		return this;
	}

	/**
	 * 컨텐츠 영역에 EditText 삽입
	 * 
	 * @return
	 */
	public DialogBaseBuilder setContentInputBox() {
		// There is no way to turn this off again once it is set on this builder.
		mEnableInputBox = true;
		return this;
	}

	/**
	 * 내용 설명
	 * 
	 * @param desc
	 * @return
	 */
	public DialogBaseBuilder setContentText(String desc) {
		mContent = desc;
		return this;
	}

	/**
	 * context 주입
	 * 
	 * @param context
	 * @return
	 */
	public DialogBaseBuilder setContext(Context context) {
		// Passed to the Dialog constructor, so it must be set before build().
		mContext = context;
		return this;
	}

	/**
	 * 값 입력창 플레이스홀더 지정
	 * 
	 * @param text
	 * @return
	 */
	public DialogBaseBuilder setEditHint(String text) {
		mEditHint = text;
		return this;
	}

	/**
	 * 값 입력창 EditText 지정
	 * 
	 * @param text
	 * @return
	 */
	public DialogBaseBuilder setEditText(String text) {
		mEditText = text;
		return this;
	}

	/**
	 * 다이얼로그 버튼 1개 설정
	 * 
	 * @param btn
	 * @param listener
	 */
	public DialogBaseBuilder setFullBtn(String btn, View.OnClickListener listener) {
		mFullButtonString = btn;
		// A null listener here makes build() ignore this label.
		mFullClickListener = listener;
		return this;
	}

	/**
	 * 라인 비활성화
	 * 
	 * @return
	 */
	public DialogBaseBuilder setHideLine() {
		mHideLine = true;
		return this;
	}

	/**
	 * 서브 타이틀 삽입
	 * 
	 * @param subTitle
	 */
	public DialogBaseBuilder setSubTitle(String subTitle) {
		mSubTitle = subTitle;
		return this;
	}

	/**
	 * 타이틀 삽입
	 * 
	 * @param title
	 */
	public DialogBaseBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	/**
	 * 다이얼로그 버튼 2개 설정
	 * 
	 * @param leftBtn
	 * @param rightBtn
	 * @param leftListener
	 * @param rightListener
	 */
	public DialogBaseBuilder setTwoBtn(String leftBtn, String rightBtn, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		mLeftButtonString = leftBtn;
		mRightButtonString = rightBtn;
		// Passing both listeners means the buttons will not dismiss the dialog by themselves.
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		return this;
	}
}
