package com.zenreren.android;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.caption.netmonitorlibrary.netStateLib.NetStateReceiver;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.alrilor.android.AppStart;
import com.alrilor.android.MarioTheme;
import com.alrilor.android.ThemeChangeObserver;
import com.alrilor.android.fragment.home.PerAppsFragment;
import com.alrilor.android.persistence.CityDataSource;
import com.alrilor.android.persistence.CountryDataSource;
import com.alrilor.android.persistence.PingHostDataSource;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.Version;
import com.orm.SugarContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app: sets up the database, the settings, the theme and the seed data at start, and holds
 * the backend addresses and the helpers the screens share.
 */
public class AlriLorApplication extends Application {

    /**
     * The setting (a system property) that points the backend URLs at another server; without it
     * they go to DEFAULT_BASE_URL.
     */
    public static final String BASE_URL_SETTING = "alrilor.base_url";
    public static final String DEFAULT_BASE_URL = "https://app.example";

    private static final String LAST_VERSION_KEY = "maikr_last_version";

    private static AlriLorApplication instance;

    public static PrefUtil PREF_UTIL;
    public static AppStart appStart;
    public static boolean vpnServiceStarted = false;

    /**
     * Language codes the app offers, with the string naming each.
     */
    public static final Map<String, Integer> languages = new LinkedHashMap<>();

    static {
        languages.put("en", R.string.lang_en);
        languages.put("zh", R.string.lang_zh);
    }

    private final List<ThemeChangeObserver> observers = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SugarContext.init(this);
        TypefaceProvider.registerDefaultIconSets();
        registerReceiver(new NetStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        PREF_UTIL = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(this));
        MarioTheme.load(PREF_UTIL);
        Version.setup(this);
        appStart = checkAppStart();
        CityDataSource.setupCityDB(this);
        CountryDataSource.setupCountryDB(this);
        // The ping hosts are saved without a duplicate check, so only on the very first start.
        if (appStart == AppStart.FIRST_TIME) {
            PingHostDataSource.setupSpeedTestServerDB(this);
        }
    }

    public static AlriLorApplication getInstance() {
        return instance;
    }

    public static AlriLorApplication getCurrentApplication() {
        return instance;
    }

    private static AppStart checkAppStart() {
        int last = PREF_UTIL.getInt(LAST_VERSION_KEY, -1);
        int current = Version.getNumeric();
        PREF_UTIL.putInt(LAST_VERSION_KEY, current);
        if (last == -1) {
            return AppStart.FIRST_TIME;
        }
        return last == current ? AppStart.NORMAL : AppStart.FIRST_TIME_VERSION;
    }

    // Backend addresses

    private static String getBaseURL() {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }

    /**
     * The base URLs of the sign-in servers, in a new list the caller may change. The caller's set
     * of URLs already tried only grows, so it excludes nothing: each connect starts from the full
     * list.
     */
    public static List<String> getSigninServers(Set<String> triedUrls) {
        List<String> servers = new ArrayList<>();
        servers.add(getBaseURL());
        return servers;
    }

    public static String getCheckVersionDefaultURL() {
        return getBaseURL() + "/ms/michael/check_version";
    }

    public static String getForgetPasswordDefaultURL() {
        return getBaseURL() + "/ms/michael/forget_password";
    }

    public static String getSignupDefaultURL() {
        return getBaseURL() + "/ms/michael/signup";
    }

    public static String getSignupInfoVerificationDefaultURL() {
        return getBaseURL() + "/ms/michael/signup_info_verification";
    }

    public static String getSignupSendVerificationCodeDefaultURL() {
        return getBaseURL() + "/ms/michael/signup_send_verification_code";
    }

    public static String getUpdateAvatarURL() {
        return getBaseURL() + "/ms/michael/update_avatar";
    }

    /**
     * rest_url is the REST server the session names.
     */
    public static String getBoundTelegramUsernameURL(String rest_url) {
        return rest_url + "/ms/michael/bound_telegram_username";
    }

    public static String getQueryVIPCodeURL(String rest_url) {
        return rest_url + "/ms/michael/query_vipcode";
    }

    public static String getRedeemVIPCodeURL(String rest_url) {
        return rest_url + "/ms/michael/redeem_vipcode";
    }

    // Theme observers

    public void registerObserver(ThemeChangeObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(ThemeChangeObserver observer) {
        observers.remove(observer);
    }

    public void notifyByThemeChanged() {
        for (ThemeChangeObserver observer : new ArrayList<>(observers)) {
            observer.notifyByThemeChanged();
        }
    }

    // Proxied apps

    /**
     * The installed apps; with internetOnly, only those that ask for the INTERNET permission.
     */
    public List<ApplicationInfo> getFilteredAppInfos(boolean internetOnly) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.applicationInfo == null) {
                continue;
            }
            if (!internetOnly || (info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET))) {
                apps.add(info.applicationInfo);
            }
        }
        return apps;
    }

    /**
     * The apps that can use the VPN, the same list the service works on.
     */
    public List<ApplicationInfo> getFilteredAppInfos() {
        return getFilteredAppInfos(true);
    }

    /**
     * Package names joined by "\n", sorted ignoring case.
     */
    public String getAppsString(Set<String> apps) {
        return PerAppsFragment.getAppsString(apps);
    }

    /**
     * The inverse of getAppsString; null gives an empty set.
     */
    public Set<String> getPerAppsSet(String apps) {
        return PerAppsFragment.getPerAppsSet(apps);
    }

    /**
     * The stored per-app selection, kept to the apps of getFilteredAppInfos(internetOnly).
     */
    public Set<String> getPerAppsDisenabledSet(PrefUtil prefs, boolean internetOnly) {
        Set<String> stored = getPerAppsSet(prefs.getString("maikr_per_apps"));
        Set<String> selected = new HashSet<>();
        for (ApplicationInfo info : getFilteredAppInfos(internetOnly)) {
            if (stored.contains(info.packageName)) {
                selected.add(info.packageName);
            }
        }
        return selected;
    }

    // Language, screen and resources

    /**
     * The string in the language the user chose.
     */
    public String getI18nString(int resId) {
        return LocaleHelper.onAttach(this).getString(resId);
    }

    public Locale getCurrentLocale() {
        return LocaleHelper.onAttach(this).getResources().getConfiguration().locale;
    }

    public int getAppWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Pixels per unit of the 320-unit-wide speed gauge, so it fills the screen's width.
     */
    public float getResourceScale() {
        return getAppWidth() / 320.0F;
    }

    /**
     * How much the gauge's drawables, already sized for the screen density, are scaled to fit.
     */
    public float getScaleFromNorm() {
        return getResourceScale() / getResources().getDisplayMetrics().density;
    }

    public float getDensityScaleDiff() {
        return 1.0F / getScaleFromNorm();
    }

    /**
     * The gauge's digit font: no font file is named, so the default one.
     */
    public Typeface getDinTypeface() {
        return Typeface.DEFAULT;
    }

    public void setDimenForMarginTop(Activity activity, View view, int dimenRes) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = activity.getResources().getDimensionPixelSize(dimenRes);
        view.setLayoutParams(params);
    }

    public void setBoundsForDrawable(Context context, Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(context.getResources().getDimensionPixelSize(left),
                context.getResources().getDimensionPixelSize(top),
                context.getResources().getDimensionPixelSize(right),
                context.getResources().getDimensionPixelSize(bottom));
    }

    /**
     * A directory of the app's own files for the engines' files and sockets.
     */
    public String getExecutableDirectory() {
        File dir = new File(getFilesDir(), "exec");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
