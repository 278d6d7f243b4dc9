/*
 * Shows the settings screen: a full-screen layout with a toolbar carrying a white back arrow and a
 * localized title, and a circular profile photo loaded by Picasso. ButterKnife binds the click
 * handlers. Two of them open the test settings screen or the feedback screen with a slide
 * transition. A third logs a record count and a JSON dump of every record from the cloud data
 * source.
 */
package com.alrilor.android.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zenreren.android.R;
import com.alrilor.android.customview.imageview.CircleImageView;
import com.alrilor.android.customview.settings.SettingsButton;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.persistence.base.DataSource;
import com.alrilor.android.util.Logger;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class SettingsMainActivity extends AppCompatActivity {
	private static Logger logger = Logger.getLogger(SettingsMainActivity.class);
	@BindView(R.id.txt_title)
	public TextView txt_title;

	private SettingsButton btnAlarmBand;
	private SettingsButton btnAlarmStyle;
	private SettingsButton btnAlarmBlock;
	private SettingsButton btnAlarmNotAvail;

	private SettingsButton btnPrivacyLockScreen;
	private SettingsButton btnPrivacyConnectedClient;
	private SettingsButton btnPrivacyDevice;

	private SettingsButton btnGeneralMySticker;
	private SettingsButton btnGeneralSizePhoto;
	private SettingsButton btnGeneralSizeText;
	private SettingsButton btnGeneralViewPhoto;

	private SettingsButton btnGeneralMyGiftShop;

	private SettingsButton btnMyProfile;
	private SettingsButton btnMyLoginInfo;

	private SettingsButton btnCsHelpPage;
	private SettingsButton btnCsProgramInfo;
	private SettingsButton btnCsSignOut;
	private View checkboxAlarm;
	private View iconLoginWarn;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_settings_main);

		ButterKnife.bind(this);
		configureActionBar();

		CircleImageView icon = (CircleImageView)this.findViewById(R.id.profile_photo);
		// The gray background is set on the view before Picasso loads the image into it.
		icon.setBackgroundColor(this.getResources().getColor(R.color.gray_backgrounds));
		Picasso.with(this).load("http://app.example/img/icon-auto_128.png").into(icon);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void configureActionBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Without a toolbar in the layout, neither the action bar nor the title is set up.
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			Drawable upArrow = this.getResources().getDrawable(
					R.drawable.abc_ic_ab_back_material);

			// SRC_ATOP tints the arrow's opaque pixels white and keeps its shape.
			upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);

			setTitle();
		}

	}

	private void setTitle() {
		if (txt_title != null) {
			txt_title.setText(getResources().getString(R.string.config_setting_title));
		}
	}

	@OnClick(2131364172)
	public void getData(SettingsButton view) {
		DataSource dataSource = CloudServerDataSource.getInstance();

		// The count is logged before the list is read, so an empty source logs only the count
		// line.
		logger.d("count:" + dataSource.getCountAll());

		List<BaseApiDto> dtos = dataSource.getAll();

		// Dates are written as epoch milliseconds: a Date 1500 ms after the epoch becomes the
		// number 1500, and the deserializer turns 1500 back into that Date. Each half returns null
		// for null input.
		JsonSerializer<Date> ser = new JsonSerializer<Date>() {
			@Override
			public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
				return src == null ? null : new JsonPrimitive(src.getTime());
			}
		};

		JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				return json == null ? null : new Date(json.getAsLong());
			}
		};

		// Gson takes the serializer and the deserializer for Date as separate registrations, so
		// both apply.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, ser)
				.registerTypeAdapter(Date.class, deser)
				.create();

		// Each record is logged on its own line, so the number of lines matches the list size.
		for (BaseApiDto dto : dtos) {
			String json = gson.toJson(dto);
			logger.d("dto:" + json);
		}

	}

	@OnClick(R.id.settings_my_profile)
	public void sayHi(SettingsButton view) {
		// Explicit intent to SettingsTestActivity; the slide pair brings the new screen in from
		// the right as this one leaves to the left.
		Intent it = new Intent();
		it.setClass(SettingsMainActivity.this, SettingsTestActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.settings_feedback)
	public void feedback(SettingsButton view) {
		// Same launch pattern and transition as the profile entry, targeting FeedbackActivity.
		Intent it = new Intent();
		it.setClass(SettingsMainActivity.this, FeedbackActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
