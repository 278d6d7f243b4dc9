/*
 * Base for the app's paged fragments. Subclasses must implement page selection and deselection.
 * The theme tag accessors go through MarioTheme's static current value and store nothing on the
 * fragment.
 */
package com.alrilor.android.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zenreren.android.AlriLorApplication;
import com.alrilor.android.MarioTheme;
import com.alrilor.android.ThemeChangeObserver;

/**
 * Registers itself as a theme change observer in onCreate and unregisters in
 * onDestroy.
 */
public abstract class BaseFragment extends Fragment implements ThemeChangeObserver {

    public MarioTheme getThemeTag() {
        return MarioTheme.current();
    }

    /**
     * Empty default; subclasses override it to load theme-specific state.
     */
    @Override
    public void loadingCurrentTheme() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlriLorApplication.getInstance().registerObserver(this);
    }

    @Override
    public void onDestroy() {
        // The fragment leaves the application's observer list before the base teardown runs.
        AlriLorApplication.getInstance().unregisterObserver(this);
        super.onDestroy();
    }

    public void onParentActivityOptionsItemSelected(MenuItem item) {
    }

    public abstract void onPageDeselected();

    public abstract void onPageSelected();

    /**
     * Writes through to MarioTheme.setCurrent.
     */
    public void setThemeTag(MarioTheme themeTag) {
        MarioTheme.setCurrent(themeTag);
    }

}
