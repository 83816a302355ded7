/*
 * Hosts the settings screens. On first creation it places PreferencesExample into
 * R.id.preferences. On recreation the fragment manager brings the fragments back and the title is
 * taken from the saved state. A BackStackTitleListener watches back stack changes, and
 * onPreferenceStartFragment sets the title from the tapped preference. The up arrow pops one back
 * stack entry, or closes the activity when nothing can be popped.
 */
package com.at.prironor.preferences;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.at.prironor.R;

import app.preferences.callbacks.BackStackTitleListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class PreferencesActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_preferences);

        // Skipped after recreation because the FragmentManager has already restored the fragment.
        // Replacing it here would throw away the restored one.
        if(savedInstanceState == null)
        {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            PreferencesExample fragment = new PreferencesExample();
            fragmentTransaction.replace(R.id.preferences, fragment);

            fragmentTransaction.commit();
        }
        else
        {
            // This restores the title that onSaveInstanceState stored under EXTRA_TITLE.
            this.setTitle(savedInstanceState.getString("EXTRA_TITLE"));
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The listener is registered again in every onCreate, including after recreation, because
        // the new activity instance has no listeners yet.
        BackStackTitleListener backStackTitleListener = new BackStackTitleListener(this);
        fragmentManager.addOnBackStackChangedListener(backStackTitleListener);

        // sub-level : back arrow in the navigation (tool)bar
        if(this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("EXTRA_TITLE", getTitle().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // popBackStackImmediate returns true only when a back stack entry was actually popped.
        if(getSupportFragmentManager().popBackStackImmediate())
        {
            // our fragment was popped by the popBackStack() call
            return true;
        }
        else
        {
            // last fragment popped out by the user
            this.finish(); // close the activity itself
            return true;
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref)
    {
        // The title changes before the sub-screen is shown. For example, tapping a preference
        // titled "Map" makes the activity title "Map".
        setTitle(pref.getTitle());
        // Returning false leaves the switch to the sub-screen to the library's default handling;
        // this method only sets the title.
        return false;
    }

    /**
     * Builds the screen from R.xml.preferences_main_screen. When rootKey is set, it shows the
     * nested screen with that key instead of the whole tree.
     */
    public static class PreferencesExample extends PreferenceFragmentCompat
    {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            int preferenceResId = R.xml.preferences_main_screen;

            PreferenceManager preferenceManager = this.getPreferenceManager();

            if (preferenceManager == null)
            {
                // Fails early if this runs before the fragment's preference manager exists, since
                // inflating below needs it.
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            // The whole XML tree is inflated every time, and the requested sub-screen is then
            // picked out of it.
            PreferenceScreen screen = preferenceManager.inflateFromResource(this.getContext(), preferenceResId, null);

            Preference preference;
            if (rootKey != null) {
                preference = screen.findPreference(rootKey);
                // instanceof is also false for null, so an unknown rootKey ends up here and
                // throws.
                if (!(preference instanceof PreferenceScreen))
                {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }
            else
            {
                preference = screen;
            }

            setPreferenceScreen((PreferenceScreen) preference);
        }
    }
}
