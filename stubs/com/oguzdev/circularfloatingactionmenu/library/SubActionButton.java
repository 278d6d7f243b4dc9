// Fork of SubActionButton of CircularFloatingActionMenu (com.oguzdev:CircularFloatingActionMenu:1.0.2;
// the served AAR stays for FloatingActionMenu and its resources, this class and its Builder replace
// the AAR's). Own code, written from CloudFragment's calls, which also pick the round background by
// the app theme (setBackgroundByTheme). The served FloatingActionMenu uses it only as a View.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alrilor.android.MarioTheme;

public class SubActionButton extends FrameLayout {

    SubActionButton(Activity activity, View contentView) {
        super(activity);
        int size = getResources().getDimensionPixelSize(R.dimen.sub_action_button_size);
        setLayoutParams(new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        setBackgroundResource(R.drawable.button_sub_action_selector);
        setClickable(true);
        if (contentView != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.sub_action_button_content_margin);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            params.setMargins(margin, margin, margin, margin);
            addView(contentView, params);
        }
    }

    /** The dark round background for the night theme, the light one otherwise. */
    public void setBackgroundByTheme(Context context, MarioTheme theme) {
        setBackground(context.getDrawable(theme == MarioTheme.NIGHT
                ? R.drawable.button_sub_action_dark_selector : R.drawable.button_sub_action_selector));
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(activity, contentView);
        }
    }
}
