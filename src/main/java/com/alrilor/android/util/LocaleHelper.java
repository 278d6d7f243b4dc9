package com.alrilor.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the language the user chose ("en" or "zh") and applies it to a context. Activities wrap
 * their base context with onAttach, so a change shows once the activity is reloaded.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "maikr_language";

    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    /**
     * The stored language, or the device's when none is stored.
     */
    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        // The app's Chinese text is simplified Chinese.
        Locale locale = "zh".equalsIgnoreCase(language) ? Locale.SIMPLIFIED_CHINESE : new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
