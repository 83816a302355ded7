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

import e.v.j;

import java.io.File;
import java.util.ArrayList;

public class PreferencesFragment extends e.v.f_2 implements SharedPreferences.OnSharedPreferenceChangeListener
{
    //region FIELDS
    public static final int DEFAULT_VALUE = 0;
    //endregion

    //region LIFECYCLE
    @Override
    public void W1(Bundle savedInstanceState, String rootKey)
    {
        String preferencesName = this.p_2 != null ? this.p_2.getString("preferences_name") : "map";

        if(preferencesName != null)
        {
            switch(preferencesName)
            {
                case "miscellaneous":
                {
                    V1(R.xml.preferences_miscellaneous);

                    Preference favoriteGpsAppPref = i("FAVORITE_GPS_APP");

                    if(favoriteGpsAppPref != null)
                    {
                        Intent intent = AppPreferences.getFavoriteGpsApp(this.F1());
                        if(intent != null)
                        {
                            String appTitle = AppUtils.getShareTargetLabel(this.F1(), intent);
                            favoriteGpsAppPref.O(O0(R.string.preferences_miscellaneous_favorite_gps_app_description_favorite).replace("$1", appTitle));

                            favoriteGpsAppPref.m = new FavoriteGpsResetListener(this, favoriteGpsAppPref);
                        }
                        else
                        {
                            favoriteGpsAppPref.L(false);
                        }
                    }

                    AdsConsentManager.getInstance(s0()).addListener(new AdsConsentManager.ConsentListener()
                    {
                        @Override
                        public void onConsentUpdated()
                        {
                            if(s0() != null)
                            {
                                // remove listener for next update, we don't care about it any more
                                AdsConsentManager.getInstance(s0()).listeners.remove(this);

                                if(AdsConsentManager.getInstance(s0()).hasConsent())
                                {
                                    Preference doesUserWantPersonalisedAdsPreference = i("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS");
                                    ListPreference workspaceLocationPreference = (ListPreference) i("DISPLAYED_WORKSPACE_LOCATION");

                                    if(doesUserWantPersonalisedAdsPreference != null)
                                    {
                                        PreferenceScreen preferenceScreen = (PreferenceScreen) i("miscellaneous");

                                        // detach the preference from the screen by hand
                                        synchronized(preferenceScreen)
                                        {
                                            doesUserWantPersonalisedAdsPreference.R();

                                            if (doesUserWantPersonalisedAdsPreference.P == preferenceScreen)
                                            {
                                                doesUserWantPersonalisedAdsPreference.P = null;
                                            }

                                            if (preferenceScreen.W.remove(doesUserWantPersonalisedAdsPreference))
                                            {
                                                final String key = doesUserWantPersonalisedAdsPreference.s;

                                                if (key != null)
                                                {
                                                    preferenceScreen.U.put(key, doesUserWantPersonalisedAdsPreference.f());
                                                    preferenceScreen.V.removeCallbacks(preferenceScreen.b0);
                                                    preferenceScreen.V.post(preferenceScreen.b0);
                                                }

                                                if (preferenceScreen.Z)
                                                {
                                                    doesUserWantPersonalisedAdsPreference.B();
                                                }
                                            }
                                        }

                                        preferenceScreen.v();
                                    }

                                    if(workspaceLocationPreference != null)
                                    {
                                        ArrayList<Pair<File, String>> storageLocations = (ArrayList<Pair<File, String>>) WorkspaceFiles.listStorageLocations(s0());

                                        if(storageLocations.size() >= 2) // 2 = internal + external (aka sdcard)
                                        {
                                            String[] entries = new String[storageLocations.size()];
                                            String[] entryValues = new String[storageLocations.size()];

                                            for(int i = 0; i < storageLocations.size(); i++)
                                            {
                                                entries[i] = storageLocations.get(i).second;
                                                entryValues[i] = storageLocations.get(i).first.getAbsolutePath();
                                            }

                                            workspaceLocationPreference.U(entries);
                                            workspaceLocationPreference.b0 = entryValues;

                                            if(workspaceLocationPreference.c0 == null)
                                            {
                                                // set default value to external since this code is for prironor+ and max
                                                workspaceLocationPreference.V(WorkspaceFiles.getExternalFilesDirectory(s0()).getAbsolutePath());
                                            }
                                        }
                                        else
                                        {
                                            workspaceLocationPreference.N(R.string.preferences_miscellaneous_workspace_location_description_sdcard_required);
                                            workspaceLocationPreference.L(false);
                                        }
                                    }
                                }
                                else
                                {
                                    ListPreference workspaceLocationPreference = (ListPreference) i("DISPLAYED_WORKSPACE_LOCATION");

                                    if(workspaceLocationPreference != null)
                                    {
                                        workspaceLocationPreference.N(R.string.preferences_miscellaneous_workspace_location_description_prironor_plus_or_max_required);
                                        workspaceLocationPreference.L(false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onConsentFailed(String errorMessage)
                        {
                            // remove listener for next update, we don't care about it any more
                            AdsConsentManager.getInstance(s0()).listeners.remove(this);
                        }
                    });

                    break;
                }
                case "map":
                {
                    V1(R.xml.preferences_map);

                    final CheckBoxPreference showScalePreference = (CheckBoxPreference) i("MAP.SHOW_SCALE");

                    AdsConsentManager.getInstance(s0()).addListener(new AdsConsentManager.ConsentListener()
                    {
                        @Override
                        public void onConsentUpdated()
                        {
                            // remove listener for next update, we don't care about it any more
                            AdsConsentManager.getInstance(s0()).listeners.remove(this);

                            if(! AdsConsentManager.getInstance(s0()).hasConsent())
                            {
                                // disable the show scale pref
                                showScalePreference.S(false);
                                showScalePreference.L(false);
                                showScalePreference.N(R.string.preferences_map_show_scale_description_prironor_plus_or_max_required);
                            }
                        }

                        @Override
                        public void onConsentFailed(String errorMessage)
                        {
                            // remove listener for next update, we don't care about it any more
                            AdsConsentManager.getInstance(s0()).listeners.remove(this);
                        }
                    });

                    break;
                }
                case "kml_loader":
                {
                    V1(R.xml.preferences_kml_loader);

                    int iMarkersCountLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.s0()).getString("KML_LOADER.MARKERS_COUNT_LIMIT", "100"));
                    int iPolylinesCountLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.s0()).getString("KML_LOADER.POLYLINES_COUNT_LIMIT", "100"));
                    int iPolygonsCountLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.s0()).getString("KML_LOADER.POLYGONS_COUNT_LIMIT", "100"));
                    int iGroundOverlaysCountLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.s0()).getString("KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT", "100"));

                    EditTextPreference pMarkersCountLimit = (EditTextPreference) i("KML_LOADER.MARKERS_COUNT_LIMIT");
                    EditTextPreference pPolylinesCountLimit = (EditTextPreference) i("KML_LOADER.POLYLINES_COUNT_LIMIT");
                    EditTextPreference pPolygonsCountLimit = (EditTextPreference) i("KML_LOADER.POLYGONS_COUNT_LIMIT");
                    EditTextPreference pGroundOverlaysCountLimit = (EditTextPreference) i("KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT");

                    if(pMarkersCountLimit != null)
                    {
                        pMarkersCountLimit.O(O0(R.string.preferences_kml_loader_markers_count_limit_description).replace("$1", iMarkersCountLimit+""));
                        pMarkersCountLimit.b0 = PasswordInputTypeConfigurer.INSTANCE;
                    }
                    if(pPolylinesCountLimit != null)
                    {
                        pPolylinesCountLimit.O(O0(R.string.preferences_kml_loader_polylines_count_limit_description).replace("$1", iPolylinesCountLimit+""));
                        pPolylinesCountLimit.b0 = PasswordInputTypeSetter.INSTANCE;
                    }
                    if(pPolygonsCountLimit != null)
                    {
                        pPolygonsCountLimit.O(O0(R.string.preferences_kml_loader_polygons_count_limit_description).replace("$1", iPolygonsCountLimit+""));
                        pPolygonsCountLimit.b0 = PasswordInputTypeInitializer.INSTANCE;
                    }
                    if(pGroundOverlaysCountLimit != null)
                    {
                        pGroundOverlaysCountLimit.O(O0(R.string.preferences_kml_loader_ground_overlays_count_limit_description).replace("$1", iGroundOverlaysCountLimit+""));
                        pGroundOverlaysCountLimit.b0 = PasswordInputTypeApplier.INSTANCE;
                    }

                    break;
                }
            }
        }
    }
    //endregion

    //region CALLBACKS
    @Override
    public void n1()
    {
        j.a(this.F1()).unregisterOnSharedPreferenceChangeListener(this);
        N = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(key != null && key.startsWith("KML_LOADER.") && key.endsWith("_COUNT_LIMIT"))
        {
            Preference preference = i(key);
            if (preference != null)
            {
                String value = sharedPreferences.getString(key, "");

                if(value != null)
                {
                    switch(key)
                    {
                        case "KML_LOADER.MARKERS_COUNT_LIMIT":
                        {
                            preference.O(O0(R.string.preferences_kml_loader_markers_count_limit_description).replace("$1", value));
                            break;
                        }
                        case "KML_LOADER.POLYLINES_COUNT_LIMIT":
                        {
                            preference.O(O0(R.string.preferences_kml_loader_polylines_count_limit_description).replace("$1", value));
                            break;
                        }
                        case "KML_LOADER.POLYGONS_COUNT_LIMIT":
                        {
                            preference.O(O0(R.string.preferences_kml_loader_polygons_count_limit_description).replace("$1", value));
                            break;
                        }
                        case "KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT":
                        {
                            preference.O(O0(R.string.preferences_kml_loader_ground_overlays_count_limit_description).replace("$1", value));
                            break;
                        }
                    }
                }
            }
        }
        else if(key != null && key.equals("DISPLAYED_WORKSPACE_LOCATION"))
        {
            String value = sharedPreferences.getString(key, "");

            ListPreference preference = (ListPreference) this.i(key);

            // index of the stored value among the entry values, -1 if absent
            int valueIndex = -1;

            for(int i = 0; i < preference.b0.length; i++)
            {
                if(preference.b0[i].toString().equals(value))
                {
                    valueIndex = i;
                    break;
                }
            }

            if(valueIndex != -1)
            {
                preference.W(valueIndex);
            }

            String locationFrom = AppPreferences.getWorkspaceLocation(this.s0()).getAbsolutePath();
            String locationTo = AppPreferences.getDisplayedWorkspaceLocation(this.s0()).getAbsolutePath();

            if(! locationFrom.equals(locationTo))
            {
                WorkspaceChangeDialog workspaceChangeDialog = new WorkspaceChangeDialog();
                Bundle arguments = new Bundle(2);
                arguments.putString("EXTRA_FROM_LOCATION", locationFrom);
                arguments.putString("EXTRA_TO_LOCATION", locationTo);
                workspaceChangeDialog.K1(arguments);
                workspaceChangeDialog.Z1(this.B, null);
            }
        }
    }

    @Override
    public void r1()
    {
        N = true;
        j.a(this.F1()).registerOnSharedPreferenceChangeListener(this);
    }
    //endregion
}
