package com.at.prironor.preferences;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.at.prironor.R;

import app.preferences.callbacks.BackStackTitleListener;

import e.b.a.m;
import e.p.a.o0;
import e.v.j;

import java.util.ArrayList;

public class PreferencesActivity extends m implements e.v.f_2.e_2
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_preferences);

        if(savedInstanceState == null)
        {
            FragmentManager fragmentManager = this.i0();
            o0 fragmentTransaction = new e.p.a.a(fragmentManager);

            PreferencesExample fragment = new PreferencesExample();
            fragmentTransaction.i(R.id.preferences, fragment);

            fragmentTransaction.c();
        }
        else
        {
            this.setTitle(savedInstanceState.getString("EXTRA_TITLE"));
        }

        FragmentManager fragmentManager = this.i0();
        BackStackTitleListener backStackTitleListener = new BackStackTitleListener(this);
        if(fragmentManager.l == null)
        {
            fragmentManager.l = new ArrayList<>();
        }
        fragmentManager.l.add(backStackTitleListener);

        // sub-level : back arrow in the navigation (tool)bar
        if(this.o0() != null)
        {
            this.o0().q(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("EXTRA_TITLE", getTitle().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean s0()
    {
        if(i0().X())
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
    public boolean v(e.v.f_2 caller, Preference pref)
    {
        setTitle(pref.o);
        return false;
    }

    public static class PreferencesExample extends e.v.f_2
    {
        @Override
        public void W1(Bundle savedInstanceState, String rootKey)
        {
            int preferenceResId = R.xml.preferences_main_screen;

            j preferenceManager = this.f0;

            if (preferenceManager == null)
            {
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            PreferenceScreen screen = preferenceManager.d(this.v0(), preferenceResId, null);

            Preference preference;
            if (rootKey != null) {
                preference = screen.S(rootKey);
                if (!(preference instanceof PreferenceScreen))
                {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }
            else
            {
                preference = screen;
            }

            Y1((PreferenceScreen) preference);
        }
    }
}
