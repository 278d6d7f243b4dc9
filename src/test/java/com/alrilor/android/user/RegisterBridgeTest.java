/*
 * Checks the register bridge screen: its five-page guide pager, its language buttons that start it
 * again in another locale, and its buttons that lead to signup and signin. Each screen is built
 * fully with setup, and the next one is read from the intent the previous one started, through
 * nextStarted from the shared base class.
 */
package com.alrilor.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alrilor.android.activity.RegisterBridgeActivity;
import com.alrilor.android.activity.user.LoginActivity;
import com.alrilor.android.activity.user.SignupActivity;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RegisterBridgeTest extends UserTestBase {

    /**
     * Builds, creates, starts and resumes the activity with the given intent.
     */
    private static RegisterBridgeActivity bridge(Intent intent) {
        return Robolectric.buildActivity(RegisterBridgeActivity.class, intent).setup().get();
    }

    @Test
    public void guidePagesPage() {
        ViewPager pager = bridge(new Intent()).findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Moving the main looper two seconds on lets the pager's move to item 2 finish before its
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View page = pager.getChildAt(2);
        assertEquals(string(R.string.maikr_intro_page_3_title), ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.area_text).getVisibility());
        // Only the current page shows its text area: page 3's is visible while page 2's is gone.
        assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.area_text).getVisibility());
    }

    @Test
    public void languageSwitchReloadsInThatLanguage() throws Exception {
        RegisterBridgeActivity english = bridge(new Intent());
        english.zhBtn.performClick();
        // The language click starts a new bridge; building that intent proves its resources carry
        // simplified Chinese.
        RegisterBridgeActivity chinese = bridge(nextStarted(english));
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
        chinese.enBtn.performClick();
        assertEquals("en", bridge(nextStarted(chinese)).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void buttonsLeadToSignupAndSignin() throws Exception {
        RegisterBridgeActivity bridge = bridge(new Intent());
        bridge.signupBtn.performClick();
        assertEquals(SignupActivity.class.getName(), nextStarted(bridge).getComponent().getClassName());
        // Signup also finishes the bridge; this is checked only for signup.
        assertTrue(bridge.isFinishing());
        bridge = bridge(new Intent());
        bridge.signinBtn.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(bridge).getComponent().getClassName());
    }
}
