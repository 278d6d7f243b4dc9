/*
 * Drives the server form of SettingsTestActivity through its ip, port, encryption method and
 * password fields and the create button, then checks what CloudServerDataSource holds. One test
 * shows two valid submissions giving two stored rows and a start of HomeActivity. The other shows
 * out-of-range ip and port text ending in empty fields, an error on the ip field and nothing
 * stored.
 */
package com.alrilor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.persistence.CloudServerDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTestActivityTest {

    /**
     * Builds a fresh activity on each call, so each call submits exactly one form; the encryption
     * method and password are fixed and only ip and port vary.
     */
    private SettingsTestActivity fill(String ip, String port) {
        SettingsTestActivity activity = Robolectric.buildActivity(SettingsTestActivity.class).setup().get();
        activity.inputIp.setText(ip);
        activity.inputPort.setText(port);
        activity.edtEncryptMethod.setText("C");
        activity.edtEncryptPass.setText("secret");
        activity.btnCreate.performClick();
        return activity;
    }

    /** Each new server is its own row, and the form then goes Home. */
    @Test
    public void createdServersAreStoredThenHomeOpens() {
        fill("127.0.0.1", "8388");
        SettingsTestActivity activity = fill("127.0.0.2", "8389");
        // Advances the main looper clock by one second, so work posted with up to a second's delay
        // has run before the next started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        List<CloudServerDto> stored = CloudServerDataSource.getInstance().getAll();
        assertEquals(2, stored.size());
        MkProtoServerDto server = (MkProtoServerDto) stored.get(1);
        assertEquals("127.0.0.2", server.getHost());
        assertEquals(8389, server.getPort());
    }

    /** Out-of-range ip parts and ports are not taken; an empty field stops the form. */
    @Test
    public void inputRules() {
        // 256 is above the 0 to 255 range of an ip part and 70000 is above the largest port,
        // 65535; both fields end up empty, the ip field carries an error and no row is saved.
        SettingsTestActivity activity = fill("256.1", "70000");
        assertEquals("", activity.inputIp.getText().toString());
        assertEquals("", activity.inputPort.getText().toString());
        assertNotNull(activity.inputIp.getError());
        assertEquals(0, CloudServerDataSource.getInstance().getAll().size());
    }
}
