/*
 * Drives the server list, the world map pin view and the connection ripple of a CloudFragment,
 * reading and writing that fragment's fields rather than keeping state of its own. A tap goes to
 * itemClicked, which toggles a widget and zooms the map to its pin, then to itemExpand, which
 * collapses an activated widget or expands an inactive one. Expanding clears serversSortable and,
 * after 500 ms, animates the other rows away with the fragment's list animator. Collapsing
 * reverses that animator and sets serversSortable back to true.
 */
package com.alrilor.android.fragment.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenreren.android.R;
import com.alrilor.android.util.State;
import com.alrilor.android.widget.server.MaikrServerExpandableWidget;
import com.alrilor.android.widget.server.ServerItemExpandAminEndListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

// 主要是对于Server Wapper/View的一些操作
public class CloudFragmentWidgetHelper {

    /**
     * Every view, map and flag used below is read from this fragment, so its views must be bound
     * before any method here runs.
     */
    private CloudFragment cloudFragment;

    public CloudFragmentWidgetHelper(CloudFragment cloudFragment) {
        this.cloudFragment = cloudFragment;
    }

    /**
     * Restores the map and list header and paints the widget's pin in its status light colour, but
     * only while connected and while the more-servers list is not expanded.
     */
    private void showMapAndAddButtonWhenCollapse(MaikrServerExpandableWidget wrapper) {
        if (cloudFragment.vpnServiceContext.getState() == State.CONNECTED && !cloudFragment.btnMoreServersExpanded) {
            cloudFragment.mapViewWrapper.setVisibility(View.VISIBLE);
            cloudFragment.serverListHeadWrapper.setVisibility(View.VISIBLE);
            cloudFragment.mapView.changePinColor(wrapper.getServer().getLocation(2.0f), wrapper.getStatusLightColor());
            cloudFragment.mapView.invalidate();
        }
    }

    public void doWidgetCollapse(MaikrServerExpandableWidget wrapper, final ServerItemExpandAminEndListener listener) {

        Random r = new Random();
        float maxScale = cloudFragment.mapView.getMaxScale();
        float minScale = cloudFragment.mapView.getMinScale();
        // The scale is random within the lowest tenth of the zoom range. With minScale 1, maxScale
        // 5 and nextFloat 0.5, scale is 1 + 0.5 * 0.1 * 4 = 1.2.
        float scale = minScale + r.nextFloat() * 0.1f * (maxScale - minScale);
        PointF location = wrapper.getServer().getLocation(2.0f);
        // A missing location or a null builder skips only the zoom, and the map and list still
        // revert below.
        if (location != null) {
            SubsamplingScaleImageView.AnimationBuilder builder = cloudFragment.mapView
                .animateScaleAndCenter(scale, location);
            if (builder != null) {
                builder
                    .withDuration(800)
                    .withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)
                    .withInterruptible(false)
                    .start();
            }
        }

        showMapAndAddButtonWhenCollapse(wrapper);
        revertExpandAnimation(wrapper, listener);
    }

    /**
     * GONE takes the map out of the layout while INVISIBLE keeps the header's space. Neither
     * changes when not connected.
     */
    public void hideMapAndAddButtonWhenExpand() {
        if (cloudFragment.vpnServiceContext.getState() == State.CONNECTED) {
            cloudFragment.mapViewWrapper.setVisibility(View.GONE);
            cloudFragment.serverListHeadWrapper.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * With autoCollapse false, every other activated widget is deactivated and recoloured first,
     * so only the tapped one stays highlighted.
     */
    public void itemClicked(MaikrServerExpandableWidget wrapper, boolean autoCollapse) {

        // With no map bound nothing happens, not even the activation toggle.
        if (cloudFragment.mapView == null) {
            return;
        }

        if (!autoCollapse) {
            Iterator<MaikrServerExpandableWidget> it = cloudFragment.serverWidgetMap.values().iterator();
            while (it.hasNext()) {
                MaikrServerExpandableWidget value = it.next();
                if (value.getServer() != wrapper.getServer() && value.isActivated()) {
                    value.setActivated(false);
                    value.hideExpandedView();
                    cloudFragment.mapView.changePinColor(value.getServer().getLocation(2.0f), value.getStatusLightColor());
                }
            }
        }

        // The toggle comes before the visibility check, so with the map hidden the state still
        // flips but the pin colour and zoom are left alone.
        wrapper.setActivated(!wrapper.isActivated());

        if (cloudFragment.mapView.getVisibility() != View.VISIBLE) {
            return;
        }

        cloudFragment.mapView.changePinColor(wrapper.getServer().getLocation(2.0f), cloudFragment.getContext()
            .getResources().getColor(R.color.colorAccent));

        Random r = new Random();
        float maxScale = cloudFragment.mapView.getMaxScale();
        float minScale = cloudFragment.mapView.getMinScale();
        float scale;
        // Manual taps zoom into the upper half of the range and auto-collapse taps into the lower
        // half. With min 1, max 5 and nextFloat 0.2, manual gives 1 + (0.1 + 0.5) * 4 = 3.4 and
        // auto gives 1 + 0.1 * 4 = 1.4.
        if (!autoCollapse) {
            scale = minScale + (r.nextFloat() * 0.5f + 0.5f) * (maxScale - minScale);
        } else {
            scale = minScale + (r.nextFloat() * 0.5f) * (maxScale - minScale);
        }

        PointF location = wrapper.getServer().getLocation(2.0f);
        if (location == null) {
            return;
        }
        SubsamplingScaleImageView.AnimationBuilder builder = cloudFragment.mapView.animateScaleAndCenter(scale, location);
        if (builder != null) {
            builder.withDuration(1200)
                .withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)
                .withInterruptible(false).start();
        }
    }

    /**
     * activated comes from the caller: true collapses the widget and brings the map back, while
     * false hides the map and expands the widget.
     */
    public void itemExpand(MaikrServerExpandableWidget wrapper, boolean activated,
        final ServerItemExpandAminEndListener listener) {
        if (activated) {
            doWidgetCollapse(wrapper, listener);
        } else {
            hideMapAndAddButtonWhenExpand();
            startExpandAnimation(wrapper, listener);
        }
    }

    public void revertExpandAnimation(final MaikrServerExpandableWidget wrapper,
        final ServerItemExpandAminEndListener listener) {
        // With one widget or none, the widget is reset at once without animation, and the listener
        // is not called on this path.
        if (cloudFragment.serverWidgetMap.size() <= 1) {
            wrapper.hideExpandedView();
            wrapper.setActivated(false);
            cloudFragment.serversSortable = true;
            return;
        }

        cloudFragment.listViewAnimator.prepareRevert();
        cloudFragment.listViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing itself first keeps this one-shot listener from firing again when the
                // shared animator runs next time.
                cloudFragment.listViewAnimator.removeListener(this);

                wrapper.hideExpandedView();
                wrapper.setActivated(false);

                if (listener != null) {
                    listener.expandAnimationEnded(wrapper);
                }

                cloudFragment.serversSortable = true;
            }
        });
        cloudFragment.listViewAnimator.start();
    }

    /**
     * Sorting stays blocked from here until a revert finishes. After 500 ms every other row and
     * the more-servers button are animated out while this widget stays.
     */
    public void startExpandAnimation(final MaikrServerExpandableWidget wrapper,
        final ServerItemExpandAminEndListener listener) {
        cloudFragment.serversSortable = false;
        // With one widget or none, the expanded view appears at once, with no delay and no
        // listener call.
        if (cloudFragment.serverWidgetMap.size() <= 1) {
            wrapper.showExpandedView();
            return;
        }

        final List<View> hideViews = new ArrayList<>();
        Iterator<String> it = cloudFragment.serverWidgetMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(wrapper.getServer().getViewTag())) {
                continue;
            }
            hideViews.add(cloudFragment.serverWidgetMap.get(key).view);
        }
        hideViews.add(cloudFragment.btnMoreServers);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                cloudFragment.listViewAnimator.setAnimatorViews(cloudFragment.normalModeContainer, wrapper.view,
                    cloudFragment.listViewWrapper, hideViews, null, null, Arrays.<View>asList());

                cloudFragment.listViewAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cloudFragment.listViewAnimator.removeListener(this);
                        wrapper.showExpandedView();
                        if (listener != null) {
                            listener.expandAnimationEnded(wrapper);
                        }
                    }
                });
                cloudFragment.listViewAnimator.prepareAnimation();
                cloudFragment.listViewAnimator.start();
            }
        }, 500);
    }

    // 连接状态动画
    public void startConnectedAmination() {
        // Stops the ripple, sets the map transparent and animates it back to opaque, then lets the
        // fragment switch its views to the connected state.
        cloudFragment.rippleBackground.stopRippleAnimation();
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(1000);

        cloudFragment.mapView.setAlpha(0);
        cloudFragment.mapView.animate().alpha(1);

        // 改变用户界面的一系列控件
        cloudFragment.setupViewByState(State.CONNECTED);
    }

    // 断开
    public void stopConnectingAmination() {
        // Hides the go button and ripple, restarts the ripple with an amount of 3 and a 3000 ms
        // duration, then marks every server widget as failed to start.
        cloudFragment.goButton.setVisibility(View.GONE);
        cloudFragment.rippleBackground.setVisibility(View.GONE);
        cloudFragment.rippleBackground.stopRippleAnimation();

        cloudFragment.rippleBackground.setRippleAmount(3);
        cloudFragment.rippleBackground.setRippleDurationTime(3000);
        cloudFragment.rippleBackground.refresh();
        cloudFragment.rippleBackground.startRippleAnimation();

        // stop all the server status light animation
        Iterator<MaikrServerExpandableWidget> it = cloudFragment.serverWidgetMap.values().iterator();
        while (it.hasNext()) {
            MaikrServerExpandableWidget mesw = it.next();
            mesw.onServerStartFailed();
        }
    }
}
