/*
 * Turns the string set saved under the DONT_SHOW_AGAIN_SERVER_MESSAGES key of the default shared
 * preferences into a list of integer message ids; an absent key yields an empty list.
 */
package app.dismissed;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DismissedMessageStore {

    /**
     * Reads dismissed message id's from the shared preferences.
     *
     * @return List of id's of dismissed messages.
     */
    public static ArrayList<Integer> getDismissedMessageIds(Context context) {
        ArrayList<Integer> dismissedMessageIds = new ArrayList<>();
        Set<String> dismissedMessageIdStrings = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("DONT_SHOW_AGAIN_SERVER_MESSAGES", new HashSet<String>());
        for (String stringValue : dismissedMessageIdStrings) {
            try {
                // A stored value that is not a decimal integer, such as "abc", is logged and
                // skipped; list order follows set iteration.
                Integer intValue = Integer.parseInt(stringValue);
                dismissedMessageIds.add(intValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return dismissedMessageIds;
    }
}
