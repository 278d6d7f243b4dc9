package com.alrilor.android;

/**
 * Views that recolour themselves when the app's theme changes, registered with the application.
 */
public interface ThemeChangeObserver {

    void loadingCurrentTheme();

    void notifyByThemeChanged();
}
