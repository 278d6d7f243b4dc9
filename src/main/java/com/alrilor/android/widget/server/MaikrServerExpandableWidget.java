/*
 * Builds and drives one expandable list row for a cloud server. The constructor inflates the row,
 * fills the header and content views, and wires the header tap, the connect switch, and the remove
 * and speed-test buttons to a ServerExpandableWidgetListener. The owner then pushes state into the
 * row: session statistics, stream readings, speed-test progress, and connect/disconnect results.
 * The state flags activated, expanded, animationRunning and serverConnectionChanging are shared
 * between these callbacks and the click handlers, and they decide which header views are visible
 * and which listener method a tap reaches. The last seen service and server states are cached so
 * that updateUIWithServiceState only redraws when one of them changes.
 */
package com.alrilor.android.widget.server;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.customview.expandable.ExpandableItem;
import com.alrilor.android.customview.graph.GridGraphView;
import com.alrilor.android.customview.graph.IndicatorGraphView;
import com.alrilor.android.customview.pin.PinView;
import com.alrilor.android.loader.event.CloudServerRemovedEvent;
import com.alrilor.android.model.CityDto;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.CountryDto;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.persistence.CityDataSource;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.persistence.CountryDataSource;
import com.alrilor.android.util.DialogUtility;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ResourcesUtility;
import com.alrilor.android.util.StringUtility;

import java.text.DecimalFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MaikrServerExpandableWidget implements DialogUtility.MkProtoRemoveDialogCallback {
    /**
     * Status-light codes stored in statusIconLight: red means the session is not started, green
     * and yellow split started sessions by stability, and accent is used when scores are hidden or
     * after a theme refresh.
     */
    public static final int RED_LIGHT = 0;
    public static final int GREEN_LIGHT = 1;
    public static final int GREEN_LIGHT_THRESHOLD_SCORE = 10;
    /**
     * A started session needs stability strictly above 0.3 for a green light. For example, 0.31
     * gives green, while 0.3 and 0.25 give yellow.
     */
    public static final float GREEN_LIGHT_THRESHOLD_STABILITY = (float) 0.3;
    public static final int YELLOW_LIGHT = 2;
    public static final int ACCENT_LIGHT = 3;
    private Logger logger = Logger.getLogger(MaikrServerExpandableWidget.class);
    private CloudServerDto server;
    public View view;
    private Activity context;
    private LayoutInflater inflater;
    public PinView mapView;
    public TextView name;
    public TextView description;
    public ImageView icon;
    public View removeButton;
    public View speedTestButton;
    public View settingsButton;

    public ImageView statusIcon;
    /**
     * Starts at red and is overwritten by updateByServerSession and notifyByThemeChanged;
     * getStatusLightColor maps it to a theme color.
     */
    private int statusIconLight = RED_LIGHT;
    /**
     * Set to true by updateByServerSession only when the light moves to a different red, green or
     * yellow code, and set to false in the accent case. Nothing in this class clears it otherwise,
     * so a reader of isStatusIconLightChanged must reset it through the setter.
     */
    private boolean statusIconLightChanged = true;
    private boolean showServerScore = true;
    public ImageView draggableIcon;
    public ImageView expandIcon;
    public View iconWrappper;
    public View connectSwitchWrappper;
    public SwitchButton connectSwitchButton;
    public TextView connectSwitchButtonCaption;
    /**
     * True while a connect or disconnect request is pending. The switch's change listener returns
     * early while it is set, so the programmatic setChecked calls made during and after a request
     * do not fire a second request.
     */
    private boolean serverConnectionChanging;
    /**
     * Server started flag recorded by the last updateUIWithServiceState that got past its early
     * return; compared with isStarted() to detect a change.
     */
    private boolean serverStartedState;
    /** Null until the first update, so that update always applies its state. */
    private Boolean serviceStartedState;

    public TextView uploadedCaption;
    public TextView downloadedCaption;
    public TextView pingCaption;
    public TextView speedCaption;
    public TextView stabilityCaption;
    public TextView scoreCaption;

    public View serverLocationWrapper;
    public TextView serverLocation;

    /**
     * activated and expanded together give the three tap phases handled by the header click
     * listener.
     */
    private boolean activated;
    private boolean expanded;
    /**
     * Guards the header tap from the moment it is accepted until setActivated or an
     * expand/collapse animation end clears it.
     */
    private boolean animationRunning;

    public ExpandableItem expandableView;
    private GridGraphView graph;
    private IndicatorGraphView streamIndicator;
    public View rowSeperator;
    public NumberProgressBar progressBar;
    public TextView serverSpeed;
    public TextView serverScore;
    public ImageView scoreArrowIcon;
    /**
     * Bound to the main looper, so updateStreamIndicator and updateStreamGraph can be called from
     * any thread and still touch views on the UI thread.
     */
    private Handler updateIndicatorHandler;
    /**
     * Self reference for the anonymous listeners, where plain this would mean the inner class
     * instead of the widget.
     */
    private MaikrServerExpandableWidget widget;

    private final ServerExpandableWidgetListener listener;
    private Animation.AnimationListener expandAnimationListener;
    private Animation.AnimationListener collapseAnimationListener;

    /**
     * Callbacks the widget makes to its owner. itemClicked and itemExpand hand taps over, the
     * connect/disconnect and speed-test methods forward user requests, isServiceStarted feeds
     * updateUIWithServiceState, and a header tap goes ahead only when checkAnimationRunning
     * returns true.
     */
    public interface ServerExpandableWidgetListener {
        void itemClicked(MaikrServerExpandableWidget maikrServerWidget, boolean isActive);
        void itemExpand(MaikrServerExpandableWidget maikrServerWidget, boolean isExpand, ServerItemExpandAminEndListener iCallback);
        void widgetRequestConnect(MaikrServerExpandableWidget maikrServerWidget);
        void widgetRequestDisconnect(MaikrServerExpandableWidget maikrServerWidget);
        void gotoSpeedTestActivity(String serverId, MaikrServerExpandableWidget widget);
        boolean isServiceStarted();
        boolean checkAnimationRunning(MaikrServerExpandableWidget maikrServerWidget);
    }

    /**
     * The server must not be null, because its view tag, caption, icon and flags are read at once.
     * The listener must be ready too, since updateUIWithServiceState queries it before the
     * constructor returns.
     */
    public MaikrServerExpandableWidget(
            final Activity context,
            LayoutInflater inflater,
            ViewGroup parent,
            CloudServerDto server,
            final ServerExpandableWidgetListener listener){
        this.context = context;
        this.inflater = inflater;
        this.server = server;
        this.listener = listener;
        this.widget = this;

        this.view = inflater.inflate(R.layout.widget_expandable_item_maikr_server, parent, false);
        // Tags the root view with the server's view tag so the owner can match the view to this
        // server.
        this.view.setTag(this.server.getViewTag());
        this.expandableView = (ExpandableItem)view.findViewById(R.id.maikr_server_row);
        ViewGroup headerView = expandableView.getHeaderLayout();
        this.name = (TextView)headerView.findViewById(R.id.server_name);
        this.iconWrappper = headerView.findViewById(R.id.icon_wrapper);
        this.draggableIcon = (ImageView)headerView.findViewById(R.id.draggable_icon);
        this.draggableIcon.setVisibility(View.GONE);
        this.icon = (ImageView)headerView.findViewById(R.id.server_icon);
        this.description = (TextView)headerView.findViewById(R.id.server_description);
        this.progressBar = (NumberProgressBar)headerView.findViewById(R.id.progress_bar);
        this.streamIndicator = (IndicatorGraphView) headerView.findViewById(R.id.stream_indicator_graph);
        this.rowSeperator = (View) headerView.findViewById(R.id.row_seperator);
        // Created before any reading can be posted, so updateStreamIndicator and updateStreamGraph
        // can run as soon as the widget exists.
        this.updateIndicatorHandler = new Handler(Looper.getMainLooper());
        this.serverSpeed = (TextView) headerView.findViewById(R.id.server_speed);
        this.serverSpeed.setVisibility(View.GONE);
        this.serverScore = (TextView) headerView.findViewById(R.id.server_score);
        this.serverScore.setVisibility(View.GONE);
        this.scoreArrowIcon = (ImageView) headerView.findViewById(R.id.score_arrow);
        this.scoreArrowIcon.setImageResource(R.drawable.ic_up_arrow);
        this.scoreArrowIcon.setVisibility(View.GONE);
        this.statusIcon = (ImageView)headerView.findViewById(R.id.server_status_icon);
        this.expandIcon = (ImageView)headerView.findViewById(R.id.server_info_expand_icon);
        this.name.setText(server.getCaption());
        if (this.description != null) {
            this.description.setText(server.getDescription());
        }
        server.loadIcon(context, this.icon);

        this.expandIcon.setVisibility(View.GONE);

        ViewGroup contentLayout = expandableView.getContentLayout();

        this.graph = (GridGraphView) contentLayout.findViewById(R.id.stream_graph);
        this.statusIcon.setImageResource(R.drawable.ic_dot_black);

        this.connectSwitchWrappper = contentLayout.findViewById(R.id.connect_switch_button_wrappper);
        this.connectSwitchButtonCaption = (TextView)contentLayout.findViewById(R.id.connect_switch_button_caption);
        this.connectSwitchButton = (SwitchButton)contentLayout.findViewById(R.id.connect_switch_button);
        // Servers that cannot be stopped by hand get no switch: the wrapper is hidden and no
        // change listener is attached.
        if (server.canStopManually()) {
            // The initial checked state is set before the change listener is registered, so
            // showing the current state does not send a connect or disconnect request.
            if (this.isStarted()) {
                this.connectSwitchButton.setChecked(true);
                this.connectSwitchButtonCaption.setText(R.string.connected);
            } else {
                this.connectSwitchButton.setChecked(false);
                this.connectSwitchButtonCaption.setText(R.string.disconnected);
            }

            this.connectSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Programmatic setChecked calls made while a request is pending land here and
                    // are dropped. Otherwise they would loop back into another connect or
                    // disconnect request.
                    if (serverConnectionChanging) return;
                    if (isChecked) {
                        // The switch first shows its pending state and then asks the owner to act.
                        // The owner later reports the outcome through onServerStarted,
                        // onServerStopped, onServerStartFailed or onServerStopFailed, which clear
                        // the pending flag.
                        onServerConnecting(true);
                        listener.widgetRequestConnect(widget);
                    } else {
                        onServerDisconnecting(true);
                        listener.widgetRequestDisconnect(widget);
                    }
                }
            });
        } else {
            this.connectSwitchWrappper.setVisibility(View.GONE);
        }

        this.uploadedCaption = (TextView)contentLayout.findViewById(R.id.uploaded_caption);
        this.downloadedCaption = (TextView)contentLayout.findViewById(R.id.downloaded_caption);
        this.pingCaption = (TextView)contentLayout.findViewById(R.id.ping_caption);
        this.speedCaption = (TextView)contentLayout.findViewById(R.id.speed_caption);
        this.stabilityCaption = (TextView)contentLayout.findViewById(R.id.stability_caption);
        this.scoreCaption = (TextView)contentLayout.findViewById(R.id.score_caption);

        this.serverLocationWrapper = contentLayout.findViewById(R.id.server_location_wrapper);
        this.serverLocation = (TextView)contentLayout.findViewById(R.id.server_location);

        // Location text is built only when the server has a city; otherwise the whole location row
        // is hidden.
        if (server.getCity() != null) {
            Locale currentLocale = getCurrentLocale(context);
            String locationTextPlaceholder = context.getResources().getText(R.string.location_caption_placeholder).toString();
            CityDto serverCity = CityDataSource.getInstance().getCity(server.getCity());
            CountryDto serverCountry = CountryDataSource.getInstance().getCountry(server.getCountry());
            String locationText = null;

            // Localized titles are used only when both the city and the country are found in their
            // data sources. If either lookup misses, locationText stays null and the fallback
            // below is used.
            if ((serverCity != null) && (serverCountry != null)) {
                // Locale.equals compares language, country, script and variant, so only an exact
                // zh-CN locale selects the Chinese titles; every other locale gets the English
                // ones.
                if (currentLocale != null && currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    locationText = String.format(
                            Locale.ENGLISH,
                            locationTextPlaceholder,
                            serverCity.getTitle_cn(),
                            serverCountry.getTitle_cn());
                } else {
                    locationText = String.format(
                            Locale.ENGLISH,
                            locationTextPlaceholder,
                            serverCity.getTitle_en(),
                            serverCountry.getTitle_en());
                }

            }

            // Fallback that puts the server's raw city and country values into the same
            // two-argument placeholder.
            if (locationText == null) {
                locationText = String.format(
                        Locale.ENGLISH,
                        locationTextPlaceholder,
                        server.getCity(),
                        server.getCountry()
                );
            }

            serverLocation.setText(locationText);
        } else {
            this.serverLocationWrapper.setVisibility(View.GONE);
        }

        // A header tap is ignored while this row's animation flag is set or when the listener's
        // checkAnimationRunning returns false. Otherwise the flag is set and the tap is routed by
        // phase.
        expandableView.getHeaderView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If animation is running, ignore the click event.
                if (animationRunning) {
                    return;
                }
                if (!listener.checkAnimationRunning(widget)) {
                    return;
                }

                //Fill the flag.
                animationRunning = true;

                //Handle click event for each phase of showing server info layout.
                if (!activated && !expanded) {
                    // First phase: an inactive, collapsed row is reported as a plain click with
                    // activated=false, leaving the owner to call setActivated, which clears
                    // animationRunning.
                    listener.itemClicked(widget, activated);
                } else if (activated && !expanded) {
                    // An active row passes its current expanded flag to the owner, which decides
                    // whether to expand or collapse. The expand/collapse animation listeners then
                    // update expanded and clear animationRunning.
                    listener.itemExpand(widget, expanded, null);
                } else if (activated && expanded) {
                    listener.itemExpand(widget, expanded, null);
                }
            }
        });

        // Passed to ExpandableItem.show through showExpandedView. The expanded flag and the arrow
        // change only when the animation finishes, which keeps the tap guard closed until then.
        expandAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setExpanded(true);
                animationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        collapseAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setExpanded(false);
                animationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        this.removeButton = contentLayout.findViewById(R.id.server_remove_button);
        // The click handler casts the server to MkProtoServerDto, so any server that can be
        // removed by hand must be of that type. When the server cannot be removed, the button is
        // made INVISIBLE rather than GONE, so it still keeps its place in the layout.
        if (server.canRemoveManually()) {
            this.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This widget is passed as the dialog callback, so a confirmed removal comes
                    // back through removeServerButtonClicked.
                    DialogUtility.showMkProtoRemoveDialog(
                            context,
                            ResourcesUtility.getString(R.string.confirm_remove_cloud_server_title),
                            ResourcesUtility.getString(R.string.confirm_remove_cloud_server_confirm_button_caption),
                            (MkProtoServerDto)server,
                            widget
                    );
                }
            });
        } else {
            this.removeButton.setVisibility(View.INVISIBLE);
        }

        this.speedTestButton = contentLayout.findViewById(R.id.server_speed_test_button);
        speedTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.gotoSpeedTestActivity(server.getServerId(), widget);
            }
        });

        this.settingsButton = contentLayout.findViewById(R.id.server_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Runs the first state sync (serviceStartedState is still null, so it never returns early)
        // and then applies the theme colors. notifyByThemeChanged also resets the status light
        // from the server's started flag.
        this.updateUIWithServiceState();
        this.notifyByThemeChanged();
    }

    /**
     * Returns the primary locale of the current configuration: on API 24 and later this is the
     * first entry of the locale list, and earlier it is the single locale field.
     */
    private Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    private void clearStreamIndicator(){
        this.streamIndicator.clearPath();
    }

    private void clearStreamGraph(){
        this.graph.clearSpeeds();
    }

    public boolean isShowServerScore() {
        return showServerScore;
    }

    public void setShowServerScore(boolean showServerScore) {
        this.showServerScore = showServerScore;
    }

    public PinView getMapView() { return mapView; }

    public void setMapView(PinView mapView) { this.mapView = mapView; }

    /**
     * Draggability is not stored separately; it is read back from whether the drag handle is
     * visible.
     */
    public boolean isViewDraggable() {
        return this.draggableIcon.getVisibility() == View.VISIBLE;
    }

    public void setViewDraggable(boolean draggable) {
        if (draggable) {
            this.draggableIcon.setVisibility(View.VISIBLE);
        } else {
            this.draggableIcon.setVisibility(View.GONE);
        }
    }

    public String getServerId() {
        return this.server.getServerId();
    }

    private void startStreamMonitor() {

    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public boolean isStarted() {
        return this.server.isStarted();
    }

    public void setStarted(boolean started) { this.server.setStarted(started); }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    /**
     * Copies session counters into the content captions and the header score. The ping caption is
     * written only when both latencies are positive, so a session without them keeps the previous
     * text.
     */
    private void updateCaptions(ServerSessionDto session){
        this.uploadedCaption.setText(StringUtility.getBytesText(session.getSent()));
        this.downloadedCaption.setText(StringUtility.getBytesText(session.getRecv()));
        // Latency is shown as TCP with TLS in brackets; for example, tcp 40 and tls 120 give
        // "40(120)".
        if(session.getTcp_latency() > 0 && session.getTls_latency() > 0){
            this.pingCaption.setText(String.valueOf(session.getTcp_latency()) + "(" + String.valueOf(session.getTls_latency()) + ")");
        }
        session.getSpeed();
        // The percent pattern multiplies by 100 before formatting, so stability 0.4567 shows as
        // "45.7%". The plain pattern keeps at most one decimal and no trailing zero, so score
        // 12.34 shows as "12.3" and 7.0 as "7".
        DecimalFormat df1 = new DecimalFormat("##.#%");
        DecimalFormat df2 = new DecimalFormat("##.#");
        this.stabilityCaption.setText(df1.format(session.getStability()));
        this.scoreCaption.setText(df2.format(session.getScore()));
        this.serverScore.setText(df2.format(session.getScore()));

        // The arrow direction comes from the server's own score_up flag, not from this session.
        if (getServer().isScore_up()) {
            this.scoreArrowIcon.setImageResource(R.drawable.ic_up_arrow);
        } else {
            this.scoreArrowIcon.setImageResource(R.drawable.ic_down_arrow);
        }

        // The score and arrow are only ever shown here, never hidden, so views hidden earlier by a
        // speed test stay visible again after the next session update when scores are enabled.
        if (isShowServerScore()) {
            this.serverScore.setVisibility(View.VISIBLE);
            this.scoreArrowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the row from one session snapshot: first the switch and visibility state, then the
     * captions, then the status light.
     */
    public void updateByServerSession(ServerSessionDto session) {
        this.updateUIWithServiceState();

        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(getContext());
        ColorStateList dangerColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_error_color);
        ColorStateList warnColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_warn_color);
        ColorStateList highlightColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color);

        this.updateCaptions(session);
        // Picks the light in this order: not started gives red; started with scores shown gives
        // green when stability is above the threshold and yellow otherwise; started with scores
        // hidden gives accent. For example, started with stability 0.5 gives green.
        if (!session.isStarted()) {
            if (this.statusIconLight != RED_LIGHT) {
                this.setStatusIconLightChanged(true);
            }
            this.statusIconLight = RED_LIGHT;
            marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), dangerColor);

        } else {
            if (this.isShowServerScore()) {
                // Green and yellow differ only in tint: highlight versus warn color.
                if (session.getStability() > GREEN_LIGHT_THRESHOLD_STABILITY) {
                    marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), highlightColor);
                    if (this.statusIconLight != GREEN_LIGHT) {
                        this.setStatusIconLightChanged(true);
                    }

                    this.statusIconLight = GREEN_LIGHT;
                } else {
                    marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), warnColor);
                    if (this.statusIconLight != YELLOW_LIGHT) {
                        this.setStatusIconLightChanged(true);
                    }

                    this.statusIconLight = YELLOW_LIGHT;
                }
            } else {
                // In accent mode the changed flag is always cleared, even when the light moves
                // from another code to accent.
                marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), highlightColor);
                this.statusIconLight = ACCENT_LIGHT;
                this.setStatusIconLightChanged(false);
            }
        }
    }

    /**
     * Each reading is posted to the main thread. If the indicator is null at run time, the reading
     * is dropped.
     */
    public void updateStreamIndicator(final int total) {
        this.updateIndicatorHandler.post(new Runnable() {
            @Override
            public void run() {
                if (streamIndicator != null) {
                    streamIndicator.setReading(total);
                    streamIndicator.invalidate();
                }
            }
        });
    }

    /**
     * Same main-thread posting as updateStreamIndicator, but it feeds the larger graph in the
     * content area.
     */
    public void updateStreamGraph(final int total){
        this.updateIndicatorHandler.post(new Runnable() {
            @Override
            public void run() {
                if (graph != null) {
                    graph.setReading(total);
                    graph.invalidate();
                }
            }
        });
    }

    public void updateProgressBar(int progress) {
        this.progressBar.setProgress(progress);
    }

    /**
     * Whitespace is stripped from the formatted speed so the text fits the narrow header slot, and
     * the score and arrow are hidden because they share that space.
     */
    public void updateSpeed(int speed) {
        String speedText = StringUtility.getSpeedText(speed);
        speedText = speedText.replaceAll("\\s+","");
        this.serverSpeed.setText(speedText);

        this.serverScore.setVisibility(View.GONE);
        this.scoreArrowIcon.setVisibility(View.GONE);
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getDescription() {
        return description;
    }

    public void setDescription(TextView description) {
        this.description = description;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public CloudServerDto getServer() {
        return server;
    }

    public void setServer(CloudServerDto server) {
        this.server = server;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public int getStatusIconLight() {
        return statusIconLight;
    }

    public void setStatusIconLight(int statusIconLight) {
        this.statusIconLight = statusIconLight;
    }

    /**
     * Maps statusIconLight to a theme color int: red gives the error color, yellow gives the warn
     * color, and green, accent or any other code gives the highlight color.
     */
    public int getStatusLightColor() {
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(this.getContext());
        int dangerColor = marioResourceHelper.getColorByAttr(R.attr.custom_attr_app_text_error_color);
        marioResourceHelper.getColorByAttr(R.attr.custom_attr_app_text_green_color);
        int warnColor = marioResourceHelper.getColorByAttr(R.attr.custom_attr_app_text_warn_color);
        int highlightColor = marioResourceHelper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color);

        if (this.statusIconLight == RED_LIGHT) {
            return dangerColor;
        }
        if (this.statusIconLight == GREEN_LIGHT) {
            return highlightColor;
        }
        if (this.statusIconLight == YELLOW_LIGHT) {
            return warnColor;
        }
        return highlightColor;
    }

    /**
     * Reapplies theme-dependent colors to the header texts, the stream indicator and the icons. It
     * should be called again after a theme switch.
     */
    public void notifyByThemeChanged() {
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(this.getContext());
        marioResourceHelper.setTextColorByAttr(this.name, R.attr.custom_attr_app_text_secondary_color);
        marioResourceHelper.setTextColorByAttr(this.description, R.attr.custom_attr_app_text_hint_color);
        marioResourceHelper.setTextColorByAttr(this.serverSpeed, R.attr.custom_attr_app_text_hint_color);
        marioResourceHelper.setTextColorByAttr(this.serverScore, R.attr.custom_attr_app_text_hint_color);
        this.streamIndicator.setColor(marioResourceHelper.getColorByAttr(R.attr.custom_attr_app_text_hint_color));

        ColorStateList highlightColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_highlight_color);
        ColorStateList secondaryColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color);
        ColorStateList dangerColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_error_color);

        marioResourceHelper.setTintImageDrawable(this.draggableIcon, this.context.getResources().getDrawable(R.drawable.ic_drag_list), secondaryColor);
        // The arrow points as expanded whenever the row is expanded or just activated.
        if (this.expanded || this.activated) {
            marioResourceHelper.setTintImageDrawable(this.expandIcon, this.context.getResources().getDrawable(R.drawable.ic_expand_arrow), secondaryColor);
        } else {
            marioResourceHelper.setTintImageDrawable(this.expandIcon, this.context.getResources().getDrawable(R.drawable.ic_collapse_arrow), secondaryColor);
        }

        // The light is reset from the server's started flag alone, so a green or yellow light set
        // by updateByServerSession becomes accent or red until the next session update.
        // statusIconLightChanged is left untouched.
        if (this.server.isStarted()) {
            marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), highlightColor);
            this.statusIconLight = ACCENT_LIGHT;
        } else {
            marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), dangerColor);
            this.statusIconLight = RED_LIGHT;
        }
    }

    public boolean isStatusIconLightChanged() {
        return statusIconLightChanged;
    }

    public void setStatusIconLightChanged(boolean statusIconLightChanged) {
        this.statusIconLightChanged = statusIconLightChanged;
    }

    /**
     * An active row shows its description and expand arrow and hides the live status views. An
     * inactive row shows either the stream indicator (started) or the description (stopped), plus
     * the status dot and, if enabled, the score.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;

        this.view.setActivated(activated);
        if (this.activated) {
            this.streamIndicator.setVisibility(View.GONE);
            this.description.setVisibility(View.VISIBLE);
            this.expandIcon.setVisibility(View.VISIBLE);
            this.statusIcon.setVisibility(View.GONE);
            this.serverSpeed.setVisibility(View.GONE);
            this.serverScore.setVisibility(View.GONE);
            this.scoreArrowIcon.setVisibility(View.GONE);
        } else {
            if (this.isStarted()) {
                this.streamIndicator.setVisibility(View.VISIBLE);
                this.description.setVisibility(View.GONE);
            } else {
                this.streamIndicator.setVisibility(View.GONE);
                this.description.setVisibility(View.VISIBLE);
            }
            // The arrow is reset to the collapsed image and hidden, so it shows in the correct
            // state when the row is next activated.
            this.expandIcon.setImageResource(R.drawable.ic_collapse_arrow);
            this.expandIcon.setVisibility(View.GONE);
            this.statusIcon.setVisibility(View.VISIBLE);

            if (this.isShowServerScore()) {
                this.serverScore.setVisibility(View.VISIBLE);
                this.scoreArrowIcon.setVisibility(View.VISIBLE);
            }
        }

        // Ends the tap guard for the activation phase, which has no animation listener to clear
        // it.
        this.animationRunning = false;
    }

    /**
     * Only records the flag and swaps the arrow; the separator is hidden while expanded so it does
     * not show under the open content.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        if (!this.expanded) {
            this.expandIcon.setImageResource(R.drawable.ic_collapse_arrow);
            this.rowSeperator.setVisibility(View.VISIBLE);
        } else {
            this.expandIcon.setImageResource(R.drawable.ic_expand_arrow);
            this.rowSeperator.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancelServerButtonClicked() {

    }

    /**
     * Called from the confirm dialog. It collapses the row through the listener and waits for the
     * owner's expandAnimationEnded callback before deleting the record and posting
     * CloudServerRemovedEvent, so the row is removed only after it has animated closed.
     */
    @Override
    public String removeServerButtonClicked(final MkProtoServerDto dto) {
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread such as the UI thread. Posting defers the collapse until after the current
        // dialog callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                listener.itemExpand(widget, expanded, new ServerItemExpandAminEndListener() {
                    @Override
                    public void expandAnimationEnded(MaikrServerExpandableWidget maikrServerWidget) {
                        CloudServerDataSource.getInstance().delete(dto);
                        EventBus.getDefault().post(new CloudServerRemovedEvent(dto));
                    }
                });
            }
        });

        return null;
    }

    /**
     * Starts the collapse animation; collapseAnimationListener then clears expanded and
     * animationRunning.
     */
    public void hideExpandedView() {
        this.expandableView.hide(this.collapseAnimationListener);
    }

    /**
     * Starts the expand animation; expandAnimationListener then sets expanded and clears
     * animationRunning.
     */
    public void showExpandedView() {
        this.expandableView.show(this.expandAnimationListener);
    }

    /**
     * Puts the switch button into the "connecting" state while a connect request is pending.
     */
    public void onServerConnecting(final boolean isConnectClick) {
        // Set first so that the setChecked calls below are ignored by the switch's change listener
        // guard if they notify it.
        this.serverConnectionChanging = true;

        final MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(getContext());
        ColorStateList warnColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_warn_color);
        marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), warnColor);

        // The current colors are captured before the yellow pending colors are applied, so the
        // delayed task can put them back.
        final int oldColor = this.connectSwitchButton.getCheckedColor();
        final int oldUnCheckColor = this.connectSwitchButton.getUncheckColor();

        // The switch shows yellow in both states while the request is pending; after 5000 ms the
        // saved colors come back whether or not the request has finished.
        this.connectSwitchButton.setUncheckColor(ContextCompat.getColor(context, R.color.selected_yellow));
        this.connectSwitchButton.setCheckedColor(ContextCompat.getColor(context, R.color.selected_yellow));
        this.connectSwitchButton.updateCheckStateColor(ContextCompat.getColor(context, R.color.selected_yellow));
        // Like the Handler in removeServerButtonClicked, this one uses the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectSwitchButton.updateCheckStateColor(oldColor);
                connectSwitchButton.setCheckedColor(oldColor);
                connectSwitchButton.setUncheckColor(oldUnCheckColor);
            }
        }, 5000);

        // A request that did not come from a switch tap forces the switch from unchecked to
        // checked so it matches the pending connect. A tap has already moved the switch, so it
        // only needs a redraw.
        if (!isConnectClick) { //Hold on state
            this.connectSwitchButton.setEnabled(true);
            this.connectSwitchButton.setIsChecked(false);
            this.connectSwitchButton.setChecked(true);
        } else {
            this.connectSwitchButton.invalidate();
        }

        // The switch stays disabled until a result callback or updateUIWithServiceState enables it
        // again.
        this.connectSwitchButton.setEnabled(false);
        this.connectSwitchButtonCaption.setTextColor(ContextCompat.getColor(context, R.color.selected_green));
        this.connectSwitchButtonCaption.setText(R.string.connecting);
    }

    /**
     * Puts the switch button into the "disconnecting" state while a disconnect request is pending.
     */
    public void onServerDisconnecting(final boolean isDisconnectClick) {
        // Mirror of onServerConnecting for a pending disconnect; the flag is set before any
        // programmatic setChecked call.
        this.serverConnectionChanging = true;

        final MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(getContext());
        ColorStateList warnColor = marioResourceHelper.getColorStateListByAttr(R.attr.custom_attr_app_text_warn_color);
        marioResourceHelper.setTintImageDrawable(this.statusIcon, this.context.getResources().getDrawable(R.drawable.ic_dot_black), warnColor);

        final int oldColor = this.connectSwitchButton.getCheckedColor();
        final int oldUncheckColor = this.connectSwitchButton.getUncheckColor();

        this.connectSwitchButton.updateCheckStateColor(ContextCompat.getColor(context, R.color.selected_yellow));
        this.connectSwitchButton.setUncheckColor(ContextCompat.getColor(context, R.color.selected_yellow));
        this.connectSwitchButton.setCheckedColor(ContextCompat.getColor(context, R.color.selected_yellow));
        // Restores the saved colors after 5000 ms; the redraw uses the saved unchecked color.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectSwitchButton.setCheckedColor(oldColor);
                connectSwitchButton.setUncheckColor(oldUncheckColor);
                connectSwitchButton.updateCheckStateColor(oldUncheckColor);
            }
        }, 5000);

        // Without a tap, the switch is forced from checked to unchecked to match the pending
        // disconnect.
        if (!isDisconnectClick) { //Hold on state
            this.connectSwitchButton.setEnabled(true);
            this.connectSwitchButton.setIsChecked(true);
            this.connectSwitchButton.setChecked(false);
        } else {
            this.connectSwitchButton.invalidate();
        }

        this.connectSwitchButton.setEnabled(false);
        this.connectSwitchButtonCaption.setTextColor(ContextCompat.getColor(context, R.color.selected_red));
        this.connectSwitchButtonCaption.setText(R.string.disconnecting);
    }

    /**
     * Marks the server as stopped and refreshes the UI.
     */
    public void onServerStopped() {
        // Changing the server's started flag first makes updateUIWithServiceState see a change, so
        // it redraws instead of returning early.
        this.setStarted(false);
        this.serverConnectionChanging = false;

        this.updateUIWithServiceState();
    }

    /**
     * Marks the server as started and refreshes the UI.
     */
    public void onServerStarted() {
        // Same order as onServerStopped, so updateUIWithServiceState sees the changed started flag
        // and redraws.
        this.setStarted(true);
        this.serverConnectionChanging = false;

        this.updateUIWithServiceState();
    }

    /**
     * Reverts the switch button to the disconnected state after a failed start.
     */
    public void onServerStartFailed() {
        // Resets the switch directly instead of going through updateUIWithServiceState, so the
        // switch is re-enabled even if the cached states look unchanged.
        this.setStarted(false);

        this.connectSwitchButton.setEnabled(true);
        this.connectSwitchButton.setChecked(false);
        this.connectSwitchButtonCaption.setTextColor(ContextCompat.getColor(context, R.color.black));
        this.connectSwitchButtonCaption.setText(R.string.disconnected);

        // Cleared last, so that setChecked(false) above is still ignored by the switch's change
        // listener and does not send a disconnect request.
        this.serverConnectionChanging = false;
    }

    /**
     * Reverts the switch button to the connected state after a failed stop.
     */
    public void onServerStopFailed() {
        // Mirror of onServerStartFailed: marks the server started again and shows the switch as
        // connected.
        this.setStarted(true);

        this.connectSwitchButton.setEnabled(true);
        this.connectSwitchButton.setChecked(true);
        this.connectSwitchButtonCaption.setTextColor(ContextCompat.getColor(context, R.color.black));
        this.connectSwitchButtonCaption.setText(R.string.connected);

        this.serverConnectionChanging = false;
    }

    /**
     * Swaps the server name for the progress bar and speed text while a test runs. onStopSpeedTest
     * without arguments undoes this.
     */
    public void onStartSpeedTest(){
        this.name.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.serverSpeed.setVisibility(View.VISIBLE);
        this.serverScore.setVisibility(View.GONE);
        this.scoreArrowIcon.setVisibility(View.GONE);
    }

    /**
     * Restores the name and hides the test views. The score and arrow come back only when scores
     * are enabled.
     */
    public void onStopSpeedTest(){
        this.name.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.serverSpeed.setVisibility(View.GONE);
        if (this.isShowServerScore()) {
            this.serverScore.setVisibility(View.VISIBLE);
            this.scoreArrowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes test results. A successful speed goes to the content caption. A speed of zero or less
     * is treated as a failure: the header speed text turns to the error color with the failure
     * message, and the progress bar is hidden.
     */
    public void onStopSpeedTest(int speed, int tlsLatency, int tcpLatency){
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(this.getContext());
        // Latencies use the same TCP(TLS) format as updateCaptions and are written only when both
        // are positive.
        if (tlsLatency > 0 && tcpLatency > 0) {
            String latency = String.valueOf(tcpLatency) + "(" + String.valueOf(tlsLatency) + ")";
            this.pingCaption.setText(latency);
        }
        // Only the failure branch touches header views; on success the header keeps whatever the
        // test left there.
        if (speed > 0) {
            this.speedCaption.setText(StringUtility.getSpeedText(speed));
        } else {
            marioResourceHelper.setTextColorByAttr(this.serverSpeed, R.attr.custom_attr_app_text_error_color);
            this.serverSpeed.setText(ResourcesUtility.getString(R.string.speed_test_failed));
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike onStopSpeedTest, the speed is written as a bare number into the header and colored
     * with the highlight color on success. A speed of zero or less shows the failure text in the
     * error color.
     */
    public void onStopPingTest(int speed, int latency, int tcpLatency, int tlsLatency) {
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(this.getContext());
        if (speed > 0) {
            this.serverSpeed.setText(String.valueOf(speed));
            marioResourceHelper.setTextColorByAttr(this.serverSpeed, R.attr.custom_attr_app_text_highlight_color);
        } else {
            marioResourceHelper.setTextColorByAttr(this.serverSpeed, R.attr.custom_attr_app_text_error_color);
            this.serverSpeed.setText(this.context.getString(R.string.speed_test_failed));
        }
        if (tcpLatency > 0 && tlsLatency > 0) {
            String latencyText = String.valueOf(tcpLatency) + "(" + String.valueOf(tlsLatency) + ")";
            this.pingCaption.setText(latencyText);
        }
        // The progress bar is shown and set to the latency value passed in, and the score views
        // are hidden because the bar and speed occupy the header.
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setProgress(latency);
        this.serverScore.setVisibility(View.GONE);
        this.scoreArrowIcon.setVisibility(View.GONE);
    }

    /**
     * Puts the header into the waiting state before a test: the name is hidden, the progress bar
     * is shown at 0, and the speed text shows the waiting message in the highlight color.
     */
    public void resetSpeedTest(){
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(this.getContext());
        this.name.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.serverSpeed.setVisibility(View.VISIBLE);
        this.serverSpeed.setText(this.context.getString(R.string.speed_test_waiting_to_start));
        marioResourceHelper.setTextColorByAttr(this.serverSpeed, R.attr.custom_attr_app_text_highlight_color);
        this.progressBar.setProgress(0);
        this.serverScore.setVisibility(View.GONE);
        this.scoreArrowIcon.setVisibility(View.GONE);
    }

    /**
     * Syncs the switch and the visibility of the live views with the service state reported by the
     * listener and the server's started flag. It returns early unless either value differs from
     * the last one recorded.
     */
    private void updateUIWithServiceState() {
        boolean serviceState = listener.isServiceStarted();

        // Nothing to do when neither the service nor the server state changed since the last update.
        boolean stateChanged = !((!Boolean.valueOf(serviceState).equals(this.serviceStartedState)) || (this.serverStartedState != this.isStarted()));
        // Example: a recorded service state of true and server state of false, followed by a call
        // with service true and server true, gives a server difference, so the method runs and
        // takes the connected branch.
        if (stateChanged) {
            return;
        }

        // Service on and server started: the switch is enabled as connected, and live traffic
        // views replace the description.
        if (serviceState && this.isStarted()) {
            this.connectSwitchButton.setEnabled(true);
            this.connectSwitchButtonCaption.setTextColor(ContextCompat.getColor(context, R.color.black));
            this.connectSwitchButtonCaption.setText(R.string.connected);

            this.description.setVisibility(View.GONE);
            this.streamIndicator.setVisibility(View.VISIBLE);
            this.graph.setVisibility(View.VISIBLE);

            if (this.isShowServerScore()) {
                this.serverScore.setVisibility(View.VISIBLE);
                this.scoreArrowIcon.setVisibility(View.VISIBLE);
            }
        } else if (!serviceState && !this.isStarted()) {
            // Service off and server stopped: the switch is disabled and the live views are
            // hidden. The caption is left as it was.
            this.connectSwitchButton.setEnabled(false);
            this.description.setVisibility(View.VISIBLE);
            this.streamIndicator.setVisibility(View.GONE);
            this.graph.setVisibility(View.GONE);
            this.serverScore.setVisibility(View.GONE);
            this.scoreArrowIcon.setVisibility(View.GONE);
        } else if (serviceState && !this.isStarted()) {
            // Service on but server stopped: the switch is enabled as disconnected so the user can
            // connect. When the service is off but the server is marked started, none of the
            // branches match and only the recorded states below are updated.
            this.connectSwitchButton.setEnabled(true);
            this.connectSwitchButtonCaption.setTextColor(ContextCompat.getColor(context, R.color.black));
            this.connectSwitchButtonCaption.setText(R.string.disconnected);

            this.description.setVisibility(View.VISIBLE);
            this.streamIndicator.setVisibility(View.GONE);
            this.graph.setVisibility(View.GONE);
            this.serverScore.setVisibility(View.GONE);
            this.scoreArrowIcon.setVisibility(View.GONE);
        }

        // Records the states only after a redraw, so the next call is compared against what is
        // currently shown.
        this.serviceStartedState = serviceState;
        this.serverStartedState = this.isStarted();
    }
}
