/*
 * Checks that the QR scan button of QRCodeTestActivity starts TestScanActivity. It then checks
 * that the scan screen, given a QR code picture through CameraStandIn, shows the decoded text as a
 * toast. The picture is set just before the scan activity is built and cleared right after, so the
 * static picture does not carry into other tests.
 */
package com.alrilor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alrilor.stubs.camera.CameraStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTestActivityTest {

    @Test
    public void scanShowsTheCodeTheCameraSees() throws Exception {
        QRCodeTestActivity activity = Robolectric.buildActivity(QRCodeTestActivity.class).setup().get();
        activity.findViewById(R.id.test_scan_qrcode).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestScanActivity.class.getName(), scan.getComponent().getClassName());

        // Encodes into a 200 by 200 module matrix the same text the final assertion expects; in
        // the loop below each true cell becomes a black pixel and each false one a white pixel.
        BitMatrix code = new QRCodeWriter().encode("https://app.example/?c=ABC", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        CameraStandIn.setPicture(picture);
        // The captured intent is reused so the scan screen starts as the button asked. For the
        // toast assertion to pass, the picture must be read during setup, because the next line
        // clears it.
        Robolectric.buildActivity(TestScanActivity.class, scan).setup();
        CameraStandIn.setPicture(null);
        assertEquals("https://app.example/?c=ABC", ShadowToast.getTextOfLatestToast());
    }
}
