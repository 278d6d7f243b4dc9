/*
 * Shared helpers for the themed screens: hiding the soft keyboard, leaving on back, colouring the
 * status bar and tinting a toolbar's overflow icon; notifyByThemeChanged has to be implemented by
 * every subclass.
 */
package com.alrilor.android.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the themed screens: each one restyles its own views in notifyByThemeChanged.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // The window token comes from the focused view, so with no focus, or no input service,
        // nothing is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Back on an entry screen leaves it.
     */
    public void backKeyPressedExit() {
        finish();
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * Tints the toolbar's overflow (three dots) icon.
     */
    public static void setOverflowButtonColor(Toolbar toolbar, int color) {
        Drawable icon = toolbar.getOverflowIcon();
        if (icon != null) {
            // mutate keeps the colour filter off other users of the same icon resource; a null
            // icon is left alone.
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            toolbar.setOverflowIcon(icon);
        }
    }

    public abstract void notifyByThemeChanged();
}
