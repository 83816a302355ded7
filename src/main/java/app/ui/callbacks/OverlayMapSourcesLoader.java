/*
 * Builds the item list for the overlay map sources screen. First comes a header with the cached
 * core overlays, then a header with the user overlays from the database when there are any. Then
 * each plugin that can provide overlays, is enabled and has a non-empty title gets its own header
 * and section, read from that plugin's content provider. While building, it refills the fragment's
 * position-to-plugin map, then hands the finished list to the UI thread through a show-list
 * runnable.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import app.map.layers.ZIndexedTileSet;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;
import com.at.prironor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class OverlayMapSourcesLoader implements Runnable {
        public final OverlayMapSourcesFragment fragment;

    public OverlayMapSourcesLoader(OverlayMapSourcesFragment fragment) {
            this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Nothing is built unless the adapter exists and the fragment is attached.
        if (this.fragment.mapSourcesAdapter != null && this.fragment.getActivity() != null) {
            ArrayList newItems = new ArrayList<>();
            MapDatabase mapDatabase = MapDatabase.getInstance(this.fragment.getActivity());
            // Active flags are set in place on the cached core list, with no plugin package,
            // before its items are copied.
            shared.utils.CommonUtils.markActiveOverlayMaps(MapDatabase.appContext, mapDatabase.overlayMapSourceCache, null);
            ArrayList<ZIndexedTileSet> dataList = mapDatabase.overlayMapSourceCache;
            newItems.add(new MapSourceAdapter.HeaderItem(this.fragment.getString(R.string.maps_activity_core_overlay_maps_header)));
            for (ZIndexedTileSet mapSource : dataList) {
                newItems.add(new MapSourceAdapter.PluginMapSourceItem(mapSource, null));
            }
            ArrayList<ZIndexedTileSet> dataList3 = MapDatabase.getInstance(this.fragment.getActivity()).getOverlayMapSources();
            if (!dataList3.isEmpty()) {
                newItems.add(new MapSourceAdapter.HeaderItem(this.fragment.getString(R.string.maps_activity_user_overlay_maps_header)));
                for (ZIndexedTileSet mapSource2 : dataList3) {
                    newItems.add(new MapSourceAdapter.PluginMapSourceItem(mapSource2, null));
                }
            }
            // The map is rebuilt on every run so positions from a previous list do not remain.
            this.fragment.mapSourceNames.clear();
            Iterator<String> it = this.fragment.overlayMapSourceIds.iterator();
            while (it.hasNext()) {
                String pluginPackage = it.next();
                String pluginTitle = null;
                // The title is fetched only after the capability and enabled checks pass. A
                // missing or empty title skips the plugin entirely.
                if ((PluginRepository.getInstance(this.fragment.getActivity()).getCapabilities(pluginPackage)).contains(PluginRepository.Capability.PROVIDE_OVERLAY_MAP_SOURCES) && PluginRepository.getInstance(this.fragment.getActivity()).isEnabled(pluginPackage) && (pluginTitle = PluginRepository.getInstance(this.fragment.getActivity()).getPluginInfo(pluginPackage, "title")) != null && !pluginTitle.isEmpty()) {
                    Objects.requireNonNull(PluginRepository.getInstance(this.fragment.getActivity()));
                    // A package without the expected plugin prefix stops the whole run with an
                    // exception instead of being skipped.
                    if (!pluginPackage.startsWith("com.at.prironor.plugin.")) {
                        throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
                    }
                    ArrayList<ZIndexedTileSet> sources = new ArrayList<>();
                    try {
                        // Each plugin exposes its overlay map sources through its own content provider
                        Cursor c = PluginRepository.ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/overlay_map_source"), null, null, null, null);
                        if (c != null) {
                            try {
                                // If reading a row fails, the cursor is closed and the error
                                // rethrown. The outer catch then prints it and keeps the rows
                                // already read.
                                while (c.moveToNext()) {
                                    sources.add(MapDatabase.getInstance(PluginRepository.ctx).readOverlayMapSource(c));
                                }
                            } catch (Throwable th) {
                                try {
                                    c.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sources are marked active against this plugin's package instead of null.
                    shared.utils.CommonUtils.markActiveOverlayMaps(PluginRepository.ctx, sources, pluginPackage);
                    if (!sources.isEmpty()) {
                        // The plugin title replaces the $1 placeholder in the section header.
                        newItems.add(new MapSourceAdapter.HeaderItem(PluginRepository.ctx.getString(R.string.maps_activity_plugin_overlay_maps_header).replace("$1", pluginTitle)));
                        for (ZIndexedTileSet source2 : sources) {
                            // The key is the list index the item is about to take. For example,
                            // with a core header, two core items, no user section and this
                            // plugin's header at 3, the first plugin item is stored under 4.
                            this.fragment.mapSourceNames.put(newItems.size(), pluginPackage);
                            newItems.add(new MapSourceAdapter.PluginMapSourceItem(source2, pluginPackage));
                        }
                    }
                }
            }
            // The fragment may have detached while loading, so the activity is read again before
            // posting.
            Activity activity = this.fragment.getActivity();
            if (activity == null) {
                return;
            }
            OverlayMapSourcesFragment overlayMapSourcesFragment = this.fragment;
            activity.runOnUiThread(new OverlayShowListRunnable(overlayMapSourcesFragment, newItems));
        }
    }
}
