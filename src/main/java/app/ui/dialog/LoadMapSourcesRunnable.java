/*
 * Builds the full list of base map sources for the map source picker and hands it to the UI thread
 * for display. Items go in a fixed order: the default source, a header and the cached sources, the
 * user's sources under their own header if there are any, then one section per plugin. While
 * adding plugin entries it fills pluginsByPosition so that each plugin item's list position maps
 * to its package name.
 */
package app.ui.dialog;

import com.at.prironor.R;

import android.app.Activity;

import app.map.layers.TileSetConfig;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;
import shared.utils.CommonUtils;

import java.util.ArrayList;

public final class LoadMapSourcesRunnable
        implements
        Runnable
{
    private final MapSourcePickerDialog fragment;

    public LoadMapSourcesRunnable(MapSourcePickerDialog argfragment)
    {
        this.fragment = argfragment;
    }

    @Override
    public final void run()
    {
        final Activity activity = fragment.getActivity();
        // Without an adapter or an attached activity, nothing is built or posted.
        if (fragment.sourceAdapter != null && activity != null)
        {
            ArrayList items = new ArrayList<>();

            MapDatabase       mapDatabase       = MapDatabase.getInstance(activity);

            CommonUtils.markSelectedBaseMap
            (
                MapDatabase.appContext,
                mapDatabase.defaultBaseMapSource,
                null
            );

            TileSetConfig                   defaultBaseMapSource = mapDatabase.defaultBaseMapSource;
            ArrayList<TileSetConfig>        cachedSources = MapDatabase.getInstance(activity).getCachedBaseMapSources();
            ArrayList<TileSetConfig>        userSources = MapDatabase.getInstance(activity).getBaseMapSources();

            items.add(new MapSourceAdapter.OverlayMapSourceItem(defaultBaseMapSource, null));

            // This header is added even when there are no cached sources; the braces only group
            // the loop.
            items.add(new MapSourceAdapter.HeaderItem(activity.getString(R.string.maps_activity_core_base_maps_header)));
            {
                for (TileSetConfig item : cachedSources)
                    items.add(new MapSourceAdapter.OverlayMapSourceItem(item, null));
            }

            if (!userSources.isEmpty())
            {
                items.add(new MapSourceAdapter.HeaderItem(activity.getString(R.string.maps_activity_user_base_maps_header)));
                for (TileSetConfig item : userSources)
                    items.add(new MapSourceAdapter.OverlayMapSourceItem(item, null));
            }

            // Cleared first so positions from an earlier build don't linger.
            fragment.pluginsByPosition.clear();

            // Any exception stops the remaining plugins, but the items gathered so far are still
            // posted.
            try
            {
                for (String pluginPackageName : fragment.sourceNames)
                {
                    // A plugin is listed only if it offers base map sources, is enabled, has a
                    // non-empty title and returns at least one source.
                    if ( PluginRepository.getInstance(fragment.getActivity())
                         .getCapabilities(pluginPackageName)
                         .contains(PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES) &&
                         PluginRepository.getInstance(fragment.getActivity())
                         .isEnabled(pluginPackageName)
                    )
                    {
                        String pluginName  = PluginRepository.getInstance(fragment.getActivity())
                                             .getPluginInfo(pluginPackageName, "title");

                        if (pluginName != null && !pluginName.isEmpty())
                        {
                            ArrayList<TileSetConfig> mapSources = PluginRepository.getInstance(fragment.getActivity())
                                                                  .getBaseMapSources(pluginPackageName);
                            if (!mapSources.isEmpty())
                            {
                                items.add(new MapSourceAdapter.HeaderItem(
                                    activity.getString(R.string.maps_activity_plugin_base_maps_header)
                                            .replace("$1", pluginName)));

                                for (TileSetConfig item : mapSources)
                                {
                                    // The key is taken before adding, so it equals the new item's
                                    // index: with 7 items already present, the first plugin source
                                    // is stored at position 7.
                                    fragment.pluginsByPosition.put(items.size(), pluginPackageName);
                                    items.add(new MapSourceAdapter.OverlayMapSourceItem(item, pluginPackageName));
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            { e.printStackTrace(); }

            // The list is built on the calling thread; only the adapter update is posted to the UI
            // thread.
            activity.runOnUiThread(new DeferredUpdateRunnable(fragment, items));
        }
    }
}
