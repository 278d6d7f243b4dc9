package com.alrilor.android.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrilor.android.activity.user.SignupInvitationQRCodeActivity;
import com.alrilor.stubs.camera.CameraStandIn;
import com.zenreren.android.R;

/**
 * Test scanner: reads the QR code that the camera sees, shows its text and closes.
 */
public class TestScanActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = SignupInvitationQRCodeActivity.decode(CameraStandIn.takePicture());
        Toast.makeText(this, scanned != null ? scanned : getString(R.string.test_scan_nothing), Toast.LENGTH_LONG).show();
        finish();
    }
}
