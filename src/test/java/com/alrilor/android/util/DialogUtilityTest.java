/*
 * Each test opens one DialogUtility dialog on a bare activity, fetches it as the latest dialog,
 * works its views as a user would, and checks what reached the callback. The shared got array lets
 * the anonymous callbacks hand their argument back to the test.
 */
package com.alrilor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrilor.android.model.MkProtoServerDto;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zenreren.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The dialogs screens use open with their layouts and hand what was entered to their callback. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilityTest {
    private Activity activity;
    /**
     * A one-element array, because anonymous callbacks can capture only effectively final
     * variables but can still write into an array slot.
     */
    private final String[] got = new String[1];

    @Before
    public void setUp() {
        // A plain Activity is enough as the window that hosts the dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void singleInputHandsTextOnAndShowsCallbackError() {
        DialogUtility.showSingleInputDialog(activity, "Name", null, "hint", null, "OK", null,
                new DialogUtility.SingleInputDialogCallback() {
                    @Override
                    public String submitText(String text) {
                        got[0] = text;
                        // A non-null return is shown as the dialog's error, while null accepts the
                        // text and lets the dialog close.
                        return text.isEmpty() ? "empty" : null;
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.error_alert);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // An untouched input is handed on as an empty string, not null.
        assertEquals("", got[0]);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("empty", error.getText().toString());

        ((EditText) dialog.findViewById(R.id.edit_text_input)).setText("mine");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("mine", got[0]);
        // Moving the looper clock two seconds on lets any delayed dismissal run before the dialog
        // is checked as closed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void materialSpinnerHandsTheChoiceOn() {
        DialogUtility.showMaterialSpinnerDialog(activity, "Pick", new ArrayList<>(Arrays.asList("a", "b")), null,
                new DialogUtility.MaterialSpinnerDialogCallback() {
                    @Override
                    public void selected(Dialog dialog, String item) {
                        got[0] = item;
                    }
                });
        MaterialSpinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.selector_spinner);
        android.widget.ListView list = spinner.getListView();
        // Position 1 picks the second item, which is b.
        list.performItemClick(null, 1, 1);
        assertEquals("b", got[0]);
    }

    @Test
    public void removeServerDialogShowsServerAndHandsItOn() {
        MkProtoServerDto server = new MkProtoServerDto();
        server.setName("box");
        server.setHost("127.0.0.1");
        final MkProtoServerDto[] removed = new MkProtoServerDto[1];
        DialogUtility.showMkProtoRemoveDialog(activity, "Remove?", "Remove", server,
                new DialogUtility.MkProtoRemoveDialogCallback() {
                    @Override
                    public String removeServerButtonClicked(MkProtoServerDto s) {
                        removed[0] = s;
                        return null;
                    }

                    @Override
                    public void cancelServerButtonClicked() {
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("box", ((TextView) dialog.findViewById(R.id.mkproto_info_name)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming hands the shown server to the callback, checked by its host.
        assertNotNull(removed[0]);
        assertEquals("127.0.0.1", removed[0].getHost());
    }
}
