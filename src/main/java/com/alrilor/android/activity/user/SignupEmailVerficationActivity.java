/*
 * Runs the second step of email signup: the user asks the server to mail a verification code, then
 * submits that code with the email, password and invitation code received in the launching intent.
 * Both actions fill a request object, serialize it with Gson, put CryptoUtility.MD5 of the version
 * in front of ProxyUtility.stringToHex of the JSON, and pass the body through forwardPostRequest
 * to postRequest, which posts it asynchronously with OkHttp. Replies arrive on OkHttp threads, so
 * the result handlers repost their UI work to the main looper. While a send is pending, a daemon
 * Timer counts the resend button down from SEND_EMAIL_COUNT_DOWN. A dismissed progress dialog is
 * rebuilt so that a retry starts again as a spinner, and a successful registration leads on to
 * LoginActivity with the email and password.
 */
package com.alrilor.android.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.google.gson.Gson;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.activity.SendEmailTimerCallback;
import com.alrilor.android.dto.RestRequestCallback;
import com.alrilor.android.dto.SendSignupVerificationCodeRequestDto;
import com.alrilor.android.dto.UserRegisterRequestDto;
import com.alrilor.android.util.CryptoUtility;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ProxyUtility;
import com.alrilor.android.util.TransactionUtil;
import com.alrilor.android.util.Version;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements SendEmailTimerCallback so that the inner SendEmailTimerTask can report each countdown
 * value back through sendEmailTimerTick.
 */
public class SignupEmailVerficationActivity extends AppCompatActivity implements SendEmailTimerCallback {

    private static Logger logger = Logger.getLogger(SignupEmailVerficationActivity.class);
    /**
     * Starting value of the resend countdown. With one tick every 1000 ms, the button shows 120
     * down to 0 and is reset on the following tick (-1), about 121 seconds after the send began.
     */
    public static final int SEND_EMAIL_COUNT_DOWN = 120;
    private Toolbar toolbar;
    /**
     * Progress dialog for registration. onRegisterFail and onRegisterSucc switch it to a result
     * type in place.
     */
    private SweetAlertDialog submittingMessageBox;
    /**
     * Progress dialog for sending the code. It is rebuilt by resetSendEmailInfoMessageBox after
     * each result is dismissed.
     */
    private SweetAlertDialog sendEmailProgressMessageBox;
    /**
     * email, pass and invitationCode are filled from intent extras in onCreate. Each stays null
     * when its extra is absent and is then sent as null.
     */
    private String email = null;
    private String pass = null;
    private String invitationCode;
    /**
     * Created in onCreate on the main thread, so the request runnables posted to it start there.
     * OkHttp's enqueue then does the network work on its own threads.
     */
    private Handler handler;

    private OkHttpClient client;
    /**
     * Content type of every POST body. The body is a text string, not JSON.
     */
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    @BindView(R.id.btn_submit)
    public CircularProgressButton btnSubmit;
    @BindView(R.id.btn_send_email)
    public BootstrapButton btnSendEmail;

    @BindView(R.id.input_verification)
    public EditText verificationCodeInput;

    @BindView(R.id.email_info_lable)
    public BootstrapLabel lblStepFirst;
    @BindView(R.id.verification_code_lable)
    public BootstrapLabel lblStepSecond;
    @BindView(R.id.txt_title)
    public TextView txt_title;

    /**
     * Non-null only while a countdown runs. startSendEmailTimer checks it to avoid a second timer,
     * and clearTimer sets it back to null.
     */
    private Timer sendEmailTimer;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so the resources chosen for the strings follow
        // the app's selected language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the send and submit paths read Version.get and Version.getPlatform.
        Version.setup(this);
        setContentView(R.layout.activity_signup_email_verification);
        // Must follow setContentView, because the @BindView fields resolve against the inflated
        // layout and initUI uses them right away.
        ButterKnife.bind(this);

        // The same extra keys are used again in onRegisterSucc to hand the email and password on
        // to LoginActivity.
        if (this.getIntent().hasExtra("maikr_user_name")) {
            this.email = this.getIntent().getStringExtra("maikr_user_name");
        }

        if (this.getIntent().hasExtra("maikr_user_pass")) {
            this.pass = this.getIntent().getStringExtra("maikr_user_pass");
        }

        if (this.getIntent().hasExtra("maikr_user_invitation_code")) {
            this.invitationCode = this.getIntent().getStringExtra("maikr_user_invitation_code");
        }

        // Connect and write time out after 10 s and reads after 30 s. A timeout surfaces in
        // postRequest's onFailure as a network error.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        handler = new Handler();

        // Called after binding and client setup, so every view it touches is already bound.
        this.initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the progress button's animation resources. The null check covers a destroy that
        // happens before binding.
        if (this.btnSubmit != null) {
            this.btnSubmit.dispose();
        }

        // Stops the daemon timer so its ticks no longer post label updates for a destroyed
        // activity.
        this.clearTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureActionBar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            setSupportActionBar(toolbar);
            // Tints the standard back arrow white with SRC_ATOP so it shows on the toolbar. The
            // title is blanked because the layout has its own txt_title view.
            Drawable upArrow = ContextCompat.getDrawable(SignupEmailVerficationActivity.this,
                    R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(SignupEmailVerficationActivity.this,
                    R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setTitle("");
            setTitle();
        }
    }

    private void setTitle() {
    }

    /**
     * Sets the step hints and the send button's icon label, then puts the screen in its starting
     * state, where only sending a code is possible.
     */
    private void initUI() {
        this.configureActionBar();

        // step hints and send button labels
        String textAwesomeIcon = "fa_info_circle";
        BootstrapText.Builder bootstrapTextBuilderHint1 = new BootstrapText.Builder(this);
        bootstrapTextBuilderHint1 = bootstrapTextBuilderHint1.addFontAwesomeIcon(textAwesomeIcon);
        bootstrapTextBuilderHint1 = bootstrapTextBuilderHint1.addText(" ");
        bootstrapTextBuilderHint1 = bootstrapTextBuilderHint1.addText(getResources().getText(R.string.hint_step_1).toString());
        this.lblStepFirst.setBootstrapText(bootstrapTextBuilderHint1.build());

        BootstrapText.Builder bootstrapTextBuilderHint2 = new BootstrapText.Builder(this);
        bootstrapTextBuilderHint2 = bootstrapTextBuilderHint2.addFontAwesomeIcon(textAwesomeIcon);
        bootstrapTextBuilderHint2 = bootstrapTextBuilderHint2.addText(" ");
        bootstrapTextBuilderHint2 = bootstrapTextBuilderHint2.addText(getResources().getText(R.string.hint_step_2).toString());
        this.lblStepSecond.setBootstrapText(bootstrapTextBuilderHint2.build());

        String sendIcon = "fa_paper_plane";
        BootstrapText.Builder bootstrapTextBuilderSend = new BootstrapText.Builder(this);
        bootstrapTextBuilderSend = bootstrapTextBuilderSend.addFontAwesomeIcon(sendIcon);
        bootstrapTextBuilderSend = bootstrapTextBuilderSend.addText(" ");
        bootstrapTextBuilderSend = bootstrapTextBuilderSend.addText(getResources().getText(R.string.button_send).toString());
        this.btnSendEmail.setBootstrapText(bootstrapTextBuilderSend.build());
        this.btnSendEmail.setEnabled(true);

        // Submit and the code field stay locked until onSendVerificationEmailSucc unlocks them
        // after the server accepts a send.
        this.btnSubmit.setEnabled(false);
        this.btnSubmit.setAlpha(0.5f);
        this.verificationCodeInput.setEnabled(false);

        this.verificationCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final SignupEmailVerficationActivity activity = this;
        // Handles the keyboard's action key on the code field. The return value tells Android
        // whether the action was consumed.
        this.verificationCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // With no key event, the action id decides: DONE clears focus and hides the
                // keyboard, NEXT and GO are consumed without doing anything, and any other id
                // returns false so default handling runs.
                if (event == null) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        verificationCodeInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                        if (imm != null && v != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // consumed without further handling
                    } else if (actionId == EditorInfo.IME_ACTION_GO) {
                        // consumed without further handling
                    } else {
                        return false;
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    event.getAction();
                } else {
                    return false;
                }

                return true;
            }
        });

        // Watches the code field only to unlock submit once the user edits it.
        this.verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Any change, including deleting back to an empty field, enables submit and
                // restores full opacity.
                btnSubmit.setEnabled(true);
                btnSubmit.setAlpha(1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Both dialogs must exist before onSendEmail or submit calls show on them.
        this.resetSendEmailInfoMessageBox();
        this.resetSubmitMessageBox();
    }

    /**
     * Builds a fresh non-cancelable progress dialog. It is called again after a failure is
     * confirmed, because the old instance was switched to WARNING_TYPE.
     */
    private void resetSubmitMessageBox() {
        this.submittingMessageBox = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        this.submittingMessageBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        this.submittingMessageBox.setTitleText(getResources().getText(R.string.msg_submitting).toString());
        this.submittingMessageBox.setCancelable(false);
    }

    /**
     * Same pattern for the send dialog, which both result paths switch away from PROGRESS_TYPE.
     */
    private void resetSendEmailInfoMessageBox() {
        this.sendEmailProgressMessageBox = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        this.sendEmailProgressMessageBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        this.sendEmailProgressMessageBox.setTitleText(getResources().getText(R.string.msg_sending).toString());
        this.sendEmailProgressMessageBox.setCancelable(false);
    }

    private void reloadActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        startActivity(intent);
    }

    /**
     * Starts the resend countdown unless one is already running, so repeated sends never stack
     * timers.
     */
    private void startSendEmailTimer() {
        if (this.sendEmailTimer != null) {
            return;
        }

        // A daemon timer, so its thread does not keep the process alive.
        this.sendEmailTimer = new Timer(true);

        TimerTask timerTask = new SendEmailTimerTask(this, SEND_EMAIL_COUNT_DOWN);
        // The first run fires at once with 120, and later runs follow every 1000 ms on the timer
        // thread.
        this.sendEmailTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * cancel stops future ticks, purge drops the cancelled task, and nulling the field lets
     * startSendEmailTimer start a new timer later.
     */
    private void clearTimer() {
        if (this.sendEmailTimer != null) {
            this.sendEmailTimer.cancel();
            this.sendEmailTimer.purge();
            this.sendEmailTimer = null;
        }
    }

    @OnClick(R.id.btn_send_email)
    public void onSendEmail() {
        this.sendEmailProgressMessageBox.show();

        this.btnSubmit.setEnabled(false);
        this.btnSubmit.setAlpha(0.5f);

        // The WARNING brand marks the waiting state. resetSendEmailBtn restores SUCCESS.
        this.btnSendEmail.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
        this.btnSendEmail.setEnabled(false);

        // Started before the request, so a failed send must stop it again, which
        // onSendVerificationEmailFail does.
        this.startSendEmailTimer();
        String url = AlriLorApplication.getSignupSendVerificationCodeDefaultURL();
        // Only an exact match with Locale.SIMPLIFIED_CHINESE gives "zh". For example, zh_CN sends
        // "zh", while zh_TW or fr_FR send "en".
        Locale currentLocale = AlriLorApplication.getInstance().getCurrentLocale();
        String lang = "en";
        if (currentLocale != null ) {
            if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                lang = "zh";
            }
        }
        this.sendVerificationCode(url, this.email, Version.get(), Version.getPlatform(), lang);
    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        hideKeyboard();
        this.btnSubmit.startAnimation();
        this.verificationCodeInput.setEnabled(false);
        this.verificationCodeInput.setAlpha(0.5f);

        // Stops any countdown and restores the resend label before disabling the button. After a
        // failed submit, onRegisterFail then only needs to re-enable it.
        this.clearTimer();
        this.resetSendEmailBtn();

        this.btnSendEmail.setEnabled(false);
        this.btnSendEmail.setAlpha(0.5f);

        this.submittingMessageBox.show();

        String url = AlriLorApplication.getSignupDefaultURL();

        Locale currentLocale = AlriLorApplication.getInstance().getCurrentLocale();
        String lang = "en";
        if (currentLocale != null ) {
            if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                lang = "zh";
            }
        }
        // Trimmed, so spaces pasted around the code are not sent.
        String verificationCode = this.verificationCodeInput.getText().toString().trim();
        this.register(url, this.email, this.pass, this.invitationCode, verificationCode, Version.get(), Version.getPlatform(), lang);
    }


    /**
     * Called on the timer thread, so the label change is posted to the main looper. Views must
     * only be touched there.
     */
    @Override
    public void sendEmailTimerTick(int tick) {
        final SignupEmailVerficationActivity activity = this;
        final int tickValue = tick;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // For example, tick 37 sets the label to the resend text followed by "(37)". At -1
                // the button is reset and the timer stopped.
                if (tickValue >= 0) {
                    String textAwesomeIcon = "fa_paper_plane";
                    BootstrapText.Builder bootstrapTextBuilder = new BootstrapText.Builder(activity);
                    bootstrapTextBuilder = bootstrapTextBuilder.addFontAwesomeIcon(textAwesomeIcon);
                    bootstrapTextBuilder = bootstrapTextBuilder.addText(" ");
                    bootstrapTextBuilder = bootstrapTextBuilder.addText(getResources().getText(R.string.button_resend).toString());

                    bootstrapTextBuilder = bootstrapTextBuilder.addText("(");
                    bootstrapTextBuilder = bootstrapTextBuilder.addText(String.valueOf(tickValue));
                    bootstrapTextBuilder = bootstrapTextBuilder.addText(")");

                    btnSendEmail.setBootstrapText(bootstrapTextBuilder.build());
                }
                else {
                    resetSendEmailButton(activity);
                    stopSendEmailTimer(activity);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void stopSendEmailTimer(SignupEmailVerficationActivity activity) {
        activity.clearTimer();
    }

    /**
     * Inner task that holds the remaining count. Each run reports the current value and then
     * decrements it.
     */
    public class SendEmailTimerTask extends TimerTask {
        private SendEmailTimerCallback sendEmailTimerCallback;
        private int countdown = 0;

        public SendEmailTimerTask(SendEmailTimerCallback callback, int countdown) {
            this.sendEmailTimerCallback = callback;
            this.countdown = countdown;
        }

        @Override
        public void run() {
            // Reports before decrementing, so the first tick shows the full count (120).
            this.sendEmailTimerCallback.sendEmailTimerTick(this.countdown);
            --this.countdown;
        }
    }

    public void hideKeyboard() {
        // Hides the keyboard for whichever view has focus. Nothing happens when no view is
        // focused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Reposts to the main looper, because this is reached from OkHttp threads.
     */
    private void onSendVerificationEmailFail(String errorMessage) {
        final String msgErrorMsg = errorMessage;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                // Stops the countdown and restores the send button so the user can retry at once.
                resetSendEmailButton(SignupEmailVerficationActivity.this);
                stopSendEmailTimer(SignupEmailVerficationActivity.this);

                // Turns the already-visible progress dialog into a warning that shows the error
                // text and waits for confirmation.
                sendEmailProgressMessageBox.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                sendEmailProgressMessageBox.setTitleText(getResources().getText(R.string.msg_email_sent_fail).toString())
                        .setContentText(msgErrorMsg)
                        .setConfirmText(getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        //hide progress dialog
                        sendEmailProgressMessageBox.dismissWithAnimation();

                        // The confirmed dialog is now a warning, so a new progress dialog is built
                        // for the next send.
                        resetSendEmailMessageBox(SignupEmailVerficationActivity.this);
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * resetSendEmailButton, stopSendEmailTimer and similar static methods forward to private
     * instance members. The anonymous runnables and callbacks call them with the activity.
     */
    public static void resetSendEmailButton(SignupEmailVerficationActivity activity) {
        activity.resetSendEmailBtn();
    }

    public static void resetSendEmailMessageBox(SignupEmailVerficationActivity activity) {
        activity.resetSendEmailInfoMessageBox();
    }

    /**
     * Runs the successful-send path on the main thread: it unlocks code entry and briefly shows a
     * success message.
     */
    private void onSendVerificationEmailSucc() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                resetSubmitButton(SignupEmailVerficationActivity.this);

                // Unlocks the code field. The countdown keeps running, so resend stays locked
                // until the tick reaches -1.
                verificationCodeInput.setEnabled(true);
                btnSubmit.setEnabled(true);
                btnSubmit.setAlpha(1);

                sendEmailProgressMessageBox.setTitleText(getResources().getText(R.string.msg_email_sent_succ).toString())
                        .setContentText(getResources().getText(R.string.msg_signup_verify_email_sent_msg).toString())
                        .setConfirmClickListener(null);
                // Changed after the texts are set, so the dialog switches from spinner to success
                // with its final content.
                sendEmailProgressMessageBox.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                // This Handler is created inside a main-looper runnable and so binds to the main
                // thread. After 1500 ms it dismisses the dialog and moves focus to the code field.
                final Handler handler  = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //hide progress dialog
                        sendEmailProgressMessageBox.dismissWithAnimation();

                        // Rebuilt because the dismissed dialog is now SUCCESS_TYPE, and a resend
                        // needs a spinner again.
                        resetSendEmailMessageBox(SignupEmailVerficationActivity.this);

                        verificationCodeInput.setFocusableInTouchMode(true);
                        verificationCodeInput.requestFocus();

                    }
                }, 1500);
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void resetSubmitButton(SignupEmailVerficationActivity activity) {
        activity.resetSubmitBtn();
    }

    private void resetSubmitBtn() {
        this.btnSubmit.setEnabled(true);
        this.btnSubmit.setAlpha(1);
    }

    /**
     * Restores the send button to the resend label without a count, the SUCCESS brand, and
     * enabled. Used when a countdown ends, a send fails, or a submit starts.
     */
    private void resetSendEmailBtn() {
        String textAwesomeIcon = "fa_paper_plane";
        BootstrapText.Builder bootstrapTextBuilder = new BootstrapText.Builder(this);
        bootstrapTextBuilder = bootstrapTextBuilder.addFontAwesomeIcon(textAwesomeIcon);
        bootstrapTextBuilder = bootstrapTextBuilder.addText(" ");
        bootstrapTextBuilder = bootstrapTextBuilder.addText(getResources().getText(R.string.button_resend).toString());

        this.btnSendEmail.setBootstrapText(bootstrapTextBuilder.build());

        this.btnSendEmail.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        this.btnSendEmail.setEnabled(true);
    }

    /**
     * Unlocks the form after a failed registration, reverts the progress button and turns the
     * submitting dialog into a warning with the error text.
     */
    private void onRegisterFail(String errorMessage) {

        final String errorMsg = errorMessage;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                btnSubmit.setEnabled(true);

                // The button's revert API takes a Kotlin function. The lambda returns
                // Unit.INSTANCE to meet that signature from Java.
                btnSubmit.revertAnimation(() -> Unit.INSTANCE);

                verificationCodeInput.setEnabled(true);
                verificationCodeInput.setAlpha(1);

                btnSendEmail.setEnabled(true);
                btnSendEmail.setAlpha(1);

                submittingMessageBox.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                // errorMsg can be null when the server error matched no known prefix in register,
                // and it is then passed as the content text.
                submittingMessageBox.setTitleText(getResources().getText(R.string.msg_signup_fail).toString())
                        .setContentText(errorMsg)
                        .setConfirmText(getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                //hide progress dialog
                                submittingMessageBox.dismissWithAnimation();

                                // Rebuilds the progress dialog so the next submit shows a spinner
                                // again.
                                resetSubmitDialog(SignupEmailVerficationActivity.this);
                            }
                        });
            }
        };
        mainHandler.post(myRunnable);

    }


    public static void resetSubmitDialog(SignupEmailVerficationActivity activity) {
        activity.resetSubmitMessageBox();
    }

    /**
     * Shows the success state, then after 2000 ms dismisses the dialog and opens LoginActivity
     * with the email and password from this screen.
     */
    private void onRegisterSucc(UserRegisterRequestDto dto) {
        final SignupEmailVerficationActivity activity = this;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Content text is emptied so no leftover error text from an earlier failure
                // appears.
                submittingMessageBox
                        .setTitleText(getResources().getText(R.string.msg_signup_succ).toString())
                        .setContentText("")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                final Handler handler  = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //hide progress dialog
                        submittingMessageBox.dismissWithAnimation();

                        // Uses the same keys onCreate reads, so the next screen receives the
                        // credentials under matching names.
                        Bundle bundle = new Bundle();
                        bundle.putString("maikr_user_name", getEmail(SignupEmailVerficationActivity.this));
                        bundle.putString("maikr_user_pass", getPass(SignupEmailVerficationActivity.this));
                        TransactionUtil.goToFinishWithBundle(activity, LoginActivity.class, bundle);

                    }
                }, 2000);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Builds and posts the registration request. The reply is mapped to success or a specific
     * failure message on the main thread.
     */
    private void register(String url, String name, String pass, String invitationCode, String verificationCode, String version, String platform, String lang) {
        UserRegisterRequestDto dto = new UserRegisterRequestDto();
        dto.setEmail(name);
        dto.setPass(pass);
        dto.setInvitationCode(invitationCode);
        dto.setVerificationCode(verificationCode);
        dto.setVersion(version);
        dto.setPlatform(platform);
        dto.setLang(lang);

        Gson dateGson = GsonUtility.getDateGson();
        String serializedDto = dateGson.toJson(dto);

        // the serialized request holds the password, so only the account name is logged
        logger.i("register:" + name);

        StringBuffer dataBuffer = new StringBuffer();
        // Wire format: CryptoUtility.MD5 of the version string, directly followed by
        // ProxyUtility.stringToHex of the JSON, with no separator. sendVerificationCode uses the
        // same form.
        String postBody = dataBuffer.append(CryptoUtility.MD5(version)).append(ProxyUtility.stringToHex(serializedDto)).toString();

        // Final copies so the anonymous runnable can capture them.
        final String requestDate = postBody;
        final String requestURL = url;
        final SignupEmailVerficationActivity activity = this;
        // Posted to the main-thread handler, so the call starts after the current click handling
        // returns.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                forwardPostRequest(activity, requestURL, requestDate, new RestRequestCallback() {
                    @Override
                    public void onFail(String errorMessage, int code) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // For example, this produces "<network error text> <errorMessage>
                                // code:0"; postRequest always reports code 0.
                                showRegisterFailure(activity, getResources().getText(R.string.msg_network_error).toString() + " " + errorMessage + " code:" + code);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }

                    @Override
                    public void onSuccess(String message) {
                        final UserRegisterRequestDto dto;
                        try {
                            // The reply is hex text and is decoded before Gson parses it. Any
                            // RuntimeException from decoding or parsing ends as a generic network
                            // error.
                            String serizlizedResponse = ProxyUtility.hexStringToString(message);

                            logger.i("register output:" + serizlizedResponse);

                            Gson gson = GsonUtility.getDateGson();

                            dto = gson.fromJson(serizlizedResponse, UserRegisterRequestDto.class);
                        } catch (RuntimeException e) {
                            // Called on the OkHttp thread, but onRegisterFail posts its own work
                            // to the main looper.
                            showRegisterFailure(activity, getResources().getText(R.string.msg_network_error).toString());
                            return;
                        }
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                String serverMessage = null;
                                // A null result, as Gson gives for an empty body, goes down the
                                // success path.
                                if (dto == null) {
                                    showRegisterSuccess(activity, dto);
                                } else if (dto.getError() != null) {

                                    String serverError = dto.getError();
                                    // Matching order matters. "NAME" and the generic "INVITATION"
                                    // are case-sensitive prefixes, while the others are compared
                                    // ignoring case. INVITATION_USED_OR_EXPIRED is tested first
                                    // but maps to the same message as any other INVITATION prefix.
                                    // An unmatched error leaves serverMessage null.
                                    if (serverError.startsWith("NAME")) {
                                        serverMessage =  getResources().getText(R.string.msg_invalid_email_when_signup).toString();
                                    }
                                    else if (serverError.equalsIgnoreCase("PASSWORD")) {
                                        serverMessage =  getResources().getText(R.string.msg_invalid_pass_when_signup).toString();
                                    }
                                    else if (serverError.equalsIgnoreCase("INVITATION_USED_OR_EXPIRED")) {
                                        serverMessage =  getResources().getText(R.string.msg_invalid_invitation_code_when_signup).toString();
                                    }
                                    else if (serverError.startsWith("INVITATION")) {
                                        serverMessage =  getResources().getText(R.string.msg_invalid_invitation_code_when_signup).toString();
                                    }
                                    else if (serverError.equalsIgnoreCase("CODE")) {
                                        serverMessage =  getResources().getText(R.string.msg_invalid_verification_code_when_signup).toString();
                                    }

                                    showRegisterFailure(activity, serverMessage);
                                } else {
                                    showRegisterSuccess(activity, dto);
                                }
                            }
                        };
                        mainHandler.post(myRunnable);

                    }
                });
            }
        });
    }

    public static void showRegisterSuccess(SignupEmailVerficationActivity activity, UserRegisterRequestDto dto) {
        activity.onRegisterSucc(dto);
    }

    public static void showRegisterFailure(SignupEmailVerficationActivity activity, String message) {
        activity.onRegisterFail(message);
    }

    /**
     * Same request envelope and threading as register, but carries only the email and client
     * details, and maps the reply to the send-code success or failure path.
     */
    private void sendVerificationCode(String url, String name, String version, String platform, String lang) {
        SendSignupVerificationCodeRequestDto dto = new SendSignupVerificationCodeRequestDto();
        dto.setEmail(name);
        dto.setVersion(version);
        dto.setPlatform(platform);
        dto.setLang(lang);

        Gson dateGson = GsonUtility.getDateGson();
        String serializedDto = dateGson.toJson(dto);

        StringBuffer dataBuffer = new StringBuffer();
        String postBody = dataBuffer.append(CryptoUtility.MD5(version)).append(ProxyUtility.stringToHex(serializedDto)).toString();

        final String requestDate = postBody;
        final String requestURL = url;
        final SignupEmailVerficationActivity activity = this;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                forwardPostRequest(activity, requestURL, requestDate, new RestRequestCallback() {
                    @Override
                    public void onFail(String errorMessage, int code) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showSendVerificationFailure(activity, getResources().getText(R.string.msg_network_error).toString() + " " + errorMessage + " code:" + code);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }

                    @Override
                    public void onSuccess(String message) {
                        final SendSignupVerificationCodeRequestDto dto;
                        try {
                            String serizlizedResponse = ProxyUtility.hexStringToString(message);

                            Gson gson = GsonUtility.getDateGson();

                            dto = gson.fromJson(serizlizedResponse, SendSignupVerificationCodeRequestDto.class);
                        } catch (RuntimeException e) {
                            showSendVerificationFailure(activity, getResources().getText(R.string.msg_network_error).toString());
                            return;
                        }
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Unlike register, a null parsed reply counts as a failure here
                                // and shows fixed English text.
                                if (dto == null) {
                                    showSendVerificationFailure(activity, "network error, no response");
                                } else if (dto.getError() != null) {
                                    String serverMessage = null;
                                    String serverError = dto.getError();
                                    // Only a case-sensitive "NAME" prefix gets its own message.
                                    // Every other server error shows the generic network error.
                                    if (serverError.startsWith("NAME")) {
                                        serverMessage =  getResources().getText(R.string.msg_invalid_email_when_signup).toString();
                                    }else {
                                        serverMessage =  getResources().getText(R.string.msg_network_error).toString();
                                    }
                                    showSendVerificationFailure(activity, serverMessage);
                                } else {
                                    showSendVerificationSuccess(activity);
                                }
                            }
                        };
                        mainHandler.post(myRunnable);

                    }
                });
            }
        });
    }

    public static void showSendVerificationSuccess(SignupEmailVerficationActivity activity) {
        activity.onSendVerificationEmailSucc();
    }

    public static void showSendVerificationFailure(SignupEmailVerficationActivity activity, String message) {
        activity.onSendVerificationEmailFail(message);
    }

    public static void forwardPostRequest(SignupEmailVerficationActivity activity, String url, String requestDate, RestRequestCallback callback) {
        activity.postRequest(url, requestDate, callback);
    }

    /**
     * Posts the body asynchronously. Both callbacks run on OkHttp's threads and pass the result
     * straight to restCallback, with no main-thread hop.
     */
    private void postRequest(String post_url, String data, final RestRequestCallback restCallback) {
        RequestBody body = RequestBody.create(TEXT, data);

        Request request = new Request.Builder()
                .url(post_url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                // Transport failures, including the timeouts set in onCreate, all report the
                // generic network error with code 0.
                restCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body once and closes it. The raw hex text goes to
                    // onSuccess for decoding.
                    final String message = response.body().string();
                    restCallback.onSuccess(message);
                }
                else {
                    // The unsuccessful response is closed so its connection is released, because
                    // its body is never read.
                    response.close();
                    restCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
                }
            }
        });
    }

    /**
     * Static accessors used by the runnables in onRegisterSucc to read this activity's private
     * state.
     */
    public static String getEmail(SignupEmailVerficationActivity activity) {
        return activity.email;
    }

    public static String getPass(SignupEmailVerficationActivity activity) {
        return activity.pass;
    }

    public static SweetAlertDialog getSendEmailProgressMessageBox(SignupEmailVerficationActivity activity) {
        return activity.sendEmailProgressMessageBox;
    }

    public static SweetAlertDialog getSubmittingMessageBox(SignupEmailVerficationActivity activity) {
        return activity.submittingMessageBox;
    }

    public static Logger getLogger() {
        return logger;
    }
}
