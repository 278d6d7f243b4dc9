/*
 * Popup that lets the user pick one server from the owning CloudFragment's list and switches the
 * routing strategy to manual while it is open. On creation it saves the stored strategy, posts a
 * manual-strategy event and fills a spinner with each server's caption and country flag. Each
 * selection posts the server ids, reordered so the chosen one comes first, and takes back the
 * fragment's updated list. Cancel restores the saved strategy and refreshes the fragment's list;
 * OK only closes, leaving the manual choice in place. The server content is built only when the
 * owner is a CloudFragment with a non-null server list.
 */
package com.alrilor.android.customview.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.customview.spinner.PopupTextImageSpinnerAdapter;
import com.alrilor.android.fragment.home.CloudFragment;
import com.alrilor.android.loader.event.StrategyChangedEvent;
import com.alrilor.android.loader.event.StrategyManualServersChangedEvent;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.Country;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.util.Logger;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class ManualSelectServerPopup extends BasePopupWindow {
	private static final int BACKGROUND_ALPHA = 225;
	private static Logger logger = Logger.getLogger(ManualSelectServerPopup.class);
	/**
	 * Built in onCreateContentView; it stays null if the owner is not a CloudFragment or has no
	 * server list.
	 */
	public PopupTextImageSpinnerAdapter destinationAdapter;
	@BindView(R.id.main_wrapper)
	public View rootView;
	@BindView(R.id.manual_select_server_txt)
	public TextView selectServersTxt;
	@BindView(R.id.manual_select_server_divider)
	public View selectServersDivider;
	@BindView(R.id.manual_select_server_spinner)
	public AppCompatSpinner spinner;
	@BindView(R.id.btn_cancel)
	public Button cancelButton;
	@BindView(R.id.btn_ok)
	public Button confirmButton;
	/**
	 * This popup's own copy of the servers; after each selection it is replaced by the list the
	 * fragment returns.
	 */
	private List<CloudServerDto> cloudServers;
	/**
	 * The strategy read before switching to manual. Cancel posts it back and then clears it, so
	 * later cancels only dismiss.
	 */
	private String originalStrategy;
	private Fragment fragment;

	public ManualSelectServerPopup(Context ctx, Fragment fragment) {
		super(fragment);
	}


	@Override
	public void onCreateConstructor(Object object, int width, int height) {
		// 得到第一个参数 你在哪里new出来的
	}

	/**
	 * Applies the current theme's colours to the background, title, divider and both buttons; both
	 * buttons take the primary button colours. It uses the bound views, so it must run after
	 * ButterKnife.bind.
	 */
	public void notifyByThemeChanged() {
		MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
		helper.setBackgroundColorByAttr(rootView, R.attr.custom_attr_app_bg_color);
		helper.setTextColorByAttr(selectServersTxt, R.attr.custom_attr_app_text_color);
		helper.setBackgroundColorByAttr(selectServersDivider, R.attr.custom_attr_app_text_hint_color);


		int primaryColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color);
		int primaryFontColor = helper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color);
		int secondaryColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_bg_color);
		int secondaryFontColor = helper.getColorByAttr(R.attr.custom_attr_secondary_btn_text_color);

		helper.setBackgroundColorByAttr(cancelButton, R.attr.custom_attr_primary_btn_bg_color);
		helper.setTextColorByAttr(cancelButton, R.attr.custom_attr_primary_btn_text_color);
		helper.setBackgroundColorByAttr(confirmButton, R.attr.custom_attr_primary_btn_bg_color);
		helper.setTextColorByAttr(confirmButton, R.attr.custom_attr_primary_btn_text_color);

	}

	@Override
	public View onCreateContentView() {
		View popupView = createPopupById(R.layout.manual_select_server_popup_window);
		ButterKnife.bind(this, popupView);
		notifyByThemeChanged();

		cancelButton.setOnClickListener((v) -> {
			// Restoring is only needed when the manual strategy was posted, which happens only
			// after the CloudFragment check below, so the cast inside holds.
			if (originalStrategy != null) {
				// 取消的时候设置一下路由规则
				EventBus.getDefault().post(new StrategyChangedEvent(originalStrategy));
				originalStrategy = null;
				((CloudFragment) ownerAnchorParent).refreshServerList();
			}
			dismiss();
		});
		confirmButton.setOnClickListener((v) -> {
			dismiss();
		});

		// If the owner is not a CloudFragment, the popup shows an empty spinner and both buttons
		// only dismiss.
		if (!(ownerAnchorParent instanceof CloudFragment)) {
			return popupView;
		}

		List<CloudServerDto> servers = ((CloudFragment) ownerAnchorParent).getServers();
		if (servers == null) {
			return popupView;
		}
		cloudServers = new LinkedList<>();
		// The loop below reads this copy, not the fragment's list, until the first selection
		// replaces it.
		cloudServers.addAll(servers);
		Drawable[] flags = new Drawable[servers.size()];
		String[] captions = new String[servers.size()];
		for (int i = 0; i < cloudServers.size(); ++i) {
			CloudServerDto cloudServerDto = cloudServers.get(i);
			captions[i] = cloudServerDto.getCaption();

			// The flag is looked up from the server's country string; names not in the map fall
			// back to the unknown flag. Every server gets its caption either way.
			Country country = Country.nameMap.get(cloudServerDto.getCountry());
			if (country == null) {
				flags[i] = getContext().getResources().getDrawable(Country.UNKNOWN_FLAG_RES);
			} else {
				flags[i] = getContext().getResources().getDrawable(country.getFlagRes());
			}
		}

		destinationAdapter = new PopupTextImageSpinnerAdapter(getContext(), flags, captions, BACKGROUND_ALPHA);
		spinner.setAdapter(destinationAdapter);

		spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// captions is fixed at creation, while cloudServers may since have been replaced,
				// so the match is made by caption, ignoring case. When several servers share a
				// caption, the last one wins.
				String selectServer = captions[position];
				CloudServerDto selectedServer = null;
				for (int i = 0; i < cloudServers.size(); ++i) {
					CloudServerDto serverDto = cloudServers.get(i);
					if (serverDto.getCaption().equalsIgnoreCase(selectServer)) {
						selectedServer = serverDto;
					}
				}
				// Builds the id order with the chosen server first and the rest in list order:
				// servers A, B and C with B picked give [B, A, C]. If no caption matches, every id
				// is added in its current order.
				List<String> serverIds = new LinkedList<>();
				if (selectedServer != null) {
					serverIds.add(selectedServer.getServerId());
				}
				for (CloudServerDto serverDto : cloudServers) {
					// This is an identity comparison, so it leaves out only the matched object
					// itself.
					if (serverDto != selectedServer) {
						serverIds.add(serverDto.getServerId());
					}
				}
				EventBus.getDefault().post(new StrategyManualServersChangedEvent(serverIds));
				// The fragment's reordered list becomes the source for the next selection.
				cloudServers = ((CloudFragment) ownerAnchorParent).updateServerids(serverIds);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The strategy is saved before the manual strategy is posted, so cancel can restore it.
		originalStrategy = AlriLorApplication.getCurrentApplication().PREF_UTIL.getString(
				"maikr_strategy");
		EventBus.getDefault().post(new StrategyChangedEvent(RouterStrategy.MANUAL.getName()));

		return popupView;
	}
}
