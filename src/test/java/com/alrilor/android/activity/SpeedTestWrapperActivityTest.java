/*
 * Runs the speed-test screen end to end against a live MaikrVPNService: the service is set up,
 * started through its binder and awaited until CONNECTED, and its binder is handed to
 * TestSupport.serve. One server is saved before SpeedTestWrapperActivity opens with that server's
 * id. The test then checks the server name and icon, the size picked on the seek bar and the page
 * switch of the provider button. Finally a test of the first host row must run to FINISHED with
 * its average speed shown and error code 0.
 */
package com.alrilor.android.activity;

import static com.alrilor.android.TestSupport.await;
import static com.alrilor.android.TestSupport.giveNetworksLinkProperties;
import static com.alrilor.android.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.LinkProperties;
import android.os.IBinder;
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


@RunWith(RobolectricTestRunner.class)
public class SpeedTestWrapperActivityTest {

    /** The screen a server row opens: that server, the test size, hosts by page, a test run by the engine. */
    @Test
    public void serverScreenTestsAHostWithTheChosenSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service exists, so anything the service reads while starting already sees
        // these link properties.
        giveNetworksLinkProperties(new LinkProperties());
        MaikrVPNService service = Robolectric.setupService(MaikrVPNService.class);
        IBinder binder = service.onBind(new Intent());
        IMaikrVPNService.Stub.asInterface(binder).startVpn();
        // startVpn does not finish synchronously, so the state is polled; getState returns an
        // integer, which is why it is compared with the index of CONNECTED.
        await(10, () -> service.getState() == State.CONNECTED.getIndex());
        serve(binder);
        // The saved server's onlineId, tokyo-1, is the id the intent passes as SERVER_ID, and its
        // name, Tokyo 1, is what the screen must show.
        CloudServerDataSource.getInstance().save(GsonHelper.gson.fromJson(
                "{\"onlineId\":\"tokyo-1\",\"name\":\"Tokyo 1\",\"country\":\"JP\",\"server_type\":\"michael\"}", CloudServerDto.class));

        Intent intent = new Intent(app, SpeedTestWrapperActivity.class).putExtra(SpeedTestWrapperActivity.SERVER_ID, "tokyo-1");
        SpeedTestWrapperActivity activity = Robolectric.buildActivity(SpeedTestWrapperActivity.class, intent).setup().get();
        // Asks the pager adapter for the fragment at position 0 to reach its host list; rows only
        // appear once hosts have loaded, hence the wait that follows.
        RecyclerView hosts = ((SpeedTestLocationFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0)).pingListView;
        await(10, () -> hosts.getChildCount() > 0 && activity.serverName.getText().toString().equals("Tokyo 1"));
        assertNotNull(activity.serverIcon.getDrawable());

        // Progress 4 is shown as 5 MB and gives a size of 5 * PingHostDto.MB, one megabyte more
        // than the progress value.
        activity.testSizeSeekBar.setProgress(4);
        assertEquals("5 MB", activity.txtTestSize.getText().toString());
        assertEquals(5 * PingHostDto.MB, activity.getTestSize());
        activity.findViewById(R.id.provider_button).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());

        // The host model is taken from the row root's tag before the click, so the wait can poll
        // the same object the row is bound to.
        PingHostDto host = (PingHostDto) hosts.getChildAt(0).findViewById(R.id.item_ping_test_root).getTag();
        hosts.getChildAt(0).findViewById(R.id.btn_start_test).performClick();
        await(10, () -> host.getState() == PingHostDto.TestState.FINISHED);
        // Waits separately for the row text, because the model reaching FINISHED does not by
        // itself show that the row has been redrawn.
        await(10, () -> ((TextView) hosts.getChildAt(0).findViewById(R.id.speed_value)).getText().toString().equals(host.getAverageSpeedText()));
        assertEquals(0, host.getErrorCode());
    }
}
