/*
 * Runs the forgot-password screen: the user types an address, and the send button checks it,
 * starts a one-second countdown and posts an encoded request through OkHttp; the reply decides
 * whether a success or a warning dialog is shown. The countdown runs on a Timer thread and the
 * HTTP callbacks on OkHttp threads, and every view change is posted back to the main looper. All
 * paths share one progress dialog field, and each path that dismisses the dialog after a result
 * builds a fresh one so the next press has one to show. The sign-in button goes to LoginActivity,
 * passing the typed text along when it is not an email address.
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
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.google.android.material.textfield.TextInputEditText;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.activity.SendEmailTimerCallback;
import com.alrilor.android.dto.RestRequestCallback;
import com.alrilor.android.dto.SendForgotPasswordRequestDto;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @描述: 发送忘记密码邮件
 * -----------------------------------------------------------------------------
 */
public class ForgetPasswordActivity extends AppCompatActivity implements SendEmailTimerCallback {

    private static Logger logger = Logger.getLogger(ForgetPasswordActivity.class);

    // 邮件倒计时时长
    public static final int SEND_EMAIL_COUNT_DOWN = 60;

    /*************************************************************
     * @描述: 视图变量
     *************************************************************/
    @BindView(R.id.txt_title)
    public TextView txt_title;

    @BindView(R.id.txt_email)
    public TextInputEditText txtEmail;

    @BindView(R.id.btn_send_email)
    public BootstrapButton btnSendEmail;

    @BindView(R.id.btn_gotoSignIn)
    public CircularProgressButton btnGotoSignIn;

    @BindView(R.id.email_info_lable)
    public BootstrapLabel lblStepFirst;

    @BindView(R.id.verification_code_lable)
    public BootstrapLabel lblStepSecond;

    // 发送邮件进度显示
    private SweetAlertDialog sendEmailProgressMessageBox;

    // 发送邮件定时器，每1000毫秒触发一次
    private Timer sendEmailTimer;

    // @描述: okhttp 客户端
    private OkHttpClient client;

    // @描述: request type
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main looper;
     * its only use is posting the HTTP call in sendForgotPasswordEmail.
     */
    private Handler handler = null;

    // @描述: actionbar
    private Toolbar toolbar;

    @Override
    public void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.onAttach before the framework attaches it,
        // so string lookups on this screen use the context that helper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity in place of the default back handling.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown before teardown so the Timer thread stops posting ticks that would
        // update views of a destroyed activity.
        clearTimer();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Binding must follow setContentView because the bound views are looked up in the layout
        // it inflates, and initUI below depends on them.
        ButterKnife.bind(this);
        // One client serves the whole activity: 10 s to connect, 10 s to write and 30 s to read,
        // and any timeout ends in the onFailure callback of postRequest.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        handler = new Handler();

        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home (up) item is handled here, and it closes the screen the same way
        // as the navigation listener in configureActionBar.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * @描述: 清除定时器
     * @参数：
     * @注意：
     * @返回：
     */
    private void clearTimer() {
        // Null means no countdown is running, and startSendEmailTimer relies on that to decide
        // whether to create one, so the field is reset after cancelling.
        if (this.sendEmailTimer != null) {
            this.sendEmailTimer.cancel();
            this.sendEmailTimer.purge();
            this.sendEmailTimer = null;
        }
    }

    /**
     * @描述: 配置actionbar
     * @参数：
     * @注意：
     * @返回：
     */
    private void configureActionBar() {
        this.toolbar = findViewById(R.id.toolbar);

        // If the layout has no toolbar, no action bar is set up and the title label is left
        // untouched.
        if (this.toolbar != null) {
            setSupportActionBar(toolbar);
            final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            // Tints the stock back arrow white with SRC_ATOP, so only its opaque pixels take the
            // colour.
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            // The action bar title stays empty because setTitle writes the title into txt_title.
            getSupportActionBar().setTitle("");
            setTitle();

            this.toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }
            );
        }
    }

    /**
     * @描述: 初始化UI
     * @参数：
     * @注意：
     * @返回：
     */
    private void initUI() {
        configureActionBar();
        BootstrapText.Builder builder;
        // first step info
        builder = new BootstrapText.Builder(this);
        builder.addFontAwesomeIcon("fa_info_circle");
        builder.addText(" ");
        builder.addText(getResources().getText(R.string.hint_step_1).toString());
        this.lblStepFirst.setBootstrapText(builder.build());

        // second step info
        builder = new BootstrapText.Builder(this);
        builder.addFontAwesomeIcon("fa_info_circle");
        builder.addText(" ");
        builder.addText(getResources().getText(R.string.hint_step_2).toString());
        this.lblStepSecond.setBootstrapText(builder.build());

        // button
        builder = new BootstrapText.Builder(this);
        builder.addFontAwesomeIcon("fa_paper_plane");
        builder.addText(" ");
        builder.addText(getResources().getText(R.string.button_send).toString());
        this.btnSendEmail.setBootstrapText(builder.build());

        // Disable the button as default
        this.btnSendEmail.setEnabled(false);
        // Together with the disable above, this leaves the send button dimmed and unusable until
        // the email field is first edited.
        this.btnSendEmail.setAlpha(0.5f);

        // @描述: 邮件地址未变化时，禁用邮件发送按钮
        this.txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit re-enables the button, even deleting all the text; the address itself
                // is checked only when the button is pressed, in onSendEmail.
                btnSendEmail.setEnabled(true);
                btnSendEmail.setAlpha(1.0f);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Prepares the progress dialog that onSendEmail shows first on every press.
        resetSendEmailInfoMessageBox();
    }

    /**
     * @描述: 发送邮件失败
     * @参数： msg 失败信息
     */
    private void onSendForgotPasswordEmailFail(String msg) {
        // Called from OkHttp and parsing threads, so all view and dialog changes are posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reset submit button
                btnGotoSignIn.setEnabled(true);
                btnGotoSignIn.setAlpha(1.0f);

                // The progress dialog that is still on screen is turned into a warning in place.
                // The countdown timer is not touched, so the send button stays disabled until the
                // timer's final tick in sendEmailTimerTick.
                sendEmailProgressMessageBox.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                sendEmailProgressMessageBox
                        .setTitleText(getResources().getText(R.string.msg_email_sent_fail).toString())
                        .setContentText(msg)
                        .setConfirmText(getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sendEmailProgressMessageBox.dismissWithAnimation();
                                // The dismissed dialog is replaced by a fresh progress dialog so
                                // the next press of send has one to show.
                                resetSendEmailInfoMessageBox();
                            }
                        });
            }
        });
    }

    /**
     * @描述: 发送邮件成功
     * @参数：
     * @注意：
     * @返回：
     */
    private void onSendForgotPasswordEmailSucc() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                btnGotoSignIn.setEnabled(true);
                btnGotoSignIn.setAlpha(1.0f);

                // With the countdown stopped, sendEmailTimerTick never reaches its reset branch,
                // so the send button and the email field keep the disabled state set below.
                clearTimer();

                // Reset the send email button
                resetSendEmailBtn();
                // resetSendEmailBtn enabled the button and restored the resend label; these lines
                // disable it again, so the label shows but the button cannot be pressed.
                btnSendEmail.setEnabled(false);
                btnSendEmail.setAlpha(0.8f);

                // disable the email input
                txtEmail.setEnabled(false);
                txtEmail.setAlpha(0.8f);

                // The confirm listener is cleared, so the success dialog has no custom confirm
                // action; it closes itself after the delay below.
                sendEmailProgressMessageBox
                        .setTitleText(getResources().getText(R.string.msg_email_sent_succ).toString())
                        .setContentText(getResources().getText(R.string.msg_forgot_password_email_sent_msg).toString())
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                // After 1s, close message and reset it
                new Handler().postDelayed(new Runnable() {
                    // Runs after 1000 ms on the main looper, because this Handler is created
                    // inside a runnable that already runs on the main thread.
                    @Override
                    public void run() {
                        sendEmailProgressMessageBox.dismissWithAnimation();
                        resetSendEmailInfoMessageBox();
                    }
                }, 1000);
            }
        });
    }

    /**
     * @描述: http post
     * @参数：
     * @注意：
     * @返回：
     */
    private void postRequest(String url, String json, RestRequestCallback restCallback) {
        // The already-encoded payload is sent as UTF-8 text/plain, not as a JSON media type.
        RequestBody body = RequestBody.create(TEXT, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks reach restCallback off
        // the main thread and the caller must post any UI work.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Connection errors and timeouts report the generic network message with code 0,
                // the same pair used for unsuccessful replies below.
                restCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for status codes 200 to 299; any other status is
                // reported as a network error.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes the response; if that read throws,
                    // restCallback.onSuccess is never reached.
                    String responseStr = response.body().string();
                    restCallback.onSuccess(responseStr);
                } else {
                    // The unsuccessful response is closed to release its connection, because its
                    // body is never read.
                    response.close();
                    restCallback.onFail(getResources().getText(R.string.msg_network_error).toString(), 0);
                }
            }
        });
    }

    private void reloadActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    /**
     * @描述: 重置邮件发送按钮，重新启用按钮，从倒计时文字变成可点击文字
     */
    private void resetSendEmailBtn() {
        // Rebuilds the label without the bracketed count added by sendEmailTimerTick and restores
        // the SUCCESS brand that onSendEmail switched to WARNING.
        BootstrapText.Builder builder = new BootstrapText.Builder(this);
        builder.addFontAwesomeIcon("fa_paper_plane");
        builder.addText(" ");
        builder.addText(getResources().getText(R.string.button_resend).toString());
        this.btnSendEmail.setBootstrapText(builder.build());
        this.btnSendEmail.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        this.btnSendEmail.setEnabled(true);
    }

    /**
     * @描述: 重置发送邮件提示盒子
     * @参数：
     * @注意：
     * @返回：
     */
    private void resetSendEmailInfoMessageBox() {
        // Makes a new dialog every time; callers run this after dismissing the previous one, and
        // the field then points at the replacement.
        sendEmailProgressMessageBox = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sendEmailProgressMessageBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sendEmailProgressMessageBox.setTitleText(getResources().getText(R.string.msg_sending).toString());
        // Not cancelable, so back or an outside tap cannot close it while a request is in flight;
        // only a confirm click or the timed dismiss closes it.
        sendEmailProgressMessageBox.setCancelable(false);
    }

    /**
     * @描述: 重置登录按钮
     * @参数：
     * @注意：
     * @返回：
     */
    private void resetSubmitBtn() {
        this.btnGotoSignIn.setEnabled(true);
        this.btnGotoSignIn.setAlpha(1.0f);
    }

    /**
     * @描述: 重置提交消息盒子
     * @参数：
     * @注意：
     * @返回：
     */
    private void resetSubmitMessageBox() {
        // Builds the dialog the same way as resetSendEmailInfoMessageBox; this is the reset used
        // after the invalid-address warning in onSendEmail.
        sendEmailProgressMessageBox = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        sendEmailProgressMessageBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sendEmailProgressMessageBox.setTitleText(getResources().getText(R.string.msg_sending).toString());
        sendEmailProgressMessageBox.setCancelable(false);
    }

    /**
     * @描述: 发送忘记密码邮件
     * @参数：
     * @注意：
     * @返回：
     */
    private void sendForgotPasswordEmail(final String restBaseURL,
                                         final String userName,
                                         final String version,
                                         final String platform,
                                         final String lang,
                                         final boolean secure) {
        // create json for post
        SendForgotPasswordRequestDto requestDto = new SendForgotPasswordRequestDto();
        // The same DTO type is used to read the reply, and its email field carries the typed
        // address.
        requestDto.setEmail(userName);
        requestDto.setVersion(version);
        requestDto.setPlatform(platform);
        requestDto.setLang(lang);
        requestDto.setSecure(secure);
        // Serialised with the date-aware Gson from GsonUtility before encoding.
        String jsonString = GsonUtility.getDateGson().toJson(requestDto);
        StringBuffer bfRet = new StringBuffer();
        // The body is the MD5 result of the version string followed directly by the hex encoding
        // of the JSON, with no separator between the two parts.
        String chapter1 = CryptoUtility.MD5(version);
        String chapter2 = ProxyUtility.stringToHex(jsonString);
        final String json = bfRet.append(chapter1).append(chapter2).toString();
        // Posted to the main-thread handler; postRequest only enqueues the call, so the network
        // work itself still runs on OkHttp's threads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ForgetPasswordActivity.this.postRequest(restBaseURL, json, new RestRequestCallback() {
                    @Override
                    public void onSuccess(String str) {
                        final SendForgotPasswordRequestDto responseDTO;
                        try {
                            // Runs on an OkHttp thread and expects the reply in the same hex form
                            // as the request; any RuntimeException from decoding or from Gson
                            // becomes the generic network error.
                            String realJsonString = ProxyUtility.hexStringToString(str);
                            responseDTO = GsonUtility.getDateGson().fromJson(realJsonString, SendForgotPasswordRequestDto.class);
                        } catch (RuntimeException e) {
                            ForgetPasswordActivity.this.onSendForgotPasswordEmailFail(getResources().getText(R.string.msg_network_error).toString());
                            return;
                        }
                        // Gson returns null for an empty body, so the null check and the error
                        // branching run on the main looper together with the dialog updates.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (responseDTO == null) {
                                    ForgetPasswordActivity.this.onSendForgotPasswordEmailFail("network error, no response");
                                    return;
                                }
                                // A non-null error field marks a failure; a reply with a null
                                // error counts as success whatever its other fields hold.
                                if (responseDTO.getError() != null) {
                                    String errorMsg = "";
                                    // Only error text beginning with NAME is shown as the
                                    // invalid-email message; every other non-null error is
                                    // reported with the generic network message.
                                    if (responseDTO.getError().startsWith("NAME")) {
                                        errorMsg = getResources().getText(R.string.msg_invalid_email_when_forgot_password).toString();
                                    } else {
                                        errorMsg = getResources().getText(R.string.msg_network_error).toString();
                                    }
                                    ForgetPasswordActivity.this.onSendForgotPasswordEmailFail(errorMsg);
                                } else {
                                    // OK
                                    ForgetPasswordActivity.this.onSendForgotPasswordEmailSucc();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String str, int errorCode) {
                        // Wrapped in a main-looper post even though onSendForgotPasswordEmailFail
                        // posts again. The text joins the generic message, the reason and the
                        // code; every failure from postRequest gives the network text, a space,
                        // the same text again, then " code:0".
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ForgetPasswordActivity.this.onSendForgotPasswordEmailFail(getResources().getText(R.string.msg_network_error).toString() + " " + str + " code:" + errorCode);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * @描述: 设置标题
     * @参数：
     * @注意：
     * @返回：
     */
    private void setTitle() {
        // Skips the title when the label is absent.
        if (this.txt_title != null) {
            this.txt_title.setText(getResources().getString(R.string.activity_forgot_password_title));
        }
    }

    /**
     * @描述: 打开发送邮件定时器
     * @参数：
     * @注意：
     * @返回：
     */
    private void startSendEmailTimer() {
        // While a countdown is running, another call does not start a second timer or restart the
        // count.
        if (this.sendEmailTimer != null) {
            return;
        }

        // A daemon Timer, so its thread does not keep the process alive.
        this.sendEmailTimer = new Timer(true);
        SendEmailTimerTask task = new SendEmailTimerTask(this, ForgetPasswordActivity.SEND_EMAIL_COUNT_DOWN);
        // The first tick fires at once, then one every 1000 ms. Starting from 60, the ticks carry
        // 60, 59 … 0 over 60 seconds, and the 62nd tick, carrying -1 at about 61 s, triggers the
        // reset.
        sendEmailTimer.schedule(task, 0, 1000);
    }

    /**
     * @描述: 跳转到登录页面
     * @参数：
     * @注意：
     * @返回：
     */
    @OnClick(R.id.btn_gotoSignIn)
    public void gotoSignIn() {
        // The bundle stays empty when the field holds a valid email address.
        Bundle sBundle = new Bundle();

        // If the user typed in a user name, pass it as well
        String userName = txtEmail.getText().toString();

        // If empty or not a valid email address, it is a user name, pass it
        if (!userName.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {

        } else {
            // Empty text and any text that fails the email pattern are passed under
            // maikr_user_name, so an empty string is passed too.
            sBundle.putString("maikr_user_name", userName);
        }

        Intent sIntent = new Intent();
        sIntent.putExtras(sBundle);
        sIntent.setClass(this, LoginActivity.class);
        TransactionUtil.goToFinishWithIntent(this, sIntent);
    }

    /**
     * @描述: 隐藏键盘
     */
    public void hideKeyboard() {
        // Hides the soft keyboard attached to the focused view's window; HIDE_NOT_ALWAYS leaves it
        // open if the user forced it open.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * @描述: 发送邮件定时器回调，倒计时具体实现
     * @参数：
     * @注意：
     * @返回：
     */
    @Override
    public void sendEmailTimerTick(final int timerCount) {
        final ForgetPasswordActivity that = this;
        // Ticks arrive on the Timer thread, so view updates are posted to the main looper, each in
        // a runnable bound to its own count.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Counts from 60 down to 0 are shown, for example the resend text followed by (5);
                // the first negative count ends the countdown.
                if (timerCount >= 0) {
                    // Set count down info for the button
                    BootstrapText.Builder builder = new BootstrapText.Builder(that);
                    builder.addFontAwesomeIcon("fa_paper_plane");
                    builder.addText(" ");
                    builder.addText(getResources().getText(R.string.button_resend).toString());
                    builder.addText("(");
                    builder.addText(String.valueOf(timerCount));
                    builder.addText(")");

                    btnSendEmail.setBootstrapText(builder.build());
                } else {
                    // time elapsed, reset send email button
                    resetSendEmailBtn();
                    // Cancelling here stops the -2, -3 … ticks that would otherwise keep arriving
                    // once a second.
                    clearTimer();

                    // re-enable the submit button
                    btnGotoSignIn.setEnabled(true);
                    // Reverses the disabling done in onSendEmail once the countdown has expired.
                    btnGotoSignIn.setAlpha(1.0f);

                    // re-enable the email input for input
                    txtEmail.setEnabled(true);
                    txtEmail.setAlpha(1.0f);
                }
            }
        });
    }

    @OnClick(R.id.btn_send_email)
    public void onSendEmail() {
        // The dialog is shown before validation, so an invalid address turns this same dialog into
        // a warning instead of opening a second one.
        sendEmailProgressMessageBox.show();

        // Check email
        String userName = this.txtEmail.getText().toString();

        // If empty or not a valid email address, don't go further
        if (userName.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
            sendEmailProgressMessageBox.changeAlertType(SweetAlertDialog.WARNING_TYPE);
            sendEmailProgressMessageBox
                    .setTitleText(getResources().getText(R.string.msg_forgot_password_fail).toString())
                    .setContentText(getResources().getText(R.string.msg_invalid_email).toString())
                    .setConfirmText(getResources().getText(R.string.got_it).toString())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sendEmailProgressMessageBox.dismissWithAnimation();
                            // After dismissal the field gets a fresh progress dialog for the next
                            // press.
                            resetSubmitMessageBox();
                        }
                    });
            // On invalid input nothing else is disabled and no timer starts, so the user can
            // correct the address and press again.
            return;
        }

        // Disable button to prevent multiple submission
        this.btnGotoSignIn.setEnabled(false);
        this.btnGotoSignIn.setAlpha(0.5f);

        // Disable the email text input and check button avoid conflict with the timer
        this.txtEmail.setEnabled(false);
        // The field and the send button are re-enabled only by the countdown's final tick in
        // sendEmailTimerTick.
        this.txtEmail.setAlpha(0.5f);

        // The WARNING brand marks the countdown state, and resetSendEmailBtn switches it back to
        // SUCCESS.
        this.btnSendEmail.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
        this.btnSendEmail.setEnabled(false);

        // Started before the request, so the button counts down at once, however long the server
        // takes.
        startSendEmailTimer();

        String url = AlriLorApplication.getForgetPasswordDefaultURL();
        Locale locale = AlriLorApplication.getInstance().getCurrentLocale();
        // Defaults to en, also when no locale is set; only a locale equal to
        // Locale.SIMPLIFIED_CHINESE (zh_CN) gives zh, so zh_TW, for example, still sends en.
        String language = "en";
        if (locale != null && locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            language = "zh";
        }
        // The final false goes into the DTO's secure flag.
        this.sendForgotPasswordEmail(url,
                userName,
                Version.get(),
                Version.getPlatform(),
                language,
                false);
    }

    // Timer task that counts down and reports each tick to the callback
    public class SendEmailTimerTask extends TimerTask {
        // remaining countdown
        private int countdown = 0;

        /**
         * Receives one tick per run; ForgetPasswordActivity passes itself.
         */
        private SendEmailTimerCallback sendEmailTimerCallback;

        public SendEmailTimerTask(SendEmailTimerCallback sendEmailTimerCallback,
                                  int countdown) {
            this.sendEmailTimerCallback = sendEmailTimerCallback;
            this.countdown = countdown;
        }

        /**
         * Reports the current value before decrementing, so the first run reports exactly the
         * starting count.
         */
        @Override
        public void run() {
            // OK we need to do the count down job
            this.sendEmailTimerCallback.sendEmailTimerTick(this.countdown);
            // The count is never clamped and keeps going negative until the owning Timer is
            // cancelled.
            this.countdown--;
        }
    }


}
