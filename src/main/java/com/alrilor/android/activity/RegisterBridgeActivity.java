/*
 * Runs the pre-login intro screen: five swipeable guide pages with a sliding indicator, two
 * language toggles, and sign-up and sign-in buttons that open the matching account screen.
 * onCreate sets things up in this order: the language highlight, the button labels, an adapter
 * that inflates each page, and a page listener. The adapter stores each page's image and text
 * areas in two SparseArrays keyed by position. The page listener reads those arrays to animate the
 * selected page and hide its neighbours. Switching language stores the locale through LocaleHelper
 * and restarts the activity, so attachBaseContext rebuilds the context in the new locale.
 */
package com.alrilor.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.zenreren.android.R;
import com.alrilor.android.activity.user.LoginActivity;
import com.alrilor.android.activity.user.SignupActivity;
import com.alrilor.android.base.sharedpref.AlarmPreference;
import com.alrilor.android.util.CellphoneNumberUtility;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.TransactionUtil;

public class RegisterBridgeActivity extends BaseActivity {
	private static Logger logger = Logger.getLogger(RegisterBridgeActivity.class);

	@BindView(R.id.btn_lang_en)
	public TextView enBtn;
	@BindView(R.id.btn_lang_zh)
	public TextView zhBtn;
	@BindView(R.id.btn_sign_up)
	public BootstrapButton signupBtn;
	@BindView(R.id.btn_sign_in)
	public BootstrapButton signinBtn;

	private String iso3166Code;
	private View icoIndicator;
	private ViewPager pager;
	/**
	 * Holds this activity for the anonymous adapter and listeners, where a bare this would refer
	 * to the inner object.
	 */
	private RegisterBridgeActivity that;

	private SweetAlertDialog testingNoticeMessageBox;

	private String username;

	/**
	 * Shared by both account buttons: sign-up goes to the registration screen, either sign-in id
	 * goes to the login screen, and any other id is ignored.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_sign_up: {
					gotoSignup();
					break;
				}
				case R.id.btn_sign_in:
				case R.id.btn_login: {
					gotoLogin();
					break;
				}
			}
		}
	};

	/**
	 * Holds each page's image or logo area, keyed by pager position 0 to 4 and filled as pages are
	 * instantiated; viewArray2 holds each page's text area the same way. The page listener reads
	 * both to animate and to show or hide views.
	 */
	private SparseArray<View> viewArray1 = new SparseArray<>(5);
	private SparseArray<View> viewArray2 = new SparseArray<>(5);

	private void gotoLogin() {
		TransactionUtil.goToFinish(this, LoginActivity.class);
	}

	private void gotoSignup() {
		TransactionUtil.goToFinish(this, SignupActivity.class);
	}

	private void gotoSignupBySmsActivity() {
		logger.d("RegisterBridgeActivity.gotoSignupBySmsActivity");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		that = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register_bridge);
		ButterKnife.bind(this);

		String lang = LocaleHelper.getLanguage(RegisterBridgeActivity.this);
		// Highlights the button for the language not in use: with "zh" the English button turns
		// green, and with any other language or a null one the Chinese button does.
		if (lang != null && lang.equalsIgnoreCase("zh")) {
			enBtn.setTextColor(ContextCompat.getColor(RegisterBridgeActivity.this, R.color.selected_green));
		} else {
			zhBtn.setTextColor(ContextCompat.getColor(RegisterBridgeActivity.this, R.color.selected_green));
		}

		// Each label is a Font Awesome icon, a space, then the localized string, so the text
		// follows the current locale after a reload.
		signupBtn.setBootstrapText(new BootstrapText.Builder(RegisterBridgeActivity.this)
				.addFontAwesomeIcon("fa_user_plus")
				.addText(" ")
				.addText(getResources().getText(R.string.button_sign_up))
				.build());
		signinBtn.setBootstrapText(new BootstrapText.Builder(RegisterBridgeActivity.this)
				.addFontAwesomeIcon("fa_sign_in")
				.addText(" ")
				.addText(getResources().getText(R.string.button_sign_in))
				.build());


		Intent intent = getIntent();
		username = intent.getStringExtra("user_name");
		iso3166Code = CellphoneNumberUtility.whatIsMyIso3166Code(false);
		// Called on every creation, including each restart from a language button.
		AlarmPreference.get().setMigrationNewVersion();

		icoIndicator = findViewById(R.id.ico_indicator);
		pager = (ViewPager) findViewById(R.id.pager);

		final LayoutInflater inflater = getLayoutInflater();

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			@SuppressLint("CutPasteId")
			public Object instantiateItem(View container, int position) {
				View view = null;
				// Page 0 uses its own logo layout; pages 1 to 4 share one layout and differ only
				// in background, symbol image, title and body. Only positions 0 to 4 are
				// requested, because getCount returns 5.
				switch (position) {
					case 0: {
						view = inflater.inflate(R.layout.view_register_bridge_guide_logo, null);
						viewArray1.put(position, view.findViewById(R.id.area_logo));
						viewArray2.put(position, view.findViewById(R.id.area_text));
						break;
					}
					case 1: {
						view = inflater.inflate(R.layout.view_register_bridge_guide_others, null);
						view.setBackgroundResource(R.drawable.bg_signup_book_02);
						ImageView imageView = (ImageView) view.findViewById(R.id.img_main);
						imageView.setImageResource(R.drawable.ico_signup_symbol_01);
						viewArray1.put(position, imageView);
						TextView textView1 = (TextView) view.findViewById(R.id.txt_title);
						textView1.setText(R.string.maikr_intro_page_2_title);
						TextView textView2 = (TextView) view.findViewById(R.id.txt_body);
						textView2.setText(R.string.maikr_intro_page_2_body);
						viewArray2.put(position, view.findViewById(R.id.area_text));
						break;
					}
					case 2: {
						view = inflater.inflate(R.layout.view_register_bridge_guide_others, null);
						view.setBackgroundResource(R.drawable.bg_signup_book_03);
						ImageView imageView = (ImageView) view.findViewById(R.id.img_main);
						imageView.setImageResource(R.drawable.ico_signup_symbol_02);
						viewArray1.put(position, imageView);
						TextView textView1 = (TextView) view.findViewById(R.id.txt_title);
						textView1.setText(R.string.maikr_intro_page_3_title);
						TextView textView2 = (TextView) view.findViewById(R.id.txt_body);
						textView2.setText(R.string.maikr_intro_page_3_body);
						viewArray2.put(position, view.findViewById(R.id.area_text));
						break;
					}
					case 3: {
						view = inflater.inflate(R.layout.view_register_bridge_guide_others, null);
						view.setBackgroundResource(R.drawable.bg_signup_book_04);
						ImageView imageView = (ImageView) view.findViewById(R.id.img_main);
						imageView.setImageResource(R.drawable.ico_signup_symbol_03);
						viewArray1.put(position, imageView);
						TextView textView1 = (TextView) view.findViewById(R.id.txt_title);
						textView1.setText(R.string.maikr_intro_page_4_title);
						TextView textView2 = (TextView) view.findViewById(R.id.txt_body);
						textView2.setText(R.string.maikr_intro_page_4_body);
						viewArray2.put(position, view.findViewById(R.id.area_text));
						break;
					}
					case 4: {
						view = inflater.inflate(R.layout.view_register_bridge_guide_others, null);
						view.setBackgroundResource(R.drawable.bg_signup_book_05);
						ImageView imageView = (ImageView) view.findViewById(R.id.img_main);
						imageView.setImageResource(R.drawable.ico_signup_symbol_04);
						viewArray1.put(position, imageView);
						TextView textView1 = (TextView) view.findViewById(R.id.txt_title);
						textView1.setText(R.string.maikr_intro_page_5_title);
						TextView textView2 = (TextView) view.findViewById(R.id.txt_body);
						textView2.setText(R.string.maikr_intro_page_5_body);
						viewArray2.put(position, view.findViewById(R.id.area_text));
						break;
					}
				}
				// Pages are appended in any order, since ViewPager tracks their positions itself.
				// If addView throws, the activity logs the error and finishes, though the view is
				// still returned.
				try {
					((ViewPager) container).addView(view);
				} catch (Exception e) {
					logger.e(e);
					that.finish();
				}
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages stay attached; nothing is removed.
			}

			@Override
			public int getCount() {
				return 5;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page object returned by instantiateItem is the page view itself, so
				// comparing identity is enough.
				return view == object;
			}
		};

		pager.setAdapter(pagerAdapter);
		// With five pages and a limit of five, every page stays instantiated, so both SparseArrays
		// have entries for all positions once the pager lays out.
		pager.setOffscreenPageLimit(5);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private float width;
			private int pageNumber;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (icoIndicator == null) {
					return;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icoIndicator.getLayoutParams();
				if (lp == null) {
					return;
				}
				// The step is measured once and lazily, because the indicator width is zero until
				// layout; width stays 0 and is measured again on each callback until then.
				if (width == 0) {
					width = icoIndicator.getWidth() * 14f / 22f;
				}

				// Example: a 44px indicator gives a 28px step, so at position 1 with offset 0.5
				// the margin is 28 + 14 = 42. Each product is truncated to int separately.
				lp.leftMargin = (int) (width * position) + (int) (width * positionOffset);
				icoIndicator.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				int animId;
				// pageNumber starts at 0 and holds the previous selection. Moving back, as from 3
				// to 2, plays left-to-right; moving forward or staying on the same page plays
				// right-to-left.
				if (pageNumber > position) {
					animId = R.anim.intro_item_show_left_to_right;
				} else {
					animId = R.anim.intro_item_show_right_to_left;
				}
				pageNumber = position;

				// 设置当前页面的动画
				View view = viewArray1.get(position);
				// The image area gets its own Animation instance, separate from the one on the
				// text area that carries the end listener.
				if (view != null) {
					view.startAnimation(AnimationUtils.loadAnimation(that, animId));
				}
				View view2 = viewArray2.get(position);
				// Without a recorded text area the page is left as it is and its neighbours are
				// not hidden.
				if (view2 == null) {
					return;
				}

				// 设置当前页面的动画
				Animation anim = AnimationUtils.loadAnimation(that, animId);
				final View view1 = view;
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 最后设置其他页面的状态
						// 设置前面一页为GONE
						View view = viewArray1.get(pageNumber - 1);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						view = viewArray2.get(pageNumber - 1);
						if (view != null) {
							view.setVisibility(View.GONE);
						}

						// 设置后面一页为GONE
						view = viewArray1.get(pageNumber + 1);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						view = viewArray2.get(pageNumber + 1);
						if (view != null) {
							view.setVisibility(View.GONE);
						}

						// 设置当前页
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				view2.startAnimation(anim);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		findViewById(R.id.area_sign_up_or_in).setVisibility(View.VISIBLE);
		// These buttons were also bound by ButterKnife; the shared onClickListener attached here
		// is what handles their clicks.
		findViewById(R.id.btn_sign_up).setOnClickListener(onClickListener);
		findViewById(R.id.btn_sign_in).setOnClickListener(onClickListener);

		// Does nothing when no view has focus.
		hideKeyboard();
	}

	@OnClick(R.id.btn_lang_en)
	public void onChangeToEN() {
		LocaleHelper.setLocale(RegisterBridgeActivity.this, "en");
		reloadActivity();
	}

	@OnClick(R.id.btn_lang_zh)
	public void onChangeToZH() {
		LocaleHelper.setLocale(RegisterBridgeActivity.this, "zh");
		reloadActivity();
	}

	/**
	 * Restarts with the same intent and no transition, so the new instance passes through
	 * attachBaseContext and picks up the locale just stored. finish is called first so the old
	 * instance leaves the back stack.
	 */
	private void reloadActivity() {
		finish();
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	@Override
	public void notifyByThemeChanged() {

	}

	/**
	 * @param newBase New base context for this wrapper.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context through LocaleHelper.onAttach before the activity uses it, which
		// is how the stored language takes effect on each start.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}


	@Override
	public void hideKeyboard() {
		View view = getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back goes to BaseActivity.backKeyPressedExit rather than the default onBackPressed.
		super.backKeyPressedExit();
	}
}
