package com.alrilor.android.model;

/**
 * An installed app as the web UI lists it for per-app proxying; the icon is a Base64 PNG.
 */
public class PerAppInfo {
    private String pkg;
    private String name;
    private String icon;
    private boolean selected;

    public PerAppInfo(String pkg, String name, String icon, boolean selected) {
        this.pkg = pkg;
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }
}
