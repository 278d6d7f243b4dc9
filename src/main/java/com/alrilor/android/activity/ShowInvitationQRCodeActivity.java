/*
 * Shows the current user's invitation QR code, nickname and avatar, read from a session JSON
 * string passed in the intent extra "maikr_session". Tapping the QR code, avatar, nickname or hint
 * text opens the invite URL. onCreate binds the views, colors the status bar and toolbar black,
 * decodes the session with the shared Gson, and starts Picasso loads for the avatar and QR image.
 * inviteUrl is the only state the click handlers share; it stays null when no session arrives, and
 * then taps do nothing.
 */
package com.alrilor.android.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.util.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Type;
import java.util.Date;

public class ShowInvitationQRCodeActivity extends AppCompatActivity {
  private static Logger logger = Logger.getLogger(ShowInvitationQRCodeActivity.class);
  /**
   * Found with findViewById in configureActionBar rather than through ButterKnife, using the
   * search-view library's toolbar id.
   */
  private Toolbar toolbar;

  /**
   * Set from the session in onCreate; each of the four click handlers checks it for null before
   * opening it.
   */
  private String inviteUrl;

  @BindView(R.id.txt_title)
  public TextView txt_title;

  @BindView(R.id.nickname)
  public TextView txt_nickname;

  @BindView(R.id.txt_scan_qrcode_hint)
  public TextView txtScanQrcodeHint;

  /**
   * Dates travel as epoch milliseconds: a Date is written as its getTime() number, and a number is
   * read back with new Date(number).
   */
  public static Gson gson = new GsonBuilder()
          .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
              return src == null ? null : new JsonPrimitive(src.getTime());
            }
          })
          .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
              return json == null ? null : new Date(json.getAsLong());
            }
          })
          .create();

  private void configureActionBar() {
    toolbar = (Toolbar) findViewById(com.lapism.searchview.R.id.toolbar);

    if(toolbar != null) {
      setSupportActionBar(toolbar);
      Drawable upArrow = ContextCompat.getDrawable(this, androidx.preference.R.drawable.abc_ic_ab_back_material);
      upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      // The action bar's own title is emptied; the visible title goes into txt_title through
      // setTitle.
      getSupportActionBar().setTitle("");
      getSupportActionBar().setHomeAsUpIndicator(upArrow);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));

      setTitle();
    }
  }

  private void goToURL(String url) {
    // ACTION_VIEW asks the system for an app that can display the parsed URI.
    Uri uri = Uri.parse(url);
    startActivity(new Intent(Intent.ACTION_VIEW, uri));
  }

  private void setTitle() {
    if(txt_title != null) {
      String title = getResources().getText(R.string.invitattion_qrcode_title).toString();
      txt_title.setText(title);
    }
  }

  @OnClick(R.id.avatar)
  public void onAvatar(View view){
    if(this.inviteUrl != null) {
      goToURL(this.inviteUrl);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_invitation_qrcode);

    ButterKnife.bind(this);

    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // setStatusBarColor exists only from Lollipop on, hence the version check; the flag changes
    // above run on every version.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
    }

    configureActionBar();

    String scanQrcodeHintText = getResources().getText(R.string.invitattion_qrcode_scan_hint).toString();
    this.txtScanQrcodeHint.setText(scanQrcodeHintText);

    ImageView img_qrcode = findViewById(R.id.img_qrcode);
    ImageView img_avatar = findViewById(R.id.avatar);

    String userSessionDto = null;
    if(getIntent().hasExtra("maikr_session")) {
      userSessionDto = getIntent().getStringExtra("maikr_session");
    }

    boolean avatarFlag = false;

    if(userSessionDto != null) {
      // Gson fills a UserSessionDto from the JSON string, and any Date fields use the millisecond
      // adapters above.
      UserSessionDto userSession = gson.fromJson(userSessionDto, UserSessionDto.class);

      String nickname = userSession.getNickname();
      // A null, empty or whitespace-only nickname falls back to the account name.
      if (nickname == null || nickname.trim().equals("")) {
        this.txt_nickname.setText(userSession.getName());
      } else {
        this.txt_nickname.setText(nickname);
      }

      // avatarFlag records whether a user avatar load was started, so the default drawable below
      // is loaded only when none was.
      if (userSession.getAvatar() != null) {
        Picasso.with(ShowInvitationQRCodeActivity.this).load(userSession.getAvatar()).resize(50, 50).into(img_avatar);
        avatarFlag = true;
      }

      String invite_qrcode_url = userSession.getInvite_qrcode_url();
      if (invite_qrcode_url != null && !invite_qrcode_url.trim().equals("")) {
        RequestCreator creator = Picasso.with(ShowInvitationQRCodeActivity.this).load(invite_qrcode_url);
        // The QR image is resized to 40 less than the width the application reports, for example
        // 1040 for 1080. A target height of 0 makes Picasso keep the image's aspect ratio.
        int width = AlriLorApplication.getInstance().getAppWidth() - 40;
        creator.resize(width, 0);
        creator.into(img_qrcode);
      }

      this.inviteUrl = userSession.getInvite_url();
    }

    if(!avatarFlag) {
      Picasso.with(ShowInvitationQRCodeActivity.this).load(R.drawable.avatar).resize(50, 50).into(img_avatar);
    }

    // The wrapper around the QR code is painted white, whatever the layout sets.
    findViewById(R.id.qrcode_wrapper).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
  }

  @OnClick(R.id.nickname)
  public void onNickname(View view){
    if(this.inviteUrl != null) {
      goToURL(this.inviteUrl);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @OnClick(R.id.img_qrcode)
  public void onQRCode(View view){
    if(this.inviteUrl != null) {
      goToURL(this.inviteUrl);
    }
  }

  @OnClick(R.id.txt_scan_qrcode_hint)
  public void onQrcodeHint(View view){
    if(this.inviteUrl != null) {
      goToURL(this.inviteUrl);
    }
  }
}
