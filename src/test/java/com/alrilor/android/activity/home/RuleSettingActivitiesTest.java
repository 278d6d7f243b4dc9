package com.alrilor.android.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilor.android.adapter.DomainNameRuleAdapter;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.loader.event.CustomDomainRuleCountChangedEvent;
import com.alrilor.android.loader.event.IpRuleCountChangedEvent;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.util.State;
import com.zenreren.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The custom domain and IP rule screens against the engine stand-in of a connected VPN. */
@RunWith(RobolectricTestRunner.class)
public class RuleSettingActivitiesTest {
    private MaikrVPNService service;
    private volatile int count = -1;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        service = Robolectric.setupService(MaikrVPNService.class);
        IBinder binder = service.onBind(new Intent(app, MaikrVPNService.class));
        IMaikrVPNService.Stub.asInterface(binder).startVpn();
        waitFor(() -> service.getState() == State.CONNECTED.getIndex());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MaikrVPNService.class), binder);
        EventBus.getDefault().register(this);
    }

    @After
    public void disconnect() {
        EventBus.getDefault().unregister(this);
        service.stopVPNService(false);
    }

    @Subscribe
    public void onDomainCount(CustomDomainRuleCountChangedEvent event) {
        count = event.getCount();
    }

    @Subscribe
    public void onIpCount(IpRuleCountChangedEvent event) {
        count = event.getCount();
    }

    @Test
    public void domainRulesAreAddedAndRemoved() throws Exception {
        addAndRemove(DomainRuleSettingActivity.class, R.id.domain_name, "not a domain",
                R.string.add_domain_name_error_invalid, "example.org");
    }

    @Test
    public void ipRulesAreAddedAndRemoved() throws Exception {
        addAndRemove(CustomIpRuleSettingActivity.class, R.id.custom_ip_rules, "10.0.0.0/33",
                R.string.add_ip_rule_error_invalid, "10.9.0.0/16");
    }

    /**
     * Adds a rule on the proxy page (a malformed one first), opens the screen again to see the
     * counts, and swipes the rule away there.
     */
    private void addAndRemove(Class<? extends AppCompatActivity> screen, int listId, String bad, int badError, String good) throws Exception {
        int before;
        try (ActivityController<? extends AppCompatActivity> c = Robolectric.buildActivity(screen).setup()) {
            waitFor(() -> count >= 0);
            before = count;
            Dialog dialog = submit(c.get(), bad);
            assertEquals(c.get().getString(badError), ((TextView) dialog.findViewById(R.id.error_alert)).getText().toString());
            dialog.dismiss();
            submit(c.get(), good);
            waitFor(() -> position(c.get(), listId, good) >= 0);
        }
        count = -1;
        try (ActivityController<? extends AppCompatActivity> c = Robolectric.buildActivity(screen).setup()) {
            waitFor(() -> count == before + 1 && position(c.get(), listId, good) >= 0);
            RecyclerView list = c.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(listId);
            assertTrue(((TextView) c.get().findViewById(R.id.proxy_button)).getText().toString()
                    .endsWith("(" + list.getAdapter().getItemCount() + ")"));
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            ((DomainNameRuleAdapter.DomainNameViewHolder) list.findViewHolderForAdapterPosition(position(c.get(), listId, good))).mDelete.performClick();
            waitFor(() -> position(c.get(), listId, good) < 0);
        }
    }

    private static Dialog submit(AppCompatActivity activity, String text) {
        activity.findViewById(R.id.add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_input)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The row of name on the proxy page, or -1. */
    private static int position(AppCompatActivity activity, int listId, String name) {
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(listId);
        DomainNameRuleAdapter adapter = (DomainNameRuleAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }
}
