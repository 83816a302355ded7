package app.preferences.callbacks;

import androidx.fragment.app.FragmentManager;

import com.at.prironor.R;
import com.at.prironor.preferences.PreferencesActivity;

import java.util.ArrayList;

/**
 * Restores the activity title once the back stack is empty.
 */
public final class BackStackTitleListener implements FragmentManager.OnBackStackChangedListener {

    /**
     * The hosting activity, whose back stack is read and whose title is reset.
     */
    public final PreferencesActivity activity;

    public BackStackTitleListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        //  update the tool bar header
        final int _entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        // A null entry list counts as an empty back stack, so the default title is restored then
        // too.
        if (_entries == 0)
            activity.setTitle(R.string.preferences_activity_title);
    }
}
