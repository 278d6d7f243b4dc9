/*
 * Shows domain-name rules in a RecyclerView with sticky letter headers, swipe-to-delete rows and,
 * for items of type 10, checkbox selection through a MultiSelector. Items are grouped by the first
 * character of their sort letter, which serves as the header id, the header text and what
 * getPositionForSection looks up for the side index. Binding a row wires its swipe layout to
 * mOpenedSil so only the newest opened row stays open, routes the delete button to DeleteListener,
 * and tags the swipe layout with the item so the view holder can reach it on clicks and activation
 * changes. setChoose marks which header letter is drawn in the highlight colour.
 */
package com.alrilor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.jiang.android.lib.adapter.BaseAdapter;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter;
import com.jiang.android.lib.widget.SwipeItemLayout;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.adapter.base.IndexAdapter;
import com.alrilor.android.adapter.item.DomainNameItem;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DomainNameRuleAdapter extends BaseAdapter<DomainNameItem, DomainNameRuleAdapter.DomainNameViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter {
    private List<DomainNameItem> mLists;
    private AppCompatActivity mContext;
    private DomainItemSelectListener selectListener;
    private DeleteListener deleteListener;
    /**
     * Swipe rows currently open; opening one first closes and clears all others, so this holds at
     * most the newest open row.
     */
    private List<SwipeItemLayout> mOpenedSil = new ArrayList<>();
    private static Logger logger = Logger.getLogger(DomainNameRuleAdapter.class);
    public MultiSelector mMultiSelector;
    public ModalMultiSelectorCallback mDeleteMode;
    private String topStickyHeaderSortLetter;

    public DomainNameRuleAdapter(AppCompatActivity context, DeleteListener deleteListener, DomainItemSelectListener selectListener, List<DomainNameItem> lists, MultiSelector ms, ModalMultiSelectorCallback deleteMode) {
        mLists = lists;
        mContext = context;
        this.deleteListener = deleteListener;
        this.selectListener = selectListener;
        mMultiSelector = ms;
        mDeleteMode = deleteMode;
        if (ms != null) {
            mMultiSelector.setSelectable(true);
        }
        // Hands the items to the base adapter, which getItem reads from; mLists is kept as well
        // and is what getPositionForSection scans.
        addAll(lists);
    }

    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (SwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char code of the sort letter's first character, so all items
        // starting with 'B' share id 66 and one header; the case is kept here, unlike in
        // getPositionForSection.
        return getItem(position).getSortLetter().charAt(0);
    }

    /**
     * Scans from the top and returns the first index whose upper-cased sort letter starts with
     * section, so 'C' matches an item sorted under "c"; returns -1 when none does.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (mLists.get(i).getSortLetter().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_domain_name, parent, false);

        MarioResourceHelper.getInstance(mContext).setBackgroundColorByAttr(view, R.attr.custom_attr_list_sticky_header_bg_color);

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Stores the letter whose header onBindHeaderViewHolder draws highlighted; null highlights
     * none.
     */
    public void setChoose(String s) {
        topStickyHeaderSortLetter = s;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView sortLetterTextView = (TextView) (holder.itemView.findViewById(R.id.header_title));
        String headerText = String.valueOf(getItem(position).getSortLetter().charAt(0));
        // A "$" group shows a visible empty header and a "%" group hides its header; any other
        // first character is shown as it is.
        if ("$".equals(headerText)) {
            sortLetterTextView.setText("");
            sortLetterTextView.setVisibility(View.VISIBLE);
        } else if ("%".equals(headerText)) {
            sortLetterTextView.setText("");
            sortLetterTextView.setVisibility(View.GONE);
        } else {
            sortLetterTextView.setText(headerText);
        }

        MarioResourceHelper mrf = MarioResourceHelper.getInstance(mContext);
        // The match ignores case, so setChoose("a") highlights the "A" header.
        if (topStickyHeaderSortLetter != null && topStickyHeaderSortLetter.equalsIgnoreCase(headerText)) {
            mrf.setTextColorByAttr(sortLetterTextView, R.attr.custom_attr_app_text_highlight_color);
        } else {
            mrf.setTextColorByAttr(sortLetterTextView, R.attr.custom_attr_app_text_hint_color);
        }
    }

    @Override
    public DomainNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_domain_name, parent, false);
        return new DomainNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DomainNameViewHolder holder, final int position) {
        SwipeItemLayout sil = holder.mRoot;
        sil.setSwipeAble(true);
        // Opening or starting to open this row closes every other open row with animation, and a
        // closed row drops out of mOpenedSil.
        sil.setDelegate(new SwipeItemLayout.SwipeItemLayoutDelegate() {
            @Override
            public void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout) {
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // position is the one captured when the row was bound.
                    deleteListener.delete(position);
                }
            }
        });

        DomainNameItem domainNameItem = getItem(position);

        // only items of type 10 can be selected
        if (domainNameItem.getType() == 10) {
            // selectable gates both the tap handler and the flag update in setActivated.
            holder.selectable = true;
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(holder);
            if (domainNameItem.isSelected()) {
                holder.selectBox.setChecked(true);
            } else {
                holder.selectBox.setChecked(false);
            }
        } else {
            holder.selectable = false;
            holder.selectBox.setVisibility(View.GONE);
        }

        // The tag lets the view holder find this row's item in onClick and setActivated.
        holder.domainNameItemId = domainNameItem.getId();
        holder.mName.setText(domainNameItem.getName());
        sil.setTag(domainNameItem);
    }

    /**
     * Row holder that hands taps to the MultiSelector and passes the tapped item to
     * DomainItemSelectListener, and that starts the delete action mode on a long press.
     */
    public class DomainNameViewHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView mName;
        public TextView mDelete;
        public SwipeItemLayout mRoot;
        public AnimCheckBox selectBox;
        public boolean selectable;
        public String domainNameItemId;

        public DomainNameViewHolder(View itemView) {
            super(itemView, mMultiSelector);

            mName = (TextView) itemView.findViewById(R.id.item_domain_name);

            mRoot = (SwipeItemLayout) itemView.findViewById(R.id.item_contact_swipe_root);
            mDelete = (TextView) itemView.findViewById(R.id.item_contact_delete);
            selectBox = (AnimCheckBox) itemView.findViewById(R.id.item_select_box);

            // Theme colours are applied once per holder, not on each bind.
            MarioResourceHelper mrf = MarioResourceHelper.getInstance(mContext);
            mrf.setBackgroundColorByAttr(mRoot, R.attr.custom_attr_app_bg_color);
            mrf.setTextColorByAttr(mName, R.attr.custom_attr_app_text_color);
            mrf.setBackgroundColorByAttr(mDelete, R.attr.custom_attr_primary_btn_bg_color);
            mrf.setTextColorByAttr(mDelete, R.attr.custom_attr_primary_btn_text_color);
        }

        @Override
        public void onClick(View v) {
            if (selectable) {
                // The selector gets the tap first; the item's selected flag follows the holder's
                // activated state in setActivated.
                mMultiSelector.tapSelection(this);
                DomainNameItem item = (DomainNameItem) mRoot.getTag();
                item.setSelected(item.isSelected());
                selectListener.itemSelect(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Starts the delete action mode and selects this row as its first entry; returning
            // true consumes the long press.
            mContext.startSupportActionMode(mDeleteMode);
            mMultiSelector.setSelected(DomainNameViewHolder.this, true);
            return true;
        }

        @Override
        public void setActivated(boolean isActivated) {
            // The checkbox mirrors the activated state, and for selectable rows the item's
            // selected flag follows it too.
            selectBox.setChecked(isActivated, false);
            DomainNameItem item = (DomainNameItem) mRoot.getTag();
            // The tag is null until the row has been bound once.
            if (item != null) {
                if (selectable) {
                    item.setSelected(isActivated);
                }
            }
        }
    }

    /**
     * Receives the bound position of the row whose delete button was tapped.
     */
    public interface DeleteListener {
        void delete(int position);
    }

    /**
     * Told about the item after each tap on a selectable row.
     */
    public interface DomainItemSelectListener {
        void itemSelect(DomainNameItem domainNameItem);
    }
}
