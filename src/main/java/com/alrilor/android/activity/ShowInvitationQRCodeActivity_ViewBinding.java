/*
 * Binds ShowInvitationQRCodeActivity's fields and click handlers to its layout. The nickname and
 * scan-hint views are stored in activity fields and also get click listeners, while the QR image
 * and avatar get only listeners. All four listeners forward to the activity's handlers through
 * ButterKnife's debouncing listener. Each clicked view is kept here so unbind can remove its
 * listener; unbind also nulls the activity's fields, and a second unbind throws.
 */
package com.alrilor.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenreren.android.R;

public class ShowInvitationQRCodeActivity_ViewBinding implements Unbinder {
  private ShowInvitationQRCodeActivity target;

  private View nicknameView;

  private View scanQrcodeHintView;

  private View qrcodeView;

  private View avatarView;

  @UiThread
  public ShowInvitationQRCodeActivity_ViewBinding(ShowInvitationQRCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowInvitationQRCodeActivity_ViewBinding(final ShowInvitationQRCodeActivity target,
      View source) {
    this.target = target;

    View view;
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView and fails if the layout uses another type.
    view = Utils.findRequiredView(source, R.id.nickname, "field 'txt_nickname' and method 'onNickname'");
    target.txt_nickname = Utils.castView(view, R.id.nickname, "field 'txt_nickname'", TextView.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNickname(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_scan_qrcode_hint, "field 'txtScanQrcodeHint' and method 'onQrcodeHint'");
    target.txtScanQrcodeHint = Utils.castView(view, R.id.txt_scan_qrcode_hint, "field 'txtScanQrcodeHint'", TextView.class);
    scanQrcodeHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQrcodeHint(v);
      }
    });
    // The QR image and avatar are ImageViews that the activity looks up itself in onCreate, so
    // only their clicks are bound here.
    view = Utils.findRequiredView(source, R.id.img_qrcode, "method 'onQRCode'");
    qrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQRCode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.avatar, "method 'onAvatar'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatar(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowInvitationQRCodeActivity target = this.target;
    // A null target means unbind already ran, so a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_title = null;
    target.txt_nickname = null;
    target.txtScanQrcodeHint = null;

    // Removing the listeners drops the anonymous listeners' references to the activity they
    // capture.
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    scanQrcodeHintView.setOnClickListener(null);
    scanQrcodeHintView = null;
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
