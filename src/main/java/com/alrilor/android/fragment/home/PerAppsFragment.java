/*
 * Lets the user choose a set of package names from the application's filtered app list, and stores
 * that set in preferences under "maikr_per_apps" as one newline-joined, case-insensitively sorted
 * string. onCreateView binds the views, then initData loads the saved set and fetches the app list
 * on a background thread, handing the result back to the main thread to build sorted,
 * letter-grouped items for the adapter. Per-item switches (appSwitchChanged) and the select-all
 * switch (enableAll/disableAll) change perApps, rewrite the preference and post a
 * PerAppsCountChangedEvent. Static helpers convert between the set and string forms so other code
 * can read the selection without this fragment.
 */
package com.alrilor.android.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.adapter.PerAppsAdapter;
import com.alrilor.android.adapter.item.ProxiedAppItem;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.recyclerview.DividerDecoration;
import com.alrilor.android.customview.recyclerview.TouchableRecyclerView;
import com.alrilor.android.customview.recyclerview.ZSideBar;
import com.alrilor.android.fragment.BaseFragment;
import com.alrilor.android.fragment.OnFragmentToolbarInteractionListener;
import com.alrilor.android.loader.event.PerAppsCountChangedEvent;
import com.alrilor.android.util.CharacterParser;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class PerAppsFragment extends BaseFragment implements PerAppsAdapter.ProxiedAppsSwitchChangedListener {

  /**
   * Filled by ButterKnife in onCreateView and set back to null by the generated binding's unbind,
   * so the methods that use them only work while the view exists.
   */
  @BindView(R.id.switch_button)                  public SwitchButton selectAllSwitch;
  @BindView(R.id.apps_dialog)                    public TextView mUserDialog;
  @BindView(R.id.proxied_apps)                   public TouchableRecyclerView mRecyclerView;
  @BindView(R.id.apps_zsidebar)                  public ZSideBar mZSideBar;
  @BindView(R.id.apps_loading_icon)              public View appsLoadingIcon;

  /**
   * Selected package names; refreshRecyclerView reads it to mark each item, and every switch
   * change rewrites the preference from it.
   */
  private Set<String> perApps = new HashSet<>();

  public DividerDecoration recyclerViewDividerDecoration;
  /**
   * Stays null until the background load in initData finishes, which is why disableAll checks it
   * before refreshing.
   */
  private List<ApplicationInfo> apps;
  private List<ProxiedAppItem> mAllLists = new ArrayList<>();

  private PerAppsAdapter mAdapter;

  /**
   * Sorted, newline-joined package names of every loaded app; while it is still null, enableAll
   * leaves the selection unchanged.
   */
  private String allAppsString;

  private View rootView;

  /**
   * Lets the anonymous Runnables in initData reach this fragment's fields.
   */
  private PerAppsFragment that = this;

  private CharacterParser characterParser;

  private Handler handler = new Handler();

  private static Logger logger = Logger.getLogger(PerAppsFragment.class);

  private OnFragmentToolbarInteractionListener fragmentToolbarInteractionListener;

  private Activity parentActivity;
  private String scrollSortLetter;

  public PerAppsFragment() {
    characterParser = CharacterParser.getInstance();
  }

  private void attachListeners() {
    selectAllSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (isChecked) {
          enableAll();
        }
        else {
          disableAll();
        }
      }
    });
  }

  /**
   * Returns an empty set when the filtered app list yields an empty string, otherwise splits that
   * string back into package names.
   */
  public static Set<String> getAllAppsSet() {
    String allApps = getAllAppsString();
    if (allApps == null || allApps.equals("")) {
      return new HashSet<>();
    }
    else {
      return getPerAppsSet(allApps);
    }
  }

  public static String getAllAppsString() {
    List<ApplicationInfo> apps = AlriLorApplication.getCurrentApplication().getFilteredAppInfos();
    return getAppsString(apps);
  }

  /**
   * Sorts case-insensitively and joins with "\n" with no trailing separator, e.g. {"b.app",
   * "A.app"} gives "A.app\nb.app"; a null or empty set gives "".
   */
  public static String getAppsString(Set<String> appList) {

    if (appList == null || appList.size() == 0) {
      return "";
    }
    List<String> list = new LinkedList<>();
    list.addAll(appList);
    Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
    StringBuffer perAppsBuffer = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      perAppsBuffer.append(list.get(i));
      if (i < list.size() - 1) {
        perAppsBuffer.append("\n");
      }
    }
    return perAppsBuffer.toString();
  }

  /**
   * Inverse of getAppsString: splits on "\n", and repeated names collapse into one entry; null
   * gives an empty set.
   */
  public static Set<String> getPerAppsSet(String allApps) {

    Set<String> perApps = new HashSet<>();
    if (allApps != null) {
      String[] apps = allApps.split("\n");
      for (int i = 0; i < apps.length; i++) {
        perApps.add(apps[i]);
      }
    }
    return perApps;
  }

  private void initData() {
    this.showLoadingIcon();
    // per-apps persistence
    AlriLorApplication application = AlriLorApplication.getCurrentApplication();
    PrefUtil prefUtil = application.PREF_UTIL;
    String perAppsString = prefUtil.getString("maikr_per_apps");
    // A missing or empty preference clears the selection here, unlike the static getPerAppsSet(),
    // which falls back to all apps.
    if (perAppsString != null && !perAppsString.equals("")) {
      setupPerAppsSet(perAppsString);
    }
    else {
      perApps.clear();
    }

    // load installed apps on a background thread
    HandlerThread t = new HandlerThread("get_apps");
    t.start();
    Handler handler = new Handler(t.getLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The app list is fetched off the main thread; the UI work below is posted to the main
        // looper because views can only be touched there.
        that.apps = AlriLorApplication.getCurrentApplication().getFilteredAppInfos();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            that.allAppsString = PerAppsFragment.getAppsString(that.apps);
            refreshRecyclerView();
            hideLoadingIcon();
            // Compares counts only: with 40 apps and 40 selected names the switch is shown on,
            // with 39 it is shown off.
            if (that.apps.size() > that.perApps.size()) {
              changeSwitchState(false);
            }
            else {
              changeSwitchState(true);
            }
            t.quit();
          }
        });
      }
    });
  }

  private void initView(View view) {
    // toolbar setting
    if (fragmentToolbarInteractionListener != null) {
      fragmentToolbarInteractionListener.showToolbar(true);
      fragmentToolbarInteractionListener.setToolbarTitle(
          getResources().getString(R.string.proxied_apps_setting_title));
      fragmentToolbarInteractionListener.invalidateActivityOptionsMenu();
    }
    // proxied apps section
    mZSideBar.setTextView(mUserDialog);
    // list
    setUI();

  }

  /**
   * Rebuilds every item from apps, so apps must be loaded; mAdapter must already exist, which
   * holds because onCreateView runs setUI before the posted load result reaches this method.
   */
  private void refreshRecyclerView() {
    mAllLists.clear();
    if (mAllLists.size() == 0) {
      for (int i = 0; i < apps.size(); i++) {
        ApplicationInfo info = apps.get(i);

        String name = info.loadLabel(AlriLorApplication.getCurrentApplication().getPackageManager()).toString();
        Drawable icon = info.loadIcon(AlriLorApplication.getCurrentApplication().getPackageManager());
        ProxiedAppItem item = new ProxiedAppItem();
        item.setName(name);
        item.setIcon(icon);
        item.setPackageName(info.packageName);
        // sort letter decide which group the item belongs to
        String truncatedAppName = name.substring(0, 1).toUpperCase();
        if (truncatedAppName.matches("[A-Z]")) {
          item.setSortLetter(truncatedAppName.toUpperCase());
        }
        else {
          String pinying = characterParser.getSelling(name).substring(0, 1).toUpperCase();
          if (pinying.matches("[A-Z]")) {
            item.setSortLetter(pinying.toUpperCase());
          }
          else {
            item.setSortLetter("#");
          }
        }

        if (perApps.contains(item.getPackageName())) {
          item.setSelected(true);
        }
        else {
          item.setSelected(false);
        }

        mAllLists.add(item);
      }
      // Items are ordered by sort letter before reaching the adapter, so the sticky headers and
      // side bar see each letter's items together.
      Collections.sort(mAllLists, new ProxiedAppItem.SortLetterComparator());
      mAdapter.addAll(mAllLists);
    }
  }

  /**
   * Replaces the selection, redraws the list and then persists, so the stored string and the shown
   * switches match.
   */
  private void setApps(String perApps) {
    setupPerAppsSet(perApps);
    refreshRecyclerView();
    setAppsPreference(perApps);
  }

  /**
   * Runs once per new view: the first call, when no layout manager exists yet, creates the adapter
   * over the shared mAllLists and the decorations; later calls only notify the adapter.
   */
  private void setUI() {
    // proxied app list adapter, built for each new view
    if (mRecyclerView.getLayoutManager() == null) {
      mAdapter = new PerAppsAdapter(that.parentActivity, mAllLists, this);
      // recycler view
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(that.parentActivity);
      mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      mRecyclerView.setLayoutManager(mLayoutManager);
      mRecyclerView.setAdapter(mAdapter);
      // section divider
      final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
      mRecyclerView.addItemDecoration(headersDecor);
      // common divider
      recyclerViewDividerDecoration = new DividerDecoration(this.getContext());
      mRecyclerView.addItemDecoration(recyclerViewDividerDecoration);

      mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
      });

      // refresh sticky headers when the data changes
      mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          headersDecor.invalidateHeaders();
        }
      });
    }
    else {
      mAdapter.notifyDataSetChanged();
    }
    if (mRecyclerView.getAdapter() != null) {
      // set recycler view to side bar
      mZSideBar.setupWithRecycler(mRecyclerView);
    }
  }

  private void setupPerAppsSet(String perApps) {
    this.perApps.clear();
    this.perApps.addAll(PerAppsFragment.getPerAppsSet(perApps));
  }

  /**
   * Called by the adapter for a single item; the whole set is re-serialised and committed each
   * time, and the event carries the new count.
   */
  @Override
  public void appSwitchChanged(String packageName, boolean isChecked) {
    logger.d("appSwitchChanged " + packageName + ":" + isChecked);
    if (isChecked) {
      perApps.add(packageName);
    }
    else {
      perApps.remove(packageName);
    }

    AlriLorApplication application = AlriLorApplication.getCurrentApplication();
    PrefUtil prefUtil = application.PREF_UTIL;
    prefUtil.putString("maikr_per_apps", PerAppsFragment.getAppsString(perApps));
    prefUtil.commit();
    EventBus.getDefault().post(new PerAppsCountChangedEvent(perApps.size(), true));
  }

  public void changeSwitchState(boolean isChecked) {
    if (isChecked) {
      selectAllSwitch.setEnableEffect(false);
      selectAllSwitch.setIsChecked(true);
      selectAllSwitch.setChecked(true);
    }
    else {
      selectAllSwitch.setEnableEffect(false);
      selectAllSwitch.setChecked(false);
    }
  }

  /**
   * Clears the selection, redraws only if the app list has loaded, persists the empty string and
   * reports a count of zero.
   */
  public void disableAll() {
    perApps.clear();
    if (apps != null) {
      refreshRecyclerView();
    }
    AlriLorApplication application = AlriLorApplication.getCurrentApplication();
    PrefUtil prefUtil = application.PREF_UTIL;
    prefUtil.putString("maikr_per_apps", PerAppsFragment.getAppsString(perApps));
    prefUtil.commit();
    EventBus.getDefault().post(new PerAppsCountChangedEvent(0, true));
  }

  /**
   * Selects every loaded app through setApps; the event is posted even before loading finishes,
   * carrying the unchanged count.
   */
  public void enableAll() {
    if (that.allAppsString != null) {
      that.setApps(that.allAppsString);
    }
    EventBus.getDefault().post(new PerAppsCountChangedEvent(perApps.size(), true));
  }

  public void hideLoadingIcon() {
    appsLoadingIcon.setVisibility(View.GONE);
  }

  /**
   * Reapplies theme colours to the root, divider, dialog text, side bar and switch; it needs
   * recyclerViewDividerDecoration, which setUI creates, and resets the adapter so visible rows are
   * bound again.
   */
  @Override
  public void notifyByThemeChanged() {
    MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(this.getContext());
    resourceHelper.setBackgroundColorByAttr(this.rootView, R.attr.attr_cloud_config_bg_color);

    recyclerViewDividerDecoration.notifyByThemeChanged(this.getContext());
    this.mRecyclerView.setAdapter(this.mAdapter);

    resourceHelper.setTextColorByAttr(this.mUserDialog, R.attr.custom_attr_app_bg_color);
    resourceHelper.setBackgroundColorByAttr(this.mUserDialog, R.attr.custom_attr_app_text_color);

    this.mZSideBar.notifyByThemeChanged();
    this.mZSideBar.invalidate();

    int checkedColor = resourceHelper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color);
    int bgColor = resourceHelper.getColorByAttr(R.attr.custom_attr_app_bg_color);
    this.selectAllSwitch.setCheckLineColor(bgColor);
    this.selectAllSwitch.setCheckedColor(checkedColor);
    this.selectAllSwitch.setUncheckColor(bgColor);
  }

  /**
   * Fails fast with ClassCastException when the hosting activity lacks the toolbar listener
   * interface.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      try {
        fragmentToolbarInteractionListener = (OnFragmentToolbarInteractionListener) activity;
      } catch (ClassCastException e) {
        throw new ClassCastException(activity.toString() + " must implement OnFragmentToolbarInteractionListener");
      }
    }
  }

  public void onBackPressed() {
    if (mRecyclerView != null) {
      mRecyclerView.smoothScrollToPosition(0);
    }
  }

  /**
   * Order matters: binding comes first so the view fields are set, initData posts the list work
   * that later needs the adapter from initView, and the theme is applied last because it uses the
   * divider setUI creates.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.fragment_proxied_apps, null);
    ButterKnife.bind(this, rootView);
    this.initData();
    this.initView(rootView);
    this.attachListeners();
    this.notifyByThemeChanged();

    return rootView;
  }


  @Override
  public void onDetach() {
    super.onDetach();
    if (fragmentToolbarInteractionListener != null) {
      fragmentToolbarInteractionListener.showToolbar(false);
    }
    fragmentToolbarInteractionListener = null;
  }

  @Override
  public void onPageDeselected() {
    // hide toolbar
    fragmentToolbarInteractionListener.showToolbar(false);
  }

  @Override
  public void onPageSelected() {
    // show actionbar items
    if (fragmentToolbarInteractionListener != null) {
      fragmentToolbarInteractionListener.showToolbar(true);
      fragmentToolbarInteractionListener.setToolbarTitle(
          getResources().getString(R.string.proxied_apps_setting_title));
      fragmentToolbarInteractionListener.invalidateActivityOptionsMenu();
    }
  }

  /**
   * Only the info action is handled; it shows a message dialog without a cancel button, and any
   * other item is ignored.
   */
  @Override
  public void onParentActivityOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_info:
        String dialogTitle = getResources().getText(R.string.rules_setting_per_apps_info_title).toString();
        String dialogMessage = getResources().getText(R.string.rules_setting_per_apps_info_content).toString();
        SweetAlertDialog editProfileAlertDialog = new SweetAlertDialog(this.getContext(), SweetAlertDialog.NORMAL_TYPE);
        editProfileAlertDialog.setTitleText(dialogTitle)
          .setContentText(dialogMessage);
        editProfileAlertDialog.showCancelButton(false);
        editProfileAlertDialog.show();
        break;
    }
  }

  public void setAppsByString(String int_exString) {
    if (int_exString != null) {
      this.setApps(int_exString);
    }
  }

  /**
   * Round-trips through a set, so duplicates drop and order is normalised, e.g. "b\na\nb" is
   * stored as "a\nb".
   */
  public void setAppsPreference(String perApps) {
    Set<String> perAppSet = new HashSet<>();
    perAppSet.addAll(PerAppsFragment.getPerAppsSet(perApps));
    AlriLorApplication application = AlriLorApplication.getCurrentApplication();
    PrefUtil prefUtil = application.PREF_UTIL;
    prefUtil.putString("maikr_per_apps", PerAppsFragment.getAppsString(perAppSet));
    prefUtil.commit();
  }


  /**
   * parentActivity is passed to the adapter and layout manager in setUI, so this is meant to be
   * called before the view is created.
   */
  public void setup(Activity activity) {
    this.parentActivity = activity;
  }

  public void showLoadingIcon() {
    appsLoadingIcon.setVisibility(View.VISIBLE);
  }

  /**
   * A blank or missing preference (after trim) is read as "all apps selected" by returning the
   * whole filtered app set.
   */
  public static Set<String> getPerAppsSet() {

    AlriLorApplication application = AlriLorApplication.getCurrentApplication();
    PrefUtil prefUtil = application.PREF_UTIL;
    String perApps = prefUtil.getString("maikr_per_apps");
    Set<String> appsSet = new HashSet<>();
    if (perApps != null && !perApps.trim().equals("")) {
      String[] apps = perApps.split("\n");
      for (int i = 0; i < apps.length; i++) {
        appsSet.add(apps[i]);
      }
    }
    else {
      appsSet = PerAppsFragment.getAllAppsSet();
    }
    return appsSet;
  }

  /**
   * Same format as the Set version, built from each ApplicationInfo's packageName; an empty list
   * gives "".
   */
  public static String getAppsString(List<ApplicationInfo> appList) {
    List<String> list = new LinkedList<>();
    for (int i = 0; i < appList.size(); i++) {
      list.add(appList.get(i).packageName);
    }
    Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
    StringBuffer perAppsBuffer = new StringBuffer();
    final String SEPERATOR = "\n";
    for (int i = 0; i < list.size(); i++) {
      perAppsBuffer.append(list.get(i));
      if (i < appList.size() - 1) {
        perAppsBuffer.append(SEPERATOR);
      }
    }
    return perAppsBuffer.toString();
  }

}
