package com.alrilor.android.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.TransactionUtil;
import com.alrilor.stubs.camera.CameraStandIn;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans the invitation QR code with the camera and goes back to the sign-up form with the fields
 * it was given. The scanned text (…c=<code>&v=…) replaces the invitation code; SignupActivity cuts
 * the code out of it. When nothing is read, the form comes back as it was.
 */
public class SignupInvitationQRCodeActivity extends AppCompatActivity {

    private static Logger logger = Logger.getLogger(SignupInvitationQRCodeActivity.class);

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle user = new Bundle();
        if (getIntent().getExtras() != null) {
            user.putAll(getIntent().getExtras());
        }

        String scanned = decode(CameraStandIn.takePicture());
        if (scanned != null) {
            user.putString(SignupActivity.INV_CODE, scanned);
        }

        Intent intent = new Intent();
        intent.putExtras(user);
        intent.setClass(this, SignupActivity.class);
        TransactionUtil.goToFinishWithIntent(this, intent);
    }

    /**
     * Returns the text of the QR code in the picture, or null when there is none.
     */
    public static String decode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(bitmap).getText();
        } catch (ReaderException e) {
            logger.w("no QR code in the picture", e);
            return null;
        }
    }
}
