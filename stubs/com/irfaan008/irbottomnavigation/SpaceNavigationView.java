// Stand-in for SpaceNavigationView of the irbottomnavigation library (the app's AndroidX fork of
// armcha's SpaceNavigationView), which no registry serves. Own code, written from HomeActivity's
// calls: a bottom bar of tabs (icon over title) split by a round centre button, coloured from the
// app theme's attributes like the rest of the app.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.fragment.BaseFragment;
import com.zenreren.android.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private static final String CURRENT_ITEM_KEY = "space_navigation_current_item";
    private final List<SpaceItem> spaceItems = new ArrayList<>();
    private final List<LinearLayout> itemViews = new ArrayList<>();
    private final ImageView centreButton;
    private SpaceOnClickListener spaceOnClickListener;
    private int currentIndex;
    private boolean centreIconColorFilterEnabled = true;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        centreButton = new ImageView(context);
        centreButton.setLayoutParams(new LayoutParams(size, size));
        centreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spaceOnClickListener != null) {
                    spaceOnClickListener.onCentreButtonClick();
                }
            }
        });
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(CURRENT_ITEM_KEY, 0);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_ITEM_KEY, currentIndex);
    }

    /**
     * This stub accepts any number of items and rebuilds the bar on each call, putting the centre
     * button after a lone item. armcha's SpaceNavigationView throws when fewer than two or more
     * than four items are set.
     */
    public void addSpaceItem(SpaceItem item) {
        spaceItems.add(item);
        final int index = spaceItems.size() - 1;
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getIconRes());
        TextView title = new TextView(getContext());
        title.setText(item.getTitleRes());
        title.setGravity(Gravity.CENTER);
        itemView.addView(icon);
        itemView.addView(title);
        itemView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spaceOnClickListener == null) {
                    return;
                }
                if (index == currentIndex) {
                    spaceOnClickListener.onItemReselected(index);
                } else {
                    spaceOnClickListener.onItemClick(index);
                    changeCurrentItem(index);
                }
            }
        });
        itemViews.add(itemView);
        // The centre button sits between the first and the second half of the items.
        removeAllViews();
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == (itemViews.size() + 1) / 2) {
                addView(centreButton);
            }
            addView(itemViews.get(i));
        }
        if (itemViews.size() == 1) {
            addView(centreButton);
        }
        notifyByThemeChanged();
    }

    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
        centreIconColorFilterEnabled = enabled;
        notifyByThemeChanged();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        spaceOnClickListener = listener;
    }

    public SpaceItem getCurrentSelectedItem() {
        return spaceItems.isEmpty() ? null : spaceItems.get(currentIndex);
    }

    public SpaceItem getIndexedItem(int index) {
        return spaceItems.get(index);
    }

    public List<SpaceItem> getSpaceItems() {
        return spaceItems;
    }

    public void changeCurrentItem(int index) {
        // An out-of-range index is ignored here. Unlike armcha's changeCurrentItem, a valid index
        // sends no onItemClick or onItemReselected to the listener; only the tab colours change.
        if (index < 0 || index >= spaceItems.size()) {
            return;
        }
        currentIndex = index;
        notifyByThemeChanged();
    }

    /** Tells the page being left and the page being shown, when they are the app's fragments. */
    public void switchCurrentSelectedFragment(SpaceItem newItem, SpaceItem oldItem) {
        if (oldItem != null && oldItem.getFragment() instanceof BaseFragment) {
            ((BaseFragment) oldItem.getFragment()).onPageDeselected();
        }
        if (newItem != null && newItem.getFragment() instanceof BaseFragment) {
            ((BaseFragment) newItem.getFragment()).onPageSelected();
        }
    }

    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        setBackgroundColor(helper.getColorByAttr(R.attr.custom_attr_toolbar_bg_color));
        int active = helper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color);
        int inactive = helper.getColorByAttr(R.attr.custom_attr_app_text_hint_color);
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout itemView = itemViews.get(i);
            itemView.setSelected(i == currentIndex);
            ((TextView) itemView.getChildAt(1)).setTextColor(i == currentIndex ? active : inactive);
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(helper.getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));
        centreButton.setBackground(circle);
        helper.setImageResourceByAttr(centreButton, R.attr.custom_attr_app_round_icon);
        if (centreIconColorFilterEnabled) {
            centreButton.setColorFilter(helper.getColorByAttr(R.attr.custom_attr_primary_btn_text_color),
                    PorterDuff.Mode.SRC_IN);
        } else {
            centreButton.clearColorFilter();
        }
    }
}
