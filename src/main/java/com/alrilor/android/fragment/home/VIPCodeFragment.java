/*
 * Runs a two-step VIP code screen: the user enters a code, the fragment queries it on a remote
 * proxy and shows the result on a flip card, and if the code is still unused the user can redeem
 * it with a four-digit numeric password. A button click checks the input and builds a request DTO.
 * The DTO is serialized with Gson, hex-encoded into the token of a JSON wrapper event and POSTed
 * with OkHttp. The reply is unwrapped the same way on the main thread and either drives the card
 * or opens an error dialog through the static helpers. The host activity must be attached first,
 * because the dialog, the drawable bounds and the UI-thread hops all use it.
 */
package com.alrilor.android.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapAlert;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.github.ybq.android.spinkit.style.Wave;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.maxpilotto.creditcardview.CreditCardView;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.activity.user.LoginHelper;
import com.alrilor.android.activity.user.MichaelEventRESTJson;
import com.alrilor.android.activity.user.NetworkHelper;
import com.alrilor.android.dto.MichaelQueryVIPCodeRequestDto;
import com.alrilor.android.dto.MichaelRedeemVIPCodeRequestDto;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.dto.VIPCodeShowDto;
import com.alrilor.android.fragment.BaseFragment;
import com.alrilor.android.fragment.OnFragmentToolbarInteractionListener;
import com.alrilor.android.util.CryptoUtility;
import com.alrilor.android.util.GsonUtility;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ProxyUtility;
import com.alrilor.android.util.Version;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class VIPCodeFragment extends BaseFragment {

    /**
     * One logger shared by every instance; getLogger hands it out to other code.
     */
    private static final Logger logger = Logger.getLogger(VIPCodeFragment.class);

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so the toolbar calls in
     * onPageSelected and initAllViews check it for null first.
     */
    private OnFragmentToolbarInteractionListener fragmentToolbarInteractionListener;

    /**
     * Replaced with a newly built client on every query or redeem request, so it only ever holds
     * the client of the most recent request.
     */
    private OkHttpClient client;

    /**
     * Stays null when the host is not a HomeActivity. The session lookup, the message dialog, the
     * drawable bounds and the runOnUiThread hops all go through it.
     */
    private HomeActivity parentActivity;
    /**
     * Loading animation drawn as the query button's left compound drawable. It is created in
     * initAllViews, and notifyByThemeChanged needs it to exist already.
     */
    private Wave queryBtnWaveDrawable;
    /**
     * The inflated layout root, kept so theme changes can repaint its background.
     */
    private View rootView;

    /**
     * The warning dialog for failures. It is rebuilt by resetMessageBox before each request and
     * again after the user confirms a shown error.
     */
    private SweetAlertDialog messageBox;

    /**
     * Fragments are re-created by the framework through this no-argument constructor, so state
     * arrives through the lifecycle methods instead of constructor arguments.
     */
    public VIPCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Displays the queried code, its status and its expiry; the password typed later is mirrored
     * into its CVV field.
     */
    @BindView(R.id.card)
    public CreditCardView card;

    @BindView(R.id.vipcode_alert)
    public BootstrapAlert vipcodeAlert;

    /**
     * Starts hidden and is made visible only after a successful redeem, carrying the success text
     * set in initAllDatum.
     */
    @BindView(R.id.vipcode_pass_alert)
    public BootstrapAlert passAlert;

    /**
     * Holds the code being queried. It stays disabled after a query that returns a redeemable
     * code, so redeem later reads the same code from it.
     */
    @BindView(R.id.input_vipcode)
    public EditText vipcodeInput;

    @BindView(R.id.input_pass)
    public EditText passInput;

    @BindView(R.id.btn_query_vipcode)
    public BootstrapButton btnQueryVIPCode;

    /**
     * A progress button that turns into a spinner while a redeem request runs and is turned back
     * by revertAnimation when the reply is handled.
     */
    @BindView(R.id.btn_redeem)
    public CircularProgressButton redeemBtn;

    /**
     * Holds the password field and redeem button; kept invisible until a queried code comes back
     * with the CREATED status.
     */
    @BindView(R.id.vipcode_redeem_wrapper)
    public View redeemWrapper;

    /**
     * Toggles the card between its two faces on each tap.
     */
    @OnClick(R.id.card)
    public void carkClicked(CreditCardView cardView) {
        cardView.flip();
    }

    /**
     * Registering a click listener makes the wrapper clickable, so taps on it are consumed here
     * instead of reaching views underneath.
     */
    @OnClick(R.id.vipcode_redeem_wrapper)
    public void wrapperClicked(View wrapper) {

    }

    /**
     * Returns null before attachment or when the host is not a HomeActivity; callers check this
     * before building a request.
     */
    public UserSessionDto getUserSession() {
        if (parentActivity == null)
            return null;

        return parentActivity.getUserSession();
    }

    /**
     * Looks up each colour from a theme attribute and applies it to the background, both text
     * fields, both buttons, the spinner bar and the wave drawable. It is first called from
     * onCreateView after the views are bound and the wave drawable is created; calling it earlier
     * would hit null fields.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext())
                .setBackgroundColorByAttr(rootView, R.attr.custom_attr_app_bg_color);

        MarioResourceHelper.getInstance(getContext())
                .setTextColorByAttr(vipcodeInput, R.attr.custom_attr_app_text_color);
        vipcodeInput.setHighlightColor(
                MarioResourceHelper.getInstance(getContext())
                        .getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));

        MarioResourceHelper.getInstance(getContext())
                .setTextColorByAttr(passInput, R.attr.custom_attr_app_text_color);
        passInput.setHighlightColor(
                MarioResourceHelper.getInstance(getContext())
                        .getColorByAttr(R.attr.custom_attr_primary_btn_bg_color));

        MarioResourceHelper.getInstance(getContext())
                .setBackgroundColorByAttr(btnQueryVIPCode, R.attr.custom_attr_primary_btn_bg_color);
        MarioResourceHelper.getInstance(getContext())
                .setTextColorByAttr(btnQueryVIPCode, R.attr.custom_attr_primary_btn_text_color);
        MarioResourceHelper.getInstance(getContext())
                .setTextColorByAttr(redeemBtn, R.attr.custom_attr_primary_btn_text_color);
        redeemBtn.setSpinningBarColor(
                MarioResourceHelper.getInstance(getContext())
                        .getColorByAttr(R.attr.custom_attr_primary_btn_text_color));

        int queryWeaveColor =
                MarioResourceHelper.getInstance(getContext())
                        .getColorByAttr(R.attr.custom_attr_primary_btn_text_color);
        queryBtnWaveDrawable.setColor(queryWeaveColor);
    }

    /**
     * Captures the host twice: as the toolbar listener, which is mandatory, and as a HomeActivity,
     * which is optional.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A Context that is not an Activity skips both assignments, leaving the listener and
        // parentActivity null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // A host without the toolbar interface fails at attach time with a message naming the
            // host, rather than failing later at the first toolbar call.
            try {
                fragmentToolbarInteractionListener = (OnFragmentToolbarInteractionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentToolbarInteractionListener");
            }

            // Any other Activity type is accepted as the toolbar listener but leaves
            // parentActivity null.
            if (activity instanceof HomeActivity) {
                logger.i("onAttach HomeActivity");
                parentActivity = (HomeActivity) activity;
            }
        }
    }

    /**
     * The order is required: views are bound and the wave drawable built before theming, and
     * theming comes before the alert texts are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's XML layout params are not resolved
        // against any container.
        View view = inflater.inflate(R.layout.fragment_vip_code, null);
        rootView = view;

        initAllViews(view);

        notifyByThemeChanged();

        initAllDatum();
        return view;
    }

    /**
     * Fills both alerts from string resources and lets the user dismiss them. The pass alert
     * receives the redeem success text even though it is only shown after success.
     */
    private void initAllDatum() {
        // alerts
        vipcodeAlert.setMessageText(getResources().getText(R.string.vipcode_alert).toString());
        vipcodeAlert.setUserDismissible(true);

        passAlert.setMessageText(getResources().getText(R.string.vipcode_redeem_succ_alert).toString());
        passAlert.setUserDismissible(true);
    }

    private void initAllViews(View view) {
        // Binding must come first, because every later line in this method touches a bound view.
        ButterKnife.bind(this, view);

        // Configures the toolbar for this page, the same way onPageSelected does, but hides the
        // info and reset buttons explicitly instead of rebuilding the options menu.
        if (fragmentToolbarInteractionListener != null) {
            fragmentToolbarInteractionListener.showToolbar(true);
            fragmentToolbarInteractionListener.setToolbarTitle(getResources().getString(R.string.redeem_vipcode));
            // show / hide info and reset buttons
            fragmentToolbarInteractionListener.setToolbarInfoShow(false);
            fragmentToolbarInteractionListener.setToolbarResetShow(false);
        }

        // re-init
        resetMessageBox();

        MarioResourceHelper.getInstance(getContext());

        // The query button starts disabled and is turned on by the first edit of the code field.
        disableQueryBtn();

        // Any change to the code field re-enables the query button, including the programmatic
        // clear in showCard.
        vipcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableQueryButton(VIPCodeFragment.this);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Done and Next keep focus in the code field. Both paths return false, so the keyboard's
        // default action still runs.
        vipcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    vipcodeInput.requestFocus();
                    return false; // returning false, it will to dismiss keyboard.
                }
                return false;
            }
        });

        // Each edit of the password re-enables the redeem button and copies the current text onto
        // the card.
        passInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableRedeemButton(VIPCodeFragment.this);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the whole field on every change: typing "12" shows "12" as the card's
                // CVV.
                card.setCvv(passInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // INVISIBLE rather than GONE keeps the layout space reserved, so showing the card later
        // does not shift the other views.
        card.setVisibility(View.INVISIBLE);
        redeemWrapper.setVisibility(View.INVISIBLE);

        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set
        // here from dimension resources before startLoadingVIPCode attaches it.
        queryBtnWaveDrawable = new Wave();
        AlriLorApplication.getInstance()
                .setBoundsForDrawable(parentActivity,
                                      queryBtnWaveDrawable,
                                      R.dimen.vipcode_fragment_query_btn_loading_left,
                                      R.dimen.vipcode_fragment_query_btn_loading_top,
                                      R.dimen.vipcode_fragment_query_btn_loading_right,
                                      R.dimen.vipcode_fragment_query_btn_loading_bottom);
    }

    /**
     * Each disable/enable helper pairs the enabled flag with an alpha of 0.5 or 1.0, so the
     * dimming always matches whether the control reacts.
     */
    private void disableQueryBtn() {
        btnQueryVIPCode.setEnabled(false);
        btnQueryVIPCode.setAlpha(0.5f);
    }

    private void disablePassEdit() {
        passInput.setEnabled(false);
        passInput.setAlpha(0.5f);
    }

    private void disableQueryEdit() {
        vipcodeInput.setEnabled(false);
        vipcodeInput.setAlpha(0.5f);
    }

    private void disableRedeemBtn() {
        redeemBtn.setEnabled(false);
        redeemBtn.setAlpha(0.5f);
    }

    /**
     * Reveals the password field and redeem button together. Nothing in this fragment hides them
     * again.
     */
    private void enableRedeem() {
        redeemWrapper.setVisibility(View.VISIBLE);
    }

    private void enableQueryBtn() {
        btnQueryVIPCode.setEnabled(true);
        btnQueryVIPCode.setAlpha(1.0f);
    }

    private void enablePassEdit() {
        passInput.setEnabled(true);
        passInput.setAlpha(1.0f);
    }

    private void enableQueryEdit() {
        vipcodeInput.setEnabled(true);
        vipcodeInput.setAlpha(1.0f);
    }

    private void enableRedeemBtn() {
        redeemBtn.setEnabled(true);
        redeemBtn.setAlpha(1.0f);
    }

    /**
     * Builds a new non-cancelable warning dialog bound to the host activity, so the user can close
     * it only with the confirm button. It needs parentActivity to be set.
     */
    private void resetMessageBox() {
        messageBox = new SweetAlertDialog(parentActivity, SweetAlertDialog.WARNING_TYPE);
        messageBox.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        messageBox.setCancelable(false);
    }

    /**
     * Called when this page becomes current: shows the toolbar with this page's title and asks the
     * activity to rebuild its options menu.
     */
    @Override
    public void onPageSelected() {
        if (fragmentToolbarInteractionListener != null) {
            fragmentToolbarInteractionListener.showToolbar(true);
            fragmentToolbarInteractionListener.setToolbarTitle(getResources().getString(R.string.redeem_vipcode));
            // show / hide info and reset buttons
            fragmentToolbarInteractionListener.invalidateActivityOptionsMenu();
        }
    }

    /**
     * Hides the toolbar when the page is left; onPageSelected shows it again.
     */
    @Override
    public void onPageDeselected() {
        fragmentToolbarInteractionListener.showToolbar(false);
    }

    /**
     * Hides the toolbar before dropping the listener, because the null checks elsewhere skip every
     * toolbar call once it is cleared.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (fragmentToolbarInteractionListener != null)
            fragmentToolbarInteractionListener.showToolbar(false);
        fragmentToolbarInteractionListener = null;
    }

    /**
     * Reports the profile fragment's position constant rather than a position of its own.
     */
    public int getCurrentNavigationViewPos() {
        return HomeActivity.PROFILE_FRAGMENT_POS;
    }

    /**
     * Query the user data str
     * @param queryVipCodeUrl  proxy url to query vip content with current user session
     * @param code         VIP code to be queried
     */
    private void queryVIPCode(String queryVipCodeUrl, String code, String version, String platform, String lang) {
        // Locks the code field and query button until the reply handler re-enables them, so a
        // second query cannot start while one is pending. The caller has already checked that the
        // session exists.
        disableQueryEdit();
        disableQueryBtn();
        // re-init
        resetMessageBox();

        // token
        MichaelQueryVIPCodeRequestDto dto = new MichaelQueryVIPCodeRequestDto();
        // The request carries the session id, the code, the language chosen in onQueryVIPCode
        // ("zh" or "en"), the app version and the platform.
        dto.setSid(getUserSession().getSid());
        dto.setVipcode(code);
        dto.setLang(lang);
        dto.setVersion(version);
        dto.setPlatform(platform);
        // The serialized DTO is hex-encoded and placed in the wrapper's token, and the wrapper is
        // posted as JSON. The reply handler reverses both steps in the opposite order.
        String dtoStr = GsonUtility.getDateGson().toJson(dto);

        // post wrapper
        MichaelEventRESTJson event = new MichaelEventRESTJson();
        // hex encoded
        event.setToken(ProxyUtility.stringToHex(dtoStr));

        // post query request
        postQueryVIPCodeRequest(queryVipCodeUrl, event.toJson());
    }

    /**
     * Redeem the user vip code
     * @param queryVipCodeUrl  proxy url to redeem vip content with current user session
     * @param code         VIP code to be redeemed
     * @param lang         VIP lang
     */
    private void redeemVIPCode(String queryVipCodeUrl, String code, String pass, String version,
            String platform, String lang) {
        // Locks the password field and redeem button until a failure re-enables them; after a
        // success the redeem button stays disabled.
        disablePassEdit();
        disableRedeemBtn();

        // re-init
        resetMessageBox();

        // token
        MichaelRedeemVIPCodeRequestDto dto = new MichaelRedeemVIPCodeRequestDto();
        dto.setSid(getUserSession().getSid());
        dto.setCode(code);
        // Only the MD5 digest of the four-digit password goes into the DTO; the plain digits are
        // kept on the card's CVV field only.
        dto.setPass(CryptoUtility.MD5(pass));
        dto.setLang(lang);
        dto.setVersion(version);
        dto.setPlatform(platform);
        String dtoStr = GsonUtility.getDateGson().toJson(dto);

        // post wrapper
        MichaelEventRESTJson event = new MichaelEventRESTJson();
        // hex encoded
        event.setToken(ProxyUtility.stringToHex(dtoStr));

        // post redeem request
        postRedeemVIPCodeRequest(queryVipCodeUrl, event.toJson());
    }

    /**
     * Post a query request to remote proxy server
     * @param postUrl      post url
     * @param jsonEvent    json content
     */
    private void postQueryVIPCodeRequest(String postUrl, String jsonEvent) {
        // Connect time-out is 5 seconds, write and read time-outs are 10 seconds each, so a
        // stalled server reaches onFailure after about 10 seconds without data.
        client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();

        logger.i("postQueryVIPCodeRequest: postUrl:" +  postUrl);
        // The wrapper JSON is sent with the media type held by NetworkHelper.TEXT.
        RequestBody body = RequestBody.create(NetworkHelper.TEXT, jsonEvent);
        Request request = new Request.Builder().url(postUrl).post(body).build();

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread. Each callback
        // therefore posts its UI work to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                call.cancel();
                // Every transport failure, including time-outs, is reported with the generic
                // network error text.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A page left before the reply came has no resources; the reply is dropped.
                        if (!isAdded()) return;
                        postQueryFailed(VIPCodeFragment.this, getResources().getText(R.string.msg_network_error).toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is read here on the worker thread, because string() blocks while it
                // reads from the network. body is null when the status is not 2xx or the read
                // threw.
                boolean hasValidEventContent = false;
                final String body;
                if (response.isSuccessful()) {
                    String str = null;
                    try {
                        str = response.body().string();
                    } catch (Exception ex) {
                        logger.e(ex);
                    }
                    if (str != null) {
                        hasValidEventContent = true;
                        body = str;
                    } else {
                        body = null;
                    }
                } else {
                    // A non-2xx response is closed without reading it, which releases its
                    // connection.
                    response.close();
                    body = null;
                }

                final boolean hasContent = hasValidEventContent;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Same guard as in onFailure. getResources and the UI calls below need an
                        // attached fragment.
                        if (!isAdded()) return;
                        if (hasContent && body != null) {
                            logger.i("MichaelQueryVIPCodeRequestDto output:" + body);
                            // the error message
                            String strErrorMsg = null;
                            MichaelEventRESTJson restJson;
                            try {
                                // Malformed JSON makes Gson throw a RuntimeException; that is
                                // reported as a network error and handling stops.
                                restJson = GsonUtility.getDateGson().fromJson(body, MichaelEventRESTJson.class);
                            } catch (RuntimeException e) {
                                postQueryFailed(VIPCodeFragment.this, getResources().getText(R.string.msg_network_error).toString());
                                return;
                            }
                            MichaelQueryVIPCodeRequestDto replyDto = null;
                            if (restJson != null) {
                                String tokenStr = restJson.getToken();
                                if (tokenStr != null) {
                                    // The token is decoded from hex back to the DTO's JSON and
                                    // parsed into the same DTO type that was sent. The query
                                    // result sits in its details.
                                    String dtoString = ProxyUtility.hexStringToString(tokenStr);
                                    logger.i("MichaelQueryVIPCodeRequestDto dtoString:" + dtoString);
                                    replyDto = GsonUtility.getDateGson()
                                            .fromJson(dtoString, MichaelQueryVIPCodeRequestDto.class);
                                }
                            }
                            // When there is no token, no DTO or no details, none of the branches
                            // below runs.
                            VIPCodeShowDto dto = null;
                            if (replyDto != null)
                                dto = replyDto.getDetails();
                            if (dto != null) {
                                String status = dto.getStatus();
                                // Six statuses map to error text resources, checked in order. A
                                // status that matches none of them counts as success and goes to
                                // the card, where CREATED, USED, EXPIRED and LOCKED are handled.
                                if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_NON_EXIST.getStatus().equals(status)) {
                                    // not exsit code
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_NON_EXIST.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_CODE.getStatus().equals(status)) {
                                    // format ie. not started with certain patterns error code
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_CODE.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_USER.getStatus().equals(status)) {
                                    // bad / unknown uid
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_USER.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_SESSION.getStatus().equals(status)) {
                                    // bad / unknown sid
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_SESSION.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_SAME_USER.getStatus().equals(status)) {
                                    // dto.uid != session.user.uid
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_SAME_USER.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_SINGLE_CATE.getStatus().equals(status)) {
                                    // single cate
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_SINGLE_CATE.getErrorMessage()).toString();
                                }

                                // Success passes the reply's own language to the card, which uses
                                // it to choose the expiry time zone.
                                if (strErrorMsg != null)
                                    postQueryFailed(VIPCodeFragment.this, strErrorMsg);
                                else {
                                    // ok! show 'em
                                    showVipCard(VIPCodeFragment.this, dto, replyDto.getLang());
                                }
                            }
                        } else {
                            // something error in the reply :L
                            String strErrorMsg = getResources().getText(R.string.msg_network_error).toString();
                            // Adds the HTTP status to the message, for example "… error code
                            // 503:Service Unavailable". A 2xx reply whose body could not be read
                            // also lands here, showing "error code 200:OK".
                            postQueryFailed(VIPCodeFragment.this, strErrorMsg + " error code " + response.code() + ":" + response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the loading wave, shows the failure dialog and unlocks the code field and query button
     * so the user can try again. runOnUiThread runs the block at once when called on the main
     * thread, as it is from the reply handlers.
     */
    private void onPostQueryVIPCodeFailed(String error) {
        final String strError = error;
        parentActivity.runOnUiThread(new Runnable() {
            public void run() {
                stopQueryLoading(VIPCodeFragment.this);
                getMessageBox(VIPCodeFragment.this)
                        .setTitleText(VIPCodeFragment.this.getResources()
                                .getText(R.string.query_vipcode_msg_fail).toString())
                        .setContentText(strError)
                        .setConfirmText(VIPCodeFragment.this.getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                getMessageBox(VIPCodeFragment.this).dismissWithAnimation();
                                // The dismissed dialog is replaced with a fresh one, so the next
                                // failure starts from an unconfigured dialog.
                                recreateMessageBox(VIPCodeFragment.this);
                            }})
                        .show();

                // Both controls are re-enabled even though the dialog is still open; the dialog is
                // non-cancelable and covers them until it is confirmed.
                enableQueryField(VIPCodeFragment.this);
                enableQueryButton(VIPCodeFragment.this);
            }
        });

    }

    /**
     * Post a redeem request to remote proxy server
     * @param postUrl      post url
     * @param jsonEvent    json content
     */
    private void postRedeemVIPCodeRequest(String postUrl, String jsonEvent) {
        // Built the same way as the query client, with the same time-outs, and stored in the same
        // field.
        client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();

        logger.i("postRedeemVIPCodeRequest: postUrl:" +  postUrl);
        RequestBody body = RequestBody.create(NetworkHelper.TEXT, jsonEvent);
        Request request = new Request.Builder().url(postUrl).post(body).build();

        // Mirrors the query callback. The differences are that the status is read from the reply
        // DTO itself instead of its details, and that one more status, INVALID_PASS, is checked.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                call.cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        postRedeemFailed(VIPCodeFragment.this, getResources().getText(R.string.msg_network_error).toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                boolean hasValidEventContent = false;
                final String body;
                if (response.isSuccessful()) {
                    String str = null;
                    try {
                        str = response.body().string();
                    } catch (Exception ex) {
                        logger.e(ex);
                    }
                    if (str != null) {
                        hasValidEventContent = true;
                        body = str;
                    } else {
                        body = null;
                    }
                } else {
                    response.close();
                    body = null;
                }

                final boolean hasContent = hasValidEventContent;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // As in the query path, a reply that arrives after the fragment has left
                        // is dropped before any resource or view is touched.
                        if (!isAdded()) return;
                        if (hasContent && body != null) {
                            // the error message
                            String strErrorMsg = null;
                            MichaelEventRESTJson restJson;
                            try {
                                restJson = GsonUtility.getDateGson().fromJson(body, MichaelEventRESTJson.class);
                            } catch (RuntimeException e) {
                                postRedeemFailed(VIPCodeFragment.this, getResources().getText(R.string.msg_network_error).toString());
                                return;
                            }
                            MichaelRedeemVIPCodeRequestDto replyDto = null;
                            if (restJson != null) {
                                String tokenStr = restJson.getToken();
                                if (tokenStr != null) {
                                    String dtoString = ProxyUtility.hexStringToString(tokenStr);
                                    replyDto = GsonUtility.getDateGson()
                                            .fromJson(dtoString, MichaelRedeemVIPCodeRequestDto.class);
                                }
                            }
                            if (replyDto != null) {
                                // The redeem reply carries its status at the top level and reuses
                                // the status constants and messages of VIPCodeShowDto.
                                String status = replyDto.getStatus();
                                if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_NON_EXIST.getStatus().equals(status)) {
                                    // not exsit code
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_NON_EXIST.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_CODE.getStatus().equals(status)) {
                                    // format ie. not started with certain patterns error code
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_CODE.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_USER.getStatus().equals(status)) {
                                    // bad / unknown uid
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_USER.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_SESSION.getStatus().equals(status)) {
                                    // bad / unknown sid
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_SESSION.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_SAME_USER.getStatus().equals(status)) {
                                    // dto.uid != session.user.uid
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_SAME_USER.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_SINGLE_CATE.getStatus().equals(status)) {
                                    // single cate
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_SINGLE_CATE.getErrorMessage()).toString();
                                } else if (VIPCodeShowDto.VIPCodeShowStatus.INVALID_PASS.getStatus().equals(status)) {
                                    // invalid pass
                                    strErrorMsg = getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.INVALID_PASS.getErrorMessage()).toString();
                                }
                                // Any unmatched status, including none at all, counts as a
                                // successful redeem.
                                if (strErrorMsg != null)
                                    postRedeemFailed(VIPCodeFragment.this, strErrorMsg);
                                else {
                                    postRedeemSucceeded(VIPCodeFragment.this, replyDto, replyDto.getLang());
                                }
                            }
                        } else {
                            // something error in the reply :L
                            String strErrorMsg = getResources().getText(R.string.msg_network_error).toString();
                            // Same format as the query error, for example "… error code
                            // 500:Internal Server Error".
                            postRedeemFailed(VIPCodeFragment.this, strErrorMsg + " error code " + response.code() + ":" + response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns the spinner back into the redeem button, shows the failure dialog and unlocks the
     * password field and button for another try.
     */
    private void onPostRedeemVIPCodeFailed(String error) {
        final String strError = error;
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // revertAnimation takes a Kotlin function type, so the Java lambda must return
                // Unit.INSTANCE.
                redeemBtn.revertAnimation(() -> {
                    return Unit.INSTANCE;
                });

                getMessageBox(VIPCodeFragment.this)
                        .setTitleText(VIPCodeFragment.this.getResources()
                                .getText(R.string.redeem_vipcode_msg_fail).toString())
                        .setContentText(strError)
                        .setConfirmText(VIPCodeFragment.this.getResources().getText(R.string.got_it).toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                getMessageBox(VIPCodeFragment.this).dismissWithAnimation();
                                recreateMessageBox(VIPCodeFragment.this);
                            }})
                        .show();
                // Nothing here clears the password field, so a rejected password stays in place
                // for editing.
                enablePassField(VIPCodeFragment.this);
                enableRedeemButton(VIPCodeFragment.this);
            }
        });
    }

    /**
     * Ends the spinner and shows the success alert. The code field stays locked, so this screen
     * offers no further action for the redeemed code.
     */
    private void onPostRedeemVIPCodeSucc(MichaelRedeemVIPCodeRequestDto dto, String lang) {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                redeemBtn.revertAnimation(() -> {
                    return Unit.INSTANCE;
                });
                // Only the enabled flag is cleared, without the 0.5 alpha used by
                // disableRedeemBtn. Any later password edit re-enables it through the text
                // watcher.
                redeemBtn.setEnabled(false);
                // The success message was placed in this alert by initAllDatum.
                passAlert.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns the query result into the card and decides the next step: CREATED opens the redeem
     * section, while USED, EXPIRED and LOCKED unlock and clear the code field for another query.
     */
    private void showCard(VIPCodeShowDto dto, String lang) {
        if (dto == null)
            return;
        // The loading wave stops before the card is shown, restoring the query button's icon and
        // label.
        stopLoadingVIPCode();

        card.setVisibility(View.VISIBLE);
        // With flip-on-edit set, the card turns to its other face whenever one of its fields is
        // edited.
        card.setFlipOnEdit(true);
        // the status
        card.setHolderLabel(getResources().getText(R.string.vipcode_status).toString());
        card.setDescription(dto.getDescription());
        // the code
        card.setNumber(dto.getId());
        // the error message
        String status = dto.getStatus();
        // The status text is written into the card's holder slot, under the label set above.
        if (VIPCodeShowDto.VIPCodeShowStatus.CREATED.getStatus().equals(status)) {
            card.setHolder(getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.CREATED.getErrorMessage()).toString());
            // ok, create it !
            card.setExpiryLabel(getResources().getText(R.string.vipcode_expiry).toString());
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Only a language starting with "zh" uses GMT+8; every other value, and null, formats
            // in GMT.
            if (lang != null && lang.startsWith("zh")) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            } else {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            Date now = new Date();
            // The expiry is counted from the device clock now plus expire_duration in
            // milliseconds. For example, 3,600,000 added at 10:00 GMT shows "11:00" for "en" and
            // "19:00" for "zh".
            Date next = new Date(now.getTime() + dto.getExpire_duration());
            String out = simpleDateFormat.format(next);
            card.setExpiry(out);
            // enable the redeem btn & show pass input
            enableRedeem();
        } else if (VIPCodeShowDto.VIPCodeShowStatus.USED.getStatus().equals(status)) {
            // For the used, expired and locked statuses the code cannot be redeemed, so the query
            // controls are reopened and the field is emptied for a new code.
            card.setHolder(getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.USED.getErrorMessage()).toString());
            enableQueryBtn();
            enableQueryEdit();
            // Clearing the text fires the code field's watcher, which enables the query button a
            // second time; that call has no further effect.
            vipcodeInput.setText("");
        } else if (VIPCodeShowDto.VIPCodeShowStatus.EXPIRED.getStatus().equals(status)) {
            card.setHolder(getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.EXPIRED.getErrorMessage()).toString());
            enableQueryBtn();
            enableQueryEdit();
            vipcodeInput.setText("");
        } else if (VIPCodeShowDto.VIPCodeShowStatus.LOCKED.getStatus().equals(status)) {
            card.setHolder(getResources().getText(VIPCodeShowDto.VIPCodeShowStatus.LOCKED.getErrorMessage()).toString());
            enableQueryBtn();
            enableQueryEdit();
            vipcodeInput.setText("");
        }
    }

    /**
     * Replaces the query button's label with the animated wave for as long as the request runs.
     */
    private void startLoadingVIPCode() {
        btnQueryVIPCode.setCompoundDrawables(queryBtnWaveDrawable, null, null, null);
        // A single space stands in for the label text while only the wave is shown.
        btnQueryVIPCode.setText(" ");
        queryBtnWaveDrawable.start();
    }

    /**
     * Reverses startLoadingVIPCode: removes the wave, rebuilds the icon-and-text label and stops
     * the animation.
     */
    private void stopLoadingVIPCode() {
        MarioResourceHelper resHelper = MarioResourceHelper.getInstance(getContext());

        btnQueryVIPCode.setCompoundDrawables(null, null, null, null);

        // The label is rebuilt from an icon resource plus a text resource, through the host
        // activity as context.
        btnQueryVIPCode.setBootstrapText(new BootstrapText.Builder(parentActivity)
                .addFontAwesomeIcon(getResources().getText(R.string.vipcode_query_btn_fa_icon).toString())
                .addText(getResources().getText(R.string.vipcode_query_btn_text).toString())
                .build());
        // Theme colours are applied again after the label is rebuilt, so the restored button
        // matches the current theme.
        resHelper.setBackgroundColorByAttr(btnQueryVIPCode, R.attr.custom_attr_primary_btn_bg_color);
        resHelper.setTextColorByAttr(btnQueryVIPCode, R.attr.custom_attr_primary_btn_text_color);

        // The drawable is stopped as well as detached, so its animation does not keep running
        // after it leaves the button.
        queryBtnWaveDrawable.stop();
    }

    /**
     * Entry point for a query. It checks the trimmed code and then starts the request only when a
     * session and its REST URL exist.
     */
    @OnClick(R.id.btn_query_vipcode)
    public void onQueryVIPCode() {
        if (parentActivity != null)
            parentActivity.hideKeyboard();

        // Trimming makes "  V1234 " become "V1234", so surrounding spaces never reach the server
        // or fail the checks.
        String vipCode = vipcodeInput.getText().toString().trim();

        if (vipCode == null || vipCode.isEmpty()) {
            vipcodeInput.setError(getResources().getText(R.string.error_vipcode_blank).toString());
            return;
        } else {
            vipcodeInput.setError(null);
        }

        // The check is case-sensitive: "v1234" is rejected and "V1234" passes.
        if (!vipCode.startsWith("V")) {
            // 首字符应为大写letter "V"
            vipcodeInput.setError(getResources().getText(R.string.error_vipcode_start_with_v).toString());
            return;
        } else {
            vipcodeInput.setError(null);
        }

        startLoadingVIPCode();

        // The language is "zh" only for a locale equal to Simplified Chinese (zh_CN). zh_TW, plain
        // zh and a null locale all send "en".
        Locale locale = AlriLorApplication.getInstance().getCurrentLocale();
        String lang;
        if (locale != null && locale.equals(Locale.SIMPLIFIED_CHINESE))
            lang = "zh";
        else
            lang = "en";
        // The query URL is derived from the session's REST URL; without a session or URL no
        // request is sent.
        if (getUserSession() != null && getUserSession().getRest_url() != null)
            queryVIPCode(AlriLorApplication.getQueryVIPCodeURL(getUserSession().getRest_url()),
                    vipCode, Version.get(), Version.getPlatform(), lang);
    }

    /**
     * Entry point for redeem. The password must be non-blank, digits only and exactly four
     * characters, checked in that order.
     */
    @OnClick(R.id.btn_redeem)
    public void onRedeemVIPCode() {
        if (parentActivity != null)
            parentActivity.hideKeyboard();

        // Because of the order of the checks, "ab" gets the digit error, "12" gets the length
        // error, and "0042" passes.
        String pass = passInput.getText().toString().trim();

        if (pass == null || pass.isEmpty()) {
            passInput.setError(getResources().getText(R.string.error_vipcode_password_blank).toString());
            return;
        } else {
            passInput.setError(null);
        }

        // Digits only, so "12a4" and "-123" are both rejected here.
        if (!StringUtils.isNumeric(pass)) {
            passInput.setError(getResources().getText(R.string.error_vipcode_password_digit).toString());
            return;
        }

        // Exactly four digits: "123" and "12345" are both rejected here.
        if (pass.length() != 4) {
            passInput.setError(getResources().getText(R.string.error_vipcode_password_length).toString());
            return;
        }

        Locale locale = AlriLorApplication.getInstance().getCurrentLocale();
        String lang;
        if (locale != null && locale.equals(Locale.SIMPLIFIED_CHINESE))
            lang = "zh";
        else
            lang = "en";

        // Reads the code from the code field, which stays locked after a CREATED reply, so it is
        // the code shown on the card.
        String code = vipcodeInput.getText().toString().trim();
        if (getUserSession() != null && getUserSession().getRest_url() != null) {
            // The spinner starts only when a request is really sent. A redeem failure reverts it;
            // a success reverts it and leaves the button disabled.
            redeemBtn.startAnimation();
            redeemVIPCode(AlriLorApplication.getRedeemVIPCodeURL(getUserSession().getRest_url()),
                    code, pass, Version.get(), Version.getPlatform(), lang);
        }
    }

    /**
     * Static wrappers like this one take the fragment explicitly, so the anonymous callbacks above
     * can reach its private members and fields.
     */
    public static SweetAlertDialog getMessageBox(VIPCodeFragment fragment) {
        return fragment.messageBox;
    }

    /**
     * Reopens the password field after a redeem failure.
     */
    public static void enablePassField(VIPCodeFragment fragment) {
        fragment.enablePassEdit();
    }

    public static void enableQueryButton(VIPCodeFragment fragment) {
        fragment.enableQueryBtn();
    }

    public static void enableQueryField(VIPCodeFragment fragment) {
        fragment.enableQueryEdit();
    }

    public static void enableRedeemButton(VIPCodeFragment fragment) {
        fragment.enableRedeemBtn();
    }

    /**
     * Routes a query failure to the instance handler, which shows the dialog and unlocks the query
     * controls.
     */
    public static void postQueryFailed(VIPCodeFragment fragment, String error) {
        fragment.onPostQueryVIPCodeFailed(error);
    }

    public static void postRedeemFailed(VIPCodeFragment fragment, String error) {
        fragment.onPostRedeemVIPCodeFailed(error);
    }

    public static void postRedeemSucceeded(VIPCodeFragment fragment, MichaelRedeemVIPCodeRequestDto dto, String lang) {
        fragment.onPostRedeemVIPCodeSucc(dto, lang);
    }

    /**
     * Called after a failure dialog is confirmed, so the next error gets a new dialog.
     */
    public static void recreateMessageBox(VIPCodeFragment fragment) {
        fragment.resetMessageBox();
    }

    /**
     * Forwards the query details and the reply's language to showCard, which returns at once on
     * null details.
     */
    public static void showVipCard(VIPCodeFragment fragment, VIPCodeShowDto dto, String lang) {
        fragment.showCard(dto, lang);
    }

    public static void stopQueryLoading(VIPCodeFragment fragment) {
        fragment.stopLoadingVIPCode();
    }

    /**
     * Exposes the class-wide logger to other classes.
     */
    public static Logger getLogger() {
        return logger;
    }
}
