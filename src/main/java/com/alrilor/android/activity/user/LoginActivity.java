/*
 * Prefills the sign-in form from the intent and saved preferences, checks the name, picks a server
 * and hands the request to LoginHelper. It then reacts to the listener calls that LoginHelper
 * posts back on the main thread. An attempt that fails to reach its server is retried at another
 * server from the fallback list until none is left. After that, an error text is shown and the
 * button is enabled again. On success the account preferences are rewritten before Home is opened.
 */
package com.alrilor.android.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.user.LoginHelper.SigninErrorType;
import com.alrilor.android.dto.MichaelLoginRequestDto;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.TransactionUtil;
import com.alrilor.android.util.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Sign-in screen. It takes the extras maikr_user_name / maikr_user_pass from the screens that
 * lead here, signs in at a sign-in server through LoginHelper, stores the session under
 * maikr_session and opens HomeActivity with it.
 */
public class LoginActivity extends AppCompatActivity implements LoginHelper.OnSigninListener {

    private static Logger logger = Logger.getLogger(LoginActivity.class);

    private EditText nameText;
    private EditText passwordText;
    private SwitchCompat rememberSwitch;
    private Button loginButton;
    private TextView errorText;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Version is set up here, before signin reads Version.get and Version.getPlatform for the
        // request.
        Version.setup(this);
        setContentView(R.layout.activity_login);
        nameText = findViewById(R.id.input_name);
        passwordText = findViewById(R.id.input_password);
        rememberSwitch = findViewById(R.id.switch_remember_account);
        loginButton = findViewById(R.id.btn_login);
        errorText = findViewById(R.id.error_alert);

        // A remembered account keeps its name after sign-out, so it is offered again here.
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        // Defaults to on when the choice was never saved.
        rememberSwitch.setChecked(pref.getBoolean("maikr_remember_account", true));
        String name = getIntent().getStringExtra("maikr_user_name");
        // A name passed in the intent wins over the saved one. The password comes only from the
        // intent, so the field is empty when none was passed.
        nameText.setText(name != null ? name : pref.getString("maikr_user_name"));
        passwordText.setText(getIntent().getStringExtra("maikr_user_pass"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin();
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
        findViewById(R.id.link_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * An empty name is refused before any request. One sign-in server is picked at random; the
     * others go with the request as fallbacks.
     */
    private void signin() {
        // Only the name is trimmed; the password is sent exactly as typed.
        String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            showError(getResources().getText(R.string.msg_empty_user_name).toString());
            return;
        }
        errorText.setVisibility(View.GONE);
        // The button stays disabled until showError enables it again, so taps during a request
        // start no second request.
        loginButton.setEnabled(false);

        // The list is shuffled and shrunk in place below, so getSigninServers must return a
        // modifiable list.
        List<String> paths = AlriLorApplication.getSigninServers(new HashSet<String>());
        if (paths.isEmpty()) {
            // An empty server list goes through the same failure handler, which shows the
            // network-down message and enables the button again.
            onSigninFailed(SigninErrorType.ALL_SERVERS_DOWN, null, paths, null, null, null, false, null);
            return;
        }
        Collections.shuffle(paths);
        // Example: servers [A, B, C] shuffled to [B, A, C] send the request to B +
        // /ms/michael/signin_v2 and pass [A, C] as fallbacks.
        String path = paths.remove(0);
        // The app's language decides the secure flag, through NetworkHelper.isSecure.
        boolean secure = NetworkHelper.isSecure(LocaleHelper.getLanguage(this));
        LoginHelper.signin(path + "/ms/michael/signin_v2", path, paths, name, passwordText.getText().toString(),
                Version.get(), Version.getPlatform(), secure, this);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        // Enabling the button here undoes the disable in signin for every failure path.
        loginButton.setEnabled(true);
    }

    @Override
    public boolean onSigninFailed(SigninErrorType type, String errorMessage, List<String> wsServerPaths, MichaelLoginRequestDto dto,
                                  String username, String password, boolean secure, String platform) {
        logger.i("onSigninFailed " + type);
        // A server that cannot be reached is replaced by one of the fallbacks while any is left.
        if (type == SigninErrorType.NETWORK_ERROR && !wsServerPaths.isEmpty()) {
            // A copy is shuffled so the list handed back by LoginHelper stays unchanged, and the
            // request object from the first attempt is posted again. Example: fallbacks [A, C]
            // retry at one with the other left. A later network error with none left falls through
            // to the message below.
            List<String> paths = new ArrayList<String>(wsServerPaths);
            Collections.shuffle(paths);
            String path = paths.remove(0);
            LoginHelper.postSignInRequest(path + "/ms/michael/signin_v2", path, paths, dto, username, password, secure, platform, this);
            return true;
        }
        String message;
        if (type == SigninErrorType.NAME_INVALID) {
            message = getResources().getText(R.string.msg_invalid_name_or_pass).toString();
        } else if (type == SigninErrorType.VERSION) {
            message = getResources().getText(R.string.msg_version_outdated).toString();
        } else if (type == SigninErrorType.CUSTOMIZED) {
            message = errorMessage;
        } else if (type == SigninErrorType.NETWORK_ERROR || type == SigninErrorType.NETWORK_DOWN || type == SigninErrorType.ALL_SERVERS_DOWN) {
            message = getResources().getText(R.string.msg_network_down_retry).toString();
        } else {
            // Types without their own message, VIP and OTHER, show the enum ordinal. VIP gives
            // code:0 and OTHER gives code:7, so reordering SigninErrorType changes these codes.
            message = getResources().getText(R.string.msg_network_error).toString() + " code:" + type.ordinal();
        }
        showError(message);
        return true;
    }

    /**
     * Another user's settings are cleared first; then the account, the remember choice and the
     * session are stored and Home opens on its first page.
     */
    @Override
    public boolean onSigninSuccess(String result) {
        String name = nameText.getText().toString().trim();
        // The reply is parsed here only for its VIP flag; the raw JSON string is what gets stored
        // and passed to Home.
        UserSessionDto session = GsonUtility.getDateGson().fromJson(result, UserSessionDto.class);
        // Clearing runs before the new values are written, so it cannot wipe the account stored
        // just below.
        HomeActivity.clearPreferenceAfterSignin(name);
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        pref.putString("maikr_user_name", name);
        pref.putBoolean("maikr_remember_account", rememberSwitch.isChecked());
        pref.putBoolean("maikr_user_vip", session.isVIP());
        pref.putBoolean("maikr_just_login", true);
        pref.putString("maikr_session", result);
        pref.commit();

        Bundle bundle = new Bundle();
        bundle.putString("maikr_session", result);
        bundle.putInt("home.fragment.index", 0);
        TransactionUtil.goToFinishWithBundle(this, HomeActivity.class, bundle);
        return true;
    }
}
