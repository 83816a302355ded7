package app.servermessage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.at.prironor.commons.activity.ServerMessageActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Click listener closing the server message, optionally remembering not to show it again
 */
public final class DismissMessageListener
    implements View.OnClickListener
{
    private final ServerMessageActivity activity;

    private final CheckBox checkBox;

    private final int messageId;

    /**
     * Ids are stored as strings in a set, so dismissing the same message twice keeps a single
     * entry.
     */
    @Override
    public final void onClick(View view)
    {
        // If check box is checked, then
        if(checkBox.isChecked()) {
            // get current set of messages IDs
            Set<String> dontShowAgainMessages = new HashSet<>(PreferenceManager
                    .getDefaultSharedPreferences(activity).getStringSet("DONT_SHOW_AGAIN_SERVER_MESSAGES", new HashSet<String>()));

            // Add new value to set
            dontShowAgainMessages.add(String.valueOf(messageId));

            // Update preferences
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // The stored set is copied before adding, because the instance returned by
            // getStringSet must not be modified.
            editor.putStringSet("DONT_SHOW_AGAIN_SERVER_MESSAGES", dontShowAgainMessages);
            editor.commit();
        }

        // The activity closes whether or not the box is checked.
        activity.finish();
    }

    public DismissMessageListener(ServerMessageActivity activity, CheckBox checkBox, int messageId)
    {
        this.activity = activity;
        this.checkBox = checkBox;
        this.messageId = messageId;
    }
}
