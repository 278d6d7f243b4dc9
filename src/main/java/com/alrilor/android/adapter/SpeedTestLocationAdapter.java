/*
 * Shows ping hosts in a RecyclerView, grouped under sticky country headers, with a start button in
 * each row whose look follows the host's test state. Each bind records the row's holder in a map
 * keyed by the host id, and tags the row root with its PingHostDto. startTest, prepareAutoStart,
 * handleTestResult and afterAutoFinish find rows through that map and read the dto from the tag.
 * They change the dto's state and post notifyDataSetChanged to the main looper so the rows redraw.
 * Test requests go out through the listener given to the constructor, and results come back
 * through handleTestResult.
 */
package com.alrilor.android.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ishaan.buttonprogressbar.ButtonProgressBar;
import com.jiang.android.lib.adapter.BaseAdapter;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter;
import com.zenreren.android.R;
import com.alrilor.android.activity.SpeedTestRequestLisener;
import com.alrilor.android.adapter.base.IndexAdapter;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.util.LocationUtility;
import com.alrilor.android.util.Logger;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedTestLocationAdapter extends BaseAdapter<PingHostDto, SpeedTestLocationAdapter.PingHostViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter {

    private static Logger logger = Logger.getLogger(SpeedTestLocationAdapter.class);
    private Activity mContext;
    private List<PingHostDto> mLists;
    /**
     * Country name of the header to highlight, compared ignoring case in onBindHeaderViewHolder;
     * it is null until setChoose is called, and while null every header stays black.
     */
    private String topStickyHeaderSortLetter;
    /**
     * Read on every button click for the test size and to send the start request, with no null
     * check, so the constructor must receive a non-null listener.
     */
    private SpeedTestRequestLisener requestLisener;

    public interface DeleteListener {
        void delete(int index);
    }

    /**
     * Bound view holders keyed by the host's id string, used to update the
     * row of a host from the test results.
     */
    private Map<String, PingHostViewHolder> mBoundViewHolders = new HashMap<>();

    /**
     * Items go into the base adapter's storage through updateData, and getItem reads them from
     * there.
     */
    public SpeedTestLocationAdapter(Activity context, List<PingHostDto> lists, SpeedTestRequestLisener switchListener) {
        this.mContext = context;
        requestLisener = switchListener;

        updateData(lists);
    }

    public class PingHostViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mRoot;
        public TextView mName, mCity;
        public ButtonProgressBar mStart;
        public MKLoader mLoader;
        public TextView mValue;

        public PingHostViewHolder(View itemView) {
            super(itemView);
            mRoot = (RelativeLayout) itemView.findViewById(R.id.item_ping_test_root);

            mName = (TextView) itemView.findViewById(R.id.ping_host_title);
            mCity = (TextView) itemView.findViewById(R.id.ping_host_city);
            mValue = (TextView) itemView.findViewById(R.id.speed_value);
            mStart = (ButtonProgressBar) itemView.findViewById(R.id.btn_start_test);
            mLoader = (MKLoader) itemView.findViewById(R.id.test_loader_anim);
        }
    }

    @Override
    public long getHeaderId(int position) {
        PingHostDto dto = getItem(position);

        // Rows whose countries compare equal get the same header id, so consecutive hosts of one
        // country share a single sticky header.
        long id = dto.getCountry().hashCode();
        return id;
    }

    @Override
    public PingHostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_speed_test, parent, false);

        return new PingHostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PingHostViewHolder holder, int position) {
        RelativeLayout root = holder.mRoot;
        final PingHostDto dto = getItem(position);
        root.setTag(dto);
        holder.mName.setText(dto.getName());
        holder.mCity.setText(dto.getCity());
        dto.getPing();

        // Holders are reused across hosts, so each branch sets the text, visibility and enabled
        // flag that the state needs instead of relying on what an earlier bind left.
        switch (dto.getState()) {
            case WAITING:
                holder.mValue.setText("--");
                holder.mLoader.setVisibility(View.GONE);
                holder.mStart.setText(R.string.button_start);
                holder.mStart.setVisibility(View.VISIBLE);
                holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
                break;
            case SCHEDULED:
                holder.mValue.setText("");
                holder.mStart.setEnabled(false);
                holder.mStart.setVisibility(View.VISIBLE);
                holder.mStart.setText(R.string.button_waiting);
                holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn));
                holder.mLoader.setVisibility(View.GONE);
                break;
            case RUNNING:
                // Three looks while running. Without sub-progress the bar is yellow with the
                // indeterminate loader. With sub-progress at 100 it turns green and the loader
                // stops. Any other sub-progress, for example 40, leaves a yellow bar filled to 40.
                if (!dto.isSubProgress()) {

                    holder.mStart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.progress_bar_yellow));
                    holder.mStart.setProgressColor(ContextCompat.getColor(mContext, R.color.selected_yellow));
                    holder.mStart.startLoader();
                } else if (dto.isSubProgress() && dto.getProgress() == 100) {
                    holder.mStart.setProgressColor(ContextCompat.getColor(mContext, R.color.selected_green));
                    holder.mStart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.selected_green));
                    holder.mStart.stopLoader();
                } else {
                    holder.mStart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.progress_bar_yellow));
                    holder.mStart.setProgressColor(ContextCompat.getColor(mContext, R.color.selected_yellow));
                }
                holder.mStart.setProgress(dto.getProgress());
                holder.mValue.setText(dto.getAverageSpeedText());
                holder.mStart.setEnabled(false);
                holder.mStart.setVisibility(View.VISIBLE);
                holder.mLoader.setVisibility(View.GONE);
                break;
            case FINISHED:
                holder.mLoader.setVisibility(View.GONE);
                holder.mValue.setText(String.valueOf(dto.getAverageSpeedText()));
                holder.mStart.stopLoader();
                holder.mStart.setProgressColor(ContextCompat.getColor(mContext, R.color.selected_green));
                holder.mStart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.selected_green));
                holder.mStart.setEnabled(true);
                holder.mStart.setVisibility(View.VISIBLE);
                holder.mStart.setText(R.string.button_finished);
                holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
                break;
            case ERROR:
                holder.mLoader.setVisibility(View.GONE);
                holder.mStart.setEnabled(true);
                holder.mStart.setVisibility(View.VISIBLE);
                holder.mStart.setText(R.string.button_error);
                holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_cancel_btn));
                break;
        }

        // The listener captures this bind's dto and holder and is replaced on each rebind, so a
        // click always acts on the host the row shows now.
        holder.mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startTest(dto, holder, requestLisener.getTestSize());
            }
        });

        // Rebinding the same id replaces its holder. onViewRecycled is empty, so nothing is ever
        // removed and every id bound so far stays in the map.
        mBoundViewHolders.put(dto.getIdString(), holder);
    }

    @Override
    public void onViewRecycled(PingHostViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_speed_test_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header layout's root view must be a RelativeLayout, or this cast throws.
        RelativeLayout root = (RelativeLayout) holder.itemView;

        PingHostDto dto = getItem(position);
        String name = dto.getCountry();

        ImageView locationIcon = (ImageView) root.findViewById(R.id.location_icon);
        TextView locationText = (TextView) root.findViewById(R.id.location_text);

        // A resource id of 0 means LocationUtility has no icon for this country, so Picasso is not
        // called.
        int iconRes = LocationUtility.getIconRes(name);
        if (iconRes != 0) {
            Picasso.with(mContext).load(iconRes).into(locationIcon);
        }
        locationText.setText(LocationUtility.getFullNameText(mContext, name));

        // Reset to black first, because header holders are reused and may still carry the green of
        // a previously highlighted country.
        locationText.setTextColor(mContext.getResources().getColor(R.color.black));
        if (topStickyHeaderSortLetter != null) {
            if (topStickyHeaderSortLetter.equalsIgnoreCase(name)) locationText.setTextColor(mContext.getResources().getColor(R.color.selected_green));
        }
    }

    public void updateData(List<PingHostDto> lists) {
        addAll(lists);
    }

    /**
     * Only stores the value and does not notify, so headers change colour only after the caller
     * triggers a redraw.
     */
    public void setChoose(String sortLetter) {
        topStickyHeaderSortLetter = sortLetter;
    }

    /**
     * The running flag makes repeated clicks on a busy host do nothing. State is set to RUNNING
     * before the redraw is posted, so the next bind shows the progress look. The request itself
     * goes out at once on the calling thread.
     */
    private void startTest(PingHostDto dto, PingHostViewHolder holder, int testSize) {
        if (dto.isPingTestRunning()) return;
        dto.setPingTestRunning(true);
        dto.setState(PingHostDto.TestState.RUNNING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        requestLisener.requestStartSpeedTest(dto, testSize);
    }

    /**
     * Only hosts that have been bound at least once have a holder. For a host that was never
     * shown, or for a null dto, nothing starts and the listener is not called.
     */
    public void startTest(PingHostDto dto, int testSize) {
        if (dto == null) return;
        PingHostViewHolder holder = mBoundViewHolders.get(dto.getIdString());
        if (holder == null) return;
        startTest(dto, holder, testSize);
    }

    /**
     * On the main thread, marks every bound host that is not running as SCHEDULED, which gives it
     * the disabled waiting button, then redraws and starts the given host. The loop variable
     * shadows the parameter, so the startTest call after the loop uses the parameter dto.
     */
    public void prepareAutoStart(PingHostDto dto, int testSize) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String id : mBoundViewHolders.keySet()) {
                    PingHostViewHolder holder = mBoundViewHolders.get(id);
                    // Each host comes from the row's tag rather than the map key, so it is the dto
                    // the holder was last bound to.
                    PingHostDto dto = (PingHostDto) holder.mRoot.getTag();
                    if (dto.isPingTestRunning()) {
                        //Do nothing
                    } else {
                        dto.setState(PingHostDto.TestState.SCHEDULED);
                    }
                }
                notifyDataSetChanged();
                startTest(dto, testSize);
            }
        });
    }

    /**
     * Returns the index of the first host whose country starts with ch, or -1 if none does. Only
     * the country is upper-cased, so ch must be upper case. For example, with countries Japan and
     * germany, 'G' gives 1 and 'g' gives -1.
     */
    public int getPositionForSection(char ch) {
        for (int i=0; i<getItemCount(); i++) {
            String sortStr = getItem(i).getCountry();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == ch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Results for ids with no bound holder are dropped.
     */
    public void handleTestResult(String dtoId, int averageSpeed, int error, boolean subProgress) {
        final PingHostViewHolder holder = mBoundViewHolders.get(dtoId);
        if (holder == null) {
            return;
        }

        final PingHostDto pingHostDto = (PingHostDto) holder.mRoot.getTag();
        // The running flag is cleared at once on the caller's thread, so a new startTest is
        // accepted even before the posted state change has run.
        pingHostDto.setPingTestRunning(false);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An error code of 0 means success and shows FINISHED. Any other code shows ERROR.
                if (error == 0) {
                    pingHostDto.setState(PingHostDto.TestState.FINISHED);
                } else {
                    pingHostDto.setState(PingHostDto.TestState.ERROR);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Changes the button views of every bound row directly and does not notify. A later
     * onBindViewHolder will overwrite these changes with the look for the dto's state.
     */
    public void afterAutoFinish() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String id : mBoundViewHolders.keySet()) {
                    PingHostViewHolder holder = mBoundViewHolders.get(id);
                    PingHostDto dto = (PingHostDto) holder.mRoot.getTag();
                    holder.mStart.setEnabled(true);
                    // Only rows whose dto has error code 0 get the restart label. The others keep
                    // their current text but are still re-enabled.
                    if (dto.getErrorCode() == 0) {
                        holder.mStart.setText(R.string.button_restart);
                    }
                    holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder always inflates the same item
        // layout.
        return 1;
    }
}
