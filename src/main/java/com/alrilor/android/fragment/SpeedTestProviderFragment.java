/*
 * Lists hosts for speed tests grouped by provider, with sticky headers, and shows each host's test
 * state as callbacks arrive. Each newly inflated list view gets a new SpeedTestProviderAdapter
 * whose listener is the activity passed to setup(). The view also gets a layout manager,
 * decorations and a scroll listener that hands the first visible row's provider to the adapter.
 * updateHosts() keeps a provider-sorted copy and refreshes any existing adapter. The handleTest
 * methods post to the main looper, where they set the host's state and redraw the whole list.
 */
package com.alrilor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.zenreren.android.R;
import com.alrilor.android.activity.PingTestWrapper;
import com.alrilor.android.activity.SpeedTestRequestLisener;
import com.alrilor.android.adapter.SpeedTestProviderAdapter;
import com.alrilor.android.customview.recyclerview.DividerDecoration;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedTestProviderFragment extends BaseFragment {
    private static Logger logger = Logger.getLogger(SpeedTestProviderFragment.class);

    private Activity activity;
    private SpeedTestProviderAdapter pingHostAdapter;

    private PingTestWrapper pingTestWrapper;
    /**
     * The list shared by the adapter and the scroll listener. It is the sorted copy from
     * updateHosts(), or the wrapper's list as returned, or null.
     */
    private List<PingHostDto> pingHosts;

    public RecyclerView pingListView;
    /**
     * Provider last passed to setChoose(), so scrolling inside one group does not repeat the call.
     */
    private String scrollSortLetter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_ping_test_provider, container, false);
        initView(root);
        return root;
    }

    /**
     * Builds the adapter and list wiring once per list view. If updateHosts() has not supplied hosts yet,
     * the wrapper is read here, so setup() must be called first.
     */
    private void initAdapter() {
        // Wiring runs once for each inflated list view. Clearing the letter lets the first scroll
        // on the new view choose a provider again.
        if (pingListView.getAdapter() == null) {
            scrollSortLetter = null;
            if (pingHosts == null) {
                pingHosts = pingTestWrapper.getPingHosts();
            }

            // The activity from setup() must implement SpeedTestRequestLisener, or this cast
            // throws ClassCastException. A null activity passes through the cast as null.
            pingHostAdapter = new SpeedTestProviderAdapter(getActivity(), pingHosts, (SpeedTestRequestLisener)activity);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            pingListView.setLayoutManager(layoutManager);
            // Holders of view type 1 are not kept in the recycled pool, so each one is created
            // anew.
            pingListView.getRecycledViewPool().setMaxRecycledViews(1, 0);
            pingListView.setAdapter(pingHostAdapter);
            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(pingHostAdapter);
            pingListView.addItemDecoration(headersDecor);
            pingListView.addItemDecoration(new DividerDecoration(getActivity()));

            pingListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) { }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int n = layoutManager.findFirstVisibleItemPosition();
                    // nothing visible, e.g. after the list became empty
                    if (n < 0) {
                        return;
                    }
                    // Example: if the first visible row moves from provider A to provider B,
                    // setChoose runs once for A and once for B. A null provider leaves the choice
                    // as it is.
                    String sort = pingHosts.get(n).getProvider();
                    if (sort != null && !sort.equals(scrollSortLetter)) {
                        pingHostAdapter.setChoose(pingHosts.get(n).getProvider());
                        headersDecor.invalidateHeaders();
                        scrollSortLetter = sort;
                    }
                }
            });
        }
    }


    private void initView(View root) {
        pingListView = root.findViewById(R.id.ping_test_list);
        initAdapter();
    }

    /**
     * Without earlier hosts, this must run before the view is created, because initAdapter reads
     * both the wrapper and the activity.
     */
    public void setup(Activity activity, PingTestWrapper testWrapper) {
        this.activity = activity;
        this.pingTestWrapper = testWrapper;
    }

    public void updateHosts(List<PingHostDto> pingHosts) {
        // A null list stays null. Otherwise a copy is sorted by provider, and the caller's list
        // keeps its order.
        this.pingHosts = pingHosts;

        if (pingHosts != null) {
            this.pingHosts = new ArrayList<PingHostDto>();
            this.pingHosts.addAll(pingHosts);
            Collections.sort(this.pingHosts, PingHostDto.getProviderComparator());
        }

        // Before a view exists the list is only stored, and the adapter built later takes it
        // instead of the wrapper's hosts.
        if (pingHostAdapter != null) {
            pingHostAdapter.updateData(this.pingHosts);
            pingHostAdapter.notifyDataSetChanged();
        }
    }

    public void handleTestError(PingHostDto host) {
        // Posting to the main looper keeps the host update and the redraw on the UI thread,
        // whichever thread reports the error.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                host.setPingTestRunning(false);
                host.setState(PingHostDto.TestState.ERROR);
                // Runs after the state is set, so the redraw shows ERROR. A view must exist,
                // because the adapter is dereferenced here.
                pingHostAdapter.notifyDataSetChanged();
            }
        });
    }

    public void handleTestFinished(PingHostDto host) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the running flag and marks the host FINISHED before the redraw, so the
                // rows show the final state.
                host.setPingTestRunning(false);
                host.setState(PingHostDto.TestState.FINISHED);
                pingHostAdapter.notifyDataSetChanged();
            }
        });
    }

    public void handleTestProgress(PingHostDto host) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Changes no host state. It only makes every row bind again with the current data.
                pingHostAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyByThemeChanged() { }

    @Override
    public void onPageSelected() { }

    @Override
    public void onPageDeselected() { }
}
