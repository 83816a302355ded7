/*
 * Static helpers that read and write the app's settings in the default SharedPreferences of the
 * given Context. No state is kept in the class: each call fetches the preferences again, and each
 * setter gets a fresh editor from getPreferencesEditor and commits at once. Many getters use a
 * sentinel default such as -1 or a contains check to turn an unset key into null, so callers can
 * tell "unset" apart from a real value. Structured values are stored as JSON strings. The
 * visibility setters read the current JSON through their matching getter, change one entry and
 * write the whole value back. JSON errors are printed, and the getter returns whatever it had
 * built so far, or its fallback.
 */
package app.mapdb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.User;
import com.at.msa.utils.LatLng;

import app.enums.EnumLookups;
import app.map.layers.TileSetConfig;
import app.map.layers.MapSourceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The boolean returned by each commit() call is ignored throughout.
 */
@SuppressWarnings({"UnusedReturnValue"})
public class AppPreferences
{
    //region T U T O R I A L
    public enum TutorialStep
    {
        THAT_YOU_CAN_CHANGE_FAVORITE_MAPS,
        THAT_YOU_CAN_CLICK_ON_TRACKING_POLYLINE,
    }
    // Defaults to true, so the tutorial is shown until the key is stored as false.
    public static boolean isShowTutorial(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_TUTORIAL", true);
    }
    //endregion

    //region U S E R   C O N S E N T
    public static boolean isPrivacyPolicyAccepted(Context context)
    {
        // Defaults to false, so consent counts only after an explicit true has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("USER_CONSENT.DID_USER_AGREED_TO_PRIVACY_POLICY_AND_EULA", false);
    }
    // Returns a three-state answer: null when the question was never answered, otherwise the
    // stored boolean.
    public static Boolean getPersonalisedAdsConsent(Context context)
    {
        Boolean result = null;

        // The contains check is needed because getBoolean alone cannot tell an absent key from a
        // stored false.
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS"))
        {
            result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS", false);
        }

        return result;
    }
    //endregion

    //region H O M E   C I R C L E
    public static LatLng getHomeCircleCenter(Context context)
    {
        LatLng result = null;

        // Coordinates are stored as floats and widened to double. The -1 default marks a missing
        // value, and both must differ from it for a point to be returned.
        double latitude = PreferenceManager.getDefaultSharedPreferences(context).getFloat("HOME_CIRCLE.CENTER_LATITUDE", -1.0F);
        double longitude = PreferenceManager.getDefaultSharedPreferences(context).getFloat("HOME_CIRCLE.CENTER_LONGITUDE", -1.0F);

        if (latitude != -1.0 && longitude != -1.0)
        {
            result = new LatLng(latitude, longitude);
        }

        return result;
    }
    public static Float getHomeCircleRadius(Context context)
    {
        Float result = null;

        // getFloat throws ClassCastException when the key holds an int, so the catch reads it as
        // an int and casts it. For example, a stored int 500 becomes 500.0F.
        try
        {
            result = PreferenceManager.getDefaultSharedPreferences(context).getFloat("HOME_CIRCLE.RADIUS", -1.0F);
        }
        catch (ClassCastException e)
        {
            //the radius may have been stored as an int
            result = (float)PreferenceManager.getDefaultSharedPreferences(context).getInt("HOME_CIRCLE.RADIUS", -1);
        }

        // Either branch yields -1 when the key is absent, and that is mapped to null. The
        // comparison unboxes the Float.
        if (result == -1.0F)
        {
            result = null;
        }

        return result;
    }
    public static boolean isHomeCircleEnabled(Context context)
    {
        // Enabled by default when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HOME_CIRCLE_ENABLED", true);
    }
    public static boolean isHomeCircleVisible(Context context)
    {
        // Visible by default when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HOME_CIRCLE.VISIBLE", true);
    }
    /** A KML loader count limit; a cleared or non-numeric value falls back to the default, 100. */
    public static int getKmlLoaderCountLimit(Context context, String key)
    {
        // The key parameter lets several limits share this parsing. Integer.parseInt does not
        // trim, so a stored " 50" also falls back to 100.
        try
        {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "100"));
        }
        catch(NumberFormatException e)
        {
            return 100;
        }
    }
    //endregion

    //region L O C A T I O N S
    public static void setFavoriteGpsApp(Context context, Intent externalApp)
    {
        if (externalApp == null)
        {
            // Passing null to putString removes the key, so getFavoriteGpsApp then returns null.
            getPreferencesEditor(context).putString("FAVORITE_GPS_APP", null).commit();
        }
        else
        {
            try
            {
                // Only the target package and the data URI are kept. The action, extras and flags
                // of the intent are not saved, and the getter rebuilds the intent as ACTION_VIEW.
                JSONObject json = new JSONObject();
                json.put("packageName", externalApp.getPackage());
                // When the intent has no data, org.json's put with a null value leaves the "uri"
                // key out.
                json.put("uri", externalApp.getData() != null ? externalApp.getData().toString() : null);

                getPreferencesEditor(context).putString("FAVORITE_GPS_APP", json.toString()).commit();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    public static Intent getFavoriteGpsApp(Context context)
    {
        Intent result = null;

        String favoriteGpsAppsAsJsonStr =  PreferenceManager.getDefaultSharedPreferences(context).getString("FAVORITE_GPS_APP", null);
        if (favoriteGpsAppsAsJsonStr != null)
        {
            try
            {
                JSONObject favoriteGpsAppsAsJson = new JSONObject(favoriteGpsAppsAsJsonStr);
                String packageName = favoriteGpsAppsAsJson.getString("packageName");
                // getString throws JSONException when "uri" is missing, so an app saved without a
                // data URI reads back as null.
                Uri uri = Uri.parse(favoriteGpsAppsAsJson.getString("uri"));

                // The rebuilt intent is restricted to the saved package through setPackage.
                result = new Intent(Intent.ACTION_VIEW, uri);
                result.setPackage(packageName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }
    //endregion

    //region W O R K S P A C E
    public static void setWorkspaceLocation(Context context, File location)
    {
        // The path is stored without any check. getWorkspaceLocation validates it when it is read.
        getPreferencesEditor(context).putString("WORKSPACE_LOCATION", location.getAbsolutePath()).commit();
    }
    public static void setDisplayedWorkspaceLocation(Context context, File displayedWorkspaceLocation)
    {
        getPreferencesEditor(context).putString("DISPLAYED_WORKSPACE_LOCATION", displayedWorkspaceLocation.getAbsolutePath()).commit();
    }
    public static File getWorkspaceLocation(Context context)
    {
        File result = null;

        // The stored path is used only if it still exists and is writable. Otherwise the
        // app-specific external files directory is returned.
        String location =  PreferenceManager.getDefaultSharedPreferences(context).getString("WORKSPACE_LOCATION", null);
        if (location != null)
        {
            File locationFile = new File(location);

            //if directory exists and it is writable - it is the one, otherwise we need to return default
            if (locationFile.exists() && locationFile.canWrite())
            {
                result = locationFile;
            }
        }

        if (result == null)
        {
            result = context.getExternalFilesDir(null);
        }

        return result;
    }
    public static File getDisplayedWorkspaceLocation(Context context)
    {
        // Unlike getWorkspaceLocation, this performs no existence or write check. The default path
        // is computed on every call, even when the key is set.
        return new File(PreferenceManager.getDefaultSharedPreferences(context).getString("DISPLAYED_WORKSPACE_LOCATION", context.getExternalFilesDir(null).getAbsolutePath()));
    }
    //endregion

    //region M A P   S O U R C E S   V I S I B I L I T Y
    public static Pair<Long,String>  getBaseMapSource(Context context)
    {
        // Returns the pair (map source id, package name). Both parts must be present in the stored
        // JSON, or the fallback is used.
        String baseMapSourcePackageName = null;
        Long baseMapSourceId = null;

        try
        {
            // A missing key parses as "{}", which leaves both values null.
            JSONObject obj = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString("MAP_SOURCES_VISIBILITY.BASE_MAP", "{}"));
            // org.json's getString turns a JSON null into the text "null", so that text is treated
            // as absent.
            if (obj.has("packageName") && ! obj.getString("packageName").equals("null")) baseMapSourcePackageName = obj.getString("packageName");
            if (obj.has("id") )  baseMapSourceId = obj.getLong("id");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The fallback is the first entry of MapDatabase's baseMapSourceCache, paired with this
        // app's own package name. For example, {"id":4} with no package still falls back entirely,
        // because both parts are required.
        if (baseMapSourceId == null || baseMapSourcePackageName == null)
        {
            baseMapSourceId = MapDatabase.getInstance(context).baseMapSourceCache.get(0).id.longValue();
            baseMapSourcePackageName = context.getApplicationContext().getPackageName();
        }

        return new Pair<>(baseMapSourceId, baseMapSourcePackageName);
    }
    public static void setBaseMapSource(Context context, TileSetConfig tileSet, String packageName)
    {
        // A null package name means the source belongs to this app itself.
        if (packageName == null) packageName = context.getApplicationContext().getPackageName();

        try
        {
            JSONObject obj = new JSONObject();
            // The whole JSON value is replaced, so only one base map source is ever stored.
            obj.put("id", tileSet.id);
            obj.put("packageName", packageName);

            getPreferencesEditor(context).putString("MAP_SOURCES_VISIBILITY.BASE_MAP", obj.toString()).commit();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // The stored format is a JSON object mapping each package name to an array of map source ids.
    // If parsing fails partway, the packages read before the error are still returned.
    public static Map<String, Set<Long>> getOfflineMapVisibility(Context context)
    {
        Map<String, Set<Long>> result = new HashMap<>();
        try
        {
            JSONObject obj = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString("MAP_SOURCES_VISIBILITY.OFFLINE_MAPS", "{}"));
            for (Iterator<String> it = obj.keys(); it.hasNext(); )
            {
                String key = it.next();
                JSONArray values = obj.getJSONArray(key);
                Set<Long> ids = new HashSet<>();
                for (int i = 0; i < values.length(); i++)
                {
                    ids.add(values.getLong(i));
                }

                result.put(key, ids);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
    public static void setOfflineMapVisible(Context context, long mapSourceId, String packageName, boolean visible)
    {
        if (packageName == null) packageName = context.getApplicationContext().getPackageName();

        // This is a read-modify-write of the whole JSON value under one key.
        Map<String, Set<Long>> currentOfflineMaps = getOfflineMapVisibility(context);
        Set<Long> updatedOfflineMapsForPackage = currentOfflineMaps.get(packageName);
        if (updatedOfflineMapsForPackage == null) updatedOfflineMapsForPackage = new HashSet<>();
        if (visible) updatedOfflineMapsForPackage.add(mapSourceId);
        else updatedOfflineMapsForPackage.remove(mapSourceId);
        // The set is put back into the map because it may have been newly created above.
        currentOfflineMaps.put(packageName, updatedOfflineMapsForPackage);

        // toVisibilityJson drops packages whose set is empty, so hiding a package's last map
        // removes its key from the JSON.
        String newOfflineMapsStr = toVisibilityJson(currentOfflineMaps).toString();

        getPreferencesEditor(context).putString("MAP_SOURCES_VISIBILITY.OFFLINE_MAPS", newOfflineMapsStr).commit();
    }
    public static void setOfflineMapSourceVisible(Context context, MapSourceConfig mapSource, String packageName, boolean visible)
    {
        // Delegates to setOfflineMapVisible with the config's id.
        setOfflineMapVisible(context, mapSource.id, packageName, visible);
    }

    // Uses the same package-to-ids format as getOfflineMapVisibility, but under a separate key.
    public static Map<String, Set<Long>> getOverlayMapVisibility(Context context)
    {
        Map<String, Set<Long>> result = new HashMap<>();
        try
        {
            JSONObject obj = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString("MAP_SOURCES_VISIBILITY.OVERLAY_MAPS", "{}"));
            for (Iterator<String> it = obj.keys(); it.hasNext(); )
            {
                String key = it.next();
                JSONArray values = obj.getJSONArray(key);
                Set<Long> ids = new HashSet<>();
                for (int i = 0; i < values.length(); i++)
                {
                    ids.add(values.getLong(i));
                }

                result.put(key, ids);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
    public static void setOverlayMapVisible(Context context, long mapSourceId, String packageName, boolean visible)
    {
        // Same steps as setOfflineMapVisible, applied to the overlay key.
        if (packageName == null) packageName = context.getApplicationContext().getPackageName();

        Map<String, Set<Long>> currentOverlayMaps = getOverlayMapVisibility(context);
        Set<Long> updatedOverlayMapsForPackage = currentOverlayMaps.get(packageName);
        if (updatedOverlayMapsForPackage == null) updatedOverlayMapsForPackage = new HashSet<>();
        if (visible) updatedOverlayMapsForPackage.add(mapSourceId);
        else updatedOverlayMapsForPackage.remove(mapSourceId);
        currentOverlayMaps.put(packageName, updatedOverlayMapsForPackage);

        String newOverlayMapsStr = toVisibilityJson(currentOverlayMaps).toString();

        getPreferencesEditor(context).putString("MAP_SOURCES_VISIBILITY.OVERLAY_MAPS", newOverlayMapsStr).commit();
    }

    // Serialises a visibility map for both setters. For example, {"pkg":[3,7], "other":[]} becomes
    // {"pkg":[3,7]}. The order of ids follows the HashSet's iteration order.
    public static JSONObject toVisibilityJson(Map<String, Set<Long>> visibility)
    {
        JSONObject result = new JSONObject();
        for (String packageName : visibility.keySet())
        {
            Set<Long> mapIds = visibility.get(packageName);
            // Null or empty sets are skipped, which keeps unused packages out of the stored JSON.
            if (mapIds != null && ! mapIds.isEmpty())
            {
                JSONArray mapIdsJA = new JSONArray();
                for (Long mapId : mapIds)
                {
                    mapIdsJA.put(mapId);
                }

                try
                {
                    result.put(packageName, mapIdsJA);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    //endregion

    //region F A V O R I T E   M A P   S O U R C E S

    public static ArrayList<Pair<Long,String>> getFavoriteBaseMapSources(Context context)
    {
        ArrayList<Pair<Long,String>> baseMapSources = new ArrayList<>();
        try
        {
            // Without a stored value, the default is a list of four fixed ids, each with a
            // JSON-null plugin.
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "FAVORITE_MAP_SOURCES.FAVORITE_BASE_MAP_SOURCES",
                    "[{ \"id\": -2, \"plugin\": null },{ \"id\": -8, \"plugin\": null },{ \"id\": -9, \"plugin\": null },{ \"id\": -5, \"plugin\": null }]"));
            for (int i=0; i<array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                String plugin = null;
                Long id = null;

                // A JSON-null plugin reads back as the text "null", which is mapped to a null
                // plugin, matching what setFavoriteBaseMapSources writes.
                if (item.has("plugin") && ! item.getString("plugin").equals("null")) plugin = item.getString("plugin");
                if (item.has("id")) id = item.getLong("id");

                // Entries without an id are skipped, so list positions can differ from positions
                // in the stored array.
                if (id != null)
                {
                    baseMapSources.add(new Pair<>(id, plugin));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return baseMapSources;
    }
    public static void setFavoriteBaseMapSources(Context context, int index, long mapId, String plugin)
    {
        ArrayList<Pair<Long,String>> baseMapSources = getFavoriteBaseMapSources(context);
        // The index must lie within the current list, or ArrayList.set throws
        // IndexOutOfBoundsException. The whole list is then rewritten.
        baseMapSources.set(index, new Pair<>(mapId, plugin));

        JSONArray array = new JSONArray();
        for (Pair<Long,String> baseMapSource : baseMapSources)
        {
            try
            {
                JSONObject item = new JSONObject();
                item.put("id", baseMapSource.first);
                // JSONObject.NULL keeps the "plugin" key as JSON null. A plain null would drop the
                // key.
                item.put("plugin", baseMapSource.second != null ? baseMapSource.second : JSONObject.NULL);
                array.put(item);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        getPreferencesEditor(context).putString("FAVORITE_MAP_SOURCES.FAVORITE_BASE_MAP_SOURCES", array.toString()).commit();
    }
    //endregion

    //region M A P   S E T T I N G S
    public static boolean isOptimiseMapForHighResolutionDevices(Context context)
    {
        // Enabled by default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MAP.OPTIMISE_MAP_DISPLAYING_FOR_HIGH_RESOLUTION_DEVICES", true);
    }
    // Maps the shared GPS frequency setting to a distance threshold: 1, 2, 5, 10 or 50 from
    // VERY_HIGH down to VERY_LOW. Unknown text is treated like NORMAL.
    public static long getGpsUpdateDistance(Context context)
    {
        long result;

        switch(PreferenceManager.getDefaultSharedPreferences(context).getString("MAP.GPS_UPDATES_FREQUENCY", "NORMAL"))
        {
            case "VERY_HIGH":
                result = 1L;
                break;

            case "HIGH":
                result = 2L;
                break;

            case "NORMAL":
                result = 5L;
                break;

            case "LOW":
                result = 10L;
                break;

            case "VERY_LOW":
                result = 50L;
                break;

            default:
                result = 5L;
        }

        return result;
    }
    // Reads the same key as getGpsUpdateDistance, so both values always come from one setting. For
    // example, LOW gives 10 and 10000. VERY_HIGH and HIGH share the interval 1000 and differ only
    // in distance.
    public static long getGpsUpdateInterval(Context context)
    {
        long result;

        switch(PreferenceManager.getDefaultSharedPreferences(context).getString("MAP.GPS_UPDATES_FREQUENCY", "NORMAL"))
        {
            case "VERY_HIGH":
                result = 1000L;
                break;

            case "HIGH":
                result = 1000L;
                break;

            case "NORMAL":
                result = 2000L;
                break;

            case "LOW":
                result = 10000L;
                break;

            case "VERY_LOW":
                result = 30000L;
                break;

            default:
                result = 2000L;

        }

        return result;
    }
    public static boolean isModerationMode(Context context)
    {
        // Off by default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ROUTES.MODERATION_MODE", false);
    }
    public static void setModerationMode(Context context, boolean moderationMode)
    {
        getPreferencesEditor(context).putBoolean("ROUTES.MODERATION_MODE", moderationMode).commit();
    }
    // 0 means the user has not chosen a system. Text the parser rejects, or text it maps to 0,
    // falls through to a choice based on the locale.
    public static int getLengthSystemOfUnits(Context context)
    {
        int result = 0;

        String lengthSystemOfUnits = PreferenceManager.getDefaultSharedPreferences(context).getString("MAP.LENGTH_SYSTEM_OF_UNITS", "AUTO");
        try
        {
            // An IllegalArgumentException from the parser is swallowed and leaves result at 0.
            result = EnumLookups.parseUnitsSystemName(lengthSystemOfUnits);
        }
        catch (IllegalArgumentException e)
        {
            //user-defined option not recognized, what means "AUTO"
        }

        //specified by user
        if (result != 0) return result;

        //fallthrough = auto
        String country = Locale.getDefault().getCountry();
        // The country comes from the JVM default locale, not from location. For example, en_US
        // gives "US" and returns 2, while en_GB gives "GB" and returns 1. An empty country also
        // returns 1.
        switch (country)
        {
            case "MM"://Myanmar
            case "LR"://Liberia
            case "US"://USA
                result = 2;
                break;
            default:
                result = 1;
        }

        return result;
    }
    // Uses the same logic as getLengthSystemOfUnits but a separate key, so length and speed units
    // can differ.
    public static int getSpeedSystemOfUnits(Context context)
    {
        int result = 0;

        String speedSystemOfUnits = PreferenceManager.getDefaultSharedPreferences(context).getString("MAP.SPEED_SYSTEM_OF_UNITS", "AUTO");
        try
        {
            result = EnumLookups.parseUnitsSystemName(speedSystemOfUnits);
        }
        catch (IllegalArgumentException e)
        {
            //user-defined option not recognized, what means "AUTO"
        }

        //specified by user
        if (result != 0) return result;

        //fallthrough = auto
        String country = Locale.getDefault().getCountry();
        switch (country)
        {
            case "MM"://Myanmar
            case "LR"://Liberia
            case "US"://USA
                result = 2;
                break;
            default:
                result = 1;
        }

        return result;
    }
    public static int getCoordinatesFormat(Context context)
    {
        // The default format name is "DECIMAL_DEGREES_SIGNED".
        return EnumLookups.parseCoordinatesMode(PreferenceManager.getDefaultSharedPreferences(context).getString("MAP.COORDINATES_FORMAT", "DECIMAL_DEGREES_SIGNED"));
    }
    public static int getCoordinatesPrecision(Context context)
    {
        // The format value is converted with EnumLookups.toIndex before it is compared.
        int format = EnumLookups.toIndex(getCoordinatesFormat(context));
        // Indexes 2 and 3 give a precision of 2. Every other index gives 5.
        if (format == 2 || format == 3)
            return 2;
        else
            return 5;
    }
    public static int getStartupViewMode(Context context)
    {
        int result = 0;

        String startupViewMode = PreferenceManager.getDefaultSharedPreferences(context).getString("MAP.STARTUP_VIEW", "LAST_LOCATION_LAST_ZOOM");
        try
        {
            // An unparseable name keeps result at 0.
            result = EnumLookups.parseStartupViewModeName(startupViewMode);
        }
        catch (IllegalArgumentException e)
        {
            //nothing to do here
        }

        // 0, from a parse failure or a parser result of 0, is replaced by 1.
        if (result == 0)
        {
            result = 1;
        }

        return result;
    }
    //endregion

    //region INSTALLATION DATE
    public static Date getInstallationDate(Context context)
    {
        Date result = null;

        // Stored as epoch milliseconds. The -1 default marks "never recorded" and gives null.
        long valueAsLong = PreferenceManager.getDefaultSharedPreferences(context).getLong("USER_RATING.INSTALLATION_DATE", -1L);
        if (valueAsLong != -1)
        {
            result = new Date(valueAsLong);
        }

        return result;
    }
    //endregion

    //region IGN rando ID
    public static String getIgnRandoId(Context context)
    {
        // Null when no id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("SIGNED_IN_USER.IGN_RANDO_IDIGN", null);
    }
    //endregion

    //region R O U T E S
    public static ArrayList<Route.Source> getRouteSources(Context context)
    {
        // The default is the names of the first two Route.Source constants, joined with commas.
        // This needs at least two constants, or the loop throws ArrayIndexOutOfBoundsException.
        StringBuilder defaultValue = new StringBuilder();
        Route.Source[] sources = Route.Source.values();
        for (int i = 0; i < 2; i++)
        {
            defaultValue.append(sources[i]).append(",");
        }
        // Removes the trailing comma. For example, "A,B," becomes "A,B".
        String sourcesAsString = defaultValue.substring(0, defaultValue.length() - 1);

        ArrayList<Route.Source> result = new ArrayList<>();
        // Unknown names are dropped one by one. A stored empty string splits to a single "", which
        // valueOf rejects, so an empty list is returned.
        for (String s : PreferenceManager.getDefaultSharedPreferences(context).getString("ROUTES.SOURCES", sourcesAsString).split(","))
        {
            Route.Source source = null;
            try
            {
                source = Route.Source.valueOf(s != null ? s : "");
            }
            catch (IllegalArgumentException e)
            {
                //Do nothing here, invalid source name in settings
            }

            if (source != null) result.add(source);
        }

        return result;
    }
    public static boolean isMustFilterByDistance(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ROUTES.MUST_FILTER_BY_DISTANCE", true);
    }
    public static Float getRoutesMinDistance(Context context)
    {
        // The -1 default marks "no minimum" and maps to null. The same convention holds for the
        // three getters below.
        float value = PreferenceManager.getDefaultSharedPreferences(context).getFloat("ROUTES.MIN_DISTANCE", -1.0F);
        return value != -1.0F ? value : null;
    }
    public static Float getRoutesMaxDistance(Context context)
    {
        float value = PreferenceManager.getDefaultSharedPreferences(context).getFloat("ROUTES.MAX_DISTANCE", -1.0F);
        return value != -1.0F ? value : null;
    }
    public static boolean isMustFilterByHeightDifference(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ROUTES.MUST_FILTER_BY_HEIGHT_DIFFERENCE", true);
    }
    public static Float getRoutesMinHeightDifference(Context context)
    {
        float value = PreferenceManager.getDefaultSharedPreferences(context).getFloat("ROUTES.MIN_HEIGHT_DIFFERENCE", -1.0F);
        return value != -1.0F ? value : null;
    }
    public static Float getRoutesMaxHeightDifference(Context context)
    {
        float value = PreferenceManager.getDefaultSharedPreferences(context).getFloat("ROUTES.MAX_HEIGHT_DIFFERENCE", -1.0F);
        return value != -1.0F ? value : null;
    }
    public static boolean isMustShowRoutes(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ROUTES.MUST_SHOW_ROUTES", true);
    }
    public static ArrayList<Route.ActivityCategory> getActivityCategories(Context context)
    {
        StringBuilder defaultValue = new StringBuilder();
        Route.ActivityCategory[] values = Route.ActivityCategory.values();
        // The default is the first nine ActivityCategory constants, joined the same way as the
        // route sources.
        for (int i = 0; i < 9; i++)
        {
            defaultValue.append(values[i]).append(",");
        }
        String valuesAsString = defaultValue.substring(0, defaultValue.length() - 1);

        ArrayList<Route.ActivityCategory> result = new ArrayList<>();
        // Invalid names are skipped, so the result may be shorter than the stored list.
        for (String ac : PreferenceManager.getDefaultSharedPreferences(context).getString("ROUTES.ACTIVITIES", valuesAsString).split(","))
        {
            Route.ActivityCategory activityCategory = null;
            try
            {
                activityCategory = Route.ActivityCategory.valueOf(ac != null ? ac : "");
            }
            catch (IllegalArgumentException e)
            {
                //Do nothing here, invalid activity category value in settings
            }

            if (activityCategory != null) result.add(activityCategory);
        }

        return result;
    }
    //endregion

    //region U S E R
    public static User getSignedInUser(Context context)
    {
        User result = null;
        // The user is stored as the JSON text produced by User.toJson and parsed back with
        // User.Companion.fromJson.
        String userAsStr = PreferenceManager.getDefaultSharedPreferences(context).getString("SIGNED_IN_USER.USER", null);
        if (userAsStr != null)
        {
            result = User.Companion.fromJson(userAsStr);
        }

        return result;
    }
    public static void setSignedInUser(Context context, User user)
    {
        // A null user removes the key, so getSignedInUser then returns null.
        getPreferencesEditor(context).putString("SIGNED_IN_USER.USER", user != null ? user.toJson() : null).commit();
    }

    public static void setAccessToken(Context context, String accessToken)
    {
        // A null token removes the key.
        getPreferencesEditor(context).putString("SIGNED_IN_USER.ACCESS_TOKEN", accessToken).commit();
    }
    public static void setRefreshToken(Context context, String refreshToken)
    {
        getPreferencesEditor(context).putString("SIGNED_IN_USER.REFRESH_TOKEN", refreshToken).commit();
    }
    public static String getAccessToken(Context context)
    {
        // Null when no access token has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("SIGNED_IN_USER.ACCESS_TOKEN", null);
    }
    //endregion

    public static SharedPreferences.Editor getPreferencesEditor(Context context)
    {
        // Each call creates a new editor. Edits made on it take effect only once the caller
        // commits or applies it.
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }
}
