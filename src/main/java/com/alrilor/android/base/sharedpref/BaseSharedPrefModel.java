/*
 * Wraps one preference file chosen by the subclass's name and mode. Each put and remove builds an
 * editor on a freshly fetched SharedPreferences and hands it to save, which picks commit or apply
 * from commitOnUiThread. Each get reads from the same file and falls back to the caller's default.
 */
package com.alrilor.android.base.sharedpref;

import android.content.SharedPreferences;

import com.zenreren.android.AlriLorApplication;

/**
 * One named preference file of the app. Subclasses give its name and mode; writes are applied in
 * the background unless setCommitOnUiThread(true) asks for them to be written at once.
 */
public abstract class BaseSharedPrefModel {

    /**
     * Nothing resets this once it is turned on, and every later save reads it.
     */
    private boolean commitOnUiThread = false;

    public abstract int getPrefMode();

    public abstract String getPrefName();

    public void setCommitOnUiThread(boolean commitOnUiThread) {
        this.commitOnUiThread = commitOnUiThread;
    }

    /**
     * Fetched again on every call from the application object, using the subclass's name and mode.
     */
    private SharedPreferences prefs() {
        return AlriLorApplication.getCurrentApplication().getSharedPreferences(getPrefName(), getPrefMode());
    }

    private void save(SharedPreferences.Editor editor) {
        // commit() writes to storage before returning and blocks the caller, while apply() updates
        // memory at once and writes in the background.
        if (commitOnUiThread) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void put(String key, int value) {
        save(prefs().edit().putInt(key, value));
    }

    public void put(String key, long value) {
        save(prefs().edit().putLong(key, value));
    }

    public void put(String key, boolean value) {
        save(prefs().edit().putBoolean(key, value));
    }

    public void put(String key, String value) {
        save(prefs().edit().putString(key, value));
    }

    public int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * Unlike the other getters this takes no default, so a missing key gives null.
     */
    public String get(String key) {
        return prefs().getString(key, null);
    }

    public void remove(String key) {
        save(prefs().edit().remove(key));
    }
}
