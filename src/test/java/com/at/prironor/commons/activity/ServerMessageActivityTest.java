/*
 * Drives the server-message screen under Robolectric. `open` starts the screen with a title, an
 * HTML message and a numeric id in its intent, and `dismissed` reads the string set the screen
 * keeps in the default shared preferences. The one test checks two things: OK with the box ticked
 * finishes the screen and stores the id, and a later OK without the box leaves that set unchanged.
 */
package com.at.prironor.commons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ServerMessageActivityTest {

    /**
     * Only the id differs between screens built here. `setup()` runs create, start and resume, so
     * the views exist before the test looks them up.
     */
    private ServerMessageActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerMessageActivity.class)
                .putExtra("EXTRA_TITLE", "Maintenance").putExtra("EXTRA_MESSAGE", "<p>Tonight</p>").putExtra("EXTRA_ID", id);
        return Robolectric.buildActivity(ServerMessageActivity.class, intent).setup().get();
    }

    /**
     * Gives an empty set when nothing was stored, so comparisons never meet null.
     */
    private static Set<String> dismissed() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getStringSet("DONT_SHOW_AGAIN_SERVER_MESSAGES", Collections.<String>emptySet());
    }

    @Test
    public void okWithDontShowAgainRemembersTheMessage() {
        ServerMessageActivity activity = open(7);
        assertEquals("Maintenance", activity.getTitle().toString());
        ((CheckBox) activity.findViewById(R.id.dont_show_again_checkbox)).setChecked(true);
        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        // The int extra 7 comes back as the text "7", because the preference holds a set of
        // strings.
        assertEquals(Collections.singleton("7"), dismissed());

        // closing another one without the box keeps the stored set as it was
        ServerMessageActivity other = open(8);
        other.findViewById(R.id.ok_button).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Collections.singleton("7"), dismissed());
    }
}
