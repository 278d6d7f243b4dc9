/*
 * Shows speed-test hosts in a RecyclerView with sticky headers grouped by the first character of
 * each host's provider, and draws each row's button from the host's test state (WAITING,
 * SCHEDULED, RUNNING, FINISHED, ERROR). Every bind stores the row's holder in a map keyed by the
 * host's id string and tags the row root with its dto. Later calls for results, auto-start and
 * auto-finish use that map and tag to reach the host. A start marks the dto running and asks the
 * request listener to run the test, and handleTestResult moves it to FINISHED or ERROR. State
 * changes and list refreshes are posted to the main looper.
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
import com.alrilor.android.activity.SpeedTestRequestLisener;
import com.alrilor.android.adapter.base.IndexAdapter;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.util.Logger;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedTestProviderAdapter extends BaseAdapter<PingHostDto, SpeedTestProviderAdapter.PingHostViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter {
  private static Logger logger = Logger.getLogger(SpeedTestProviderAdapter.class);

  private Activity mContext;

  /**
   * The same list given to the base adapter, kept so getPositionForSection can read providers by
   * index.
   */
  private List<PingHostDto> mLists;
  /**
   * Filled on each bind, keyed by host id; holders are never removed here, and callers reach the
   * dto through the holder's root tag rather than the key.
   */
  private Map<String, PingHostViewHolder> mBoundViewHolders = new HashMap<>();
  /**
   * Letter set through setChoose; the header whose text matches it, ignoring case, is drawn green.
   */
  private String topStickyHeaderSortLetter;

  private SpeedTestRequestLisener requestLisener;


  public SpeedTestProviderAdapter(Activity context, List<PingHostDto> list, SpeedTestRequestLisener lisener) {
    mContext = context;
    this.requestLisener = lisener;
    updateData(list);
  }

  /**
   * Keeps the list reference for index lookups and hands the items to the base adapter's addAll.
   */
  public void updateData(List<PingHostDto> list) {
    mLists = list;
    this.addAll(list);
  }

  @Override
  public long getHeaderId(int position) {
    // The provider's first character is the header id, so "Acme" and "Alpha" both give 65 and
    // share one header; an empty provider would throw here.
    return getItem(position).getProvider().charAt(0);
  }

  @Override
  public void onBindViewHolder(PingHostViewHolder holder, int position) {
    final RelativeLayout root = holder.mRoot;

    final PingHostDto dto = getItem(position);
    // The tag is how afterAutoFinish, handleTestResult and prepareAutoStart get back from a stored
    // holder to its dto.
    root.setTag(dto);
    holder.mName.setText(dto.getName());
    holder.mCity.setText(dto.getCity());

    dto.getPing();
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

        // Three RUNNING looks: before any sub-progress the button turns yellow and runs its
        // loader; sub-progress at 100 turns it green and stops the loader; any other sub-progress
        // stays yellow and only the progress value changes.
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
      default:
        break;
    }

    // The listener is replaced on every bind so a click acts on the dto now bound; the test size
    // is read from the request listener at click time.
    holder.mStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startTest(dto, holder, requestLisener.getTestSize());
      }
    });
    mBoundViewHolders.put(dto.getIdString(), holder);
  }

  /**
   * The running flag is checked and set before anything else, so a second click on a busy row
   * returns at once; the state becomes RUNNING and a refresh is posted before the listener is
   * asked to start.
   */
  private void startTest(PingHostDto dto, PingHostViewHolder holder, int testSize) {
    if (dto.isPingTestRunning()) {
      return;
    }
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
   * On the main thread, re-enables every stored row's button and gives it the important
   * background; only rows whose dto has error code 0 get the restart text, others keep their text.
   */
  public void afterAutoFinish() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        for (String key : mBoundViewHolders.keySet()) {
              PingHostViewHolder bean = mBoundViewHolders.get(key);
            PingHostDto dto = (PingHostDto) bean.mRoot.getTag();
            bean.mStart.setEnabled(true);
            if(dto.getErrorCode()==0) bean.mStart.setText(R.string.button_restart);
            bean.mStart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_important_btn));
        }
      }
    });
  }

  /**
   * Starts a test only for a host that has been bound at least once; a dto that is null or has no
   * stored holder is ignored.
   */
  private void startTest(PingHostDto dto, int testSize){
    if(dto==null) return;
    PingHostViewHolder holder = mBoundViewHolders.get(dto.getIdString());
    if(holder==null) return;
    startTest(dto, holder, testSize);
  }


  /**
   * An unknown host id is ignored; the running flag is cleared at once on the caller's thread,
   * while the FINISHED or ERROR state and the refresh are posted to the main thread.
   */
  public void handleTestResult(
      String pingTestHostId,
      final int progress,
      final int errorCode,
      boolean isSubProgress) {

    PingHostViewHolder bean = mBoundViewHolders.get(pingTestHostId);

    if(bean==null){
      return;
    }

    final PingHostDto dto = (PingHostDto)bean.mRoot.getTag();
    dto.setPingTestRunning(false);

    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Error code 0 means success; any other value, for example 3, shows the ERROR look.
        if (errorCode == 0) {
          dto.setState(PingHostDto.TestState.FINISHED);
        } else {
          dto.setState(PingHostDto.TestState.ERROR);
        }
        notifyDataSetChanged();
      }
    });
  }



  /**
   * On the main thread, every stored host not already running becomes SCHEDULED, including the
   * target; the refresh comes first and startTest then switches the target to RUNNING, leaving the
   * rest waiting.
   */
  public void prepareAutoStart(final PingHostDto dto, final int testSize) {

    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        for (String key : mBoundViewHolders.keySet()) {
          PingHostViewHolder bean = mBoundViewHolders.get(key);
          PingHostDto tempDto = (PingHostDto) bean.mRoot.getTag();
          if (!tempDto.isPingTestRunning()) {
            tempDto.setState(PingHostDto.TestState.SCHEDULED);
          }
        }
        notifyDataSetChanged();
        startTest(dto, testSize);
      }
    });
  }

  /**
   * 设置当前选中字母索引用作吸顶标签显示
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
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.header_ping_test_item, parent, false);
    return new RecyclerView.ViewHolder(view) {
    };
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The header layout's root must be a TextView for this cast.
    TextView tvIndex = (TextView) viewHolder.itemView;
    String currentStr = String.valueOf(getItem(position).getProvider());
    tvIndex.setVisibility(View.VISIBLE);
    tvIndex.setTextColor(mContext.getResources().getColor(R.color.black));
    // Providers "$" and "%" get fixed labels but their header is hidden.
    if ("$".equals(currentStr)) {
      tvIndex.setText("群主");
      tvIndex.setVisibility(View.GONE);
    } else if ("%".equals(currentStr)) {
      tvIndex.setText("系统管理员");
      tvIndex.setVisibility(View.GONE);

    } else {
      tvIndex.setText(currentStr);
      if (null != topStickyHeaderSortLetter && topStickyHeaderSortLetter.equalsIgnoreCase(currentStr)) {
        tvIndex.setTextColor(mContext.getResources().getColor(R.color.selected_green));
      }
    }
  }

  /**
   * Scans from the start and returns the first index whose provider starts with the given
   * character after upper-casing, or -1; with providers "apple" and "Bolt", 'B' gives 1. Only the
   * list side is upper-cased, so a lower-case argument like 'b' never matches.
   */
  public int getPositionForSection(char fromSortLetters) {
    for (int i = 0; i < getItemCount(); i++) {
      String sortStr = mLists.get(i).getProvider();
      if (sortStr.toUpperCase().charAt(0) == fromSortLetters) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public PingHostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_speed_test, parent, false);
    return new PingHostViewHolder(view);
  }

  @Override
  public void onViewRecycled(PingHostViewHolder holder) {
  }

  public interface DeleteListener {
    void delete(int i);
  }

  /**
   * Holds the row's views, looked up once when the holder is created; mStart is the button that
   * shows test progress.
   */
  public class PingHostViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mRoot;
    public TextView mName, mValue, mCity;
    public ButtonProgressBar mStart;
    public MKLoader mLoader;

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
}
