/*
 * Robolectric tests for ProfileFragment on Home's Profile tab, against a local BackendStandIn
 * server started once for the class with two accounts. The alrilor.base_url system property points
 * the app at that server. Each test signs in through LoginHelper.signin, stores the returned
 * session JSON under maikr_session and opens HomeActivity at PROFILE_FRAGMENT_POS. It then clicks
 * rows and checks dialogs, prefs, theme colours and started intents. Changes held on the server
 * (telegram name, avatar) are checked by signing in again and reading the new session. waitFor
 * advances the main looper's fake clock as well as real time, because replies and delayed messages
 * arrive on both.
 */
package com.alrilor.android.fragment.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrilor.android.MarioTheme;
import com.alrilor.android.activity.FeedbackActivity;
import com.alrilor.android.activity.ShowInvitationQRCodeActivity;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.user.LoginHelper;
import com.alrilor.android.customview.settings.SettingsButton;
import com.alrilor.android.dto.MichaelLoginRequestDto;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.State;
import com.alrilor.android.util.Version;
import com.alrilor.stubs.backend.BackendStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * Static so the one server and its accounts serve every test in the class.
     */
    private static BackendStandIn backend;

    private HomeActivity home;
    private ProfileFragment profile;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(0);
        backend.start();
        backend.addAccount("bob@example.org", "secret1");
        backend.addAccount("pic@example.org", "secret1");
        // The property is set in @BeforeClass, before any test builds an activity that reads the
        // base URL.
        System.setProperty("alrilor.base_url", backend.getBaseUrl());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each moving the looper's clock 50 ms and sleeping 50 ms of real time,
        // about five seconds in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // the fake clock moves too, for delayed messages (Picasso's batches)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String signIn(String name) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back; a failed sign-in
        // leaves it null, so the wait below fails its assertion.
        final String[] session = new String[1];
        LoginHelper.signin(backend.getBaseUrl() + "/ms/michael/signin_v2", backend.getBaseUrl(), new ArrayList<String>(), name, "secret1",
                Version.get(), Version.getPlatform(), false, new LoginHelper.OnSigninListener() {
                    public boolean onSigninFailed(LoginHelper.SigninErrorType type, String message, List<String> paths,
                                                  MichaelLoginRequestDto dto, String user, String pass, boolean secure, String platform) {
                        return false;
                    }

                    public boolean onSigninSuccess(String result) {
                        session[0] = result;
                        return true;
                    }
                });
        waitFor(() -> session[0] != null);
        return session[0];
    }

    /** Home on the Profile tab, signed in at the backend stand-in. */
    private View openProfile(String name) throws InterruptedException {
        // The session is written before Home is built, so the Profile tab reads this account when
        // it first shows.
        AlriLorApplication.PREF_UTIL.putString("maikr_session", signIn(name));
        return open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("home.fragment.index", HomeActivity.PROFILE_FRAGMENT_POS));
    }

    private View open(Intent intent) {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The fragment is taken from the pager adapter, the same instance the pager shows at
        // PROFILE_FRAGMENT_POS.
        profile = (ProfileFragment) ((HomeActivity.FragAdapter) HomeActivity.getViewPager(home).getAdapter())
                .getItem(HomeActivity.PROFILE_FRAGMENT_POS);
        // the night switch listens once the theme set-up has settled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return profile.getView();
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        // Reads a text view in whichever dialog was shown last, so it must follow the click that
        // opens that dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    private void report(State state) throws Exception {
        // Calls the activity's service callback directly with a state index, so tests can set
        // connected or stopped without a running VPN.
        home.callback().stateChanged(state.getIndex(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountShowsSessionVersionAndNotVip() throws Exception {
        // The bob account has no VIP, so the tab should show its address as the account name, the
        // part before @ as the nickname, and the not-VIP label.
        View page = openProfile("bob@example.org");
        assertEquals("bob@example.org", profile.accountName.getText().toString());
        assertEquals("bob", profile.nicknameTxt.getText().toString());
        assertEquals("AlriLor v1.0.0", profile.version.getText().toString());
        assertEquals(home.getString(R.string.config_setting_not_vip), profile.vipUntilTxt.getText().toString());

        // Tapping the VIP row without VIP shows the expired title.
        click(page, R.id.settings_vip);
        assertEquals(home.getString(R.string.config_setting_vip_time_title_expired), dialogText(cn.pedant.SweetAlert.R.id.title_text));
    }

    @Test
    public void switchesRethemeSaveAndReload() throws Exception {
        View page = openProfile("bob@example.org");
        click(page, R.id.switch_remember_account);
        // The default true in getBoolean means this passes only if the switch actually wrote
        // false.
        assertTrue(!AlriLorApplication.PREF_UTIL.getBoolean("maikr_remember_account", true));

        click(page, R.id.switch_night_mode);
        // The theme change is applied after a short delay, so the fake clock is advanced 20 ms
        // before checking colours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(MarioTheme.NIGHT, MarioTheme.current());
        assertEquals(0xFF181818, ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(0xFFEEEEEE, ((SettingsButton) page.findViewById(R.id.settings_feedback)).getTextView().getCurrentTextColor());

        click(page, R.id.switch_show_statusbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(AlriLorApplication.PREF_UTIL.getBoolean("maikr_show_statusbar", false));
        // Showing the status bar is saved and then restarts Home, so the current Home finishes and
        // a new HomeActivity intent is started.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void chooseOtherLanguage(View page) {
        click(page, R.id.settings_language);
        // The language dialog holds a MaterialSpinner; expanding it builds its list so an item
        // click can be made.
        MaterialSpinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.selector_spinner);
        spinner.expand();
        // Clicks position 0 of the spinner's list, which the test below expects to be a language
        // other than the current one.
        spinner.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageSwitchesAndReloadsUnlessConnected() throws Exception {
        View page = openProfile("bob@example.org");
        String before = LocaleHelper.getLanguage(home);
        // While connected, a language change is refused with the failure title and the language
        // stays as before.
        report(State.CONNECTED);
        chooseOtherLanguage(page);
        assertEquals(home.getString(R.string.config_setting_language_title_failure), dialogText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals(before, LocaleHelper.getLanguage(home));

        report(State.STOPPED);
        chooseOtherLanguage(page);
        assertEquals(home.getString(R.string.config_setting_language_title_invalid_state), dialogText(cn.pedant.SweetAlert.R.id.title_text));
        // Once stopped, the change is kept, zh is saved and Home finishes so that it can reload.
        assertEquals("zh", LocaleHelper.getLanguage(home));
        assertTrue(home.isFinishing());

        // Opens the restarted Home from its intent and switches once more; each reload is checked
        // by the tab title text.
        chooseOtherLanguage(open(nextStarted()));
        assertTrue(tabsShow("我的"));
        open(nextStarted());
        assertTrue(tabsShow("Profile"));
    }

    private boolean tabsShow(String title) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the views under R.id.space for one that shows the given title text.
        home.findViewById(R.id.space).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void bindTelegramPostsValidNameAndRefusesOthers() throws Exception {
        View page = openProfile("bob@example.org");
        click(page, R.id.settings_bind_telegram);
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_input);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);

        // A name containing a dot is refused with the invalid-format error in the same dialog.
        input.setText("bob.tg");
        confirm.performClick();
        assertEquals(home.getString(R.string.config_setting_bind_telegram_msg_invalid_format), dialogText(R.id.error_alert));

        input.setText("bob_tg");
        confirm.performClick();
        waitFor(() -> profile.bindTelegramTxt.getText().toString().equals("bob_tg"));
        // A new sign-in shows the server stored the name, not just the label on screen.
        assertEquals("bob_tg", GsonUtility.getDateGson().fromJson(signIn("bob@example.org"), UserSessionDto.class).getTelegram());
    }

    private int avatarPixel() {
        // Samples the top-left pixel of the avatar bitmap, so an image filled with one colour
        // identifies it.
        return ((BitmapDrawable) profile.avatarImage.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void newAccountShowsAvatarAndPickedOneShowsAtOnceAndIsKept() throws Exception {
        View page = openProfile("pic@example.org");
        // A new account shows a default avatar once the image has loaded.
        waitFor(() -> profile.avatarImage.isShown() && profile.avatarImage.getDrawable() != null);
        File picture = new File(home.getCacheDir(), "me.png");
        // An 8 by 8 image filled with red and saved as PNG, so any pixel read from it is
        // Color.RED.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(page, R.id.profile_photo);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picker result is delivered straight to Home with the file's URI, as if the user had
        // picked that file.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(profile.avatarImage.isShown());
        // The picked image shows at once, before any upload has finished.
        assertEquals(Color.RED, avatarPixel());

        final String[] avatar = new String[1];
        // The upload finishes in the background, so each poll signs in again until the session's
        // avatar URL no longer ends in placeholder.png.
        waitFor(() -> {
            try {
                avatar[0] = GsonUtility.getDateGson().fromJson(signIn("pic@example.org"), UserSessionDto.class).getAvatar();
            } catch (InterruptedException e) {
                // BooleanSupplier cannot throw checked exceptions, so the interruption is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return !avatar[0].endsWith("placeholder.png");
        });
        try (InputStream in = new URL(avatar[0]).openStream()) {
            // The stored file must match the PNG byte for byte.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }

        // Reopening Profile fetches the avatar again and should still show red.
        openProfile("pic@example.org");
        waitFor(() -> profile.avatarImage.getDrawable() != null && avatarPixel() == Color.RED);
    }

    @Test
    public void vipCodeChecksFormAndStandInSaysCodeDoesNotExist() throws Exception {
        click(openProfile("bob@example.org"), R.id.settings_redeem_vipcode);
        VIPCodeFragment vipCode = (VIPCodeFragment) profile.getChildFragmentManager().getFragments().get(0);
        View page = vipCode.getView();

        vipCode.vipcodeInput.setText("A1234");
        click(page, R.id.btn_query_vipcode);
        // A code that does not start with V is refused before any request is made.
        assertEquals(home.getString(R.string.error_vipcode_start_with_v), vipCode.vipcodeInput.getError().toString());

        vipCode.passInput.setText("123");
        click(page, R.id.btn_redeem);
        // A three-character password is refused with the length error.
        assertEquals(home.getString(R.string.error_vipcode_password_length), vipCode.passInput.getError().toString());

        vipCode.vipcodeInput.setText("V1234");
        click(page, R.id.btn_query_vipcode);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A well-formed code is sent to the server, which answers that no such code exists.
        assertEquals(home.getString(R.string.vipcode_status_invalid_non_exist), dialogText(cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void vipCodeReplyAfterThePageIsLeftIsDropped() throws Exception {
        click(openProfile("bob@example.org"), R.id.settings_redeem_vipcode);
        VIPCodeFragment vipCode = (VIPCodeFragment) profile.getChildFragmentManager().getFragments().get(0);
        vipCode.vipcodeInput.setText("V1234");
        vipCode.passInput.setText("12345678");
        vipCode.getView().findViewById(R.id.btn_query_vipcode).performClick();
        // Leaving the page before the reply arrives detaches the fragment.
        home.onBackPressed();
        assertFalse(vipCode.isAdded());
        // the stand-in's reply comes in meanwhile
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void invitationShowsSessionAndOpensInviteLink() throws Exception {
        click(openProfile("bob@example.org"), R.id.settings_show_invitation);
        Intent intent = nextStarted();
        // The session JSON travels to the invitation screen as an intent extra and is parsed here
        // to get the invite URL.
        UserSessionDto session = GsonUtility.getDateGson().fromJson(intent.getStringExtra("maikr_session"), UserSessionDto.class);

        ShowInvitationQRCodeActivity invitation = Robolectric.buildActivity(ShowInvitationQRCodeActivity.class, intent).setup().get();
        assertEquals("bob", invitation.txt_nickname.getText().toString());
        ImageView qrcode = invitation.findViewById(R.id.img_qrcode);
        // The QR code and avatar are drawn asynchronously, so both drawables are polled for.
        waitFor(() -> qrcode.getDrawable() != null && ((ImageView) invitation.findViewById(R.id.avatar)).getDrawable() != null);
        click(invitation.txt_nickname, R.id.nickname);
        Intent view = shadowOf(invitation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping the nickname opens the session's invite_url in a VIEW intent.
        assertEquals(session.getInvite_url(), view.getDataString());
    }

    @Test
    public void themePageListsThemesAndRethemes() throws Exception {
        click(openProfile("bob@example.org"), R.id.settings_theme);
        ListView list = (ListView) profile.getChildFragmentManager().getFragments().get(0).getView();
        // The theme page lists one row for each MarioTheme value.
        assertEquals(MarioTheme.values().length, list.getAdapter().getCount());

        // Clicking the row at NIGHT's ordinal selects that theme, updates the theme label and
        // recolours the list.
        list.performItemClick(null, MarioTheme.NIGHT.ordinal(), 0);
        assertEquals(MarioTheme.NIGHT, MarioTheme.current());
        assertEquals("Night", profile.themeTxt.getText().toString());
        assertEquals(0xFF121212, ((ColorDrawable) list.getBackground()).getColor());
    }

    @Test
    public void feedbackComposesMail() throws Exception {
        click(openProfile("bob@example.org"), R.id.settings_feedback);
        Intent intent = nextStarted();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("works fine");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        // The send button starts a chooser, and the mail intent is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("works fine", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void linkRowsOpenUrlsAndSignOutIsRefusedWhileConnected() throws Exception {
        View page = openProfile("bob@example.org");
        // Each of these rows should start a VIEW intent whose data starts with http.
        for (int id : new int[]{R.id.btn_extend_vip, R.id.settings_chrome, R.id.settings_twitter, R.id.settings_googleplay,
                R.id.settings_telegram, R.id.settings_official_website}) {
            click(page, id);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().startsWith("http"));
        }

        report(State.CONNECTED);
        click(page, R.id.settings_signout);
        // Sign-out is refused while connected: the session stays in prefs and no activity is
        // started.
        assertEquals(home.getString(R.string.config_setting_sign_out_invalid_state_title), dialogText(cn.pedant.SweetAlert.R.id.title_text));
        assertNotNull(AlriLorApplication.PREF_UTIL.getString("maikr_session"));
        assertNull(nextStarted());
    }
}
