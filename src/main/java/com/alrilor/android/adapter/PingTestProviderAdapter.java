/*
 * Binds a list of ping-test hosts to rows and moves each host through the states WAITING,
 * SCHEDULED, RUNNING, FINISHED and ERROR. A click or startTest marks the host RUNNING and passes
 * it to the listener. The result comes back through handleTestResult, which sets FINISHED or ERROR
 * and redraws. Holders are remembered by host id as they are bound, and prepareAutoStart and
 * afterAutoFinish walk that map to schedule and release the bound rows. State changes are posted
 * to the main looper before the list is redrawn, so these methods can be called from other
 * threads.
 */
package com.alrilor.android.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ishaan.buttonprogressbar.ButtonProgressBar;
import com.jiang.android.lib.adapter.BaseAdapter;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter;
import com.zenreren.android.R;
import com.alrilor.android.activity.PingTestRequestLisener;
import com.alrilor.android.model.PingHostDto;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ping-test hosts grouped by provider under sticky headers; each row shows the host's last ping
 * and a start button that asks the listener to ping it (rows have no start without a listener).
 */
public class PingTestProviderAdapter extends BaseAdapter<PingHostDto, PingTestProviderAdapter.PingHostViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

  /**
   * Used for strings, colors and drawables while binding, and read by the subclass.
   */
  protected Activity mContext;
  /**
   * A header whose text equals this, ignoring case, is drawn green.
   */
  protected String topStickyHeaderSortLetter;
  /**
   * When null, every start button is hidden and startTest returns without doing anything.
   */
  private PingTestRequestLisener requestLisener;
  /** Bound holders by host id, so results and the auto test can reach a host's row. */
  private Map<String, PingHostViewHolder> mBoundViewHolders = new HashMap<>();

  public PingTestProviderAdapter(Activity context, List<PingHostDto> list, PingTestRequestLisener lisener) {
    mContext = context;
    requestLisener = lisener;
    updateData(list);
  }

  public void updateData(List<PingHostDto> list) {
    addAll(list);
  }

  /**
   * Only stores the value; headers use it the next time they are bound.
   */
  public void setChoose(String topStickyHeaderSortLetter) {
    this.topStickyHeaderSortLetter = topStickyHeaderSortLetter;
  }

  @Override
  public int getItemViewType(int position) {
    // All rows share one view type.
    return 1;
  }

  @Override
  public PingHostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new PingHostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_speed_test, parent, false));
  }

  @Override
  public void onBindViewHolder(final PingHostViewHolder holder, int position) {
    final PingHostDto dto = getItem(position);
    // The tag lets prepareAutoStart and afterAutoFinish get a bound holder's host back.
    holder.mRoot.setTag(dto);
    holder.mName.setText(dto.getName());
    holder.mCity.setText(dto.getCity());
    holder.mLoader.setVisibility(View.GONE);
    // Without a listener nothing could run the test, so the button is not shown.
    holder.mStart.setVisibility(requestLisener != null ? View.VISIBLE : View.GONE);
    // Each state sets the value text and the button. RUNNING keeps the button's text and starts
    // its progress animation, and FINISHED and ERROR stop it.
    switch (dto.getState()) {
      case WAITING:
        holder.mValue.setText("--");
        holder.mStart.setEnabled(true);
        holder.mStart.setText(R.string.button_start);
        holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
        break;
      case SCHEDULED:
        holder.mValue.setText("");
        holder.mStart.setEnabled(false);
        holder.mStart.setText(R.string.button_waiting);
        holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn));
        break;
      case RUNNING:
        holder.mValue.setText("");
        holder.mStart.setEnabled(false);
        holder.mStart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.progress_bar_yellow));
        holder.mStart.setProgressColor(ContextCompat.getColor(mContext, R.color.selected_yellow));
        holder.mStart.startLoader();
        break;
      case FINISHED:
        holder.mValue.setText(mContext.getString(R.string.ping_value_ms, dto.getPing()));
        holder.mStart.stopLoader();
        holder.mStart.setEnabled(true);
        holder.mStart.setText(R.string.button_finished);
        holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
        break;
      case ERROR:
        holder.mValue.setText("--");
        holder.mStart.stopLoader();
        holder.mStart.setEnabled(true);
        holder.mStart.setText(R.string.button_error);
        holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_cancel_btn));
        break;
      default:
        break;
    }
    // The listener is set on every bind, so a recycled holder starts the host it now shows and not
    // the one it showed before.
    holder.mStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startTest(dto, holder);
      }
    });
    // Keyed by host id; binding the same id again replaces its entry.
    mBoundViewHolders.put(dto.getIdString(), holder);
  }

  /** A host already under test is not sent again. */
  private void startTest(PingHostDto dto, PingHostViewHolder holder) {
    // The flag is set before the listener is called, so a second click in the meantime returns
    // here.
    if (dto.isPingTestRunning() || requestLisener == null) {
      return;
    }
    dto.setPingTestRunning(true);
    dto.setState(PingHostDto.TestState.RUNNING);
    // The redraw is posted to the main thread, while the listener is called at once, before that
    // redraw runs.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        notifyDataSetChanged();
      }
    });
    requestLisener.requestStartPing(dto);
  }

  /** Starts a host whose row has been bound; others are skipped. */
  public void startTest(PingHostDto dto) {
    // A null host, or one whose row has not been bound yet, has no holder and is skipped.
    PingHostViewHolder holder = dto == null ? null : mBoundViewHolders.get(dto.getIdString());
    if (holder != null) {
      startTest(dto, holder);
    }
  }

  /** Error 0 finishes the host's row, any other error marks it failed. */
  public void handleTestResult(String pingTestHostId, int ping, final int errorCode, boolean autoTest) {
    PingHostDto found = null;
    // Linear search by id string; the first match wins.
    for (int i = 0; i < getItemCount(); i++) {
      if (getItem(i).getIdString().equals(pingTestHostId)) {
        found = getItem(i);
        break;
      }
    }
    // A result for an id not in the list is ignored.
    if (found == null) {
      return;
    }
    final PingHostDto dto = found;
    // The running flag is cleared at once, while the new state is set later on the main thread.
    dto.setPingTestRunning(false);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        dto.setState(errorCode == 0 ? PingHostDto.TestState.FINISHED : PingHostDto.TestState.ERROR);
        notifyDataSetChanged();
      }
    });
  }

  /** Schedules every bound host that is not running, then starts the first one. */
  public void prepareAutoStart(final PingHostDto dto) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Only rows that have been bound are scheduled; hosts that never had a row keep their
        // state.
        for (PingHostViewHolder holder : mBoundViewHolders.values()) {
          PingHostDto bound = (PingHostDto) holder.mRoot.getTag();
          if (!bound.isPingTestRunning()) {
            bound.setState(PingHostDto.TestState.SCHEDULED);
          }
        }
        notifyDataSetChanged();
        // startTest posts its own redraw, which runs after this task, so the first host turns
        // RUNNING after the others show SCHEDULED.
        startTest(dto);
      }
    });
  }

  /** Frees every row's button once the auto test is over; hosts without error may restart. */
  public void afterAutoFinish() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        for (PingHostViewHolder holder : mBoundViewHolders.values()) {
          PingHostDto dto = (PingHostDto) holder.mRoot.getTag();
          // This changes the views directly, without setState or a redraw, so the next bind draws
          // the row from the host's state again.
          holder.mStart.setEnabled(true);
          if (dto.getErrorCode() == 0) {
            holder.mStart.setText(R.string.button_restart);
          }
          holder.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
        }
      }
    });
  }

  /** Rows whose providers start with the same letter share one header. */
  @Override
  public long getHeaderId(int position) {
    // The id is the first char's code, so "Alpha" and "Arc" both give 65. The provider must not be
    // empty, because charAt(0) throws on an empty string.
    return getItem(position).getProvider().charAt(0);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ping_test_item, parent, false)) {
    };
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The header layout's root is itself the TextView.
    TextView header = (TextView) viewHolder.itemView;
    String provider = getItem(position).getProvider();
    // Shows the whole provider name of the row at this position, although the id groups rows only
    // by first letter.
    header.setText(provider);
    if (provider.equalsIgnoreCase(topStickyHeaderSortLetter)) {
      header.setTextColor(ContextCompat.getColor(mContext, R.color.selected_green));
    }
  }

  /**
   * Looks up the row's views once per inflated row, so binding does not search the tree again.
   */
  public class PingHostViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mRoot;
    public TextView mName, mValue, mCity;
    public ButtonProgressBar mStart;
    public MKLoader mLoader;

    public PingHostViewHolder(View itemView) {
      super(itemView);
      mRoot = itemView.findViewById(R.id.item_ping_test_root);
      mName = itemView.findViewById(R.id.ping_host_title);
      mCity = itemView.findViewById(R.id.ping_host_city);
      mValue = itemView.findViewById(R.id.speed_value);
      mStart = itemView.findViewById(R.id.btn_start_test);
      mLoader = itemView.findViewById(R.id.test_loader_anim);
    }
  }
}
