/*
 * Builds and shows the app's modal dialogs: a plain alert through DialogBaseBuilder, and several
 * Dialogs inflated from layouts (confirm, spinner picker, server info, server removal, single-line
 * input and text area). Each show method creates its own Dialog, fills its views, wires its
 * buttons to a caller-supplied callback and then calls show() inside a try that catches
 * WindowManager.BadTokenException. Callbacks run on the click thread and return their result
 * directly: null means success, and any other string is shown as an error while the dialog stays
 * open for a retry. A separate weakly held static dialog is shared by getDialogInstance and
 * setDialog, so that only one tracked dialog is open at a time. Both static animations are loaded
 * when the class is first used, so the application instance must exist by then.
 */
package com.alrilor.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.customview.dialog.DialogBaseBuilder;
import com.alrilor.android.model.MkProtoServerDto;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogUtility {

    private static Logger logger = Logger.getLogger(DialogUtility.class);

    /**
     * The one dialog tracked by getDialogInstance and setDialog. It is held weakly, so a dialog
     * nobody else refers to can be collected and get() then returns null. Each method that reads
     * it handles both a null reference and a cleared one.
     */
    private static WeakReference<Dialog> dialog;

    /**
     * Loaded once from the application context and shared by every dialog that plays it, so all
     * error and success banners use this same Animation object.
     */
    private static Animation slideDownAmin = AnimationUtils.loadAnimation(AlriLorApplication.getInstance(), R.anim.slide_down);
    private static Animation slideUpAmin = AnimationUtils.loadAnimation(AlriLorApplication.getInstance(), R.anim.slide_up);

    /**
     * Theme 0 asks Dialog for the context's default dialog theme.
     */
    public static Dialog getDialogInstance(Activity activity) {

        return getDialogInstance(activity, 0);
    }

    /**
     * Always returns a newly constructed Dialog, even when a tracked one exists that is not
     * showing. A tracked dialog that is still showing is dismissed first, and a failure while
     * dismissing it is only logged, so the new dialog is still created.
     */
    public static Dialog getDialogInstance(Activity activity, int theme) {
        if (dialog == null || dialog.get() == null) {
            dialog = new WeakReference<Dialog>(new Dialog(activity, theme));
        } else {
            Dialog dlg = dialog.get();
            // An existing dialog that is not showing is not dismissed. It is simply replaced in
            // the reference at the next step.
            if (dlg.isShowing()) {
                try {
                    dlg.dismiss();
                } catch (Exception ex) {
                    logger.e(ex);
                }
                dialog = null;
            }
            dialog = new WeakReference<Dialog>(new Dialog(activity, theme));
        }

        return dialog.get();
    }

    /**
     * Needs a dialog whose window exists. getWindow() is dereferenced without a check.
     */
    public static void hideKeyboard(Dialog dlg) {
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Each short alert overload resolves its string resources through the application rather than
     * the passed context. It then defers to the five-argument form with cancelable set to true.
     */
    public static void alert(Context context, int messageResId) {
        alert(context, null, AlriLorApplication.getCurrentApplication().getString(messageResId), null, true);
    }

    public static void alert(Context context, int messageResId, DialogInterface.OnClickListener onClickListener) {
        alert(context, null, AlriLorApplication.getCurrentApplication().getString(messageResId), onClickListener, true);
    }

    public static void alert(Context context, int titleResId, int messageResId, DialogInterface.OnClickListener onClickListener) {

        alert(context, AlriLorApplication.getCurrentApplication().getString(titleResId), AlriLorApplication.getCurrentApplication().getString(messageResId), onClickListener, true);
    }

    public static void alert(Context context, String titleString, String message) {

        alert(context, titleString, message, null, true);
    }

    public static void alert(Context context, String message) {

        alert(context, null, message, null, true);
    }

    /**
     * When a title is given, the dialog has a title and a body. Without one, the message itself is
     * put in the title slot and no body is set. For example, alert(ctx, null, "Saved", null, true)
     * shows "Saved" as the title. The single full-width confirm button only calls the listener,
     * and it passes a null dialog and the fixed button code -3, so a listener must not rely on its
     * dialog argument.
     */
    public static void alert(final Context context, String titleString, String message, final DialogInterface.OnClickListener listener, boolean cancelable) {

        DialogBaseBuilder builder = new DialogBaseBuilder();
        builder.setContext(context);

        if(StringUtility.isNotNullOrEmpty(titleString)) {
            builder.setTitle(titleString);
            builder.setContentText(message);
        } else {
            builder.setTitle(message);
        }

        builder.setHideLine();

        // The lambda does not dismiss the dialog itself, so closing after confirm is left to the
        // listener or to DialogBaseBuilder.
        builder.setFullBtn(AlriLorApplication.getCurrentApplication().getString(R.string.confirm), v -> {
            if(listener != null) {
                listener.onClick(null, -3);
            }
        });

        // setCancelable(false) stops the back key from closing the alert, leaving the confirm
        // button as the only way out.
        Dialog alertDialog = builder.build();
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

    /**
     * Returns the shared slide-down animation that the error and success banners in this class
     * play.
     */
    public static Animation getSlideDownAmin() {
        return slideDownAmin;
    }

    /**
     * Closes the tracked dialog if it is still showing, then tracks dlg in its place. Passing null
     * only closes and forgets the current one, and null is returned. The caller keeps the strong
     * reference; this class holds it weakly.
     */
    public static Dialog setDialog(Dialog dlg) {
        if (dialog != null) {
            Dialog dlObj = dialog.get();
            if (dlObj != null && dlObj.isShowing()) {
                dlObj.dismiss();
            }
        }

        if (dlg == null) {
            dialog = null;
            return null;
        } else {
            dialog = new WeakReference<Dialog>(dlg);

            return dlg;
        }
    }


    /**
     * The callback's confirmButtonClicked runs synchronously inside the click. If it returns null,
     * a green success line is shown (succNotifyText or "success") and the dialog closes 500 ms
     * later. Any other string is shown as an error, and the dialog stays open for another tap.
     * Without a callback, confirm simply closes the dialog. The id is passed back unchanged so
     * that one callback can tell several confirmations apart.
     */
    public static void showConfirmDialog(
            final Activity activity, // need activity to peform UI operation in the call back function.
            final String id, // user could attach an id to find out where to confirm in the callback function.
            final String bodyText, // specify the body text of this dialog.
            final String messageText, // specify the message text of this dialog.
            final String confirmText, // specify the text on the confirm button.
            final String succNotifyText, // specify the notification to be shown as success in the error alert.
            final ConfirmDialogCallback callback // Callback Function after Confirmation scenario
    ) {
        // Without an activity there is no window to attach to, so nothing is shown and the
        // callback is never called.
        if (activity == null) {
            return;
        }

        // This local dialog hides the static tracked one inside this method, so setDialog and
        // getDialogInstance never see it.
        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.dialog_confirm, null);

        // requestWindowFeature must come before setContentView, which installs the window decor.
        // Reversing them makes the platform throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //设置窗口背景透明

        // A null bodyText or messageText leaves the text from the layout in place, and the same
        // goes for the confirm label.
        if (bodyText != null) {
            ((TextView) dialog.findViewById(R.id.dialog_txt_body)).setText(bodyText);
        }

        if (messageText != null) {
            ((TextView) dialog.findViewById(R.id.dialog_txt_message)).setText(messageText);
        }

        final Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        if (confirmText != null) {
            btnConfirm.setText(confirmText);
        }

        final TextView edtError = (TextView) dialog.findViewById(R.id.error_alert);

        // Each dialog gets its own listener instance, so the guard flag below is per dialog and
        // not shared across dialogs.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            // Set by the first tap, so a double tap acts once; an error clears it for a retry.
            private final AtomicBoolean clicked = new AtomicBoolean(false);

            @Override
            public void onClick(View v) {
                if (!clicked.compareAndSet(false, true)) {
                    return;
                }

                if (callback != null) {
                    // If a second tap arrives while this call is in progress, the flag is already
                    // set, so that tap is dropped.
                    String error = callback.confirmButtonClicked(id);
                    if (error == null) {
                        edtError.setTextColor(activity.getResources().getColor(R.color.green_complete));
                        if (succNotifyText != null) {
                            edtError.setText(succNotifyText);
                        } else {
                            edtError.setText("success");
                        }
                        edtError.setVisibility(View.VISIBLE);
                        edtError.startAnimation(DialogUtility.getSlideDownAmin());
                        // new Handler() binds to the looper of the current thread, which is the UI
                        // thread inside a click. The delay lets the success line be seen before
                        // the dialog closes.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss(); // when the task active then close the dialog
                            }
                        }, 500);
                    } else {
                        // The flag is cleared only on error. After success it stays set, so taps
                        // during the 500 ms delay do nothing.
                        clicked.set(false);
                        edtError.setText(error);
                        edtError.setVisibility(View.VISIBLE);
                        edtError.startAnimation(DialogUtility.getSlideDownAmin());
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });


        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The parameter hides the outer dialog. This runs on back press or an outside touch, and
        // it only dismisses, with no callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // show() throws BadTokenException when the activity's window is no longer valid. It is
        // caught so that a late call after the activity has gone does not crash, and the dialog is
        // simply not shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public interface ConfirmDialogCallback {
        String confirmButtonClicked(String id); // return null if a success action is taken, otherwise an error notification.
    }



    /**
     * Lists objs in a MaterialSpinner. Picking an item passes that item and the dialog to the
     * callback, then closes the dialog 1000 ms later. Here the callback is called without a null
     * check, so it must be supplied. A non-null selectorTitle is inserted at index 0 of the
     * caller's own list, so the list must support add, and the caller will see it there
     * afterwards.
     */
    public static void showMaterialSpinnerDialog(
            final Activity activity, // need activity to peform UI operation.
            String dialogTitle, // specify the title.
            final List<String> objs, // the items shown in the spinner.
            final String selectorTitle, // specify the Selector(first element of the Spinner) title, could set to null for not showing it.
            final MaterialSpinnerDialogCallback callback
    ) {
        if (activity == null) {
            return;
        }

        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.dialog_material_spinner, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //设置窗口背景透明

        if (dialogTitle != null) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(dialogTitle);
        }

        // Calling this twice with the same list and a title inserts the title twice, because the
        // list is changed in place.
        if(selectorTitle != null) {
            objs.add(0, selectorTitle);
        }

        MaterialSpinner spinnerSelector = (MaterialSpinner) dialog.findViewById(R.id.selector_spinner);
        spinnerSelector.setItems(objs);

        spinnerSelector.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The dialog is passed along so the callback can act on it before the delayed
                // dismiss runs.
                callback.selected(dialog, item);

                // Closing is delayed by one second after the callback returns. Dismissing a dialog
                // that is already closed, for example by cancel in the meantime, is allowed by
                // Dialog.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }, 1000);
            }
        });

        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the dialog and the chosen item string exactly as it was in the list given to
     * showMaterialSpinnerDialog.
     */
    public interface MaterialSpinnerDialogCallback {
        void selected(Dialog dialog, String selectedItem);
    }


    /**
     * Display a dialog to show the infomation of an mkproto server
     */
    public static void showMkProtoInfoDialog(
            final Activity activity, // need activity to peform UI operation in the call back function.
            final String bodyText, // specify the title of this dialog.
            final String confirmText, // specify the text on the confirm button.
            final MkProtoServerDto server,
            final MkProtoInfoDialogCallback callback // Callback Function after Confirmation scenario
    ) {
        // Shows each field of server as a caption and value pair. A row is only made visible when
        // its string is non-null or its number is non-zero. For example, port 0 leaves the port
        // row at the layout's own visibility, while port 443 shows "443". Confirm calls
        // confirmButtonClicked(server) and then always dismisses, whatever the callback returns.
        // Cancel dismisses first and then calls cancelButtonClicked. server is dereferenced at
        // once, so it must not be null.
        if (activity == null) {
            return;
        }

        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.dialog_info_server_mkproto, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //设置窗口背景透明

        // These blocks only ever set VISIBLE, so the layout's default visibility decides what an
        // absent field looks like.
        if (server.getName() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_name_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_name)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_name)).setText(server.getName());
        }

        if (server.getDescription() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_description_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_description)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_description)).setText(server.getDescription());
        }

        if (server.getHost() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_host_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_host)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_host)).setText(server.getHost());
        }

        // Numeric fields use 0 to mean absent, so a real value of 0 is never displayed.
        // String.valueOf turns the number into the text shown.
        if (server.getPort() != 0) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_port_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_port)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_port)).setText(String.valueOf(server.getPort()));
        }

        if (server.getEncrypt_method() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_method_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_method)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_method)).setText(server.getEncrypt_method());
        }

        if (server.getEncrypt_pass() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_pass_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_pass)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_pass)).setText(server.getEncrypt_pass());
        }

        if (server.getPadding_length() != 0) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_padding_length_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_padding_length)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_padding_length)).setText(String.valueOf(server.getPadding_length()));
        }

        if (server.getTimeout() != 0) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_timeout_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_timeout)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_timeout)).setText(String.valueOf(server.getTimeout()));
        }

        if (bodyText != null) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(bodyText);
        }

        final Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        if (confirmText != null) {
            btnConfirm.setText(confirmText);
        }

        final TextView edtError = (TextView) dialog.findViewById(R.id.error_alert);

        // Unlike the confirm dialog, this flag is never cleared, because the dialog always closes
        // after the first accepted tap.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            // Set by the first tap, so a double tap acts once; an error clears it for a retry.
            private final AtomicBoolean clicked = new AtomicBoolean(false);

            @Override
            public void onClick(View v) {
                if (!clicked.compareAndSet(false, true)) {
                    return;
                }

                // The returned string is not looked at. Whatever the callback does, the dialog is
                // dismissed on the next line.
                if (callback != null) {
                    callback.confirmButtonClicked(server);
                }
                dialog.dismiss();
            }
        });


        // Only this button reports cancelButtonClicked. Closing through back press or an outside
        // touch goes through the cancel listener below, which only dismisses.
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancelButtonClicked();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * confirmButtonClicked gets the same server object that was shown. cancelButtonClicked is
     * called only from the cancel button, after the dialog has been dismissed.
     */
    public interface MkProtoInfoDialogCallback {
        String confirmButtonClicked(MkProtoServerDto server);
        void cancelButtonClicked();
    }


    /**
     * Display a dialog to show the infomation of an mkproto server to remove
     */
    public static void showMkProtoRemoveDialog(
            final Activity activity, // need activity to peform UI operation in the call back function.
            final String bodyText, // specify the title of this dialog.
            final String confirmText, // specify the text on the confirm button.
            final MkProtoServerDto server,
            final MkProtoRemoveDialogCallback callback // Callback Function after Confirmation scenario
    ) {
        // Has the same field display and button flow as showMkProtoInfoDialog, but it uses the
        // removal layout and its callback methods. The confirm button calls
        // removeServerButtonClicked(server) once and then closes the dialog. server must be
        // non-null.
        if (activity == null) {
            return;
        }

        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.dialog_remove_server_mkproto, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //设置窗口背景透明

        // The view ids match those of the info layout, so the same caption and value rule applies:
        // a string row is shown when non-null, and a number row when non-zero.
        if (server.getName() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_name_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_name)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_name)).setText(server.getName());
        }

        if (server.getDescription() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_description_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_description)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_description)).setText(server.getDescription());
        }

        if (server.getHost() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_host_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_host)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_host)).setText(server.getHost());
        }

        if (server.getPort() != 0) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_port_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_port)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_port)).setText(String.valueOf(server.getPort()));
        }

        if (server.getEncrypt_method() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_method_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_method)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_method)).setText(server.getEncrypt_method());
        }

        if (server.getEncrypt_pass() != null) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_pass_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_pass)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_encryption_pass)).setText(server.getEncrypt_pass());
        }

        if (server.getPadding_length() != 0) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_padding_length_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_padding_length)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_padding_length)).setText(String.valueOf(server.getPadding_length()));
        }

        if (server.getTimeout() != 0) {
            ((TextView) dialog.findViewById(R.id.mkproto_info_timeout_caption)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_timeout)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.mkproto_info_timeout)).setText(String.valueOf(server.getTimeout()));
        }

        if (bodyText != null) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(bodyText);
        }

        final Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        if (confirmText != null) {
            btnConfirm.setText(confirmText);
        }

        final TextView edtError = (TextView) dialog.findViewById(R.id.error_alert);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            // Set by the first tap, so a double tap acts once; an error clears it for a retry.
            private final AtomicBoolean clicked = new AtomicBoolean(false);

            @Override
            public void onClick(View v) {
                if (!clicked.compareAndSet(false, true)) {
                    return;
                }

                // The return value of removeServerButtonClicked is ignored, and the dialog closes
                // straight after the call.
                if (callback != null) {
                    callback.removeServerButtonClicked(server);
                }
                dialog.dismiss();
            }
        });


        // cancelServerButtonClicked runs after dismiss, and only for this button, not for back
        // press or an outside touch.
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancelServerButtonClicked();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the same shape as MkProtoInfoDialogCallback, with method names for the removal flow.
     */
    public interface MkProtoRemoveDialogCallback {
        String removeServerButtonClicked(MkProtoServerDto server);
        void cancelServerButtonClicked();
    }




    /**
     * Shows a title, an optional body (hidden when null), and one EditText. On confirm, the
     * current text goes to callback.submitText while both buttons are locked and a progress
     * indicator is shown. A null result shows a success message and closes the dialog after 1000
     * ms. An error string unlocks the buttons, labels confirm with the fail text, and shows the
     * error, ready for another attempt. Editing the text restores the confirm label and hides the
     * message.
     */
    public static void showSingleInputDialog(
            final Activity activity, // need activity to peform UI operation.
            String title, // specify the title.
            String bodyText, // specify the body text.
            String hint, // specify the hint showing in the Edittext
            String initialText, // specify the initial Text to be set in the Edittext
            final String confirmBtnText, // specify the text on the confirm button.
            final String succNotifyText, // specify the notification to be shown as success in the error alert.
            final SingleInputDialogCallback callback
    ) {
        if (activity == null) {
            return;
        }

        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.dialog_single_input, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //设置窗口背景透明

        if (title != null) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        }

        if (bodyText != null) {
            ((TextView) dialog.findViewById(R.id.dialog_txt_body)).setText(bodyText);
        } else {
            ((TextView) dialog.findViewById(R.id.dialog_txt_body)).setVisibility(View.GONE);
        }

        final EditText edtText = (EditText) dialog.findViewById(R.id.edit_text_input);
        final TextView edtError = (TextView) dialog.findViewById(R.id.error_alert);
        final View processingIndicator = dialog.findViewById(R.id.processing_indicator);

        if (hint != null) {
            edtText.setHint(hint);
        }

        // Initial text made only of whitespace is treated as absent, so the hint stays visible.
        // For example, "  " is not set, while " a " is set as it stands.
        if(initialText != null && !initialText.trim().equals("")) {
            edtText.setText(initialText);
        }

        final TextView btnConfirm = (TextView) dialog.findViewById(R.id.btn_confirm);
        // Read before the caller's text is applied below, so when confirmBtnText is null this
        // holds the label from the layout.
        final CharSequence confirmLabel = confirmBtnText != null ? confirmBtnText : btnConfirm.getText();
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit puts back the confirm label (the caller's or the layout's default),
                // replacing the "submitting" or "fail" label from an earlier attempt, and hides
                // the previous message.
                btnConfirm.setText(confirmLabel);
                edtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The cancel button takes its label and 0.9 alpha from code, whatever the layout sets.
        final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setText(R.string.CANCEL);
        btnCancel.setAlpha((float) 0.9);

        if (confirmBtnText != null) {
            btnConfirm.setText(confirmBtnText);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            // Set by the first tap, so a double tap acts once; an error clears it for a retry.
            private final AtomicBoolean clicked = new AtomicBoolean(false);

            @Override
            public void onClick(View v) {
                if (!clicked.compareAndSet(false, true)) {
                    return;
                }

                String text = edtText.getText().toString();
                // Cancel is locked even when there is no callback. In that case the dialog closes
                // right away, so this does not matter.
                btnCancel.setEnabled(false);

                if (callback != null) {
                    // The submitting label, the disabled state and the indicator are set before
                    // the synchronous submitText call. Because that call blocks the UI thread,
                    // they may only be drawn once it returns.
                    btnConfirm.setText(activity.getResources().getText(R.string.button_submitting));
                    btnConfirm.setEnabled(false);
                    processingIndicator.setVisibility(View.VISIBLE);

                    String error = callback.submitText(text);
                    if (error == null) {
                        btnConfirm.setText(activity.getResources().getText(R.string.button_submit_succ));
                        edtError.setTextColor(activity.getResources().getColor(R.color.green_complete));
                        if (succNotifyText != null) {
                            edtError.setText(succNotifyText);
                        } else {
                            edtError.setText(activity.getResources().getText(R.string.button_submit_succ));
                        }
                        processingIndicator.setVisibility(View.GONE);
                        edtError.setVisibility(View.VISIBLE);
                        edtError.startAnimation(DialogUtility.getSlideDownAmin());
                        // On success the confirm and cancel buttons stay disabled and the flag
                        // stays set, so nothing else can be started during the one-second delay
                        // before the dialog closes.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss(); // when the task active then close the dialog
                            }
                        }, 1000);
                    } else {
                        // Unlocks both buttons and clears the flag, so the user can edit and
                        // resubmit or cancel. The fail label stays until the next edit.
                        btnConfirm.setEnabled(true);
                        btnCancel.setEnabled(true);
                        btnConfirm.setText(activity.getResources().getText(R.string.button_submit_fail));
                        processingIndicator.setVisibility(View.GONE);
                        clicked.set(false);
                        edtError.setText(error);
                        edtError.setVisibility(View.VISIBLE);
                        edtError.startAnimation(DialogUtility.getSlideDownAmin());
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });


        // Same view as btnCancel above. This attaches its click listener, and that listener closes
        // the dialog with no callback.
        TextView btnCancelx = (TextView) dialog.findViewById(R.id.btn_cancel);
        btnCancelx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This is the cancel path for back press and outside touches, and it too closes the dialog
        // without telling the callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the text was accepted, which leads to the success display and a delayed
     * close. Any other string is shown as the error message.
     */
    public interface SingleInputDialogCallback {
        String submitText(String text); // return null if a success action is taken, otherwise an error notification.
    }


    /**
     * Edits multi-line text with an optional hint. The confirm flow is like the confirm dialog's,
     * except that a null result closes the dialog right away with no delay. An error string keeps
     * the dialog open, shows the message, and clears the guard so the user can submit again. Any
     * edit hides the current message.
     */
    public static void showTextAreaDialog(
            final Activity activity, // need activity to perform UI operation.
            String title, // specify the title.
            String initialText, // specify the initial Text to be set in the Edittext
            String hint, // specify the hint showing in the Edittext
            final String confirmBtnText, // specify the text on the confirm button.
            final String succNotifyText, // specify the notification to be shown as success in the error alert.
            final TextAreaInputDialogCallback callback
    ) {
        if (activity == null) {
            return;
        }

        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.dialog_textarea_input, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //设置窗口背景透明

        if (title != null) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        }

        final TextView edtError = (TextView) dialog.findViewById(R.id.error_alert);
        final EditText edtText = (EditText) dialog.findViewById(R.id.edit_text_input);
        if (hint != null) {
            edtText.setHint(hint);
        }

        // Set with no null check. TextView stores null as empty text, so a null initialText leaves
        // the field empty.
        edtText.setText(initialText);

        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        if (confirmBtnText != null) {
            btnConfirm.setText(confirmBtnText);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            // Set by the first tap, so a double tap acts once; an error clears it for a retry.
            private final AtomicBoolean clicked = new AtomicBoolean(false);

            @Override
            public void onClick(View v) {
                if (!clicked.compareAndSet(false, true)) {
                    return;
                }

                String text = edtText.getText().toString();
                if (callback != null) {
                    // Called synchronously with the full current text, which may be empty.
                    String error = callback.submitTextArea(text);
                    if (error == null) {
                        edtError.setTextColor(activity.getResources().getColor(R.color.green_complete));
                        if (succNotifyText != null) {
                            edtError.setText(succNotifyText);
                        } else {
                            edtError.setText("success");
                        }
                        edtError.setVisibility(View.VISIBLE);
                        edtError.startAnimation(DialogUtility.getSlideDownAmin());
                        // Closes right after starting the success animation, with no delay as in
                        // the other dialogs.
                        dialog.dismiss();
                    } else {
                        clicked.set(false);
                        edtError.setText(error);
                        edtError.setVisibility(View.VISIBLE);
                        edtError.startAnimation(DialogUtility.getSlideDownAmin());
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });


        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the text was accepted, which closes the dialog, or an error string that is
     * shown under the text area.
     */
    public interface TextAreaInputDialogCallback {
        String submitTextArea(String text); // return null if a success action is taken, otherwise an error notification.
    }
}
