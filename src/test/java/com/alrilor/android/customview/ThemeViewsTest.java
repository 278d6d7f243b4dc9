package com.alrilor.android.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.util.AttributeSet;

import com.alrilor.android.customview.imageview.Me2PhotoView;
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
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.theme_color, "custom_attr_app_text_color").build();
        ThemeTextView view = new ThemeTextView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(Color.parseColor("#212121"), view.getCurrentTextColor());
    }

    /** android:src is set by the super constructors, before the photo view's own fields. */
    @Test
    public void photoViewInflatesWithASource() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_app").build();
        assertNotNull(new Me2PhotoView(RuntimeEnvironment.getApplication(), attrs).getDrawable());
    }
}
