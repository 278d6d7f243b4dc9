package com.alrilor.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrilor.android.util.Logger;
import com.alrilor.stubs.camera.CameraStandIn;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenreren.android.R;

/**
 * Test scanner: reads the QR code that the camera sees, shows its text and closes.
 */
public class TestScanActivity extends AppCompatActivity {

    private static Logger logger = Logger.getLogger(TestScanActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = decode(CameraStandIn.takePicture());
        Toast.makeText(this, scanned != null ? scanned : getString(R.string.test_scan_nothing), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Returns the text of the QR code in the picture, or null when there is none.
     */
    private String decode(Bitmap picture) {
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
