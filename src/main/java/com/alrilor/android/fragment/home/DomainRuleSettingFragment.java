/*
 * Shows the domain-suffix rules for one target (proxy, direct or reject, chosen in setup) as an
 * alphabetically sectioned list with a letter side bar, and lets the user add and remove entries.
 * Raw names live in domainNames, and refreshRecyclerView trims, lowercases, dedupes and sorts them
 * into mAllLists, the list the adapter was built over. An add passes through the single-input
 * dialog: submitText validates the name, keeps the pending rule in addRule and posts a
 * VPNAddRuleEvent, and the name joins the list only when onAddRuleResult reports success. A delete
 * drops the name at once, keeps it in deletedName and posts a VPNRemoveRuleEvent, and
 * onRemoveRuleResult only reports failures. setup must run before the view is created, because
 * initView, addDomainName and notifyByThemeChanged read target and parentActivity.
 */
package com.alrilor.android.fragment.home;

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
import com.google.common.net.InternetDomainName;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.home.DomainRuleSettingActivity;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the dialog's callback through submitText and as the adapter's row-removal listener
 * through delete.
 */
public class DomainRuleSettingFragment extends BaseFragment implements DialogUtility.SingleInputDialogCallback, DomainNameRuleAdapter.DeleteListener {
    static {
        // Runs once when the class loads and turns on vector drawables from resources for the
        // whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private static Logger logger = Logger.getLogger(DomainRuleSettingFragment.class);

    // adapter related fields
    private List<DomainNameItem> mMembers = new ArrayList<>(); //all members
    /**
     * The adapter receives this list object itself, and both delete and the scroll listener index
     * into it by position, so refreshRecyclerView refills it in place rather than replacing it.
     */
    private List<DomainNameItem> mAllLists = new ArrayList<>();
    private DomainNameRuleAdapter mAdapter;

    //this is the entire names
    private List<String> domainNames = new ArrayList<>();

    /**
     * Shared by the adapter and mDeleteMode, so both see the same selection state.
     */
    private MultiSelector mMultiSelector = new MultiSelector();

    /**
     * The action-mode callback for multi-selection; its delete item only closes the mode and
     * clears selections, while rows are actually removed through delete(position).
     */
    private ModalMultiSelectorCallback mDeleteMode = new ModalMultiSelectorCallback(mMultiSelector) {


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Need to finish the actionMode before doing the delete
            if (item.getItemId() == R.id.menu_item_delete_crime) {
                mode.finish();
                mMultiSelector.clearSelections();
                return true;
            }
            // Any other menu item is not handled here.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // The base call lets the multi-selector callback prepare its selector, and returning
            // true lets the action mode start.
            super.onCreateActionMode(actionMode, menu);
            return true;
        }
    };

    @BindView(R.id.domain_name_zsidebar)
    public ZSideBar mZSideBar;
    @BindView(R.id.domain_name_dialog)
    public TextView mUserDialog;
    @BindView(R.id.domain_name)
    public TouchableRecyclerView mRecyclerView;
    /**
     * Created in initView; notifyByThemeChanged dereferences it, so theming must come after
     * initView.
     */
    public DividerDecoration recyclerViewDividerDecoration;

    @BindView(R.id.no_domain_name_indicator)
    public View noDomainNameIndicator;
    @BindView(R.id.no_domain_name_indicator_icon)
    public ImageView noDomainNameIndicatorIcon;
    @BindView(R.id.no_domain_name_indicator_text)
    public TextView noDomainNameIndicatorText;

    @BindView(R.id.not_connected_indicator)
    public View disconnectedIndicator;
    @BindView(R.id.not_connected_indicator_icon)
    public ImageView disconnectedIndicatorIcon;
    @BindView(R.id.not_connected_indicator_text)
    public TextView disconnectedIndicatorText;

    @BindView(R.id.domains_loading_icon)
    public View domainsLoadingIcon;

    @BindView(R.id.add_button)
    public FloatingActionButton btnAdd;

    /**
     * Name of the removal waiting for its result; while it is null, onRemoveRuleResult ignores
     * results.
     */
    private String deletedName;

    // for activity actions
    private DomainRuleSettingActivity parentActivity;
    private View rootView;
    private TargetType target;

    /**
     * The same object as this, handed to the dialog as its callback.
     */
    private DomainRuleSettingFragment that = this;
    /**
     * Last section letter pushed to the side bar and adapter, so the scroll listener acts only
     * when the letter changes.
     */
    private String scrollSortLetter;
    /**
     * Bound to the looper of the thread that builds the fragment; events are posted through it so
     * they go out after the current call returns.
     */
    private Handler handler = new Handler();
    /**
     * Pending add; non-null only between a successful submitText and the matching onAddRuleResult.
     */
    private RuleDto addRule;
    /**
     * Orders mMembers in refreshRecyclerView before they are copied into mAllLists.
     */
    private DomainNameItem.SortLetterComparator pinyinComparator = new DomainNameItem.SortLetterComparator();


    /**
     * While the disconnected indicator is showing, an error box replaces the input dialog; for any
     * target other than the three handled, the title stays null.
     */
    private void addDomainName() {
        if (disconnectedIndicator.getVisibility() == View.VISIBLE) {
            showDisconnectedMessage();
        } else {
            String title = null;
            if (target == TargetType.PROXY) {
                title = getString(R.string.add_proxy_domain_name_title);
            } else if (target == TargetType.DIRECT) {
                title = getString(R.string.add_direct_domain_name_title);
            } else if (target == TargetType.REJECT) {
                title = getString(R.string.add_reject_domain_name_title);
            }

            DialogUtility.showSingleInputDialog(
                    this.parentActivity,
                    title,
                    null,
                    getString(R.string.add_domain_name_edt_hint),
                    null,
                    getString(R.string.add_domain_name_button_caption),
                    getString(R.string.add_domain_name_added_successfully),
                    that);
        }

    }

    /**
     * Returns the error text the dialog shows, or null for success. For example, "Example.COM" is
     * valid and has a dot, so it becomes the rule "example.com"; "localhost" parses, has no dot
     * and is not a public suffix, so it falls to the final else and gets the invalid message;
     * "com" is a public suffix and is accepted.
     */
    @Override
    public String submitText(String string) {
        // Whitespace-only input is rejected before any parsing.
        if (string == null || string.trim().equals("")) {
            return getString(R.string.add_domain_name_error_blank);
        }

        String userId = null;
        if (parentActivity != null) {
            userId = parentActivity.getSessionUserId();
        }

        // InternetDomainName.from throws on invalid input, so only parse valid names
        InternetDomainName internetDomainName = InternetDomainName.isValid(string) ? InternetDomainName.from(string) : null;
        // Only input that failed parsing, contains a dot, or is a public suffix enters this block.
        // A name that parses, has no dot and is not a public suffix skips it and is reported as
        // invalid.
        if (internetDomainName == null || string.contains(".") || internetDomainName.isPublicSuffix()) { //if possible domain name
            // Input that failed parsing always ends here, because isValid is false for it.
            if (!InternetDomainName.isValid(string)) {
                return getString(R.string.add_domain_name_error_invalid);
            } else {
                // Lowercasing keeps the stored name in the form that refreshRecyclerView and
                // delete compare against.
                string = string.toLowerCase();

                // This local variable shadows the field, so this.target below is the fragment's
                // target type.
                RuleDto target = new RuleDto();
                target.setName(string);
                target.set_dirty(true);
                target.set_mtime(0L);
                target.set_deleted(false);
                target.setUser_id(userId);
                target.setDomain_rule(true);
                target.setRule_type(RuleType.DOMAIN_SUFFIX);
                target.setTarget(this.target);
                target.setDns_resolv(DnsResolvType.FORCE_REMOTE_DNS);
                
                // Only a null return from the activity makes the rule pending and sends the event;
                // a non-null return also ends with null, so the dialog shows no error and no event
                // is posted.
                RuleDto removeRule = parentActivity.onDomainNameTargetChanged(target, false);
                if (removeRule == null) {
                    // Set before the post so onAddRuleResult finds the pending rule when the
                    // result arrives.
                    addRule = target;
                    final VPNAddRuleEvent vpnAddRuleEvent = new VPNAddRuleEvent(RuleDisplayDto.create(target), false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(vpnAddRuleEvent);
                        }
                    });
                }
                else {
                    return null;
                }
            }
        } else {
            return getString(R.string.add_domain_name_error_invalid);
        }

        return null; //which means there is no error message
    }

    /**
     * The floating button and the empty-state indicator both open the same add flow.
     */
    private void attachListeners() {
        // button listeners
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DomainRuleSettingFragment.this.addDomainName();
            }
        });

        noDomainNameIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DomainRuleSettingFragment.this.addDomainName();
            }
        });
    }

    /**
     * Posts to the main looper, so callers on any thread can raise the error dialog; the dialog is
     * attached to parentActivity.
     */
    private void createErrorMessageBox(final String title, final String message, final String btnMessage) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SweetAlertDialog pDialog = new SweetAlertDialog(
                        DomainRuleSettingFragment.this.parentActivity,
                        SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText(title)
                        .setContentText(message)
                        .setConfirmText(btnMessage);
                pDialog.show();
            }
        });

    }

    private void initView(View rootView) {
        mZSideBar.setTextView(mUserDialog);

        // Any target other than these three keeps the empty-state text from the layout.
        if (target == TargetType.PROXY) {
            noDomainNameIndicatorText.setText(R.string.domain_rules_setting_alert_no_proxy_domain_rules);
        } else if (target == TargetType.DIRECT) {
            noDomainNameIndicatorText.setText(R.string.domain_rules_setting_alert_no_direct_domain_rules);
        } else if (target == TargetType.REJECT) {
            noDomainNameIndicatorText.setText(R.string.domain_rules_setting_alert_no_reject_domain_rules);
        }
        disconnectedIndicatorText.setText(R.string.vpn_disconnected_please_retry_when_connected);


        // The adapter and the list's wiring are built for each new view, from the data the
        // fragment keeps. A view that already has them is just re-notified.
        if (mRecyclerView.getLayoutManager() == null) {
            // The adapter holds mAllLists directly, which is why refreshRecyclerView has to
            // rebuild it in place.
            mAdapter = new DomainNameRuleAdapter(parentActivity, this, null, mAllLists, mMultiSelector, mDeleteMode);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);

            // important!!
            // add StickyRecyclerHeadersDecoration and when data set changed, invalidate it
            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
            mRecyclerView.addItemDecoration(headersDecor);

            recyclerViewDividerDecoration = new DividerDecoration(getContext());
            mRecyclerView.addItemDecoration(recyclerViewDividerDecoration);
            // Maps the first visible row to its section letter. Scrolling from "apple.com" to
            // "bing.com" as the top row changes A to B, so the side bar and adapter select B and
            // the headers are recomputed once; further scrolling within B changes nothing.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    //获取firstVisiableItem
                    int selctedItem = layoutManager.findFirstVisibleItemPosition();
                    // findFirstVisibleItemPosition gives -1 when no row is shown, and the upper
                    // bound covers a position left over after the list shrinks.
                    if (selctedItem >= 0 && selctedItem < mAllLists.size()) {
                        String newSortLetter = mAllLists.get(selctedItem).getSortLetter();
                        if (newSortLetter != null && !newSortLetter.equals(scrollSortLetter)) {
                            mZSideBar.setChoose(mAllLists.get(selctedItem).getSortLetter());
                            mAdapter.setChoose(mAllLists.get(selctedItem).getSortLetter());

                            // re-calculate all headers after the sort letter changed
                            headersDecor.invalidateHeaders();

                            scrollSortLetter = newSortLetter;
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });

            // Headers are recomputed on every full data-set change, including the
            // notifyDataSetChanged in the else branch.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headersDecor.invalidateHeaders();
                }
            });
        }
        else {
            mAdapter.notifyDataSetChanged();
        }

        // The side bar is linked to the list only once an adapter is set.
        if (mRecyclerView.getAdapter() != null) {
            mZSideBar.setupWithRecycler(mRecyclerView);
        }

    }

    /**
     * Rebuilds the displayed rows from domainNames. For ["Foo.com", " foo.com ", "", null,
     * "9gag.com"], null and blank entries are skipped, "foo.com" appears once under F, and
     * "9gag.com" goes under "#". The list and side bar are made visible even when no rows remain.
     */
    private void refreshRecyclerView() {
        mMembers.clear();
        mAllLists.clear();
        // remove duplications
        Set<String> set = new HashSet<>();

        for (int index = 0; index < this.domainNames.size(); index++) {
            String tempStr = this.domainNames.get(index);

            if (tempStr == null) {
                continue;
            } else if (tempStr.trim().equals("")) {
                continue;
            }

            tempStr = tempStr.trim().toLowerCase();

            if (set.contains(tempStr)) {
                continue;
            } else {
                set.add(tempStr);
            }

            DomainNameItem item = new DomainNameItem();
            item.setId(tempStr);
            item.setName(tempStr);

            // Blank names were skipped above, so after trimming the string has at least one
            // character.
            String firstLetter = tempStr.substring(0, 1).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                item.setSortLetter(firstLetter.toUpperCase());
            } else {
                item.setSortLetter("#");
            }
            mMembers.add(item);
        }

        // Sorting comes before the copy, so positions in mAllLists follow the order the scroll
        // listener and delete rely on.
        Collections.sort(mMembers, pinyinComparator);
        mAllLists.addAll(mMembers);
        mAdapter.addAll(mAllLists);
        mRecyclerView.setVisibility(View.VISIBLE);
        mZSideBar.setVisibility(View.VISIBLE);
    }

    private void showDisconnectedMessage() {
        final String title = getResources().getText(R.string.ERROR).toString();
        final String message = getResources().getText(R.string.vpn_disconnected_please_retry_when_connected).toString();
        final String btnMessage = getResources().getText(R.string.OK).toString();

        this.createErrorMessageBox(
                title,
                message,
                btnMessage
        );
    }

    /**
     * Appends to the names already held; a null or empty list returns without a refresh.
     * Duplicates may collect in domainNames, but the refresh shows each name once.
     */
    public void addDomainNames(final List<String> domainNames) {
        if (domainNames == null || domainNames.size() == 0) {
            return;
        }

        this.domainNames.addAll(domainNames);
        // render recycler view
        refreshRecyclerView();
    }

    /**
     * When useRules is true, both indicators are hidden. When it is false, enabled chooses between
     * the disconnected indicator, which also makes addDomainName show an error, and the empty
     * indicator. The list and side bar hidden by showLoadingIcon become visible again only through
     * refreshRecyclerView.
     */
    public void hideLoadingIcon(boolean useRules, boolean enabled) {
        domainsLoadingIcon.setVisibility(View.GONE);
        if (!useRules) {
            if (enabled) {
                noDomainNameIndicator.setVisibility(View.GONE);
                disconnectedIndicator.setVisibility(View.VISIBLE);
            } else {
                noDomainNameIndicator.setVisibility(View.VISIBLE);
                disconnectedIndicator.setVisibility(View.GONE);
            }
        } else {
            noDomainNameIndicator.setVisibility(View.GONE);
            disconnectedIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mtd = MarioResourceHelper.getInstance(getContext());

        mtd.setBackgroundColorByAttr(rootView, R.attr.attr_cloud_config_bg_color);
        recyclerViewDividerDecoration.notifyByThemeChanged(getContext());
        // Setting the adapter again makes the list rebind its rows, so item views pick up the new
        // theme colors.
        mRecyclerView.setAdapter(mAdapter);

        // The letter bubble swaps the app's colors: the background color is used for its text and
        // the text color for its background.
        mtd.setTextColorByAttr(mUserDialog, R.attr.custom_attr_app_bg_color);
        mtd.setBackgroundColorByAttr(mUserDialog, R.attr.custom_attr_app_text_color);

        mZSideBar.notifyByThemeChanged();
        mZSideBar.invalidate();

        mtd.setTintImageDrawableByAttr(noDomainNameIndicatorIcon, parentActivity.getResources()
                .getDrawable(R.drawable.ic_not_available), R.attr.custom_attr_app_text_secondary_color);
        mtd.setTextColorByAttr(noDomainNameIndicatorText, R.attr.custom_attr_app_text_secondary_color);

        mtd.setTintImageDrawableByAttr(disconnectedIndicatorIcon, parentActivity.getResources()
                .getDrawable(R.drawable.ic_cloud_disconnected), R.attr.custom_attr_app_text_secondary_color);
        mtd.setTextColorByAttr(disconnectedIndicatorText, R.attr.custom_attr_app_text_secondary_color);

        btnAdd.setBackgroundTintList(mtd.getColorStateListByAttr(R.attr.custom_attr_primary_btn_bg_color));
        btnAdd.setImageDrawable(mtd.createTintDrawable(
                ContextCompat.getDrawable(parentActivity, R.drawable.ic_plus_sign),
                mtd.getColorStateListByAttr(R.attr.custom_attr_primary_btn_text_color)));
    }

    /**
     * Results are ignored unless an add is pending. For EVENT_ERR_ALREADY_EXISTS on "example.com",
     * the message is "example.com" followed by WORDSPACE and the exists text; any unrecognized
     * failure names the pending rule instead of the reported one. addRule is cleared on both
     * paths, so a later result with no pending add is ignored.
     */
    public void onAddRuleResult(int resultCode, String rule) {
        if (addRule == null) {
            return;
        }

        if (resultCode != AlrilorEvent.EVENT_SUCC) {
            final String title = getResources().getText(R.string.ERROR).toString();
            final String btnMessage = getResources().getText(R.string.OK).toString();
            String message = null;
            if (resultCode == AlrilorEvent.EVENT_ERR_ALREADY_EXISTS) {
                message = rule + getResources().getText(R.string.WORDSPACE) +
                        getResources().getText(R.string.domain_rules_setting_domain_rule_exists);
            }
            else if (resultCode == AlrilorEvent.EVENT_ERR_HAS_SUPER_RULE) {
                message = rule + getResources().getText(R.string.WORDSPACE) +
                        getResources().getText(R.string.domain_rules_setting_has_super_rule);
            }
            else {
                message = (getResources().getText(R.string.domain_rules_setting_domain_error_to_add)).toString()
                        + addRule.getName();
            }

            this.createErrorMessageBox(
                    title,
                    message,
                    btnMessage
            );

            addRule = null;
            return;
        }

        // Only a confirmed add reaches the displayed list.
        domainNames.add(addRule.getName());
        refreshRecyclerView();
        addRule = null;
    }


    /**
     * Layout inflation is done here
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, then bound by ButterKnife before initView touches any bound
        // field; notifyByThemeChanged comes last because it needs the divider decoration that
        // initView creates.
        View view = inflater.inflate(R.layout.fragment_domain_rule, null);
        this.rootView = view;
        ButterKnife.bind(this, view);
        this.initView(view);
        this.attachListeners();
        this.notifyByThemeChanged();

        return view;
    }

    /**
     * Both paths return null.
     */
    public RuleDto onDomainNameTargetChanged(RuleDto rule, boolean isDeleteable) {
        if (rule.getTarget() == this.target) {
            return null;
        }
        rule.getRule_type();
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only failures produce a message; on any result the entry removed in delete stays out of the
     * list, and deletedName is cleared.
     */
    public void onRemoveRuleResult(int resultCode, String errMsg) {
        if (deletedName == null) {
            return;
        }

        if (resultCode != AlrilorEvent.EVENT_SUCC) {
            final String title = getResources().getText(R.string.ERROR).toString();
            final String btnMessage = getResources().getText(R.string.OK).toString();
            String message = null;
            if (resultCode == AlrilorEvent.EVENT_ERR_NOT_EXISTS) {
                message = (getResources().getText(R.string.domain_rules_setting_domain_rule_not_exist)).toString() + deletedName;
            }
            else {
                message = (getResources().getText(R.string.domain_rules_setting_domain_error_to_remove)).toString() + deletedName;
            }

            this.createErrorMessageBox(
                    title,
                    message,
                    btnMessage
            );

            deletedName = null;
            return;
        }

        deletedName = null;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageDeselected() {

    }

    /**
     * The row at position gives a normalized name, and the first raw entry that matches it becomes
     * the name sent in the event. With domainNames ["Foo.com", "foo.com"], the row "foo.com"
     * reports "Foo.com", and the backward loop removes both entries.
     */
    @Override
    public void delete(int position) {
        if (position < 0 || position >= mAllLists.size()) {
            return;
        } else {
            DomainNameItem item = mAllLists.get(position);

            String domainNameToRemove = null;
            for (String domainName : domainNames) {
                if (domainName != null && domainName.trim().toLowerCase().equals(item.getName())) {
                    domainNameToRemove = domainName;
                    break;
                }
            }

            if (domainNameToRemove == null) {
                return;
            } else {
                // Every entry that matches the row's name is dropped.
                for (int i = domainNames.size() - 1; i >= 0; i--) {
                    String name = domainNames.get(i);
                    if (name != null && name.trim().toLowerCase().equals(item.getName())) {
                        domainNames.remove(i);
                    }
                }

                // Set before the refresh and the post, so the result handler sees a pending
                // removal.
                deletedName = domainNameToRemove;
                // UI change
                refreshRecyclerView();

                final String finalDomainNameToRemove = domainNameToRemove;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the target field when the post runs, not when delete was called.
                        final VPNRemoveRuleEvent vpnRemoveRuleEvent = new VPNRemoveRuleEvent(finalDomainNameToRemove, RuleType.DOMAIN_SUFFIX, target);
                        EventBus.getDefault().post(vpnRemoveRuleEvent);
                    }
                });
            }
        }
    }

    /**
     * Empties the list, but the list and side bar are still made visible by the refresh.
     */
    public void reset() {
        this.domainNames.clear();
        this.refreshRecyclerView();
    }

    /**
     * Must run before onCreateView, since the view setup reads both values.
     */
    public void setup(DomainRuleSettingActivity activity,
                      TargetType target) {

        this.parentActivity = activity;
        this.target = target;
    }

    public void showLoadingIcon() {
        domainsLoadingIcon.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space, while the indicators are fully removed with
        // GONE.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mZSideBar.setVisibility(View.INVISIBLE);
        noDomainNameIndicator.setVisibility(View.GONE);
        disconnectedIndicator.setVisibility(View.GONE);
    }





}
