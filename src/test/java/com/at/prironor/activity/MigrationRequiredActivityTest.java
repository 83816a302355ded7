/*
 * Checks the gate on installing the new app. The install button stays disabled until the third
 * radio button is chosen. Choosing the first disables it again and shows that option's message.
 * Once enabled, the button opens the free package's market page.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationRequiredActivityTest {

    @Test
    public void theNewAppCanBeInstalledOnlyOnceTheDataIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        MigrationRequiredActivity notice = Robolectric.buildActivity(MigrationRequiredActivity.class,
                new Intent(app, MigrationRequiredActivity.class)).setup().get();
        assertFalse(notice.installButton.isEnabled());

        notice.findViewById(R.id.radioButton3).performClick();
        assertTrue(notice.installButton.isEnabled());
        // Switching back to the first option must undo the enabling, not just leave the button as
        // it was.
        notice.findViewById(R.id.radioButton1).performClick();
        assertFalse(notice.installButton.isEnabled());
        assertEquals(notice.getString(R.string.migration_activity_message_for_radio_button_1), notice.errorTextView.getText().toString());

        notice.findViewById(R.id.radioButton3).performClick();
        notice.installButton.performClick();
        assertEquals("market://details?id=com.at.prironor.free", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
