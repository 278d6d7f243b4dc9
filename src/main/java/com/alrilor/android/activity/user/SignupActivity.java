/*
 * Runs the account sign-up screen. It collects email, password, repeated password and invitation
 * code, checks them locally, then posts them to a verification URL. On success it hands the
 * entered values to the email-verification screen. Form values can arrive as intent extras and are
 * sent out under the same keys before the QR scanner opens. A single dialog field, waittingBox, is
 * reused for the waiting, error and success states and rebuilt after each dismissal, so the order
 * show, change, dismiss, reset matters. Network replies arrive on an OkHttp thread and are posted
 * to the main looper before views are updated.
 */
package com.alrilor.android.activity.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.BaseActivity;
import com.alrilor.android.dto.RestRequestCallback;
import com.alrilor.android.dto.UserRegisterRequestDto;
import com.alrilor.android.util.CryptoUtility;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ProxyUtility;
import com.alrilor.android.util.TransactionUtil;
import com.alrilor.android.util.Version;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the camera permission request for the QR
 * scanner is routed through EasyPermissions.
 */
public class SignupActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SignupActivity";

    /**
     * Shared by every instance and exposed through getLogger(), so the OkHttp response callback
     * can log failures when it reads the body.
     */
    private static Logger logger = Logger.getLogger(SignupActivity.class);

    @BindView(R.id.main_container)
    public View rootView;

    @BindView(R.id.maikr_sign_up)
    public TextView signupText;
    @BindView(R.id.lang_separator)
    public TextView langSeparator;
    /**
     * The two language buttons are coloured by notifyByThemeChanged: the language not in use gets
     * the primary colour and the current one gets the hint colour.
     */
    @BindView(R.id.btn_lang_zh)
    public TextView zhBtn;
    @BindView(R.id.btn_lang_en)
    public TextView enBtn;
    @BindView(R.id.input_email)
    public TextInputEditText emailText;
    @BindView(R.id.input_password)
    public TextInputEditText passwordText;
    @BindView(R.id.input_reEnterPassword)
    public TextInputEditText reEnterPasswordText;
    /**
     * Can be pre-filled from an invCode extra, which onCreate trims when the extra looks like a
     * query string.
     */
    @BindView(R.id.input_invitation_code)
    public TextInputEditText invitationCodeText;
    @BindView(R.id.btn_signup) public CircularProgressButton signupButton;
    @BindView(R.id.btn_qrcode)
    public ImageView btnQRCode;
    @BindView(R.id.link_login)
    public View loginLink;

    @BindView(R.id.link_login_lable)
    public TextView loginLinkLable;
    @BindView(R.id.link_login_text)
    public TextView loginLinkText;
    /**
     * Must be checked before signup() goes on; tapping tosLabel toggles it.
     */
    @BindView(R.id.tos_chk)
    public AppCompatCheckBox tosCheckBox;
    @BindView(R.id.tos_label) public TextView tosLabel;
    @BindView(R.id.tos_text) public TextView tosText;

    /**
     * The sign-up POST body is a hex string built in verifySignupInfo rather than raw JSON, so it
     * is declared as plain UTF-8 text.
     */
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Tags the launch of the terms screen; onActivityResult has an empty body, so no result from
     * that screen changes this one.
     */
    private static final int REQUEST_TOS = 1000;

    /**
     * Set by validate() and shown by onSignupFailed, which then clears it to null. When several
     * checks fail, the last one wins in the order email, password, repeat password.
     */
    private String errorMsg;

    /**
     * Created by resetSubmitMessageBox. Its alert type and texts are changed in place, and after
     * each dismissal it is replaced by a fresh progress dialog so the next attempt starts in the
     * waiting state.
     */
    private SweetAlertDialog waittingBox;

    /**
     * Built once in onCreate with 10 s connect and write timeouts and a 30 s read timeout.
     */
    private OkHttpClient client;
    /**
     * Created on the main thread in onCreate, so runnables posted to it by verifySignupInfo run on
     * the UI thread.
     */
    private Handler handler;

    private static final int REQUEST_CODE_QRCODE = 10;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale before any resources are resolved. This is
        // how a language chosen with onChangeToEN or onChangeToZH takes effect after
        // reloadActivity.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Re-applies theme-attribute colours to the bound views. It needs ButterKnife binding to be
     * done first, which is why onCreate calls it after bind.
     */
    @Override
    public void notifyByThemeChanged () {
        MarioResourceHelper resHelper =  MarioResourceHelper.getInstance(getContext());
        resHelper.setBackgroundColorByAttr(rootView, R.attr.custom_attr_app_bg_color);

        resHelper.setTextColorByAttr(signupText, R.attr.custom_attr_app_text_color);

        // Each input field gets a tinted leading icon, the themed text colour and a selection
        // highlight in the primary button colour.
        resHelper.setTintTextInputEditTextDrawableLeftByAttr(emailText, getResources().getDrawable(R.drawable.ic_user_dark_36x36),
                R.attr.custom_attr_primary_btn_bg_color, null);
        resHelper.setTextColorByAttr(emailText, R.attr.custom_attr_app_text_color);
        emailText.setHighlightColor(resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));

        resHelper.setTintTextInputEditTextDrawableLeftByAttr(passwordText, getResources().getDrawable(R.drawable.ic_lock_open_dark_24x24),
                R.attr.custom_attr_primary_btn_bg_color, null);
        resHelper.setTextColorByAttr(passwordText, R.attr.custom_attr_app_text_color);
        passwordText.setHighlightColor(resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));

        resHelper.setTintTextInputEditTextDrawableLeftByAttr(reEnterPasswordText, getResources().getDrawable(R.drawable.ic_lock_dark_24x24),
                R.attr.custom_attr_primary_btn_bg_color, null);
        resHelper.setTextColorByAttr(reEnterPasswordText, R.attr.custom_attr_app_text_color);
        reEnterPasswordText.setHighlightColor(resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));

        resHelper.setTintTextInputEditTextDrawableLeftByAttr(invitationCodeText, getResources().getDrawable(R.drawable.ic_invitation_code_dark_24x24),
                R.attr.custom_attr_primary_btn_bg_color, null);
        resHelper.setTextColorByAttr(invitationCodeText, R.attr.custom_attr_app_text_color);
        invitationCodeText.setHighlightColor(resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));

        // Both the unchecked and the checked state map to the same highlight colour, so the
        // checkbox tint does not change when it is ticked.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        resHelper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color),
                        resHelper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color)

                }
        );
        CompoundButtonCompat.setButtonTintList(tosCheckBox, colorStateList);
        resHelper.setTextColorByAttr(tosLabel, R.attr.custom_attr_app_text_color);
        resHelper.setTextColorByAttr(tosText, R.attr.custom_attr_app_text_highlight_color);

        resHelper.setBackgroundColorByAttr(signupButton, R.attr.custom_attr_primary_btn_bg_color);
        resHelper.setTextColorByAttr(signupButton, R.attr.custom_attr_primary_btn_text_color);
        signupButton.setSpinningBarColor(resHelper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color));
        resHelper.setTintImageDrawableByAttr(btnQRCode, getContext().getDrawable(R.drawable.ic_qrcode_dark),R.attr.custom_attr_primary_btn_bg_color);
        resHelper.setTextColorByAttr(loginLinkLable, R.attr.custom_attr_app_text_hint_color);
        resHelper.setTextColorByAttr(loginLinkText, R.attr.custom_attr_app_text_secondary_color);

        // Example: if the stored language is zh, enBtn gets the primary colour and zhBtn the hint
        // colour. A null value or any other language does the reverse.
        String lang = LocaleHelper.getLanguage(this);
        if (lang != null && lang.equalsIgnoreCase("zh")) {
            resHelper.setTextColorByAttr(enBtn, R.attr.custom_attr_primary_btn_bg_color);
            resHelper.setTextColorByAttr(zhBtn, R.attr.custom_attr_app_text_hint_color);

        } else {
            resHelper.setTextColorByAttr(enBtn, R.attr.custom_attr_app_text_hint_color);
            resHelper.setTextColorByAttr(zhBtn, R.attr.custom_attr_primary_btn_bg_color);
        }

        resHelper.setTextColorByAttr(langSeparator, R.attr.custom_attr_app_text_secondary_color);

    }

    /**
     * Order matters here. The layout must be set and the views bound before theming and before
     * extras are written into the fields. The dialog, HTTP client and handler must exist before a
     * click can reach signup().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Version.setup(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);
        notifyByThemeChanged();

        // These keys match the ones gotoRequestQRCode puts in the bundle it sends to the scanner
        // screen, so values passed back under the same keys refill the form.
        if (getIntent().hasExtra("email") && getIntent().getStringExtra("email") != null) {
            emailText.setText(getIntent().getStringExtra("email"));
        }

        if (getIntent().hasExtra("pass") && getIntent().getStringExtra("pass") != null) {
            passwordText.setText(getIntent().getStringExtra("pass"));
        }

        if (getIntent().hasExtra("repass") && getIntent().getStringExtra("repass") != null) {
            reEnterPasswordText.setText(getIntent().getStringExtra("repass"));
        }

        if (getIntent().hasExtra("invCode") && getIntent().getStringExtra("invCode") != null) {
            String invCode = getIntent().getStringExtra("invCode");
            // Keeps only the text between the first c= and the following &v=. Example:
            // x?c=AB12&v=3 becomes AB12. If &v= comes only before c=, as in a&v=1&c=XY, the
            // trimmed rest XY has no &v=, so end is -1 and XY is used whole.
            if (invCode.contains("c=") && invCode.contains("&v=")) {
                invCode = invCode.substring(invCode.indexOf("c=") + 2);
                int end = invCode.indexOf("&v=");
                invitationCodeText.setText(end >= 0 ? invCode.substring(0, end) : invCode);
            } else {
                invitationCodeText.setText(invCode);
            }
        }

        // Starts the full flow in signup(): terms check, local validation, then the server
        // request.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish the registration screen and return to the Login activity
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // The activity finishes right after launching login, and the slide animation set
                // next replaces the default transition.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Must run before any call to signup(), because signup() and the failure paths use
        // waittingBox without a null check.
        resetSubmitMessageBox();

        // This client is used for every request sent by postRequest.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The no-argument Handler binds to the current looper, which is the main one because
        // onCreate runs on the UI thread.
        handler = new Handler();

        initUI();

    }

    /**
     * Restarts the screen so that attachBaseContext applies the new locale. The same intent is
     * reused, so any email, pass, repass or invCode extras it carried fill the form again.
     */
    private void reloadActivity() {
        Intent intent = getIntent();
        // Suppresses the transition animation of the restart so the language switch looks like an
        // in-place refresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before binding has set the field.
        if (this.signupButton != null) {
            this.signupButton.dispose();
        }
    }

    /**
     * Gives the last two fields a Done action that clears focus and hides the soft keyboard
     * instead of moving on or submitting.
     */
    private void initUI() {

        reEnterPasswordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        reEnterPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the action came from the soft keyboard. Done hides the
                // keyboard and is consumed. Next and Go are consumed without doing anything. Any
                // other action returns false so default handling runs. With a key event, only
                // IME_NULL, the Enter key, is consumed.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        reEnterPasswordText.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null && v != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
                        return false;
                    }
                } else if (actionId != EditorInfo.IME_NULL) {
                    return false;
                }
                return true;
            }
        });

        // Sets the keyboard input class directly without resetting the view's transformation
        // method, so the field is edited as plain text.
        invitationCodeText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        invitationCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Uses the same Done, Next, Go and Enter handling as the repeat-password listener.
        invitationCodeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        invitationCodeText.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null && v != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
                        return false;
                    }
                } else if (actionId != EditorInfo.IME_NULL) {
                    return false;
                }
                return true;
            }
        });

    }

    @OnClick(R.id.btn_lang_en)
    public void onChangeToEN() {
        // Stores the choice and reloads, so the next attachBaseContext picks up the new language.
        LocaleHelper.setLocale(this, "en");
        reloadActivity();
    }

    @OnClick(R.id.btn_lang_zh)
    public void onChangeToZH() {
        LocaleHelper.setLocale(this, "zh");
        reloadActivity();
    }

    @OnClick(R.id.tos_label)
    public void onToggleTosCheck() {
        this.tosCheckBox.toggle();
    }

    @OnClick(R.id.tos_text)
    public void onGotoTos() {
        gotoTos();
    }

    /**
     * Opens the terms screen for a result. Because onActivityResult does nothing, the checkbox is
     * never ticked from that screen; the user still has to tick it here.
     */
    private void gotoTos() {
        Intent intent = new Intent(getApplicationContext(), SignupTosActivity.class);
        startActivityForResult(intent, REQUEST_TOS);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void signup() {

        // Without agreement, the shared dialog is turned into an error alert. Its confirm handler
        // dismisses it and builds a fresh progress dialog for the next try.
        if (!tosCheckBox.isChecked()) {
            waittingBox.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            waittingBox.setTitleText(getResources().getText(R.string.msg_agree_to_tos).toString())
                    .setConfirmText(getResources().getText(R.string.got_it).toString())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            waittingBox.dismissWithAnimation();
                            resetSubmitMessageBox();
                        }
                    });
            waittingBox.show();
            return;
        }

        // The dialog is shown in its progress state before validation. If validation fails,
        // onSignupFailed turns this same visible dialog into a warning.
        waittingBox.show();
        if (!validate()) {
            onSignupFailed();
            return;
        }

        // Dims and disables the button so a second tap cannot start a parallel request;
        // resetSubmitBtn restores both.
        signupButton.setAlpha(0.5f);
        signupButton.setEnabled(false);

        final String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String reEnterPassword = reEnterPasswordText.getText().toString();
        String invitationCode = invitationCodeText.getText().toString();
        // The language sent is zh only when the locale equals Locale.SIMPLIFIED_CHINESE (zh_CN).
        // Any other locale, including plain zh or null, sends en.
        Locale locale = AlriLorApplication.getInstance().getCurrentLocale();
        String lang = "en";
        if (locale != null && locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            lang = "zh";
        }

        String defaultURL = AlriLorApplication.getSignupInfoVerificationDefaultURL();
        verifySignupInfo(defaultURL, email, password, invitationCode, Version.get(), Version.getPlatform(), lang);
    }

    /**
     * Posts to the main looper, so it can be called from any thread. The dialog is switched to
     * success and dismissed at once, then the current field values are passed to the
     * email-verification screen.
     */
    public void onSignupSuccess() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                waittingBox.setTitleText(getResources().getText(R.string.msg_signup_verification_succ).toString())
                    .setContentText("")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                waittingBox.dismissWithAnimation();

                final String email = emailText.getText().toString();
                String password = passwordText.getText().toString();
                String invitationCode = invitationCodeText.getText().toString();
                // The email, password and invitation code are read from the fields at this moment,
                // not from the request that was sent.
                Bundle user = new Bundle();
                user.putString("maikr_user_name", email);
                user.putString("maikr_user_pass", password);
                user.putString("maikr_user_invitation_code", invitationCode);

                TransactionUtil.goToWithBundle(SignupActivity.this, SignupEmailVerficationActivity.class, user);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Re-enables the button and rebuilds the dialog so that a new attempt works on
                // this screen.
                resetSubmitBtn();
                resetSubmitMessageBox();
            }
        });
    }

    /**
     * Handles local validation failures. Alpha is not restored here because signup() dims the
     * button only after validate() passes.
     */
    public void onSignupFailed() {
        waittingBox.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        waittingBox.setTitleText(getResources().getText(R.string.msg_signup_fail).toString())
                .setContentText(errorMsg)
                .setConfirmText(getResources().getText(R.string.got_it).toString())
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        waittingBox.dismissWithAnimation();
                        resetSubmitMessageBox();
                    }
                });
        signupButton.setEnabled(true);
        // Clearing errorMsg stops a stale message from showing on a later failure where no check
        // sets it.
        errorMsg = null;
    }


    /**
     * Builds the request body as the CryptoUtility.MD5 digest of the version followed by
     * ProxyUtility.stringToHex of the DTO serialized as JSON, then sends it to url.
     */
    private void verifySignupInfo(String url, String email, String password, String invitationCode, String version, String platform, String lang) {
        UserRegisterRequestDto dto = new UserRegisterRequestDto();
        dto.setEmail(email);
        dto.setPass(password);
        dto.setInvitationCode(invitationCode);
        dto.setVersion(version);
        dto.setPlatform(platform);
        dto.setLang(lang);
        dto.setUrl(url);
        String postData = GsonUtility.getDateGson().toJson(dto);


        StringBuffer sb = new StringBuffer();
        String ver = CryptoUtility.MD5(version);
        String data = ProxyUtility.stringToHex(postData);
        sb.append(ver);
        sb.append(data);
        String reqData = sb.toString();

        // Runs on the main-thread handler; sendPostRequest only enqueues the OkHttp call, so the
        // UI thread does not wait for the network.
        handler.post(new Runnable() {
            @Override
            public void run() {
                    sendPostRequest(SignupActivity.this, url, reqData, new RestRequestCallback() {
                        @Override
                        public void onFail(String error, int code) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: postRequest passes its own network-error text with
                                    // code 0, so the message shown is the network-error text twice
                                    // followed by code:0.
                                    showSignupFailure(SignupActivity.this, getResources().getText(R.string.msg_network_error).toString() + " " + error + " " + "code:" + code);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String respData) {
                            // The reply is hex-decoded and parsed into the same DTO type. A
                            // RuntimeException from decoding or parsing, such as malformed JSON,
                            // is reported as a network error.
                            final UserRegisterRequestDto dto;
                            try {
                                String decryptedRespData = ProxyUtility.hexStringToString(respData);
                                Gson gson = GsonUtility.getDateGson();
                                dto = gson.fromJson(decryptedRespData, UserRegisterRequestDto.class);
                            } catch (RuntimeException e) {
                                showSignupFailure(SignupActivity.this, getResources().getText(R.string.msg_network_error).toString());
                                return;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null DTO, which Gson returns for an empty decoded body,
                                    // counts as success.
                                    if (dto == null) {
                                        onSignupSuccess();
                                        return;
                                    }

                                    // Maps the error codes from the server to localized messages.
                                    // NAME_BLACKLIST, NAME_USED and NAME_INVALID each have their
                                    // own text, and any other NAME value falls back to the
                                    // invalid-email text. The NAME prefix test is case-sensitive,
                                    // while the other comparisons ignore case.
                                    if (dto.getError() != null) {
                                        String error = dto.getError();
                                        String errMsgAlert = null;
                                        if (error.equalsIgnoreCase("VERSION")) {
                                        } else if (error.startsWith("NAME")) {
                                            if (error.equalsIgnoreCase("NAME_BLACKLIST")) {
                                                errMsgAlert = getResources().getText(R.string.msg_blacklist_email_when_signup).toString();
                                            } else if (error.equalsIgnoreCase("NAME_USED")) {
                                                errMsgAlert = getResources().getText(R.string.msg_used_email_when_signup).toString();
                                            } else if (error.equalsIgnoreCase("NAME_INVALID")) {
                                                errMsgAlert = getResources().getText(R.string.msg_invalid_email_when_signup).toString();
                                            } else {
                                                errMsgAlert = getResources().getText(R.string.msg_invalid_email_when_signup).toString();
                                            }
                                        } else if (error.equalsIgnoreCase("PASSWORD")) {
                                            errMsgAlert = getResources().getText(R.string.msg_invalid_pass_when_signup).toString();
                                        } else if (error.equalsIgnoreCase("INVITATION")) {
                                            errMsgAlert = getResources().getText(R.string.msg_invalid_invitation_code_when_signup).toString();
                                        } else if (error.equalsIgnoreCase("INVITATION_USED_OR_EXPIRED")) {
                                            errMsgAlert = getResources().getText(R.string.msg_used_or_expired_invitation_code_when_signup).toString();
                                        }
                                        showSignupFailure(SignupActivity.this, errMsgAlert);
                                        return;
                                    }

                                    onSignupSuccess();
                                }
                            });

                        }
                    });
                }

        });

    }

    /**
     * All three checks run even after one fails, so each field shows its own error. Passwords need
     * at least 6 characters, and the repeat must also equal the password. Example: a bad email
     * together with a 4-character password leaves errorMsg holding the invalid-password text.
     */
    public boolean validate() {

        boolean valid = true;

        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String reEnterPassword = reEnterPasswordText.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            emailText.setError(getResources().getText(R.string.msg_invalid_email).toString());
            errorMsg = getResources().getText(R.string.msg_invalid_email).toString();
        } else {
            emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 6) {
            valid = false;
            passwordText.setError(getResources().getText(R.string.msg_invalid_pass).toString());
            errorMsg = getResources().getText(R.string.msg_invalid_pass).toString();
        } else {
            passwordText.setError(null);
        }

        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 6 || !(reEnterPassword.equals(password))) {
            valid = false;
            reEnterPasswordText.setError(getResources().getText(R.string.msg_invalid_repass).toString());
            errorMsg = getResources().getText(R.string.msg_invalid_repass).toString();
        } else {
            reEnterPasswordText.setError(null);
        }

        return valid;
    }

    /**
     * Static bridges to instance members, called from the anonymous callbacks in the request and
     * failure paths.
     */
    public static SweetAlertDialog getSubmittingMessageBox(SignupActivity activity) {
        return activity.waittingBox;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void showSignupFailure(SignupActivity activity, String errorInfo) {
        activity.onSignupFail(errorInfo);
    }

    /**
     * Waits 1000 ms on the main looper, then re-enables the button and turns the already-visible
     * shared dialog into a warning that shows errorMsg. On confirm, the dialog is dismissed and
     * rebuilt for the next attempt.
     */
    private void onSignupFail(String errorMsg) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                resetSubmitButton(SignupActivity.this);
                getSubmittingMessageBox(SignupActivity.this).changeAlertType(SweetAlertDialog.WARNING_TYPE);
                getSubmittingMessageBox(SignupActivity.this).setTitleText(getResources().getText(R.string.msg_signup_verification_fail).toString()).setContentText(errorMsg)
                        .setConfirmText(getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                getSubmittingMessageBox(SignupActivity.this).dismissWithAnimation();
                                resetSubmitMessageBoxFor(SignupActivity.this);
                            }
                        });
            }
        }, 1000);
    }

    public static void sendPostRequest(SignupActivity activity, String url, String data, RestRequestCallback callback) {
        activity.postRequest(url, data, callback);
    }

    /**
     * Enqueues the request asynchronously, so both callbacks run on an OkHttp worker thread. An IO
     * error, a non-2xx status and an unreadable body all reach onFail with the network-error text
     * and code 0.
     */
    private void postRequest(String postUrl, String postBody, RestRequestCallback restRequestCallback) {
        RequestBody body = RequestBody.create(TEXT, postBody);
        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                restRequestCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    String result = null;
                    try {
                        // string() reads the whole body. If it throws, result stays null and the
                        // branch below reports a failure.
                        result = response.body().string();
                    } catch (Exception e) {
                        getLogger().e(e);
                    }
                    if (result != null) {
                        restRequestCallback.onSuccess(result);
                    } else {
                        restRequestCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
                    }
                } else {
                    // Closes the unsuccessful response so that its connection is released.
                    response.close();
                    restRequestCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
                }
            }
        });
    }

    /**
     * On the first call without camera permission this only asks for it. After the grant,
     * EasyPermissions calls the method again and the else branch opens the scanner.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限",
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            gotoRequestQRCode();
        }
    }

    @OnClick(R.id.btn_qrcode)
    public void onQRCode() {
        requestCodeQRCodePermissions();
    }

    /**
     * Packs the current form contents under the keys onCreate reads, then opens the scanner screen
     * through TransactionUtil.goToFinishWithIntent, so the values typed so far travel with the
     * intent.
     */
    private void gotoRequestQRCode() {
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String repassword = reEnterPasswordText.getText().toString();
        String invCode = invitationCodeText.getText().toString();

        Bundle user = new Bundle();
        user.putString("email", email);
        user.putString("pass", password);
        user.putString("repass", repassword);
        user.putString("invCode", invCode);

        Intent intent = new Intent();
        intent.putExtras(user);
        intent.setClass(this, SignupInvitationQRCodeActivity.class);
        TransactionUtil.goToFinishWithIntent(this, intent);
    }

    public static void resetSubmitButton(SignupActivity activity) {
        activity.resetSubmitBtn();
    }

    private void resetSubmitBtn() {
        this.signupButton.setEnabled(true);
        this.signupButton.setAlpha(1.0f);
    }

    public static void resetSubmitMessageBoxFor(SignupActivity activity) {
        activity.resetSubmitMessageBox();
    }

    /**
     * Builds a new dialog rather than reusing the old one, because a dismissed alert has had its
     * type, texts and listener changed. It is not cancelable, so back presses do not close it
     * while a request is pending.
     */
    private void resetSubmitMessageBox() {
        this.waittingBox = new SweetAlertDialog(SignupActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        this.waittingBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        this.waittingBox.setTitleText("Waiting...");
        this.waittingBox.setCancelable(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands results to EasyPermissions, which runs the matching @AfterPermissionGranted method
        // and the granted or denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // @AfterPermissionGranted runs requestCodeQRCodePermissions again; it opens the scanner.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * These are the same strings as the extra keys that onCreate reads and gotoRequestQRCode
     * writes as literals, so changing one without the other breaks restoring the form.
     */
    public static final String EMAIL = "email";
    public static final String PASS = "pass";
    public static final String REPASS = "repass";
    public static final String INV_CODE = "invCode";
}
