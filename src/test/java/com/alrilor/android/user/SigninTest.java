/*
 * Exercises sign-in and password reset against the backend started by UserTestBase, with one
 * account added once for the class. Sign-in screens get their name and password as intent extras
 * and have the login button clicked at once. Replies come on other threads, so results are awaited
 * with waitUntil or nextStarted before asserting. Checks cover the stored session and home intent,
 * local and server errors, the email count-down label, and the link back to sign-in.
 */
package com.alrilor.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.user.ForgetPasswordActivity;
import com.alrilor.android.activity.user.LoginActivity;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SigninTest extends UserTestBase {

    @BeforeClass
    public static void signedUp() {
        // JUnit runs the base class's class set-up first, so the backend already exists when this
        // account is added.
        backend.addAccount("ann@example.org", "secret1");
    }

    private static LoginActivity signin(String name, String pass) {
        // The credentials reach the screen only as intent extras; the click follows setup
        // directly, so no typing takes place.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("maikr_user_name", name).putExtra("maikr_user_pass", pass)).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresSessionAndStartsHome() throws Exception {
        Intent home = nextStarted(signin("ann@example.org", "secret1"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The session is stored in preferences as JSON naming the account, and home receives the
        // same string as an extra.
        String session = AlriLorApplication.PREF_UTIL.getString("maikr_session");
        assertTrue(session.contains("\"name\":\"ann@example.org\""));
        assertEquals(session, home.getStringExtra("maikr_session"));
    }

    @Test
    public void emptyNameIsRefusedAtOnceAndWrongPasswordShowsError() throws Exception {
        LoginActivity login = signin("", "secret1");
        TextView error = login.findViewById(R.id.error_alert);
        // shown before any looper turn, with the button left enabled: no request went out
        assertEquals(string(R.string.msg_empty_user_name), error.getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        ((EditText) login.findViewById(R.id.input_name)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret2");
        login.findViewById(R.id.btn_login).performClick();
        // The button being enabled again marks the server's reply; only then is the error text
        // checked.
        waitUntil(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(string(R.string.msg_invalid_name_or_pass), error.getText().toString());
    }

    @Test
    public void forgotPasswordForKnownEmailCountsDownAndNotifiesSent() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        List<String> labels = new ArrayList<>();
        // Records every label the send button takes, so the count-down text can be found after the
        // fact.
        forget.btnSendEmail.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                labels.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        forget.txtEmail.setText("ann@example.org");
        forget.btnSendEmail.performClick();
        waitUntil(() -> dialogText(cn.pedant.SweetAlert.R.id.title_text).equals(string(R.string.msg_email_sent_succ)));
        // At least one label must end with the starting count in brackets; a constant of 60 would
        // give a label ending in (60). The button stays disabled while counting.
        assertTrue(labels.toString(), labels.stream().anyMatch(label -> label.endsWith("(" + ForgetPasswordActivity.SEND_EMAIL_COUNT_DOWN + ")")));
        assertFalse(forget.btnSendEmail.isEnabled());
    }

    @Test
    public void forgotPasswordRefusesMalformedEmailAndLinksBackToSignin() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // This address is refused before any request: the dialog is read without waiting, and the
        // send button stays enabled.
        forget.txtEmail.setText("ann@example");
        forget.btnSendEmail.performClick();
        assertEquals(string(R.string.msg_invalid_email), dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertTrue(forget.btnSendEmail.isEnabled());

        forget.btnGotoSignIn.performClick();
        Intent login = nextStarted(forget);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The typed email carries over to sign-in as the user-name extra, even though it was
        // refused.
        assertEquals("ann@example", login.getStringExtra("maikr_user_name"));
    }
}
