/*
 * Shows the IP CIDR rules for one target type as a sorted list grouped by first letter, with a
 * letter side bar, and lets the user add and remove rules. Raw rule names live in domainNames, and
 * refreshRecyclerView rebuilds the displayed lists from them each time they change. An added rule
 * goes from the input dialog through submitText, is posted as an add event on the EventBus, and
 * shows in the list only once onAddRuleResult reports success. A delete removes the name from the
 * list at once and posts a remove event, and onRemoveRuleResult only reports failures. addRule and
 * deletedName each hold one pending operation, and a result that arrives with nothing pending is
 * ignored. setup must run before the view is created, because initView, addDomainName and
 * notifyByThemeChanged read target and parentActivity.
 */
package com.alrilor.android.fragment.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.home.CustomIpRuleSettingActivity;
import com.alrilor.android.adapter.DomainNameRuleAdapter;
import com.alrilor.android.adapter.item.DomainNameItem;
import com.alrilor.android.customview.recyclerview.DividerDecoration;
import com.alrilor.android.customview.recyclerview.TouchableRecyclerView;
import com.alrilor.android.customview.recyclerview.ZSideBar;
import com.alrilor.android.fragment.BaseFragment;
import com.alrilor.android.loader.event.VPNAddRuleEvent;
import com.alrilor.android.loader.event.VPNRemoveRuleEvent;
import com.alrilor.android.model.DnsResolvType;
import com.alrilor.android.dto.RuleDisplayDto;
import com.alrilor.android.model.RuleDto;
import com.alrilor.android.model.RuleType;
import com.alrilor.android.model.TargetType;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.util.DialogUtility;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the single-input dialog's callback through submitText, and as the adapter's delete
 * listener through delete(position).
 */
public class CustomIpRuleSettingFragment extends BaseFragment
        implements DialogUtility.SingleInputDialogCallback, DomainNameRuleAdapter.DeleteListener {
    static {
        // Runs once when the class loads and sets a process-wide AppCompat flag, so views created
        // afterwards can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static Logger logger = Logger.getLogger(CustomIpRuleSettingFragment.class);

    /**
     * These view fields are null until ButterKnife.bind fills them in onCreateView, and the
     * generated binding class clears them again in unbind.
     */
    @BindView(R.id.ip_rule_zsidebar)
    public ZSideBar mZSideBar;
    @BindView(R.id.ip_rule_dialog)
    public TextView mUserDialog;
    @BindView(R.id.custom_ip_rules)
    public TouchableRecyclerView mRecyclerView;
    @BindView(R.id.no_ip_rule_indicator)
    public View noIpRuleIndicator;
    @BindView(R.id.no_ip_rule_indicator_icon)
    public ImageView noIpRuleIndicatorIcon;
    @BindView(R.id.no_ip_rule_indicator_text)
    public TextView noIpRuleIndicatorText;
    @BindView(R.id.not_connected_indicator)
    public View disconnectedIndicator;
    @BindView(R.id.not_connected_indicator_icon)
    public ImageView disconnectedIndicatorIcon;
    @BindView(R.id.not_connected_indicator_text)
    public TextView disconnectedIndicatorText;
    @BindView(R.id.rules_loading_icon)
    public View rulesLoadingIcon;

    @BindView(R.id.add_button)
    public FloatingActionButton btnAdd;


    private View rootView;

    private CustomIpRuleSettingActivity parentActivity;
    private TargetType target;
    /**
     * mMembers is scratch space used for sorting, and mAllLists is the sorted list that the
     * adapter and the scroll listener index by position.
     */
    private List<DomainNameItem> mMembers = new ArrayList<>();
    private List<DomainNameItem> mAllLists = new ArrayList<DomainNameItem>();
    /**
     * Raw names exactly as they were added; they may hold blanks, case variants or duplicates
     * until refreshRecyclerView normalizes them.
     */
    private List<String> domainNames = new ArrayList<>();
    private DomainNameRuleAdapter mAdapter;
    private MultiSelector mMultiSelector = new MultiSelector();
    /**
     * Action mode used for multi-selection: the delete menu item only finishes the mode and clears
     * the selections, and any other item returns false so it is not consumed.
     */
    private ModalMultiSelectorCallback mDeleteMode =
            new ModalMultiSelectorCallback(mMultiSelector) {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The base class is told first that the mode started, and returning true lets
                    // the action mode open.
                    super.onCreateActionMode(mode, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    if (item.getItemId() == R.id.menu_item_delete_crime) {
                        mode.finish();
                        mMultiSelector.clearSelections();
                        return true;
                    }
                    return false;
                }
            };
    /**
     * Last sort letter pushed to the side bar and the adapter, so onScrolled acts only when the
     * letter of the first visible row changes.
     */
    private String scrollSortLetter;
    /**
     * Reference to this fragment, handed to the input dialog so that submitText receives the
     * entered text.
     */
    private CustomIpRuleSettingFragment inputCallback = this;

    /**
     * Must be called before onCreateView; otherwise target and parentActivity are still null when
     * the view code reads them.
     */
    public void setup(CustomIpRuleSettingActivity parent, TargetType target) {
        this.parentActivity = parent;
        this.target = target;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageDeselected() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_custom_ip_rule, null);
        // Binding has to come before initView, because every view field used there is filled in by
        // this call.
        ButterKnife.bind(this, rootView);

        initView(rootView);
        attachListeners();

        // Applied last, because it uses mAdapter and recyclerViewDividerDecoration, which initView
        // creates.
        notifyByThemeChanged();
        return rootView;
    }

    private void initView(View v) {
        mZSideBar.setTextView(mUserDialog);

        // Picks the empty-list message for the target; any other target keeps the layout's own
        // text.
        if (target == TargetType.PROXY) {
            noIpRuleIndicatorText.setText(R.string.ip_rules_setting_alert_no_proxy_rules);
        } else if (target == TargetType.DIRECT) {
            noIpRuleIndicatorText.setText(R.string.ip_rules_setting_alert_no_direct_rules);
        } else if (target == TargetType.REJECT) {
            noIpRuleIndicatorText.setText(R.string.ip_rules_setting_alert_no_reject_rules);
        }

        disconnectedIndicatorText.setText(R.string.vpn_disconnected_please_retry_when_connected);

        // The adapter and the list's wiring are built for each new view, from the data the
        // fragment keeps. A view that already has them is just re-notified.
        if (mRecyclerView.getLayoutManager() == null) {
            // The adapter gets mAllLists together with the shared selector and the delete-mode
            // callback, so selection state is shared between them.
            mAdapter = new DomainNameRuleAdapter(parentActivity, this, null, mAllLists, mMultiSelector, mDeleteMode);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
            mRecyclerView.addItemDecoration(headersDecor);
            recyclerViewDividerDecoration = new DividerDecoration(getContext());
            mRecyclerView.addItemDecoration(recyclerViewDividerDecoration);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int FirstItem = layoutManager.findFirstVisibleItemPosition();
                    if (FirstItem < 0 || FirstItem >= mAllLists.size()) {
                        return;
                    }

                    String sortLetter =
                            (mAllLists.get(FirstItem)).getSortLetter();
                    if (sortLetter != null && !sortLetter.equals(scrollSortLetter)) {
                        mZSideBar.setChoose((mAllLists.get(FirstItem))
                                .getSortLetter());
                        mAdapter.setChoose((mAllLists.get(FirstItem))
                                .getSortLetter());

                        headersDecor.invalidateHeaders();

                        scrollSortLetter = sortLetter;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });

            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Sticky headers are cached by the decoration, so they are invalidated on
                    // every full data change to keep them from showing stale letters.
                    headersDecor.invalidateHeaders();
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mRecyclerView.getAdapter() != null) {
            // The side bar is linked to the list only once the list has an adapter.
            mZSideBar.setupWithRecycler(mRecyclerView);
        }
    }

    private void attachListeners() {
        // The add button and a tap on the empty-list indicator both start the same add flow.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDomainName();
            }
        });

        noIpRuleIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDomainName();
            }
        });
    }

    public DividerDecoration recyclerViewDividerDecoration;
    private DomainNameItem.SortLetterComparator pinyinComparator = new DomainNameItem.SortLetterComparator();

    private void refreshRecyclerView() {
        mMembers.clear();
        mAllLists.clear();

        Set<String> names = new HashSet<>();
        for (int i = 0; i < domainNames.size(); i++) {
            String name = domainNames.get(i);

            // Null and whitespace-only names are skipped, so a name that reaches substring(0, 1)
            // below has at least one character.
            if (name == null || name.trim().equals("")) {
                continue;
            }
            name = name.trim();
            name = name.toLowerCase();

            // Duplicates are detected on the trimmed, lowercased form, so the first occurrence
            // wins.
            if (names.contains(name) == false) {
                names.add(name);
            } else {
                continue;
            }

            DomainNameItem preset = new DomainNameItem();
            preset.setId(name);
            preset.setName(name);

            String letterPrefix = name.substring(0, 1);
            letterPrefix = letterPrefix.toUpperCase();

            // Only a first character from A to Z gets its own letter; digits, such as the start of
            // every CIDR, and other characters fall into "#".
            if (letterPrefix.matches("[A-Z]")) {
                preset.setSortLetter(letterPrefix.toUpperCase());
            } else {
                preset.setSortLetter("#");
            }
            mMembers.add(preset);
        }
        Collections.sort(mMembers, pinyinComparator);
        mAllLists.addAll(mMembers);
        mAdapter.addAll(mAllLists);

        mRecyclerView.setVisibility(View.VISIBLE);
        mZSideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Appends to the current names rather than replacing them; a null or empty list returns
     * without a refresh.
     */
    public void addDomainNames(List<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        domainNames.addAll(list);
        refreshRecyclerView();
    }

    private @Nullable
    RuleDto addRule;

    private void addDomainName() {
        // While the disconnected indicator is visible, an error dialog is shown instead of the
        // input dialog.
        if (disconnectedIndicator.getVisibility() == View.VISIBLE) {
            showDisconnectedMessage();
            return;
        }

        // Title stays null for a target other than the three handled here.
        String title = null;
        if (target == TargetType.PROXY) {
            title = getString(R.string.add_proxy_ip_rule_title);
        } else if (target == TargetType.DIRECT) {
            title = getString(R.string.add_direct_ip_rule_title);
        } else if (target == TargetType.REJECT) {
            title = getString(R.string.add_reject_ip_rule_title);
        }

        DialogUtility.showSingleInputDialog(parentActivity,
                title, null,
                getString(R.string.add_ip_rule_edt_hint), null,
                getString(R.string.add_ip_rule_button_caption),
                getString(R.string.add_ip_rule_added_successfully),
                inputCallback);

    }


    /**
     * Clears every name and rebuilds, which leaves the list empty.
     */
    public void reset() {
        domainNames.clear();
        refreshRecyclerView();
    }


    /**
     * Created on the thread that constructs the fragment, so runnables posted here run on that
     * thread's looper after the current call returns.
     */
    private Handler handler = new Handler();
    private @Nullable
    String deletedName;


    /**
     * Returns the error text for the dialog, or null when nothing is wrong. Blank input gives the
     * blank error, input that is not an IPv4 CIDR gives the invalid error, and otherwise a rule is
     * built and its add event is posted.
     */
    @Override
    public String submitText(String text) {
        String errorMessage = null;
        String userId = null;
        if (text == null || text.trim().equals("")) {
            errorMessage = getString(R.string.add_ip_rule_error_blank);
        } else {
            if (parentActivity != null) {
                userId = parentActivity.getSessionUserId();
            }

            if (!StringUtil.isValidIPV4CIDR(text)) {
                errorMessage = getString(R.string.add_ip_rule_error_invalid);
            } else {

                // The rule keeps the text as entered, not trimmed; refreshRecyclerView trims and
                // lowercases it only when it is displayed after a successful add.
                final RuleDto rule = new RuleDto();
                rule.setName(text);
                rule.set_dirty(true);
                rule.set_mtime(0L);
                rule.set_deleted(false);
                rule.setUser_id(userId);
                rule.setDomain_rule(true);
                rule.setRule_type(RuleType.IP_CIDR);
                rule.setTarget(target);
                rule.setDns_resolv(DnsResolvType.DUMMY);


                // When the activity returns a non-null rule, this returns null without posting an
                // event and without changing addRule.
                if (parentActivity.onDomainNameTargetChanged(rule, false) != null) {
                    return null;
                }

                // Stored before the event is posted so that onAddRuleResult can match the result;
                // a second submit before that result replaces the pending rule.
                this.addRule = rule;

                final VPNAddRuleEvent addRuleEvent =
                        new VPNAddRuleEvent(RuleDisplayDto.create(rule), false);

                // Posting through the handler delivers the add event after submitText has returned
                // its result to the dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(addRuleEvent);
                    }
                });
            }
        }
        return errorMessage;
    }

    @Override
    public void delete(int position) {

        // Out-of-range positions are ignored.
        if (position < 0 || position >= mAllLists.size()) {
            return;
        }

        DomainNameItem item = mAllLists.get(position);

        String deleteName = null;
        // Matches the displayed, normalized name against the raw entries exactly, so a raw entry
        // stored as "ABC" or " abc" is not found, and the method returns with nothing removed or
        // posted.
        for (String name : domainNames) {
            if (name.equals(item.getName())) {
                deleteName = name;
                break;
            }
        }

        if (deleteName == null) {
            return;
        }

        // remove(Object) drops only the first equal entry, and the list is refreshed before the
        // server answers; a failure later only shows a dialog.
        domainNames.remove(deleteName);
        // Recorded so that onRemoveRuleResult knows which name its error message is about.
        deletedName = deleteName;
        refreshRecyclerView();

        final String nameToDelete = deleteName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new VPNRemoveRuleEvent(nameToDelete, RuleType.IP_CIDR, target));
            }
        });

    }

    /**
     * Loading state: hides the list, the side bar and both indicators until hideLoadingIcon runs.
     */
    public void showLoadingIcon() {
        rulesLoadingIcon.setVisibility(View.VISIBLE);

        mRecyclerView.setVisibility(View.INVISIBLE);
        mZSideBar.setVisibility(View.INVISIBLE);
        noIpRuleIndicator.setVisibility(View.GONE);
        disconnectedIndicator.setVisibility(View.GONE);
    }

    // Without rules, shows either the disconnected or the empty-list indicator
    public void hideLoadingIcon(boolean hasRules, boolean isDisconnected) {
        rulesLoadingIcon.setVisibility(View.GONE);

        if (!hasRules) {
            if (isDisconnected) {
                noIpRuleIndicator.setVisibility(View.GONE);
                disconnectedIndicator.setVisibility(View.VISIBLE);
            } else {
                noIpRuleIndicator.setVisibility(View.VISIBLE);
                disconnectedIndicator.setVisibility(View.GONE);
            }
        } else {
            noIpRuleIndicator.setVisibility(View.GONE);
            disconnectedIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a pending addRule. On failure it shows a message: for an existing rule,
     * errorIP, a space and the exists text; for a covering rule, errorIP and the super-rule text;
     * otherwise the generic error followed by the rule name. It clears addRule either way, and on
     * success appends the name and rebuilds the list.
     */
    public void onAddRuleResult(int evCode, String errorIP) {
        if (addRule == null) {
            return;
        }
        if (evCode != AlrilorEvent.EVENT_SUCC) {
            String errorTitle = getResources().getText(R.string.ERROR).toString();
            String confirmText = getResources().getText(R.string.OK).toString();
            createErrorMessageBox(errorTitle, evCode == AlrilorEvent.EVENT_ERR_ALREADY_EXISTS ? (errorIP + getResources().getText(R.string.WORDSPACE) + getResources().getText(R.string.ip_rules_setting_rule_exists)) : (evCode == AlrilorEvent.EVENT_ERR_HAS_SUPER_RULE ? (errorIP + getResources().getText(R.string.WORDSPACE) + getResources().getText(R.string.ip_rules_setting_has_super_rule)) : (getResources().getText(R.string.ip_rules_setting_error_to_add).toString() + addRule.getName())), confirmText);
            addRule = null;
            return;
        }

        domainNames.add(addRule.getName());
        refreshRecyclerView();

        addRule = null;
    }

    /**
     * Does nothing without a pending delete; a not-exists code and other failures each show a
     * message ending in deletedName, and every result clears it.
     */
    public void onRemoveRuleResult(int evCode, String errorIP) {
        if (deletedName == null) {
            return;
        }

        if (evCode != AlrilorEvent.EVENT_SUCC) {
            String errorTitle = getResources().getText(R.string.ERROR).toString();
            String confirmText = getResources().getText(R.string.OK).toString();
            createErrorMessageBox(errorTitle, (evCode == AlrilorEvent.EVENT_ERR_NOT_EXISTS ? (getResources().getText(R.string.ip_rules_setting_rule_not_exist).toString() + deletedName) : (getResources().getText(R.string.ip_rules_setting_error_to_remove).toString() + deletedName)), confirmText);
            deletedName = null;
            return;
        }

        deletedName = null;
    }

    private void createErrorMessageBox(final String titleText, final String detailText, final String buttonText) {
        // Posting to the main looper lets this method be called from any thread while the dialog
        // is still built on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                SweetAlertDialog dialog = new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE);

                dialog.setTitleText(titleText)
                        .setContentText(detailText)
                        .setConfirmText(buttonText);
                dialog.show();
            }
        };
        mainHandler.post(myRunnable);
    }

    private void showDisconnectedMessage() {
        createErrorMessageBox(getResources().getText(R.string.ERROR).toString(), getResources().getText(R.string.vpn_disconnected_please_retry_when_connected).toString(), getResources().getText(R.string.OK).toString());
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resHelper = MarioResourceHelper.getInstance(
                getContext());

        resHelper.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_config_bg_color);

        recyclerViewDividerDecoration.notifyByThemeChanged(getContext());
        // Setting the same adapter again makes the list rebind its rows, so they pick up the new
        // theme colors.
        mRecyclerView.setAdapter(mAdapter);

        resHelper.setTextColorByAttr(mUserDialog, R.attr.custom_attr_app_bg_color);
        resHelper.setBackgroundColorByAttr(mUserDialog, R.attr.custom_attr_app_text_color);

        mZSideBar.notifyByThemeChanged();
        mZSideBar.invalidate();

        Drawable noRuleIndicatorDrawable = parentActivity.getResources().getDrawable(R.drawable.ic_not_available);
        resHelper.setTintImageDrawableByAttr(noIpRuleIndicatorIcon, noRuleIndicatorDrawable, R.attr.custom_attr_app_text_secondary_color);
        resHelper.setTextColorByAttr(noIpRuleIndicatorText, R.attr.custom_attr_app_text_secondary_color);

        Drawable disconnectedIndicatorDrawable = parentActivity.getResources().getDrawable(R.drawable.ic_cloud_disconnected);
        resHelper.setTintImageDrawableByAttr(disconnectedIndicatorIcon, disconnectedIndicatorDrawable, R.attr.custom_attr_app_text_secondary_color);
        resHelper.setTextColorByAttr(disconnectedIndicatorText, R.attr.custom_attr_app_text_secondary_color);

        btnAdd.setBackgroundTintList(
                resHelper.getColorStateListByAttr(R.attr.custom_attr_primary_btn_bg_color));
        btnAdd.setImageDrawable(resHelper.createTintDrawable(
                ContextCompat.getDrawable(parentActivity, R.drawable.ic_plus_sign),
                resHelper.getColorStateListByAttr(R.attr.custom_attr_primary_btn_text_color)));
    }

    /**
     * Returns null for every input, whether or not the target matches.
     */
    public @Nullable RuleDto onDomainNameTargetChanged(RuleDto dto, boolean forceAdd) {
        if (dto.getTarget() == this.target) {
            return null;
        }
        dto.getRule_type();
        return null;
    }
}
