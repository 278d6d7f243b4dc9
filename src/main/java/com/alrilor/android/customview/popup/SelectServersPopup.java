/*
 * Popup for choosing an ISP and a destination country, then requesting a cloud reload with that
 * pair. On creation it reads the saved ISP and destination preferences, checks the matching
 * segmented button and fills a spinner with Country.ALL plus the saved destination list. Radio
 * changes update isp through onCheckedChanged, and spinner picks update destination. Confirm posts
 * a CloudReloadEvent with both names, while cancel only dismisses. Preferences are read here but
 * never written back.
 */
package com.alrilor.android.customview.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.customview.spinner.PopupTextImageSpinnerAdapter;
import com.alrilor.android.loader.event.CloudReloadEvent;
import com.alrilor.android.model.Country;
import com.alrilor.android.model.ISP;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.Logger;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class SelectServersPopup extends BasePopupWindow implements RadioGroup.OnCheckedChangeListener {
	private static final int BACKGROUND_ALPHA = 225;
	private static Logger logger = Logger.getLogger(SelectServersPopup.class);
	/**
	 * The current ISP choice: set from preferences on creation, then by onCheckedChanged.
	 */
	public ISP isp;
	/**
	 * The saved destination countries with Country.ALL inserted at index 0, so spinner position i
	 * maps to countries.get(i).
	 */
	public List<Country> countries;
	/**
	 * The current destination. It starts from the saved preference even when that country is not
	 * in the list.
	 */
	public Country destination;
	public PopupTextImageSpinnerAdapter destinationAdapter;
	@BindView(R.id.main_wrapper)
	public View rootView;
	@BindView(R.id.select_servers_txt)
	public TextView selectServersTxt;
	@BindView(R.id.select_servers_divider)
	public View selectServersDivider;
	@BindView(R.id.select_servers_by_isp_txt)
	public TextView selectServersIspTxt;
	@BindView(R.id.segmented_selector)
	public SegmentedGroup segmented;
	@BindView(R.id.isp_none_button)
	public RadioButton noneButton;
	@BindView(R.id.isp_china_mobile_button)
	public RadioButton chinaMobileButton;
	@BindView(R.id.isp_china_unicom_button)
	public RadioButton chinaUnicomButton;
	@BindView(R.id.isp_china_telecom_button)
	public RadioButton chinaTelecomButton;
	@BindView(R.id.isp_china_cern_button)
	public RadioButton chinaCernButton;
	@BindView(R.id.select_servers_by_destination_txt)
	public TextView selectServersDestinationTxt;
	@BindView(R.id.destination_spinner)
	public AppCompatSpinner spinnerDestination;
	@BindView(R.id.btn_cancel)
	public Button cancelButton;
	@BindView(R.id.btn_confirm)
	public Button confirmButton;

	public SelectServersPopup(Context ctx) {
		super(ctx);
	}

	/**
	 * Themes the text, divider and buttons. The segmented group takes the primary colours when
	 * checked and the secondary colours when unchecked. It uses the bound views, so it must run
	 * after binding.
	 */
	public void notifyByThemeChanged() {
		MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
		helper.setBackgroundColorByAttr(rootView, R.attr.custom_attr_app_bg_color);
		helper.setTextColorByAttr(selectServersTxt, R.attr.custom_attr_app_text_color);
		helper.setBackgroundColorByAttr(selectServersDivider, R.attr.custom_attr_app_text_hint_color);
		helper.setTextColorByAttr(selectServersIspTxt, R.attr.custom_attr_app_text_color);

		int primaryColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color);
		int primaryFontColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color);
		int secondaryColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_bg_color);
		int secondaryFontColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_text_color);

		segmented.setTintColor(primaryColor, primaryFontColor);
		segmented.setUnCheckedTintColor(secondaryColor, secondaryFontColor);

		helper.setTextColorByAttr(selectServersDestinationTxt, R.attr.custom_attr_app_text_color);
		spinnerDestination.setSupportBackgroundTintList(helper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color));

		helper.setBackgroundColorByAttr(cancelButton, R.attr.custom_attr_primary_btn_bg_color);
		helper.setTextColorByAttr(cancelButton, R.attr.custom_attr_primary_btn_text_color);
		helper.setBackgroundColorByAttr(confirmButton, R.attr.custom_attr_primary_btn_bg_color);
		helper.setTextColorByAttr(confirmButton, R.attr.custom_attr_primary_btn_text_color);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Ids not listed here leave isp unchanged.
		switch (i) {
			case R.id.isp_none_button:
				isp = ISP.NONE;
				break;
			case R.id.isp_china_mobile_button:
				isp = ISP.CM;
				break;
			case R.id.isp_china_unicom_button:
				isp = ISP.CU;
				break;
			case R.id.isp_china_telecom_button:
				isp = ISP.CT;
				break;
			case R.id.isp_china_cern_button:
				isp = ISP.CE;
				break;
		}
	}

	@Override
	public View onCreateContentView() {
		View popupView = createPopupById(R.layout.select_servers_popup_window);
		ButterKnife.bind(this, popupView);
		notifyByThemeChanged();

		// ISP
		isp = ISP.getISP(AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_isp_optimization", HomeActivity.DEFAULT_ISP_OPTIMIZATION));
		// ISP values other than CM, CU, CT and CE fall to the default branch, which checks the
		// none button and resets isp to NONE.
		switch (isp) {
			default:
				segmented.check(R.id.isp_none_button);
				this.isp = ISP.NONE;
				break;
			case CM:
				segmented.check(R.id.isp_china_mobile_button);
				this.isp = ISP.CM;
				break;
			case CU:
				segmented.check(R.id.isp_china_unicom_button);
				this.isp = ISP.CU;
				break;
			case CT:
				segmented.check(R.id.isp_china_telecom_button);
				this.isp = ISP.CT;
				break;
			case CE:
				segmented.check(R.id.isp_china_cern_button);
				this.isp = ISP.CE;
				break;
		}
		// The listener is attached after the initial check, so setting the saved state does not go
		// through onCheckedChanged.
		segmented.setOnCheckedChangeListener(this);

		// Destination
		String destinationsString = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_destinations", null);
		destination = Country.getCountry(AlriLorApplication.getCurrentApplication().PREF_UTIL.getString("maikr_destination_optimization", HomeActivity.DEFAULT_DESTINATION_OPTIMIZATION));
		if (destinationsString != null) {
			// Saved destinations are stored as a JSON array of strings and converted to Country
			// values.
			countries = Country.getCountries(GsonHelper.gson.fromJson(destinationsString, String[].class));
		}
		if (countries == null) {
			countries = new ArrayList<>();
		}
		// ALL is inserted first, so index 0 is the all-destinations entry and every saved country
		// moves up by one.
		countries.add(0, Country.ALL);
		Drawable[] flags = new Drawable[countries.size()];
		String[] captions = new String[countries.size()];
		// Stays 0 (ALL) unless a listed country is the same object as the saved destination: a
		// saved list [JP, US] with destination US gives countries [ALL, JP, US] and index 2.
		int destinationIndex = 0;
		for (int i = 0; i < countries.size(); ++i) {
			Country country = countries.get(i);
			// A null entry gets the unknown flag and a null caption, and it can never match the
			// destination.
			if (country == null) {
				flags[i] = getContext().getResources().getDrawable(Country.UNKNOWN_FLAG_RES);
			} else {
				flags[i] = getContext().getResources().getDrawable(country.getFlagRes());
				captions[i] = getContext().getResources().getString(country.getFullNameRes());
				if (country == destination) {
					destinationIndex = i;
				}
			}
		}
		destinationAdapter = new PopupTextImageSpinnerAdapter(getContext(), flags, captions, BACKGROUND_ALPHA);
		spinnerDestination.setAdapter(destinationAdapter);

		spinnerDestination.setSelection(destinationIndex);
		spinnerDestination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the list leave destination unchanged.
				if (position >= 0 && position < countries.size()) {
					destination = countries.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		cancelButton.setOnClickListener((v) -> {
			dismiss();
		});
		confirmButton.setOnClickListener((v) -> {
			// Posts the names of the current choices; the event's receiver performs the reload.
			EventBus.getDefault().post(new CloudReloadEvent(isp.getName(), destination.getName()));
			dismiss();
		});

		return popupView;
	}
}
