/*
 * Test screen that offers a button to open TestScanActivity for QR scanning. Each time the screen
 * starts, it makes sure the camera and storage-write permissions are granted, and asks for them if
 * they are not. Results from the system go to EasyPermissions, which calls the grant and deny
 * hooks. Both hooks do nothing.
 */
package com.alrilor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenreren.android.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class QRCodeTestActivity extends AppCompatActivity
    implements EasyPermissions.PermissionCallbacks {

  private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

  /**
   * The annotation makes EasyPermissions call this method again once every permission asked for
   * under this request code has been granted.
   */
  @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
  private void requestCodeQRCodePermissions() {
    String[] perms = {
      android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    // The request goes out only when at least one permission is missing, so it is skipped once all
    // are granted.
    if (!EasyPermissions.hasPermissions(this, perms)) {
      EasyPermissions.requestPermissions(
          this, "扫描二维码需要打开相机和散光灯的权限", REQUEST_CODE_QRCODE_PERMISSIONS, perms);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_qrcode);
    Toolbar toolbar = (Toolbar) findViewById(com.lapism.searchview.R.id.toolbar);
    setSupportActionBar(toolbar);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Forward results to EasyPermissions
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {}

  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {}

  public void onClick(View view) {
    // Clicks from any other view are ignored.
    if (view.getId() == R.id.test_scan_qrcode) {
      startActivity(new Intent(QRCodeTestActivity.this, TestScanActivity.class));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // This runs on every start, so after a denial the user is asked again the next time the screen
    // comes back.
    requestCodeQRCodePermissions();
  }
}
