/*
 * Exercises HomeActivity against a BackendStandIn started once for the class with one account; its
 * base URL is passed through the alrilor.base_url system property. Without a session Home starts
 * LoginActivity, and signing in there leads back to a Home with four tabs. A session written to
 * PREF_UTIL lets a test open Home directly on a chosen tab through the home.fragment.index extra.
 * The tests cover tab titles switching pages, back handling of a child page, traffic reports
 * turned into analytics text, and sign-out clearing the session.
 */
package com.alrilor.android.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrilor.android.activity.user.LoginActivity;
import com.alrilor.android.fragment.home.AnalyticsFragment;
import com.alrilor.android.fragment.home.CloudConfigFragment;
import com.alrilor.android.fragment.home.CloudFragment;
import com.alrilor.android.fragment.home.ProfileFragment;
import com.alrilor.android.util.StringUtility;
import com.alrilor.stubs.backend.BackendStandIn;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(0);
        backend.start();
        backend.addAccount("ann@example.org", "secret1");
        // Set before any activity is built, so code that reads this property during a test gets
        // the backend's address.
        System.setProperty("alrilor.base_url", backend.getBaseUrl());
    }

    /**
     * Polls up to 100 rounds; each round runs the main looper's pending work, checks for a started
     * activity and then sleeps 50 ms. That gives about 5 seconds plus idle time for background
     * work such as a login request, and returns null if nothing starts.
     */
    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading through the application's shadow lets one helper pick up starts made by Home
            // as well as by LoginActivity.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static HomeActivity signedInHome(int tab) {
        // Writes a session under maikr_session before Home is built, so Home finds a signed-in
        // user and does not send the test to LoginActivity as the first test shows.
        AlriLorApplication.PREF_UTIL.putString("maikr_session", "{\"user_id\":\"u1\",\"user_name\":\"ann@example.org\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("home.fragment.index", tab);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment page(HomeActivity home, int index) {
        // Reaches a page's fragment through the pager adapter's getItem; callers then read that
        // fragment's view and child fragment manager.
        return ((HomeActivity.FragAdapter) HomeActivity.getViewPager(home).getAdapter()).getItem(index);
    }

    @Test
    public void startWithoutSessionSignsInThenShowsFourTabs() throws Exception {
        // Only create runs, not setup: with no session the start of LoginActivity is what gets
        // checked, not a visible Home.
        Robolectric.buildActivity(HomeActivity.class).create();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.input_name)).setText("ann@example.org");
        ((EditText) loginActivity.findViewById(R.id.input_password)).setText("secret1");
        // The login click goes to the backend, so nextStarted polls for the following start of
        // HomeActivity instead of reading once.
        loginActivity.findViewById(R.id.btn_login).performClick();
        Intent homeIntent = nextStarted();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        Class<?>[] pages = {CloudFragment.class, CloudConfigFragment.class, AnalyticsFragment.class, ProfileFragment.class};
        int[] titles = {R.string.clouds, R.string.config, R.string.analytics, R.string.profile};
        // Goes from the last tab back to the first, checking after each click both the pager index
        // and that the page at that index has the expected fragment class and a view.
        for (int i = 3; i >= 0; i--) {
            ArrayList<View> found = new ArrayList<>();
            // Finds the first view under the space container whose text equals the tab title, then
            // clicks its parent, which carries the tab's click handling.
            home.findViewById(R.id.space).findViewsWithText(found, home.getString(titles[i]), View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(page(home, i)) && page(home, i).getView() != null);
        }
    }

    @Test
    public void indexExtraOpensTabAndBackLeavesChildPageButNeverHome() {
        HomeActivity home = signedInHome(HomeActivity.SETTINGS_FRAGMENT_POS);
        assertEquals(HomeActivity.SETTINGS_FRAGMENT_POS, HomeActivity.getViewPager(home).getCurrentItem());

        Fragment config = page(home, HomeActivity.SETTINGS_FRAGMENT_POS);
        config.getView().findViewById(R.id.per_app_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The per-app button pushes exactly one entry onto the config page's child back stack.
        assertEquals(1, config.getChildFragmentManager().getBackStackEntryCount());

        // The first back press pops that child entry; the second, with nothing left to pop, must
        // still leave Home running.
        home.onBackPressed();
        assertEquals(0, config.getChildFragmentManager().getBackStackEntryCount());
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void analyticsTabShowsTrafficReports() throws Exception {
        HomeActivity home = signedInHome(HomeActivity.ANALYTICS_FRAGMENT_POS);
        // Two messages reach Home's callback: the first lists the known servers, the second
        // reports DIRECT traffic of 3072 sent and 5120 received, with totals of 2048 up and 9216
        // down.
        home.callback().info("{\"message_type\":0,\"ack_id\":0,\"event_type\":\"ipc-servers\",\"event\":{\"servers\":[{\"onlineId\":\"tokyo-1\",\"name\":\"Tokyo 1\"}]}}");
        home.callback().info("{\"message_type\":0,\"ack_id\":0,\"event_type\":\"ipc-server-report\",\"event\":"
                + "{\"reports\":[{\"server_id\":\"DIRECT\",\"sent\":3072,\"recv\":5120}],\"upload\":2048,\"download\":9216}}");
        shadowOf(Looper.getMainLooper()).idle();

        View page = page(home, HomeActivity.ANALYTICS_FRAGMENT_POS).getView();
        String direct = ((TextView) page.findViewById(R.id.analytics_direct_text)).getText().toString();
        String proxy = ((TextView) page.findViewById(R.id.analytics_proxy_text)).getText().toString();
        // The direct text must carry the DIRECT report's sent and received bytes and the proxy
        // text the upload and download totals. Each figure is formatted through
        // StringUtility.getBytesText, so the check does not depend on the format.
        assertTrue(direct, direct.contains(StringUtility.getBytesText(3072)) && direct.contains(StringUtility.getBytesText(5120)));
        assertTrue(proxy, proxy.contains(StringUtility.getBytesText(2048)) && proxy.contains(StringUtility.getBytesText(9216)));
    }

    @Test
    public void signOutClearsSessionAndOpensLogin() throws Exception {
        HomeActivity home = signedInHome(HomeActivity.PROFILE_FRAGMENT_POS);
        page(home, HomeActivity.PROFILE_FRAGMENT_POS).getView().findViewById(R.id.settings_signout).performClick();
        // The confirm button belongs to the SweetAlert dialog's layout, so its id comes from that
        // library's R class.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After confirming, the session key reads back as null and Home is finishing.
        assertNull(AlriLorApplication.PREF_UTIL.getString("maikr_session"));
        assertTrue(home.isFinishing());
    }
}
