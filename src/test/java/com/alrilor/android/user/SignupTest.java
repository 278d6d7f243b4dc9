/*
 * Runs the signup flow screen by screen: each test fills the form with email, password, repeat and
 * accepted terms, clicks a control, and builds the next activity from the intent that was started.
 * It covers email verification leading to sign-in, local and server form errors, the terms screen,
 * and invitation codes read from a QR picture or from an intent extra. The backend from
 * UserTestBase supplies the verification code and the known accounts.
 */
package com.alrilor.android.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.alrilor.android.activity.user.LoginActivity;
import com.alrilor.android.activity.user.SignupActivity;
import com.alrilor.android.activity.user.SignupEmailVerficationActivity;
import com.alrilor.android.activity.user.SignupInvitationQRCodeActivity;
import com.alrilor.android.activity.user.SignupTosActivity;
import com.alrilor.stubs.camera.CameraStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends UserTestBase {

    private static SignupActivity form(String email, String pass, String repass) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.emailText.setText(email);
        signup.passwordText.setText(pass);
        signup.reEnterPasswordText.setText(repass);
        // Terms are always accepted, so a failure points at the field under test rather than at
        // the checkbox.
        signup.tosCheckBox.setChecked(true);
        return signup;
    }

    /**
     * Waits for the next started intent, checks that it targets the expected screen, and builds
     * that screen from it so its extras take effect.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void signupVerifiesEmailThenOpensSigninWithName() throws Exception {
        SignupActivity signup = form("bea@example.org", "secret1", "secret1");
        signup.signupButton.performClick();
        SignupEmailVerficationActivity verification = next(signup, SignupEmailVerficationActivity.class);
        verification.btnSendEmail.performClick();
        // The code field being enabled marks the reply to the send request; the code is then read
        // from the backend and typed in.
        waitUntil(() -> verification.verificationCodeInput.isEnabled());
        verification.verificationCodeInput.setText(backend.getVerificationCode("bea@example.org"));
        verification.btnSubmit.performClick();
        LoginActivity login = next(verification, LoginActivity.class);
        assertEquals("bea@example.org", ((EditText) login.findViewById(R.id.input_name)).getText().toString());
    }

    @Test
    public void differingRepeatAndTakenEmailEachShowTheirError() throws Exception {
        form("cy@example.org", "secret1", "secret2").signupButton.performClick();
        // A differing repeat is caught before any request, so its dialog is read at once; a taken
        // email needs the server, so that error is awaited.
        assertEquals(string(R.string.msg_invalid_repass), dialogText(cn.pedant.SweetAlert.R.id.content_text));

        backend.addAccount("dan@example.org", "secret1");
        form("dan@example.org", "secret1", "secret1").signupButton.performClick();
        waitUntil(() -> dialogText(cn.pedant.SweetAlert.R.id.content_text).equals(string(R.string.msg_used_email_when_signup)));
    }

    @Test
    public void termsOpenFromSignup() throws Exception {
        // Empty fields are enough, because only the terms link is clicked.
        SignupActivity signup = form("", "", "");
        signup.tosText.performClick();
        SignupTosActivity tos = next(signup, SignupTosActivity.class);
        assertEquals(string(R.string.signup_tos_title), tos.txt_title.getText().toString());
        assertEquals(string(R.string.signup_tos_text), tos.textView.getText().toString());
    }

    @Test
    public void invitationQRCodeFillsTheForm() throws Exception {
        // Encodes an invitation link as a 200 by 200 QR matrix and draws it pixel by pixel: index
        // i maps to column i % 200 and row i / 200, so i = 401 is column 1 of row 2.
        BitMatrix matrix = new QRCodeWriter().encode("https://app.example/invite?c=AB12CD34&v=1", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        // The camera yields this picture, and the camera permission is granted so that scanning
        // can proceed.
        CameraStandIn.setPicture(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        SignupActivity form = form("eve@example.org", "secret1", "secret1");
        form.btnQRCode.performClick();
        // The form opens the scanner, whose result opens a new signup screen with the code filled
        // while keeping the email already typed.
        SignupActivity signup = next(next(form, SignupInvitationQRCodeActivity.class), SignupActivity.class);
        assertEquals("AB12CD34", signup.invitationCodeText.getText().toString());
        assertEquals("eve@example.org", signup.emailText.getText().toString());
    }

    /** A link that gives its version before the code still fills the code. */
    @Test
    public void invitationLinkWithVersionFirstFillsTheCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class)
                .putExtra("invCode", "https://app.example/invite?lang=en&v=2&c=AB12CD34");
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        assertEquals("AB12CD34", signup.invitationCodeText.getText().toString());
    }
}
