/*
 * One fragment class shows one of three preference pages, chosen by the "preferences_name"
 * argument. The miscellaneous and map pages change some preferences once AdsConsentManager reports
 * a connection, using listeners that remove themselves after the first call. The KML loader page
 * fills in summaries for its count limits. While the fragment is resumed it listens to the default
 * shared preferences, so edits update the summaries and a new workspace location opens
 * WorkspaceChangeDialog. The registration in onResume and the removal in onPause must stay paired.
 */
package com.at.prironor.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.at.prironor.R;

import app.prironor.api.AdsConsentManager;
import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.preferences.callbacks.FavoriteGpsResetListener;
import app.preferences.callbacks.PasswordInputTypeApplier;
import app.preferences.callbacks.PasswordInputTypeConfigurer;
import app.preferences.callbacks.PasswordInputTypeInitializer;
import app.preferences.callbacks.PasswordInputTypeSetter;
import app.trek.dialog.WorkspaceChangeDialog;

import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.util.ArrayList;

public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    //region FIELDS
    public static final int DEFAULT_VALUE = 0;
    //endregion

    //region LIFECYCLE
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // With no arguments at all, the map page is used. If arguments exist but lack the key,
        // getString returns null and the check below leaves the screen empty. A name that matches
        // no case also leaves it empty.
        String preferencesName = this.getArguments() != null ? this.getArguments().getString("preferences_name") : "map";

        if(preferencesName != null)
        {
            switch(preferencesName)
            {
                case "miscellaneous":
                {
                    addPreferencesFromResource(R.xml.preferences_miscellaneous);

                    Preference favoriteGpsAppPref = findPreference("FAVORITE_GPS_APP");

                    if(favoriteGpsAppPref != null)
                    {
                        // If no Intent comes back, the preference is disabled and gets no click
                        // listener.
                        Intent intent = AppPreferences.getFavoriteGpsApp(this.requireContext());
                        if(intent != null)
                        {
                            String appTitle = AppUtils.getShareTargetLabel(this.requireContext(), intent);
                            // "$1" in the string resource is replaced with the target app's label.
                            // For example, a template of "Favorite: $1" with the label "Nav" gives
                            // "Favorite: Nav".
                            favoriteGpsAppPref.setSummary(getString(R.string.preferences_miscellaneous_favorite_gps_app_description_favorite).replace("$1", appTitle));

                            favoriteGpsAppPref.setOnPreferenceClickListener(new FavoriteGpsResetListener(this, favoriteGpsAppPref));
                        }
                        else
                        {
                            favoriteGpsAppPref.setEnabled(false);
                        }
                    }

                    // The callback can arrive after the fragment has lost its activity. For that
                    // reason onConnected does nothing unless getActivity() is non-null.
                    AdsConsentManager.getInstance(getActivity()).addConnectionListener(new AdsConsentManager.ConnectionListener()
                    {
                        @Override
                        public void onConnected()
                        {
                            if(getActivity() != null)
                            {
                                // remove listener for next update, we don't care about it any more
                                AdsConsentManager.getInstance(getActivity()).connectionListeners.remove(this);

                                // Premium users have the personalised-ads preference removed and
                                // get a real choice of storage locations. Everyone else has the
                                // workspace location locked with an explanation.
                                if(AdsConsentManager.getInstance(getActivity()).isPremium())
                                {
                                    Preference doesUserWantPersonalisedAdsPreference = findPreference("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS");
                                    ListPreference workspaceLocationPreference = (ListPreference) findPreference("DISPLAYED_WORKSPACE_LOCATION");

                                    if(doesUserWantPersonalisedAdsPreference != null)
                                    {
                                        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("miscellaneous");

                                        // detach the preference from the screen by hand
                                        synchronized(preferenceScreen)
                                        {
                                            preferenceScreen.removePreference(doesUserWantPersonalisedAdsPreference);
                                        }

                                    }

                                    if(workspaceLocationPreference != null)
                                    {
                                        // Each pair holds a directory and its display label. The
                                        // label becomes an entry and the absolute path becomes the
                                        // stored value.
                                        ArrayList<Pair<File, String>> storageLocations = (ArrayList<Pair<File, String>>) WorkspaceFiles.listStorageLocations(getActivity());

                                        // At least two locations are needed for a choice. For
                                        // example, [(internal dir, "Internal"), (card dir, "SD
                                        // card")] gives two entries whose stored values are the
                                        // two absolute paths. With only one location, the
                                        // preference is disabled with a message saying a card is
                                        // required.
                                        if(storageLocations.size() >= 2) // 2 = internal + external (aka sdcard)
                                        {
                                            String[] entries = new String[storageLocations.size()];
                                            String[] entryValues = new String[storageLocations.size()];

                                            for(int i = 0; i < storageLocations.size(); i++)
                                            {
                                                entries[i] = storageLocations.get(i).second;
                                                entryValues[i] = storageLocations.get(i).first.getAbsolutePath();
                                            }

                                            workspaceLocationPreference.setEntries(entries);
                                            workspaceLocationPreference.setEntryValues(entryValues);

                                            // A null value means nothing has been stored yet. In
                                            // that case the external files directory path is
                                            // written as the initial choice.
                                            if(workspaceLocationPreference.getValue() == null)
                                            {
                                                // set default value to external since this code is for prironor+ and max
                                                workspaceLocationPreference.setValue(WorkspaceFiles.getExternalFilesDirectory(getActivity()).getAbsolutePath());
                                            }
                                        }
                                        else
                                        {
                                            workspaceLocationPreference.setSummary(R.string.preferences_miscellaneous_workspace_location_description_sdcard_required);
                                            workspaceLocationPreference.setEnabled(false);
                                        }
                                    }
                                }
                                else
                                {
                                    ListPreference workspaceLocationPreference = (ListPreference) findPreference("DISPLAYED_WORKSPACE_LOCATION");

                                    if(workspaceLocationPreference != null)
                                    {
                                        workspaceLocationPreference.setSummary(R.string.preferences_miscellaneous_workspace_location_description_prironor_plus_or_max_required);
                                        workspaceLocationPreference.setEnabled(false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onConnectionFailed(String errorMessage)
                        {
                            // remove listener for next update, we don't care about it any more
                            AdsConsentManager.getInstance(getActivity()).connectionListeners.remove(this);
                        }
                    });

                    break;
                }
                case "map":
                {
                    addPreferencesFromResource(R.xml.preferences_map);

                    // The preference is looked up here so the listener below can use it later.
                    final CheckBoxPreference showScalePreference = (CheckBoxPreference) findPreference("MAP.SHOW_SCALE");

                    AdsConsentManager.getInstance(getActivity()).addConnectionListener(new AdsConsentManager.ConnectionListener()
                    {
                        @Override
                        public void onConnected()
                        {
                            // remove listener for next update, we don't care about it any more
                            AdsConsentManager.getInstance(getActivity()).connectionListeners.remove(this);

                            // For non-premium users the scale is switched off and locked.
                            // setChecked(false) also stores false in the shared preferences, not
                            // just on screen.
                            if(! AdsConsentManager.getInstance(getActivity()).isPremium())
                            {
                                // disable the show scale pref
                                showScalePreference.setChecked(false);
                                showScalePreference.setEnabled(false);
                                showScalePreference.setSummary(R.string.preferences_map_show_scale_description_prironor_plus_or_max_required);
                            }
                        }

                        @Override
                        public void onConnectionFailed(String errorMessage)
                        {
                            // remove listener for next update, we don't care about it any more
                            AdsConsentManager.getInstance(getActivity()).connectionListeners.remove(this);
                        }
                    });

                    break;
                }
                case "kml_loader":
                {
                    addPreferencesFromResource(R.xml.preferences_kml_loader);

                    // These current limits are used only to build the first summaries. Later edits
                    // refresh the summaries through onSharedPreferenceChanged.
                    int iMarkersCountLimit = AppPreferences.getKmlLoaderCountLimit(this.getActivity(), "KML_LOADER.MARKERS_COUNT_LIMIT");
                    int iPolylinesCountLimit = AppPreferences.getKmlLoaderCountLimit(this.getActivity(), "KML_LOADER.POLYLINES_COUNT_LIMIT");
                    int iPolygonsCountLimit = AppPreferences.getKmlLoaderCountLimit(this.getActivity(), "KML_LOADER.POLYGONS_COUNT_LIMIT");
                    int iGroundOverlaysCountLimit = AppPreferences.getKmlLoaderCountLimit(this.getActivity(), "KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT");

                    EditTextPreference pMarkersCountLimit = (EditTextPreference) findPreference("KML_LOADER.MARKERS_COUNT_LIMIT");
                    EditTextPreference pPolylinesCountLimit = (EditTextPreference) findPreference("KML_LOADER.POLYLINES_COUNT_LIMIT");
                    EditTextPreference pPolygonsCountLimit = (EditTextPreference) findPreference("KML_LOADER.POLYGONS_COUNT_LIMIT");
                    EditTextPreference pGroundOverlaysCountLimit = (EditTextPreference) findPreference("KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT");

                    if(pMarkersCountLimit != null)
                    {
                        pMarkersCountLimit.setSummary(getString(R.string.preferences_kml_loader_markers_count_limit_description).replace("$1", iMarkersCountLimit+""));
                        // Each limit field gets its own OnBindEditTextListener singleton. It runs
                        // when the edit dialog binds its EditText.
                        pMarkersCountLimit.setOnBindEditTextListener(PasswordInputTypeConfigurer.INSTANCE);
                    }
                    if(pPolylinesCountLimit != null)
                    {
                        pPolylinesCountLimit.setSummary(getString(R.string.preferences_kml_loader_polylines_count_limit_description).replace("$1", iPolylinesCountLimit+""));
                        pPolylinesCountLimit.setOnBindEditTextListener(PasswordInputTypeSetter.INSTANCE);
                    }
                    if(pPolygonsCountLimit != null)
                    {
                        pPolygonsCountLimit.setSummary(getString(R.string.preferences_kml_loader_polygons_count_limit_description).replace("$1", iPolygonsCountLimit+""));
                        pPolygonsCountLimit.setOnBindEditTextListener(PasswordInputTypeInitializer.INSTANCE);
                    }
                    if(pGroundOverlaysCountLimit != null)
                    {
                        pGroundOverlaysCountLimit.setSummary(getString(R.string.preferences_kml_loader_ground_overlays_count_limit_description).replace("$1", iGroundOverlaysCountLimit+""));
                        pGroundOverlaysCountLimit.setOnBindEditTextListener(PasswordInputTypeApplier.INSTANCE);
                    }

                    break;
                }
            }
        }
    }
    //endregion

    //region CALLBACKS
    @Override
    public void onPause()
    {
        // Stops updates while the fragment is not in the foreground. It must stay paired with the
        // registration in onResume, or the listener would leak or fire twice.
        PreferenceManager.getDefaultSharedPreferences(this.requireContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only KML count-limit keys reach this branch. For example,
        // "KML_LOADER.MARKERS_COUNT_LIMIT" matches both the prefix and the suffix. findPreference
        // returns null when the key belongs to a page that is not shown, and nothing happens then.
        if(key != null && key.startsWith("KML_LOADER.") && key.endsWith("_COUNT_LIMIT"))
        {
            Preference preference = findPreference(key);
            if (preference != null)
            {
                // The summary shows the raw stored string, whereas onCreatePreferences shows the
                // int from AppPreferences, so the two can display the same limit differently. A
                // missing key gives "", which replaces "$1" with nothing.
                String value = sharedPreferences.getString(key, "");

                if(value != null)
                {
                    switch(key)
                    {
                        case "KML_LOADER.MARKERS_COUNT_LIMIT":
                        {
                            preference.setSummary(getString(R.string.preferences_kml_loader_markers_count_limit_description).replace("$1", value));
                            break;
                        }
                        case "KML_LOADER.POLYLINES_COUNT_LIMIT":
                        {
                            preference.setSummary(getString(R.string.preferences_kml_loader_polylines_count_limit_description).replace("$1", value));
                            break;
                        }
                        case "KML_LOADER.POLYGONS_COUNT_LIMIT":
                        {
                            preference.setSummary(getString(R.string.preferences_kml_loader_polygons_count_limit_description).replace("$1", value));
                            break;
                        }
                        case "KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT":
                        {
                            preference.setSummary(getString(R.string.preferences_kml_loader_ground_overlays_count_limit_description).replace("$1", value));
                            break;
                        }
                    }
                }
            }
        }
        else if(key != null && key.equals("DISPLAYED_WORKSPACE_LOCATION"))
        {
            String value = sharedPreferences.getString(key, "");

            ListPreference preference = (ListPreference) this.findPreference(key);

            // index of the stored value among the entry values, -1 if absent
            int valueIndex = -1;

            // This is a linear search of the entry values. For example, with values ["/a", "/b"]
            // and a stored "/b", valueIndex becomes 1.
            for(int i = 0; i < preference.getEntryValues().length; i++)
            {
                if(preference.getEntryValues()[i].toString().equals(value))
                {
                    valueIndex = i;
                    break;
                }
            }

            if(valueIndex != -1)
            {
                // Brings the list's selection into line with the stored string. If the string is
                // not among the entries, the list keeps its current selection.
                preference.setValueIndex(valueIndex);
            }

            // The current workspace is compared with the one chosen for display. The dialog opens
            // only when their absolute paths differ, and it receives both paths.
            String locationFrom = AppPreferences.getWorkspaceLocation(this.getActivity()).getAbsolutePath();
            String locationTo = AppPreferences.getDisplayedWorkspaceLocation(this.getActivity()).getAbsolutePath();

            if(! locationFrom.equals(locationTo))
            {
                WorkspaceChangeDialog workspaceChangeDialog = new WorkspaceChangeDialog();
                Bundle arguments = new Bundle(2);
                arguments.putString("EXTRA_FROM_LOCATION", locationFrom);
                arguments.putString("EXTRA_TO_LOCATION", locationTo);
                workspaceChangeDialog.setArguments(arguments);
                // The dialog is shown with the parent fragment manager, without a tag.
                workspaceChangeDialog.show(this.getParentFragmentManager(), null);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so summaries only update while the page is
        // visible.
        PreferenceManager.getDefaultSharedPreferences(this.requireContext()).registerOnSharedPreferenceChangeListener(this);
    }
    //endregion
}
