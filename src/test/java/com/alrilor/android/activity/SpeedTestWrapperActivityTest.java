package com.alrilor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.fragment.SpeedTestLocationFragment;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.State;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestWrapperActivityTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen a server row opens: that server, the test size, hosts by page, a test run by the engine. */
    @Test
    public void serverScreenTestsAHostWithTheChosenSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (Network net : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(net, new LinkProperties());
        }
        MaikrVPNService service = Robolectric.setupService(MaikrVPNService.class);
        IBinder binder = service.onBind(new Intent());
        IMaikrVPNService.Stub.asInterface(binder).startVpn();
        await(() -> service.getState() == State.CONNECTED.getIndex());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MaikrVPNService.class), binder);
        CloudServerDataSource.getInstance().save(GsonHelper.gson.fromJson(
                "{\"onlineId\":\"tokyo-1\",\"name\":\"Tokyo 1\",\"country\":\"JP\",\"server_type\":\"michael\"}", CloudServerDto.class));

        Intent intent = new Intent(app, SpeedTestWrapperActivity.class).putExtra(SpeedTestWrapperActivity.SERVER_ID, "tokyo-1");
        SpeedTestWrapperActivity activity = Robolectric.buildActivity(SpeedTestWrapperActivity.class, intent).setup().get();
        RecyclerView hosts = ((SpeedTestLocationFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0)).pingListView;
        await(() -> hosts.getChildCount() > 0 && activity.serverName.getText().toString().equals("Tokyo 1"));
        assertNotNull(activity.serverIcon.getDrawable());

        activity.testSizeSeekBar.setProgress(4);
        assertEquals("5 MB", activity.txtTestSize.getText().toString());
        assertEquals(5 * PingHostDto.MB, activity.getTestSize());
        activity.findViewById(R.id.provider_button).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());

        PingHostDto host = (PingHostDto) hosts.getChildAt(0).findViewById(R.id.item_ping_test_root).getTag();
        hosts.getChildAt(0).findViewById(R.id.btn_start_test).performClick();
        await(() -> host.getState() == PingHostDto.TestState.FINISHED);
        await(() -> ((TextView) hosts.getChildAt(0).findViewById(R.id.speed_value)).getText().toString().equals(host.getAverageSpeedText()));
        assertEquals(0, host.getErrorCode());
    }
}
