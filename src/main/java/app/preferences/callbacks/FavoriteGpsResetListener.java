package app.preferences.callbacks;

import android.widget.Toast;

import androidx.preference.Preference;

import com.at.prironor.R;
import com.at.prironor.preferences.PreferencesFragment;

import app.mapdb.AppPreferences;

import androidx.fragment.app.Fragment;

/**
 * Favorite GPS application reset listener.
 */
public final class FavoriteGpsResetListener implements Preference.OnPreferenceClickListener {

    public final PreferencesFragment fragment;
    public final Preference preference;

    public FavoriteGpsResetListener(PreferencesFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Fragment _fragment = fragment;
        final Preference _preference = this.preference;
        // The favorite is cleared first, so the button and summary updates below show the state
        // already stored.
        AppPreferences.setFavoriteGpsApp(_fragment.requireContext(), null);
        // no more favorite app: disable the reset button,...
        _preference.setEnabled(false);
        // ...remove the app name from its summary,...
        _preference.setSummary(_fragment.getString(R.string.preferences_miscellaneous_favorite_gps_app_description_no_favorite));
        // ...and inform the user of the success of the operation
        Toast.makeText(_fragment.requireContext(), R.string.preferences_miscellaneous_favorite_gps_app_description_reset_done_toast, Toast.LENGTH_LONG).show();
        // Returning false reports the click as not handled, so the preference's own click handling
        // still runs.
        return false;
    }
}
