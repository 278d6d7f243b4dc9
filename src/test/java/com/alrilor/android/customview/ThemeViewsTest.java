/*
 * Checks that a ThemeTextView built with a theme_color attribute takes its text colour from the
 * current theme, where custom_attr_app_text_color is expected to resolve to #212121.
 */
package com.alrilor.android.customview;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.util.AttributeSet;

import com.alrilor.android.customview.theme.ThemeTextView;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeViewsTest {

    /** theme_color names a colour of the current MarioTheme (BLACK: #212121). */
    @Test
    public void themeTextViewTakesTheThemeColour() {
        // The attribute value is a name rather than a colour, so the view has to look it up in the
        // current theme to reach the expected value.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.theme_color, "custom_attr_app_text_color").build();
        ThemeTextView view = new ThemeTextView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(Color.parseColor("#212121"), view.getCurrentTextColor());
    }
}
