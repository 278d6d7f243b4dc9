/*
 * Builds the profile and settings screen: the user's name, avatar and VIP expiry, plus theme,
 * night mode, status bar, language, remember-account and a bound Telegram username, along with
 * outbound link rows. setup() has to run before the view is created, because nearly every method
 * reads parentActivity and the VPNServiceContext cast from it. onCreateView binds the views,
 * paints them from theme attributes with notifyByThemeChanged, fills them from the session with
 * updateView and starts a once-a-second VIP countdown with updateVipUntil; EventBus session events
 * run the last two again. Telegram binding goes from submitText to setTelegramUsername to
 * postTelegramUsernameRequest, whose network callbacks hop to the main thread to show the result
 * and save the updated session in preferences.
 */
package com.alrilor.android.fragment.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.MarioTheme;
import com.alrilor.android.activity.FeedbackActivity;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.ShowInvitationQRCodeActivity;
import com.alrilor.android.activity.user.LoginHelper;
import com.alrilor.android.activity.user.NetworkHelper;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.imageview.CircleImageView;
import com.alrilor.android.customview.settings.SettingsButton;
import com.alrilor.android.customview.settings.SettingsTitle;
import com.alrilor.android.customview.tab.ITabClickListener;
import com.alrilor.android.dto.MichaelBoundTelegramUsernameRequestDto;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.fragment.BaseFragment;
import com.alrilor.android.fragment.BaseRootFragment;
import com.alrilor.android.loader.event.CloudClusterStartedEvent;
import com.alrilor.android.loader.event.UserSessionUpdateEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.StopVPNEvent;
import com.alrilor.android.service.VPNServiceContext;
import com.alrilor.android.util.CryptoUtility;
import com.alrilor.android.util.DialogUtility;
import com.alrilor.android.util.EncryptUtil;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.HumanTime;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.ProxyUtility;
import com.alrilor.android.util.State;
import com.alrilor.android.util.Version;
import com.mvc.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment passes itself as the callback to both DialogUtility dialogs, so the language
 * picker's answer arrives in selected and the Telegram input dialog's text arrives in submitText.
 */
public class ProfileFragment extends BaseRootFragment implements ITabClickListener,
        DialogUtility.SingleInputDialogCallback,
        DialogUtility.MaterialSpinnerDialogCallback {

    private static Logger logger = Logger.getLogger(ProfileFragment.class);

    @BindView(R.id.profile_photo)
    public CircleImageView avatarImage;

    @BindView(R.id.profile_cover)
    public View cover;

    @BindView(R.id.profile_logo)
    public ImageView logo;

    @BindView(R.id.nickname)
    public TextView nicknameTxt;

    @BindView(R.id.account_name)
    public TextView accountName;

    /**
     * Its caption is one of three strings chosen in updateView: extend for VIP users, become-VIP
     * for named non-VIP users and sign-up for anonymous sessions.
     */
    @BindView(R.id.btn_extend_vip)
    public CircularProgressButton extendBtn;

    @BindView(R.id.settings_vip)
    public SettingsButton vipBtn;

    /**
     * Set once in updateVipUntil and then rewritten every second by VIPUntilUpdateTimerTask while
     * the session is VIP.
     */
    @BindView(R.id.settings_vip_until_text)
    public TextView vipUntilTxt;

    @BindView(R.id.settings_vip_until_chevron)
    public ImageView vipUntilChevron;

    @BindView(R.id.settings_redeem_vipcode)
    public SettingsButton redeemVIPCodeBtn;

    @BindView(R.id.settings_redeem_vipcode_chevron)
    public ImageView redeemVIPCodeChevron;

    @BindView(R.id.settings_theme)
    public SettingsButton themeBtn;

    @BindView(R.id.settings_theme_text)
    public TextView themeTxt;

    @BindView(R.id.settings_theme_chevron)
    public ImageView themeBtnChevron;

    @BindView(R.id.settings_night_mode)
    public SettingsButton nightBtn;

    @BindView(R.id.switch_night_mode)
    public SwitchButton switchNightMode;

    @BindView(R.id.settings_language)
    public SettingsButton languageBtn;

    @BindView(R.id.settings_language_text)
    public TextView languageTxt;

    @BindView(R.id.settings_language_chevron)
    public ImageView languageChevron;

    @BindView(R.id.settings_remember_account)
    public SettingsButton rememberBtn;

    @BindView(R.id.switch_remember_account)
    public SwitchButton rememberSwitch;

    @BindView(R.id.settings_bind_telegram)
    public SettingsButton bindTelegramBtn;

    /**
     * Besides showing the bound username, its current text is read back by bindTelegram to
     * pre-fill the input dialog's hint.
     */
    @BindView(R.id.settings_bind_telegram_text)
    public TextView bindTelegramTxt;

    @BindView(R.id.settings_bind_telegram_chevron)
    public ImageView bindTelegramChevron;

    @BindView(R.id.settings_signout)
    public SettingsButton signoutBtn;

    @BindView(R.id.settings_chrome)
    public SettingsButton btnChrome;

    @BindView(R.id.settings_chrome_chevron)
    public ImageView btnChromeChevron;

    @BindView(R.id.settings_twitter)
    public SettingsButton btnTwitter;

    @BindView(R.id.settings_twitter_chevron)
    public ImageView btnTwitterChevron;

    @BindView(R.id.settings_googleplay)
    public SettingsButton btnGooglePlay;

    @BindView(R.id.settings_googleplay_chevron)
    public ImageView btnGooglePlayChevron;

    @BindView(R.id.settings_telegram)
    public SettingsButton btnTelegram;

    @BindView(R.id.settings_telegram_chevron)
    public ImageView btnTelegramChevron;

    @BindView(R.id.settings_show_invitation)
    public SettingsButton btnQrcode;

    @BindView(R.id.account_settings)
    public SettingsTitle accountSettings;

    @BindView(R.id.about_settings)
    public SettingsTitle aboutSettings;

    @BindView(R.id.settings_official_website)
    public SettingsButton btnOfficalWebsite;

    @BindView(R.id.maikr_version)
    public TextView version;

    @BindView(R.id.settings_show_statusbar)
    public SettingsButton statusBarBtn;

    @BindView(R.id.switch_show_statusbar)
    public SwitchButton switchStatusBar;

    /**
     * Assigned only in setup(); dialogs, resources, the package manager and the image picker are
     * all reached through it.
     */
    private Activity parentActivity;

    /**
     * Stays null when the host activity does not implement VPNServiceContext; getUserSession and
     * setUserSession check for that, but several click handlers call it directly.
     */
    private VPNServiceContext vpnServiceContext;

    /**
     * Replaced by a freshly built client for every avatar upload and every Telegram request, each
     * with its own timeouts.
     */
    private OkHttpClient client;

    private View rootView;

    /**
     * Rebuilt by createSignoutMessageBox each time the sign-out row is tapped, so its confirm
     * listener always sees the current service state.
     */
    private SweetAlertDialog signoutMessageBox;

    /**
     * Both URLs are read from the session once in onCreateView; when either is null, the click
     * handler falls back to a fixed address.
     */
    private String officialWebsiteUrl;

    private String extendVipUrl;

    /**
     * A dialog reused to report Telegram binding failures; resetSubmitMessageBox builds it again
     * after each failure is acknowledged, so the next failure starts from a clean dialog.
     */
    private SweetAlertDialog submittingMessageBox;

    /**
     * Remembers the theme that was active when night mode was switched on, so that switching night
     * mode off can restore it; BLACK is used if nothing was remembered.
     */
    private MarioTheme originalTheme;

    private boolean showStatusBar;

    /**
     * Guard shared by the night-mode switch listener and notifyByThemeChanged: while it is true,
     * the listener ignores toggles and the theme refresh leaves the switch's state alone. The
     * theme refresh clears it 300 ms after each run.
     */
    private boolean nightModeChanging;

    /**
     * Daemon timer driving VIPUntilUpdateTimerTask; it exists only while a VIP session is shown
     * and is cancelled on non-VIP sessions and in onDestroy.
     */
    private Timer vipUntilTimer;

    @Override
    public int getCurrentNavigationViewPos() {
        return HomeActivity.PROFILE_FRAGMENT_POS;
    }

    /**
     * Named accounts open the session's extend-VIP page, or a fixed pricing page when the session
     * gave none. Anonymous sessions are signed out instead, which leads to the sign-up flow that
     * the button's caption offers.
     */
    @OnClick(com.zenreren.android.R.id.btn_extend_vip)
    public void onExtendVIP(View view) {
        UserSessionDto userSessionDto = getUserSession();

        if (userSessionDto == null) return;

        if (!userSessionDto.isAnonymous()) {
            if (extendVipUrl != null) {
                goToURL(extendVipUrl);
            } else {
                goToURL("https://pay.example/user/pricing.htm");
            }
        } else {
            vpnServiceContext.signout();
        }
    }

    /**
     * Starts the image picker; the chosen picture comes back through onActivityResult.
     */
    @OnClick(com.zenreren.android.R.id.profile_photo)
    public void onPickImage(View view) {

        ImagePicker.pickImage(this, "Select your image:");
    }

    /**
     * The whole session goes to the QR-code activity as JSON under the "maikr_session" extra, made
     * with the date-aware Gson so date fields survive the round trip. Nothing happens when there
     * is no session.
     */
    @OnClick(com.zenreren.android.R.id.settings_show_invitation)
    public void showInvitation(SettingsButton btn) {

        UserSessionDto userSessionDto = vpnServiceContext.getUserSession();

        if (userSessionDto != null) {

            String sess = GsonUtility.getDateGson().toJson(userSessionDto);
            Intent intent = new Intent(parentActivity, ShowInvitationQRCodeActivity.class);
            intent.putExtra("maikr_session", sess);
            startActivity(intent);

            parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * A null path from ImagePicker means no image was obtained for this result, and the method
     * returns before anything else is touched. Otherwise the picked bitmap is shown at once and
     * the upload runs on its own thread, because OkHttp's execute() blocks and Android forbids
     * network calls on the main thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        final String filepath = ImagePicker.getImagePathFromResult(parentActivity, requestCode, resultCode, data);

        if (filepath == null) return;

        Bitmap bitmap = ImagePicker.getImageFromResult(parentActivity, requestCode, resultCode, data);

        avatarImage.setImageBitmap(bitmap);

        new Thread(new Runnable() {
            @Override
            public void run() {

                String extension = "";
                if (filepath.contains(".")) {
                    extension = filepath.substring(filepath.lastIndexOf("."));
                }

                // Every upload is sent as image/jpeg, whatever the file's extension.
                final MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");

                // Keeps everything from the last slash onward, slash included; for example
                // "/sdcard/DCIM/pic.jpg" gives "/pic.jpg". With no slash in the path, the form
                // part gets an empty file name.
                String realFN = "";
                if (filepath.contains("/")) {
                    realFN = filepath.substring(filepath.lastIndexOf("/"));
                }

                UserSessionDto userSessionDto = getUserSession();

                // The multipart form carries the session id as "s", the MD5 of the app version
                // string as "v" and the image file as "avatar".
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("s", userSessionDto.getSid())
                        .addFormDataPart("v", EncryptUtil.MD5(Version.get()))
                        .addFormDataPart("avatar", realFN,
                                RequestBody.create(MEDIA_TYPE, new File(filepath)))
                        .build();

                Request request = new Request.Builder()
                        .url(AlriLorApplication.getUpdateAvatarURL())
                        .post(requestBody)
                        .build();

                try {
                    // Short connect and write timeouts with a 30 s read timeout. The new client
                    // also replaces the shared client field.
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    // The result is only logged. A failed upload leaves the new picture on screen
                    // with no message to the user, and the avatar from the server returns the next
                    // time updateView loads it.
                    Response response = client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        logger.i(response.toString());
                        response.close();
                    } else {
                        logger.i(response.body().string());
                    }

                } catch (Exception e) {
                    logger.i(e);
                }
            }
        }).start();

    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the UI thread, so the views can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSessionUpdateEvent(UserSessionUpdateEvent event) {

        updateView(vpnServiceContext.getUserSession());
        updateVipUntil();
    }

    /**
     * Only the VIP text is refreshed when the cloud cluster starts; the rest of the profile is
     * left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouldClusterStartedEvent(CloudClusterStartedEvent event) {

        updateVipUntil();
    }

    /**
     * Subtracts the current time from the session's expiry in milliseconds. For example, an expiry
     * 90,000,000 ms away is positive, so HumanTime turns the gap into an approximate phrase shown
     * beside the full expiry date. A gap of zero or less shows only a warning that the VIP time
     * has ended.
     */
    @OnClick(com.zenreren.android.R.id.settings_vip)
    public void showVIPMessageBox(SettingsButton btn) {

        String language = LocaleHelper.getLanguage(parentActivity);

        String tips = getResources().getText(R.string.config_setting_vip_time_title).toString();

        StringBuffer sb = new StringBuffer();

        long until = vpnServiceContext.getUserSession().getUntil();

        if (until - (new Date()).getTime() > 0) {

            HumanTime humanTime = new HumanTime(until - (new Date()).getTime());
            String approximatelyText = HumanTime.getApproximatelyText(humanTime.getApproximately(), language);

            Date date = new Date(until);

            // English gets a weekday and day-month-year pattern with the full time-zone name.
            // Every other language gets a pattern with literal CJK characters plus an extra suffix
            // string after the phrase. Both formats use the device's default locale for names.
            if (language != null && language.equalsIgnoreCase("en")) {
                String timeZone = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss, zzzz").format(date);

                sb.append(getResources().getText(R.string.config_setting_vip_time_expire).toString())
                        .append(" ")
                        .append(approximatelyText)
                        .append("(")
                        .append(timeZone)
                        .append(")");
            } else {
                String timeStr = new SimpleDateFormat("yyyy年MM月dd日 E HH时mm分ss秒, zzzz").format(date);

                sb.append(getResources().getText(R.string.config_setting_vip_time_expire).toString())
                        .append(" ")
                        .append(approximatelyText)
                        .append(getResources().getText(R.string.config_setting_vip_time_expire_suffix).toString())
                        .append("(")
                        .append(timeStr)
                        .append(")");
            }

            SweetAlertDialog messageBox = new SweetAlertDialog(parentActivity);
            messageBox.setTitleText(tips)
                    .setContentText(sb.toString())
                    .show();
        } else {

            String tipStr = getResources().getText(R.string.config_setting_vip_time_title_expired).toString();

            SweetAlertDialog messageBox = new SweetAlertDialog(parentActivity, SweetAlertDialog.WARNING_TYPE);
            messageBox.setTitleText(tipStr).show();
        }
    }

    /**
     * The VIP-code screen replaces this fragment's main layout in the child fragment manager and
     * goes on the back stack, so Back returns to the profile.
     */
    @OnClick(com.zenreren.android.R.id.settings_redeem_vipcode)
    public void showVIPCode(SettingsButton btn) {

        VIPCodeFragment fragment = new VIPCodeFragment();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(com.zenreren.android.R.id.profile_fragment_main_layout, fragment).commit();
    }

    /**
     * Opens the theme picker the same way as the VIP-code screen: it replaces the main layout and
     * is put on the back stack.
     */
    @OnClick(com.zenreren.android.R.id.settings_theme)
    public void changeTheme(View view) {

        ChangeThemeFragment fragment = new ChangeThemeFragment();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(com.zenreren.android.R.id.profile_fragment_main_layout, fragment).commit();
    }

    /**
     * All three tab hooks are left empty; this screen refreshes through onCreateView and the
     * EventBus handlers instead.
     */
    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageDeselected() {

    }

    @Override
    public void onMenuItemClick() {

    }

    /**
     * Registers for the fragment's whole lifetime, not just while its view exists; onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from EventBus and cancels the countdown timer so its thread stops posting text
     * updates to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (vipUntilTimer != null) {
            vipUntilTimer.cancel();
            vipUntilTimer = null;
        }
    }

    @Override
    public BaseFragment getFragment() {

        return this;
    }

    /**
     * The order matters: views must be bound before anything touches them, and rootView must be
     * set before notifyByThemeChanged paints its background. The theme is applied before the
     * session data, and the VIP countdown is started last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ButterKnife.bind(this, view);

        rootView = view;

        UserSessionDto userSessionDto = getUserSession();

        // update view
        notifyByThemeChanged();
        updateView(userSessionDto);
        updateVipUntil();

        officialWebsiteUrl = userSessionDto.getOfficialWebsiteUrl();
        extendVipUrl = userSessionDto.getExtendVipUrl();

        // Any exception from LocaleHelper is swallowed. language then stays null and the language
        // label keeps the text from the layout, as it also does for codes other than en and zh.
        String language = null;
        try {
            language = LocaleHelper.getLanguage(parentActivity);
        } catch (Exception exc) {

        }

        if (language != null && language.equalsIgnoreCase("en")) {
            languageTxt.setText(R.string.lang_en);
        } else if (language != null && language.equalsIgnoreCase("zh")) {
            languageTxt.setText(R.string.lang_zh);
        }

        // Prepares the dialog that onPostTelegramUsernameFailed later reuses.
        resetSubmitMessageBox();

        // Reads the installed version name from the package manager; if the package lookup fails
        // or there is no activity, the version label is left untouched.
        String currentVersion = null;
        try {
            if (parentActivity != null) {
                PackageInfo packageInfo = parentActivity.getPackageManager()
                        .getPackageInfo(parentActivity.getPackageName(), 0);
                currentVersion = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (currentVersion != null) {

            String versionStr;

            // The version resource is a format string filled with the app name and the version
            // name. Locale.ENGLISH keeps the digits Western whatever the device language is. The
            // upgrade-detected variant is used when the session flags a newer version.
            if (!userSessionDto.isVersionUpgrade()) {
                versionStr = String.format(Locale.ENGLISH,
                        parentActivity.getResources().getText(R.string.maikr_version_string).toString(),

                        parentActivity.getResources().getText(R.string.app_name).toString(),
                        currentVersion);
            } else {
                versionStr = String.format(Locale.ENGLISH,
                        parentActivity.getResources().getText(R.string.maikr_version_upgrade_detected).toString(),
                        parentActivity.getResources().getText(R.string.app_name).toString(),
                        currentVersion);
            }

            version.setText(versionStr);
        }

        // Sets the smallest image the picker will accept to 64 by 64.
        ImagePicker.setMinQuality(64, 64);

        // While nightModeChanging is true, toggles caused by code, such as the re-sync in
        // notifyByThemeChanged, are ignored. A real toggle on remembers the current theme and
        // selects NIGHT; a toggle off restores the remembered theme, or BLACK if none was
        // remembered.
        switchNightMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (nightModeChanging) return;

                if (!isChecked) {
                    if (originalTheme != null) {
                        setThemeTag(originalTheme);
                    } else {
                        setThemeTag(MarioTheme.BLACK);
                    }
                } else {
                    originalTheme = getThemeTag();
                    setThemeTag(MarioTheme.NIGHT);
                }

                // The app-wide theme refresh runs 10 ms later. It sets the guard first, so if the
                // refresh reaches this fragment's notifyByThemeChanged, the switch is left as the
                // user set it; the flag is cleared again 300 ms after that refresh.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        nightModeChanging = true;

                        AlriLorApplication.getInstance().notifyByThemeChanged();
                    }
                }, 10);
            }
        });

        // Saves the status-bar choice, commits it and then reloads the activity 10 ms later so the
        // new setting takes effect on a fresh screen.
        switchStatusBar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                AlriLorApplication.getCurrentApplication();
                PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;

                if (isChecked) {
                    prefUtil.putBoolean("maikr_show_statusbar", true);
                } else {
                    prefUtil.putBoolean("maikr_show_statusbar", false);
                }

                prefUtil.commit();

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        vpnServiceContext.reloadActivity();
                    }
                }, 10);
            }
        });

        // The choice is committed at once; notifyByThemeChanged reads the same key back, with true
        // as the default.
        rememberSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                AlriLorApplication.getCurrentApplication();
                PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;

                if (isChecked) {
                    prefUtil.putBoolean("maikr_remember_account", true);
                } else {
                    // forgetting the account also forgets the password
                    prefUtil.putBoolean("maikr_remember_account", false);
                    prefUtil.putBoolean("maikr_remember_pass", false);
                }

                prefUtil.commit();
            }
        });

        return view;
    }

    /**
     * Built fresh for each sign-out. On confirm, a STOPPED service signs out directly, while a
     * CONNECTED one is first sent a StopVPNEvent wrapped in an MT_EVENT websocket packet and then
     * signs out. In any other state, confirming only closes the box.
     */
    private void createSignoutMessageBox() {

        String title = getResources().getText(R.string.config_setting_sign_out_title).toString();
        String content = getResources().getText(R.string.config_setting_sign_out_content).toString();
        String confirmString = getResources().getText(R.string.config_setting_sign_out_confirm).toString();
        String cancelString = getResources().getText(R.string.config_setting_sign_out_cancel).toString();

        signoutMessageBox = new SweetAlertDialog(parentActivity, SweetAlertDialog.WARNING_TYPE);

        signoutMessageBox.setTitleText(title + "?")
                .setContentText(content)
                .setConfirmText(confirmString);

        signoutMessageBox.showCancelButton(true);
        signoutMessageBox.setCancelText(cancelString);

        signoutMessageBox.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });

        signoutMessageBox.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                signoutMessageBox.dismiss();

                if (vpnServiceContext != null) {

                    if (vpnServiceContext.getState() == State.STOPPED) {
                        vpnServiceContext.signout();

                    } else if (vpnServiceContext.getState() == State.CONNECTED) {

                        StopVPNEvent event = new StopVPNEvent();
                        AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, event.type(), event);
                        vpnServiceContext.sendMessagePacket(packet);

                        vpnServiceContext.signout();
                    }
                }
            }
        });
    }

    /**
     * A connected VPN blocks sign-out with an error dialog and never shows the confirm box.
     * Because of this, the CONNECTED branch of the confirm listener only runs if the state becomes
     * CONNECTED while the box is open.
     */
    @OnClick(com.zenreren.android.R.id.settings_signout)
    public void signout(SettingsButton btn) {

        if (vpnServiceContext.getState() == State.CONNECTED) {

            String title = getResources().getText(R.string.config_setting_sign_out_invalid_state_title).toString();
            String content = getResources().getText(R.string.config_setting_sign_out_invalid_state_content).toString();

            SweetAlertDialog alertDialog = new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE);
            alertDialog.setTitleText(title)
                    .setContentText(content);
            alertDialog.showCancelButton(false);
            alertDialog.show();

            return;
        }

        createSignoutMessageBox();
        signoutMessageBox.show();
    }

    /**
     * The browser, Twitter, Google Play and Telegram rows each open one fixed page through
     * goToURL.
     */
    @OnClick(com.zenreren.android.R.id.settings_chrome)
    public void onChrome(View view) {
        goToURL("https://downloads.example/download");
    }

    @OnClick(com.zenreren.android.R.id.settings_twitter)
    public void onTwitter(View view) {
        goToURL("https://twitter.com/example_account");
    }

    @OnClick(com.zenreren.android.R.id.settings_googleplay)
    public void onGooglePlay(View view) {
        goToURL("https://play.google.com/store/apps/details?id=com.alrilor.android");
    }

    @OnClick(com.zenreren.android.R.id.settings_telegram)
    public void onTelegram(View view) {
        goToURL("https://t.me/example_group");
    }

    /**
     * Uses the URL the session supplied in onCreateView, or a fixed vendor address when the
     * session had none.
     */
    @OnClick(com.zenreren.android.R.id.settings_official_website)
    public void onOfficalWebsite(View view) {

        if (officialWebsiteUrl != null) {
            goToURL(officialWebsiteUrl);
        } else {
            goToURL("http://www.vendor.example");
        }
    }

    /**
     * Opens the feedback screen with the same slide animation used for the invitation screen.
     */
    @OnClick(com.zenreren.android.R.id.settings_feedback)
    public void feedback(SettingsButton btn) {

        startActivity(new Intent(parentActivity, FeedbackActivity.class));
        parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Every language in the application's map except the current one goes into the choice list as
     * its display string; the current one is passed separately as the preferred entry. For
     * example, with en and zh in the map and en current, the list holds only the zh name and the
     * English name is the preselected value. If the current code is not in the map, all names are
     * listed and the preferred value is null.
     */
    @OnClick(com.zenreren.android.R.id.settings_language)
    public void chooseLanguage(View view) {

        // 加载本地化资源

        String preferLanguage;
        Integer preferLanguageResById = null;
        List<String> languageList = new ArrayList<>();

        // get language
        preferLanguage = LocaleHelper.getLanguage(parentActivity);

        Map<String, Integer> languages = AlriLorApplication.languages;

        for (String id : languages.keySet()) {

            if (id.equalsIgnoreCase(preferLanguage)) {
                // find language by prefer language
                preferLanguageResById = languages.get(id);
            } else {
                languageList.add(getResources().getText(languages.get(id)).toString());
            }
        }

        String preferLanguageString = null;
        if (preferLanguageResById != null) {
            preferLanguageString = getResources().getText(preferLanguageResById).toString();
        }

        DialogUtility.showMaterialSpinnerDialog(parentActivity,
                getResources().getText(R.string.config_setting_select_lang).toString(),
                languageList, preferLanguageString, this);
    }

    /**
     * The hint shows the username already bound, read back from bindTelegramTxt, unless that label
     * is blank or shows the not-bound placeholder. The text the user submits arrives in
     * submitText.
     */
    @OnClick(com.zenreren.android.R.id.settings_bind_telegram)
    public void bindTelegram(View view) {

        String title = getString(R.string.config_setting_bind_telegram_bound_username);

        String hint = getString(R.string.config_setting_bind_telegram_bound_username_hint);

        // get current
        String currentUserText = bindTelegramTxt.getText()
                .toString();

        if (currentUserText != null && !currentUserText.trim().equals("")
                && !currentUserText.equals(getString(R.string.config_setting_bind_telegram_not_bound))) {
            hint = currentUserText;
        }

        DialogUtility.showSingleInputDialog(parentActivity,
                title,
                getString(R.string.config_setting_bind_telegram_bound_username_explained),
                hint,
                null,
                getString(R.string.config_setting_bind_telegram_bound_username_button_caption),
                getString(R.string.config_setting_bind_telegram_bound_username_bound_submitted),
                this);
    }

    /**
     * Receives a display name, not a code. It refuses the change while the VPN is connected.
     * Otherwise it finds the code by comparing the name, ignoring case, with each language's
     * resource text, stores that locale and reloads the activity. A name that matches no entry
     * changes nothing.
     */
    @Override
    public void selected(Dialog dialog, String language) {

        dialog.dismiss();

        if (vpnServiceContext.getState() == State.CONNECTED) {
            String failureTitle = getResources().getText(R.string.config_setting_language_title_failure).toString();

            String title = getResources().getText(R.string.config_setting_language_title_invalid_state).toString();

            SweetAlertDialog alertDialog = new SweetAlertDialog(parentActivity,
                    SweetAlertDialog.ERROR_TYPE);

            alertDialog.setTitleText(failureTitle)
                    .showContentText(true)
                    .setContentText(title)
                    .show();

            return;
        }

        Map<String, Integer> languages = AlriLorApplication.languages;
        for (String code : languages.keySet()) {

            if (language.equalsIgnoreCase(getResources().getText(languages.get(code)).toString())) {

                String title = getResources().getText(R.string.config_setting_language_title_invalid_state).toString();

                SweetAlertDialog alertDialog = new SweetAlertDialog(parentActivity,
                        SweetAlertDialog.SUCCESS_TYPE);

                alertDialog.setTitleText(title)
                        .show();

                // store language
                LocaleHelper.setLocale(parentActivity, code);

                // reload activity
                vpnServiceContext.reloadActivity();
                break;
            }
        }
    }

    /**
     * Must be called before the fragment's lifecycle starts, because onCreateView and the handlers
     * rely on both fields. vpnServiceContext stays null if the activity is not a
     * VPNServiceContext.
     */
    public void setup(Activity parentActivity) {

        this.parentActivity = parentActivity;

        if (parentActivity instanceof VPNServiceContext) {
            this.vpnServiceContext = (VPNServiceContext) parentActivity;
        }

    }

    /**
     * Returns without change on a null session. Named accounts show their name, Picasso-loaded
     * avatar and nickname, with cover and avatar hidden when the avatar URL is blank. Anonymous
     * sessions hide those views and the account name, and show a placeholder nickname. The
     * Telegram and remember rows are shown only for named accounts.
     */
    private void updateView(UserSessionDto userSessionDto) {

        if (userSessionDto == null) return;

        // check is anonymous
        if (!userSessionDto.isAnonymous()) {

            String accountNameText = userSessionDto.getName();

            accountName.setText(accountNameText);

            String avatarUrl = userSessionDto.getAvatar();

            if (avatarUrl == null || avatarUrl.trim().equals("")) {
                cover.setVisibility(View.GONE);
                avatarImage.setVisibility(View.GONE);
            } else {
                Picasso.with(parentActivity)
                        .load(avatarUrl)
                        .into(avatarImage);
            }

            String nickNameText = userSessionDto.getNickname();

            if (nickNameText == null || nickNameText.trim().equals("")) {
                // INVISIBLE keeps the nickname's space in the layout, whereas the empty-avatar
                // case above removes those views with GONE.
                nicknameTxt.setVisibility(View.INVISIBLE);
            } else {
                nicknameTxt.setText(nickNameText);
            }

        } else {
            cover.setVisibility(View.GONE);
            avatarImage.setVisibility(View.GONE);

            nicknameTxt.setText(R.string.config_setting_anonymous_accout);

            accountName.setVisibility(View.GONE);
        }

        if (!userSessionDto.isAnonymous()) {

            if (userSessionDto.isVIP()) {
                extendBtn.setText(R.string.config_setting_extend_vip);
            } else {
                extendBtn.setText(R.string.config_setting_become_vip);
            }
        } else {
            extendBtn.setText(R.string.config_setting_signup_vip_account);
        }

        if (!userSessionDto.isAnonymous()) {

            // telegram
            String telegram = userSessionDto.getTelegram();

            if (telegram == null || telegram.trim().equals("")) {
                bindTelegramTxt.setText(R.string.config_setting_bind_telegram_not_bound);
            } else {
                bindTelegramTxt.setText(telegram);
            }

            rememberBtn.setVisibility(View.VISIBLE);
            bindTelegramBtn.setVisibility(View.VISIBLE);
        } else {
            rememberBtn.setVisibility(View.GONE);
            bindTelegramBtn.setVisibility(View.GONE);
        }

        // show status bar
        AlriLorApplication.getCurrentApplication();
        PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
        // A missing preference means the status bar is off.
        boolean isShowStatusBar = prefUtil.getBoolean("maikr_show_statusbar", false);

        // The switch is first set to the opposite state with setIsChecked and then to the wanted
        // state with setChecked, so setChecked always starts from the opposite value; every switch
        // in this class is set with this pair.
        if (isShowStatusBar) {
            switchStatusBar.setIsChecked(false);
            switchStatusBar.setChecked(true);
        } else {
            switchStatusBar.setIsChecked(true);
            switchStatusBar.setChecked(false);
        }
    }

    /**
     * Returns null when there is no service context, and otherwise whatever the context holds,
     * which may itself be null.
     */
    public UserSessionDto getUserSession() {

        if (vpnServiceContext == null) return null;

        return vpnServiceContext.getUserSession();
    }

    private void setUserSession(UserSessionDto userSessionDto) {

        if (vpnServiceContext == null) return;

        vpnServiceContext.setUserSession(userSessionDto);
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; startActivity throws ActivityNotFoundException if
     * nothing on the device can handle it.
     */
    private void goToURL(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @OnClick(R.id.btn_testbilling)
    public void onTestBilling(View view) {

    }

    /**
     * Repaints the screen from the current theme's attributes. Each settings row gets its icon
     * tinted with the app text colour list, 12 units of icon padding and the app text colour, and
     * each chevron is tinted with the hint colour. It also re-syncs the night-mode and remember
     * switches. getContext() must be non-null, so this only works while the fragment is attached.
     */
    @Override
    public void notifyByThemeChanged() {

        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        MarioTheme currentTheme = getThemeTag();

        helper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_config_bg_color);

        ColorStateList colorStateList = helper.getColorStateListByAttr(R.attr.custom_attr_app_text_color);

        // 修改account, about颜色
        helper.setTextColorByAttr(accountSettings.getTextView(), R.attr.custom_attr_app_text_hint_color);
        helper.setTextColorByAttr(aboutSettings.getTextView(), R.attr.custom_attr_app_text_hint_color);

        // nick name
        helper.setTextColorByAttr(nicknameTxt, R.attr.custom_attr_app_text_color);

        helper.setTextColorByAttr(accountName, R.attr.custom_attr_app_text_color);

        // version
        helper.setTextColorByAttr(version, R.attr.custom_attr_app_text_color);

        // extendBtn is the only view checked for null before painting; it also gets its progress
        // spinner in the button text colour.
        if (extendBtn != null) {

            helper.setBackgroundColorByAttr(extendBtn, R.attr.custom_attr_primary_btn_bg_color);
            helper.setTextColorByAttr(extendBtn, R.attr.custom_attr_primary_btn_text_color);

            // 设置spinnerBarColor
            extendBtn.setSpinningBarColor(helper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color));
        }

        // VIP status
        vipBtn.setTextDrawable(parentActivity, R.drawable.ic_vip, colorStateList);
        vipBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(vipBtn.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTextColorByAttr(vipUntilTxt, R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(vipUntilChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // Redeem code
        redeemVIPCodeBtn.setTextDrawable(parentActivity, R.drawable.ic_vipcode, colorStateList);
        redeemVIPCodeBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(redeemVIPCodeBtn.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(redeemVIPCodeChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // theme
        themeBtn.setTextDrawable(parentActivity, R.drawable.ic_theme, colorStateList);
        themeBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(themeBtn.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTextColorByAttr(themeTxt, R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(themeBtnChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // night mode
        nightBtn.setTextDrawable(parentActivity, R.drawable.ic_night_mode, colorStateList);
        nightBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(nightBtn.getTextView(), R.attr.custom_attr_app_text_color);

        // status bar
        statusBarBtn.setTextDrawable(parentActivity, R.drawable.ic_status_bar, colorStateList);
        statusBarBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(statusBarBtn.getTextView(), R.attr.custom_attr_app_text_color);

        // language
        languageBtn.setTextDrawable(parentActivity, R.drawable.ic_language, colorStateList);
        languageBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(languageBtn.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTextColorByAttr(languageTxt, R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(languageChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // remember
        rememberBtn.setTextDrawable(parentActivity, R.drawable.ic_remember, colorStateList);
        rememberBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(rememberBtn.getTextView(), R.attr.custom_attr_app_text_color);

        // telegram
        bindTelegramBtn.setTextDrawable(parentActivity, R.drawable.ic_telegram_light, colorStateList);
        bindTelegramBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(bindTelegramBtn.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTextColorByAttr(bindTelegramTxt, R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(bindTelegramChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // signout
        signoutBtn.setTextDrawable(parentActivity, R.drawable.ic_sign_out, colorStateList);
        signoutBtn.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(signoutBtn.getTextView(), R.attr.custom_attr_app_text_color);

        // widget
        btnChrome.setTextDrawable(parentActivity, R.drawable.ic_chrome, colorStateList);
        btnChrome.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(btnChrome.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(btnChromeChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        btnTwitter.setTextDrawable(parentActivity, R.drawable.ic_twitter, colorStateList);
        btnTwitter.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(btnTwitter.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(btnTwitterChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        btnTelegram.setTextDrawable(parentActivity, R.drawable.ic_telegram, colorStateList);
        btnTelegram.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(btnTelegram.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(btnTelegramChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // google play
        btnGooglePlay.setTextDrawable(parentActivity, R.drawable.ic_play_store, colorStateList);
        btnGooglePlay.setTextDrawablePadding(parentActivity, 12);
        helper.setTextColorByAttr(btnGooglePlay.getTextView(), R.attr.custom_attr_app_text_color);

        helper.setTintImageDrawableByAttr(btnGooglePlayChevron, getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), R.attr.custom_attr_app_text_hint_color);

        // theme text
        themeTxt.setText(currentTheme.getName());
        // This call comes after the earlier one that gave themeTxt the plain text colour, so the
        // theme name ends up in the highlight colour; swapping the two would drop the highlight.
        helper.setTextColorByAttr(themeTxt, R.attr.custom_attr_app_text_highlight_color);

        helper.setImageResourceByAttr(logo, R.attr.custom_attr_app_round_icon);

        // switch night mode
        switchNightMode.setCheckedColor(helper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color));

        // The night switch is re-synced only when no user toggle is in progress: NIGHT checks it
        // and any other theme unchecks it. The flag is set to true during the re-sync, so a
        // listener call triggered by setChecked returns early.
        if (!nightModeChanging) {

            nightModeChanging = true;
            if (currentTheme == MarioTheme.NIGHT) {
                switchNightMode.setIsChecked(false);
                switchNightMode.setChecked(true);
            } else {
                switchNightMode.setIsChecked(true);
                switchNightMode.setChecked(false);
            }
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Clears the guard 300 ms after every refresh, whichever branch ran, so later user toggles
        // of the night switch are handled again.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                nightModeChanging = false;
            }
        }, 300);

        // status bar
        AlriLorApplication.getCurrentApplication();
        PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;

        // switch status bar
        switchStatusBar.setCheckedColor(helper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color));

        // switch remember account
        rememberSwitch.setCheckedColor(helper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color));

        // Defaults to true, so remember-account is on until the user turns it off.
        boolean b = prefUtil.getBoolean("maikr_remember_account", true);

        if (b) {
            rememberSwitch.setIsChecked(false);
            rememberSwitch.setChecked(true);
        } else {
            rememberSwitch.setIsChecked(true);
            rememberSwitch.setChecked(false);
        }
    }

    @Override
    public String submitText(String inputString) {

        if (inputString == null || inputString.trim().equals("") || getUserSession() == null) {
            return getResources().getText(R.string.config_setting_bind_telegram_msg_cannot_be_blank).toString();
        }

        inputString = inputString.trim();

        if (getUserSession() != null) {
            if (inputString.equals(getUserSession()
                    .getTelegram())) {
                return getResources().getText(R.string.config_setting_bind_telegram_msg_cannot_be_same).toString();
            }
        }

        Pattern pattern;
        java.util.regex.Matcher matcher;

        // letters, digits and underscores only
        pattern = Pattern.compile("^[a-zA-Z0-9_]+$");

        matcher = pattern.matcher(inputString);

        if (!matcher.matches()) {
            return getResources().getText(R.string.config_setting_bind_telegram_msg_invalid_format).toString();
        }

        String language = LocaleHelper.getLanguage(parentActivity);
        // get secure status
        boolean isSecure = NetworkHelper.isSecure(language);

        // The request is sent only when the session has a REST base URL; without one the method
        // still returns null, so the input is accepted but nothing is sent.
        if (getUserSession() != null && getUserSession().getRest_url() != null) {

            setTelegramUsername(AlriLorApplication.getBoundTelegramUsernameURL(getUserSession()
                    .getRest_url()), inputString, Version.get(), Version.getPlatform(), isSecure);
        }

        return null;
    }

    /**
     * Fills the request DTO with the session id, username, version and platform and serializes it
     * with the date-aware Gson. The posted body is the MD5 of the version string followed by the
     * hex form of that JSON from ProxyUtility.stringToHex.
     */
    private void setTelegramUsername(String url, String telegram, String version, String platform, boolean isSecure) {

        MichaelBoundTelegramUsernameRequestDto requestDto = new MichaelBoundTelegramUsernameRequestDto();

        requestDto.setSid(getUserSession().getSid());

        requestDto.setUsername(telegram);

        requestDto.setVersion(version);
        requestDto.setPlatform(platform);

        String jsonData = GsonUtility.getDateGson().toJson(requestDto);

        StringBuffer sb = new StringBuffer();
        sb.append(CryptoUtility.MD5(version));
        sb.append(ProxyUtility.stringToHex(jsonData));

        String jsonDataEncrypted = sb.toString();

        postTelegramUsernameRequest(url, jsonDataEncrypted);
    }

    /**
     * Reuses submittingMessageBox for the failure text. Confirming dismisses it with animation and
     * builds a fresh dialog through resetSubmitMessageBox, so the next failure does not show
     * leftover listeners or text. runOnUiThread runs the block at once when the caller is already
     * on the UI thread, as every caller here is.
     */
    private void onPostTelegramUsernameFailed(final String errorMsg) {

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // create message box
                submittingMessageBox.setTitleText(getResources().getText(R.string.config_setting_bind_telegram_msg_fail).toString())
                        .setContentText(errorMsg)
                        .setConfirmText(getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                submittingMessageBox.dismissWithAnimation();

                                resetSubmitMessageBox();
                            }
                        });

                // show message box
                submittingMessageBox.show();
            }
        });
    }

    /**
     * Sends the body as NetworkHelper.TEXT with a 5 s connect timeout and 10 s write and read
     * timeouts. enqueue runs both callbacks on OkHttp's worker thread, so each one posts its UI
     * work to the main looper.
     */
    private void postTelegramUsernameRequest(String url, String postPayload) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        client = builder.connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(NetworkHelper.TEXT, postPayload);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // Any transport failure becomes the generic network-error message.
                call.cancel();

                // post runnable
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        String errorMessage = getResources().getText(R.string.msg_network_error).toString();
                        onPostTelegramUsernameFailed(errorMessage);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {

                // The call only counts as a success when the status is 2xx, the body can be read
                // and its hex decodes to a non-null string; a read or decode exception is logged
                // and leaves success false.
                boolean success = false;

                String decodedString = null;
                if (response.isSuccessful()) {

                    String responseModel;
                    try {
                        responseModel = response.body().string();
                    } catch (Exception e) {

                        logger.e(e);

                        responseModel = null;
                    }

                    if (responseModel != null) {
                        // decode string
                        try {
                            decodedString = ProxyUtility.hexStringToString(responseModel);
                        } catch (RuntimeException e) {
                            logger.e(e);
                        }

                        if (decodedString != null) {
                            success = true;
                        }
                    }
                }

                // The body has been read into a string by this point, so the response is closed
                // before the work moves to the main thread.
                response.close();

                final boolean isSuccess = success;

                Handler handler = new Handler(Looper.getMainLooper());

                final String out = decodedString;

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The decoded reply is parsed with the request DTO class. A null model, or
                        // a non-empty error field, counts as an error.
                        if (isSuccess) {

                            // 如果是成功，Session中的Telegram字串将会被更新的
                            MichaelBoundTelegramUsernameRequestDto model = GsonUtility.getDateGson()
                                    .fromJson(out, MichaelBoundTelegramUsernameRequestDto.class);

                            boolean hasError = false;
                            if (model == null) hasError = true;
                            else if (model != null) {
                                if (model.getError() != null && !model.getError().equals("")) {
                                    hasError = true;
                                }
                            }

                            if (!hasError) {

                                String successString = getResources().getText(R.string.SUCCESS).toString();

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(parentActivity, SweetAlertDialog.SUCCESS_TYPE);

                                sweetAlertDialog.setTitleText(successString);

                                sweetAlertDialog.showCancelButton(false);

                                sweetAlertDialog.show();

                                // On success the label and the session both take the username
                                // echoed by the server; a blank echo marks the account as not
                                // bound and clears the session field.
                                String telegramString = model.getUsername();

                                AlriLorApplication.getCurrentApplication();
                                PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
                                // The session is read from the "maikr_session" preference rather
                                // than from the service context, then written to both the context
                                // and that preference, so the two stay in step.
                                String userSessionJson = prefUtil.getString("maikr_session");

                                UserSessionDto userSessionDto = GsonHelper.gson.fromJson(userSessionJson, UserSessionDto.class);

                                if (telegramString != null && !telegramString.trim().equals("")) {
                                    bindTelegramTxt.setText(telegramString);
                                    userSessionDto.setTelegram(telegramString);
                                } else {
                                    bindTelegramTxt.setText(R.string.config_setting_bind_telegram_not_bound);
                                    userSessionDto.setTelegram(null);
                                }

                                setUserSession(userSessionDto);

                                prefUtil.putString("maikr_session", GsonUtility.getDateGson().toJson(userSessionDto));
                                prefUtil.commit();

                            } else {

                                String errorString;
                                if (model != null) {

                                    // Reaching this branch with a non-null model means its error
                                    // field is non-empty, so it cannot be null here. An error
                                    // starting with "SESSION" maps to the session message, "USER"
                                    // in any case to the user message, and anything else to the
                                    // generic failure text.
                                    if (model.getError().startsWith("SESSION")) {
                                        errorString = getResources().getText(R.string.config_setting_bind_telegram_msg_fail_session).toString();
                                    } else if (model.getError().equalsIgnoreCase("USER")) {
                                        errorString = getResources().getText(R.string.config_setting_bind_telegram_msg_fail_user).toString();
                                    } else {
                                        errorString = getResources().getText(R.string.config_setting_bind_telegram_msg_fail).toString();
                                    }
                                } else {
                                    // 解析失败
                                    errorString = getResources().getText(R.string.config_setting_bind_telegram_msg_fail).toString();
                                }

                                onPostTelegramUsernameFailed(errorString);
                            }

                        } else {
                            // Shows the generic network error with the HTTP details appended, for
                            // example a 500 reply adds " error code 500:" followed by the
                            // response's status message.
                            onPostTelegramUsernameFailed(getResources().getText(R.string.msg_network_error).toString() + " error code " + response.code() + ":" + response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the warning-style dialog with a coloured progress bar and the submitting title, ready
     * for onPostTelegramUsernameFailed. It runs from onCreateView and again after each failure is
     * acknowledged.
     */
    private void resetSubmitMessageBox() {

        // create message box

        submittingMessageBox = new SweetAlertDialog(parentActivity, SweetAlertDialog.WARNING_TYPE);
        submittingMessageBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

        submittingMessageBox.setTitleText(getResources().getText(R.string.msg_submitting).toString());

        // cannot be dismissed with the back key
        submittingMessageBox.setCancelable(false);
    }

    /**
     * Runs on the timer's background thread once a second. It reads the session fresh on each tick
     * and hands every text change to the main looper, because views may only be touched on the UI
     * thread. The private constructor limits creation to this fragment, which happens only in
     * updateVipUntil.
     */
    public class VIPUntilUpdateTimerTask extends TimerTask {

        private VIPUntilUpdateTimerTask() {
        }

        @Override
        public void run() {

            if (vpnServiceContext == null) return;
            // Skips the tick when there is no service context or the service reports DESTROYED.
            if (vpnServiceContext.getState() == State.DESTROYED) return;

            long timeStamp = vpnServiceContext.getUserSession().getUntil();
            int level = vpnServiceContext.getUserSession().getLevel();

            // An expiry of 0 means no VIP end is recorded, the same meaning updateVipUntil gives
            // it; a zero level also skips the tick, leaving the last text in place.
            if (timeStamp == 0 || level == 0) return;

            long delta = timeStamp - (new Date()).getTime();

            // Once the expiry has passed, the label switches to the expired text on every tick,
            // and the timer keeps running until updateVipUntil or onDestroy cancels it.
            if (delta < 0) {
                // 状态已经改变
                String vipExpiredString = parentActivity.getResources().getText(R.string.config_setting_vip_time_expired).toString();

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vipUntilTxt.setText(vipExpiredString);
                    }
                });

                return;
            }

            // For example, an expiry 3,600,000 ms away gives a delta of 3,600,000, which HumanTime
            // turns into an approximate phrase in the current language.
            HumanTime humanTime = new HumanTime(delta);

            String approximatelyText = HumanTime.getApproximatelyText(humanTime.getApproximately(), LocaleHelper.getLanguage(parentActivity));

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    vipUntilTxt.setText(approximatelyText);
                }
            });
        }
    }

    /**
     * Handles three cases. Anonymous sessions show not-VIP in the warning colour. Named non-VIP
     * sessions show not-VIP when the expiry is 0, and expired otherwise. Both of those cases hide
     * the chevron and cancel any timer. VIP sessions show the chevron and row, write the
     * remaining-time phrase at once and start the countdown.
     */
    private void updateVipUntil() {

        if (vpnServiceContext.getUserSession() == null) return;

        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());

        UserSessionDto userSessionDto = vpnServiceContext.getUserSession();

        if (userSessionDto.isAnonymous()) {
            // hide chevron
            vipUntilChevron.setVisibility(View.INVISIBLE);
            vipUntilTxt.setText(R.string.config_setting_not_vip);
            helper.setTextColorByAttr(vipUntilTxt, R.attr.custom_attr_app_text_warn_color);

            if (vipUntilTimer != null) {
                vipUntilTimer.cancel();
                vipUntilTimer = null;
            }

            return;
        }

        long timeStamp = userSessionDto.getUntil();

        if (!userSessionDto.isVIP()) {
            vipUntilChevron.setVisibility(View.INVISIBLE);

            if (vipUntilTimer != null) {
                vipUntilTimer.cancel();
                vipUntilTimer = null;
            }

            if (timeStamp == 0) {
                vipUntilTxt.setText(R.string.config_setting_not_vip);
                helper.setTextColorByAttr(vipUntilTxt, R.attr.custom_attr_app_text_warn_color);
            } else {
                vipUntilTxt.setText(R.string.config_setting_vip_expired);
                helper.setTextColorByAttr(vipUntilTxt, R.attr.custom_attr_app_text_warn_color);
            }
        } else {
            vipUntilChevron.setVisibility(View.VISIBLE);

            vipBtn.setVisibility(View.VISIBLE);

            long delta = timeStamp - (new Date()).getTime();

            HumanTime humanTime = new HumanTime(delta);

            String approximatelyText = HumanTime.getApproximatelyText(humanTime.getApproximately(), LocaleHelper.getLanguage(parentActivity));

            vipUntilTxt.setText(approximatelyText);

            // A timer is created only when none exists, so repeated calls from session and cluster
            // events never stack a second countdown. Timer(true) is a daemon thread, and
            // schedule(task, 0, 1000) runs the first tick immediately and then one every second.
            if (vipUntilTimer == null) {
                vipUntilTimer = new Timer(true);
                TimerTask task = new VIPUntilUpdateTimerTask();
                vipUntilTimer.schedule(task, 0, 1000);
            }
        }
    }
}
