/*
 * Checks where two buttons of SettingsMainActivity lead: the profile button opens
 * SettingsTestActivity and the feedback button opens FeedbackActivity. A helper clicks a button,
 * runs the main looper's queued work and returns the class name of the next started activity.
 */
package com.alrilor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenreren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

    private String opens(SettingsMainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Idling the main looper lets any posted click handling run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheTestServerFormAndFeedback() {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        assertEquals(SettingsTestActivity.class.getName(), opens(activity, R.id.settings_my_profile));
        assertEquals(FeedbackActivity.class.getName(), opens(activity, R.id.settings_feedback));
    }
}
