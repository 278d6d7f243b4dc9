/*
 * Opens PingTestWrapperActivity and checks that its two pager pages, hosts by location and hosts
 * by provider, each list four rows, with the same host first in one order and third in the other.
 */
package com.alrilor.android.activity;

import static com.alrilor.android.activity.PingTestActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrilor.android.fragment.PingTestLocationFragment;
import com.alrilor.android.fragment.PingTestProviderFragment;
import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTestWrapperActivityTest {

    /**
     * Reads the title of a child that is already laid out, so row must be below the list's child
     * count.
     */
    private static String host(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.ping_host_title)).getText().toString();
    }

    @Test
    public void hostsShowByLocationAndByProvider() throws Exception {
        PingTestWrapperActivity activity = Robolectric.buildActivity(PingTestWrapperActivity.class).setup().get();
        PingTestWrapperActivity.MyAdapter pages = (PingTestWrapperActivity.MyAdapter) activity.viewPager.getAdapter();
        RecyclerView byLocation = ((PingTestLocationFragment) pages.getItem(0)).pingListView;
        RecyclerView byProvider = ((PingTestProviderFragment) pages.getItem(1)).pingListView;
        // Both pages fill their lists after setup, so the test waits until each shows four rows.
        await(() -> byLocation.getChildCount() == 4 && byProvider.getChildCount() == 4);

        assertEquals(activity.getString(R.string.localhost), activity.serverName.getText().toString());
        assertEquals("Frankfurt 1", host(byLocation, 0));
        // The provider button switches the pager to the second page; that page's list was filled
        // during the wait, so its third row can be read at once.
        activity.findViewById(R.id.provider_button).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Frankfurt 1", host(byProvider, 2));
    }
}
