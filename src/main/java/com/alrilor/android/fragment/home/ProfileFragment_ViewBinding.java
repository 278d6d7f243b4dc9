/*
 * Looks up the profile screen's views in an inflated layout, stores them in the ProfileFragment's
 * fields and sends clicks on some of them to the fragment's handler methods. The constructor does
 * all the binding in one pass over the layout. unbind undoes it: it first nulls the fragment's
 * fields, then detaches each listener through the views kept in this object's own fields. Bind
 * must come before unbind, and unbind may run only once, because the binder tracks its state only
 * by whether target is still set.
 */
package com.alrilor.android.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenreren.android.R;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.imageview.CircleImageView;
import com.alrilor.android.customview.settings.SettingsButton;
import com.alrilor.android.customview.settings.SettingsTitle;

/**
 * Binds the profile's rows and switches and wires their click handlers for ButterKnife.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind; a null here is how unbind detects a
   * second call.
   */
  private ProfileFragment target;

  /**
   * Every view that gets a click listener is kept here as well, so unbind can still reach it after
   * the fragment's fields are nulled. The feedback and test billing views have no fragment field
   * and are held only here.
   */
  private View profilePhotoView;
  private View btnExtendVipView;
  private View settingsVipView;
  private View settingsRedeemVipcodeView;
  private View settingsThemeView;
  private View settingsLanguageView;
  private View settingsBindTelegramView;
  private View settingsSignoutView;
  private View settingsChromeView;
  private View settingsTwitterView;
  private View settingsGoogleplayView;
  private View settingsTelegramView;
  private View settingsShowInvitationView;
  private View settingsOfficialWebsiteView;
  private View settingsFeedbackView;
  private View btnTestbillingView;

  /**
   * Must run on the main thread, since it looks up views and sets listeners. Every id listed below
   * must exist in source, or binding stops at the first missing one and leaves the earlier fields
   * already set.
   */
  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    // One local is reused for each view that both fills a field and takes a listener, so the same
    // object goes to the fragment field and to the matching field here.
    View view;
    // findRequiredView throws IllegalStateException when the id is not in source, and uses the
    // field and method description in its message.
    view = Utils.findRequiredView(source, R.id.profile_photo, "field 'avatarImage' and method 'onPickImage'");
    // castView throws if the found view is not a CircleImageView, so a layout change in this
    // view's type fails here rather than at first use.
    target.avatarImage = Utils.castView(view, R.id.profile_photo, "field 'avatarImage'", CircleImageView.class);
    profilePhotoView = view;
    // The debouncing listener ignores a further click that arrives before the main thread has run
    // its re-enable step, so a quick double tap reaches onPickImage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the final target parameter, not the field, so it keeps calling
        // this fragment until unbind removes it.
        target.onPickImage(p0);
      }
    });
    // cover is bound as a plain View with no type check.
    target.cover = Utils.findRequiredView(source, R.id.profile_cover, "field 'cover'");
    target.logo = Utils.findRequiredViewAsType(source, R.id.profile_logo, "field 'logo'", ImageView.class);
    target.nicknameTxt = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nicknameTxt'", TextView.class);
    target.accountName = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'accountName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_extend_vip, "field 'extendBtn' and method 'onExtendVIP'");
    target.extendBtn = Utils.castView(view, R.id.btn_extend_vip, "field 'extendBtn'", CircularProgressButton.class);
    btnExtendVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExtendVIP(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_vip, "field 'vipBtn' and method 'showVIPMessageBox'");
    target.vipBtn = Utils.castView(view, R.id.settings_vip, "field 'vipBtn'", SettingsButton.class);
    settingsVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks at click time that the clicked view is a SettingsButton; for this row
        // castView has already checked the same view while binding vipBtn.
        target.showVIPMessageBox(Utils.castParam(p0, "doClick", 0, "showVIPMessageBox", 0, SettingsButton.class));
      }
    });
    target.vipUntilTxt = Utils.findRequiredViewAsType(source, R.id.settings_vip_until_text, "field 'vipUntilTxt'", TextView.class);
    target.vipUntilChevron = Utils.findRequiredViewAsType(source, R.id.settings_vip_until_chevron, "field 'vipUntilChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_redeem_vipcode, "field 'redeemVIPCodeBtn' and method 'showVIPCode'");
    target.redeemVIPCodeBtn = Utils.castView(view, R.id.settings_redeem_vipcode, "field 'redeemVIPCodeBtn'", SettingsButton.class);
    settingsRedeemVipcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showVIPCode(Utils.castParam(p0, "doClick", 0, "showVIPCode", 0, SettingsButton.class));
      }
    });
    target.redeemVIPCodeChevron = Utils.findRequiredViewAsType(source, R.id.settings_redeem_vipcode_chevron, "field 'redeemVIPCodeChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_theme, "field 'themeBtn' and method 'changeTheme'");
    target.themeBtn = Utils.castView(view, R.id.settings_theme, "field 'themeBtn'", SettingsButton.class);
    settingsThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeTheme(p0);
      }
    });
    target.themeTxt = Utils.findRequiredViewAsType(source, R.id.settings_theme_text, "field 'themeTxt'", TextView.class);
    target.themeBtnChevron = Utils.findRequiredViewAsType(source, R.id.settings_theme_chevron, "field 'themeBtnChevron'", ImageView.class);
    // The night mode row and its switch are bound as fields only; no listener is set on them here,
    // and unbind only nulls them.
    target.nightBtn = Utils.findRequiredViewAsType(source, R.id.settings_night_mode, "field 'nightBtn'", SettingsButton.class);
    target.switchNightMode = Utils.findRequiredViewAsType(source, R.id.switch_night_mode, "field 'switchNightMode'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.settings_language, "field 'languageBtn' and method 'chooseLanguage'");
    target.languageBtn = Utils.castView(view, R.id.settings_language, "field 'languageBtn'", SettingsButton.class);
    settingsLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLanguage(p0);
      }
    });
    target.languageTxt = Utils.findRequiredViewAsType(source, R.id.settings_language_text, "field 'languageTxt'", TextView.class);
    target.languageChevron = Utils.findRequiredViewAsType(source, R.id.settings_language_chevron, "field 'languageChevron'", ImageView.class);
    // The remember account row and its switch are also bound without any listener.
    target.rememberBtn = Utils.findRequiredViewAsType(source, R.id.settings_remember_account, "field 'rememberBtn'", SettingsButton.class);
    target.rememberSwitch = Utils.findRequiredViewAsType(source, R.id.switch_remember_account, "field 'rememberSwitch'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.settings_bind_telegram, "field 'bindTelegramBtn' and method 'bindTelegram'");
    target.bindTelegramBtn = Utils.castView(view, R.id.settings_bind_telegram, "field 'bindTelegramBtn'", SettingsButton.class);
    settingsBindTelegramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindTelegram(p0);
      }
    });
    target.bindTelegramTxt = Utils.findRequiredViewAsType(source, R.id.settings_bind_telegram_text, "field 'bindTelegramTxt'", TextView.class);
    target.bindTelegramChevron = Utils.findRequiredViewAsType(source, R.id.settings_bind_telegram_chevron, "field 'bindTelegramChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_signout, "field 'signoutBtn' and method 'signout'");
    target.signoutBtn = Utils.castView(view, R.id.settings_signout, "field 'signoutBtn'", SettingsButton.class);
    settingsSignoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // signout receives the clicked view already cast to SettingsButton, through the same
        // castParam check as the other SettingsButton handlers.
        target.signout(Utils.castParam(p0, "doClick", 0, "signout", 0, SettingsButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_chrome, "field 'btnChrome' and method 'onChrome'");
    target.btnChrome = Utils.castView(view, R.id.settings_chrome, "field 'btnChrome'", SettingsButton.class);
    settingsChromeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChrome(p0);
      }
    });
    target.btnChromeChevron = Utils.findRequiredViewAsType(source, R.id.settings_chrome_chevron, "field 'btnChromeChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_twitter, "field 'btnTwitter' and method 'onTwitter'");
    target.btnTwitter = Utils.castView(view, R.id.settings_twitter, "field 'btnTwitter'", SettingsButton.class);
    settingsTwitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTwitter(p0);
      }
    });
    target.btnTwitterChevron = Utils.findRequiredViewAsType(source, R.id.settings_twitter_chevron, "field 'btnTwitterChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_googleplay, "field 'btnGooglePlay' and method 'onGooglePlay'");
    target.btnGooglePlay = Utils.castView(view, R.id.settings_googleplay, "field 'btnGooglePlay'", SettingsButton.class);
    settingsGoogleplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGooglePlay(p0);
      }
    });
    target.btnGooglePlayChevron = Utils.findRequiredViewAsType(source, R.id.settings_googleplay_chevron, "field 'btnGooglePlayChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_telegram, "field 'btnTelegram' and method 'onTelegram'");
    target.btnTelegram = Utils.castView(view, R.id.settings_telegram, "field 'btnTelegram'", SettingsButton.class);
    settingsTelegramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTelegram(p0);
      }
    });
    target.btnTelegramChevron = Utils.findRequiredViewAsType(source, R.id.settings_telegram_chevron, "field 'btnTelegramChevron'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_show_invitation, "field 'btnQrcode' and method 'showInvitation'");
    target.btnQrcode = Utils.castView(view, R.id.settings_show_invitation, "field 'btnQrcode'", SettingsButton.class);
    settingsShowInvitationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInvitation(Utils.castParam(p0, "doClick", 0, "showInvitation", 0, SettingsButton.class));
      }
    });
    target.accountSettings = Utils.findRequiredViewAsType(source, R.id.account_settings, "field 'accountSettings'", SettingsTitle.class);
    target.aboutSettings = Utils.findRequiredViewAsType(source, R.id.about_settings, "field 'aboutSettings'", SettingsTitle.class);
    view = Utils.findRequiredView(source, R.id.settings_official_website, "field 'btnOfficalWebsite' and method 'onOfficalWebsite'");
    target.btnOfficalWebsite = Utils.castView(view, R.id.settings_official_website, "field 'btnOfficalWebsite'", SettingsButton.class);
    settingsOfficialWebsiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfficalWebsite(p0);
      }
    });
    // version is a plain TextView lookup with no click handling.
    target.version = Utils.findRequiredViewAsType(source, R.id.maikr_version, "field 'version'", TextView.class);
    // The status bar row and its switch follow the same field-only pattern as the night mode pair.
    target.statusBarBtn = Utils.findRequiredViewAsType(source, R.id.settings_show_statusbar, "field 'statusBarBtn'", SettingsButton.class);
    target.switchStatusBar = Utils.findRequiredViewAsType(source, R.id.switch_show_statusbar, "field 'switchStatusBar'", SwitchButton.class);
    // This row fills no fragment field, so castView never checks its type; the first type check is
    // the SettingsButton cast in castParam, made only when the row is clicked.
    view = Utils.findRequiredView(source, R.id.settings_feedback, "method 'feedback'");
    settingsFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedback(Utils.castParam(p0, "doClick", 0, "feedback", 0, SettingsButton.class));
      }
    });
    // Bound only for its click. onTestBilling takes a plain View, so this view's type is never
    // checked.
    view = Utils.findRequiredView(source, R.id.btn_testbilling, "method 'onTestBilling'");
    btnTestbillingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTestBilling(p0);
      }
    });
  }

  /**
   * An override must call this, or the views keep their listeners and, through them, the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A second call throws IllegalStateException instead of doing nothing, because target was
    // cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so even if a later step throws, a repeat call still reports
    // the bindings as cleared.
    this.target = null;

    // Nulling the fields drops the fragment's references to the views of the layout that was
    // bound.
    target.avatarImage = null;
    target.cover = null;
    target.logo = null;
    target.nicknameTxt = null;
    target.accountName = null;
    target.extendBtn = null;
    target.vipBtn = null;
    target.vipUntilTxt = null;
    target.vipUntilChevron = null;
    target.redeemVIPCodeBtn = null;
    target.redeemVIPCodeChevron = null;
    target.themeBtn = null;
    target.themeTxt = null;
    target.themeBtnChevron = null;
    target.nightBtn = null;
    target.switchNightMode = null;
    target.languageBtn = null;
    target.languageTxt = null;
    target.languageChevron = null;
    target.rememberBtn = null;
    target.rememberSwitch = null;
    target.bindTelegramBtn = null;
    target.bindTelegramTxt = null;
    target.bindTelegramChevron = null;
    target.signoutBtn = null;
    target.btnChrome = null;
    target.btnChromeChevron = null;
    target.btnTwitter = null;
    target.btnTwitterChevron = null;
    target.btnGooglePlay = null;
    target.btnGooglePlayChevron = null;
    target.btnTelegram = null;
    target.btnTelegramChevron = null;
    target.btnQrcode = null;
    target.accountSettings = null;
    target.aboutSettings = null;
    target.btnOfficalWebsite = null;
    target.version = null;
    target.statusBarBtn = null;
    target.switchStatusBar = null;

    // None of these fields can be null here, because the constructor throws on any missing id and
    // then no binder exists. Removing each listener releases the anonymous object that holds the
    // fragment, so the views stop referencing it.
    profilePhotoView.setOnClickListener(null);
    profilePhotoView = null;
    btnExtendVipView.setOnClickListener(null);
    btnExtendVipView = null;
    settingsVipView.setOnClickListener(null);
    settingsVipView = null;
    settingsRedeemVipcodeView.setOnClickListener(null);
    settingsRedeemVipcodeView = null;
    settingsThemeView.setOnClickListener(null);
    settingsThemeView = null;
    settingsLanguageView.setOnClickListener(null);
    settingsLanguageView = null;
    settingsBindTelegramView.setOnClickListener(null);
    settingsBindTelegramView = null;
    settingsSignoutView.setOnClickListener(null);
    settingsSignoutView = null;
    settingsChromeView.setOnClickListener(null);
    settingsChromeView = null;
    settingsTwitterView.setOnClickListener(null);
    settingsTwitterView = null;
    settingsGoogleplayView.setOnClickListener(null);
    settingsGoogleplayView = null;
    settingsTelegramView.setOnClickListener(null);
    settingsTelegramView = null;
    settingsShowInvitationView.setOnClickListener(null);
    settingsShowInvitationView = null;
    settingsOfficialWebsiteView.setOnClickListener(null);
    settingsOfficialWebsiteView = null;
    settingsFeedbackView.setOnClickListener(null);
    settingsFeedbackView = null;
    btnTestbillingView.setOnClickListener(null);
    btnTestbillingView = null;
  }
}
