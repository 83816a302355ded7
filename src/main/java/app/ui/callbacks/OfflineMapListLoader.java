package app.ui.callbacks;

import com.at.prironor.R;

import android.app.Activity;

import java.util.ArrayList;

import app.map.layers.MapSourceConfig;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;

/**
 * Builds the offline map list off the UI thread: user maps first, then one section per plugin, and
 * posts it to the UI thread.
 */
public final class OfflineMapListLoader implements Runnable {
    private final OfflineMapSourcesFragment manager;

    public OfflineMapListLoader(OfflineMapSourcesFragment manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        OfflineMapSourcesFragment manager=this.manager;
        // Nothing is built while the adapter is null.
        Activity activity = manager.getActivity();
        if(manager.mapSourcesAdapter ==null || activity==null)
            return;

        ArrayList items = new ArrayList<>();
        ArrayList<MapSourceConfig> mapSources = MapDatabase.getInstance(activity)
                .getOfflineMapSources();
        if (!mapSources.isEmpty()) {
            // this is an header: it will not be shown if the user has no maps
            items.add(new MapSourceAdapter.HeaderItem(activity.getString(R.string.maps_activity_user_offline_maps_header)));
            for (MapSourceConfig mapSource : mapSources) {
                items.add(new MapSourceAdapter.OfflineMapSourceItem(mapSource, null));
            }
        }

        // Cleared before refilling so positions from an earlier list never point to the wrong
        // plugin.
        manager.pluginPackageNames.clear();

        // stays true while no plugin provides an offline map
        boolean noPluginMaps = true;

        // Each id is queried as a plugin and is what gets stored in pluginPackageNames.
        for (String mapSourceId : manager.mapSourceIds) {
            // only enabled plugins that provide offline map sources
            if (PluginRepository.getInstance(activity)
                    .getCapabilities(mapSourceId)
                    .contains(PluginRepository.Capability.PROVIDE_OFFLINE_MAP_SOURCES) &&
                    PluginRepository.getInstance(activity).isEnabled(mapSourceId)) {
                String pluginTitle = PluginRepository.getInstance(activity)
                        .getPluginInfo(mapSourceId, "title");

                // plugins without a title are skipped
                if (pluginTitle != null && !pluginTitle.isEmpty()) {
                    ArrayList<MapSourceConfig> pluginMapSources = PluginRepository
                            .getInstance(activity).getOfflineMapSources(mapSourceId);
                    // insert maps of a given plugin only if the plugin provides at least one map
                    if (!pluginMapSources.isEmpty()) {
                        noPluginMaps = false;
                        // "$1" in the header text is replaced by the plugin title.
                        items.add(new MapSourceAdapter.HeaderItem(activity.getString(R.string.maps_activity_plugin_offline_maps_header).replace("$1", pluginTitle)));
                        for (MapSourceConfig mapSource : pluginMapSources) {
                            // remember which plugin provides the item at this position
                            manager.pluginPackageNames.put(items.size(), mapSourceId);
                            items.add(new MapSourceAdapter.OfflineMapSourceItem(mapSource, mapSourceId));
                        }
                    }
                }
            }
        }

        // update the list on the UI thread
        activity.runOnUiThread(new PostDelayedTask(manager, mapSources, noPluginMaps, items));
    }
}
