package com.alrilor.android;

import com.alrilor.android.util.PrefUtil;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

/**
 * The app's themes. The current one is kept in the preferences and read at start.
 */
public enum MarioTheme {
    BLACK("Black", R.style.Theme_Mario_Black),
    NIGHT("Night", R.style.Theme_Mario_Night);

    private static final String PREF_KEY = "maikr_theme";

    private static MarioTheme current = BLACK;

    private final String name;
    private final int styleRes;

    MarioTheme(String name, int styleRes) {
        this.name = name;
        this.styleRes = styleRes;
    }

    public String getName() {
        return name;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public static MarioTheme current() {
        return current;
    }

    public static void setCurrent(MarioTheme theme) {
        current = theme;
        AlriLorApplication.PREF_UTIL.putString(PREF_KEY, theme.name());
    }

    /**
     * Reads the theme that setCurrent saved; BLACK when none is saved.
     */
    public static void load(PrefUtil prefs) {
        current = valueOf(prefs.getString(PREF_KEY, BLACK.name()));
    }
}
