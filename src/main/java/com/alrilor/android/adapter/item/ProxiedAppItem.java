package com.alrilor.android.adapter.item;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

/**
 * A row of the per-app list: an installed app, the letter it is grouped under and whether its
 * traffic goes through the VPN.
 */
public class ProxiedAppItem {
    private String name;
    private Drawable icon;
    private String packageName;
    private String sortLetter;
    private boolean selected;

    /** The package name identifies the row. */
    public String getId() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Letters in order, "#" after them, as the side bar lists them. */
    public static class SortLetterComparator implements Comparator<ProxiedAppItem> {
        @Override
        public int compare(ProxiedAppItem a, ProxiedAppItem b) {
            return DomainNameItem.compareLetters(a.getSortLetter(), b.getSortLetter());
        }
    }
}
