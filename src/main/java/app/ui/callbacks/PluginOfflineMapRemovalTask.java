/*
 * Deletes one offline map source off the UI thread, then hands control back to the fragment. Maps
 * with no plugin package live in the app's own map database. Maps from a plugin are marked
 * invisible in the preferences and deleted through the plugin's content provider. Afterwards an
 * ActivityFinishRunnable carrying the given dialog is posted to the UI thread if the fragment
 * still has an activity.
 */
package app.ui.callbacks;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.util.Objects;

import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MessageDialogFragment;

public final class PluginOfflineMapRemovalTask implements Runnable {

    private final OfflineMapSourcesFragment manager;
    private final String pluginPackage;
    private final long mapId;
    private final MessageDialogFragment callback;

    public PluginOfflineMapRemovalTask(OfflineMapSourcesFragment manager, String pluginPackage, long mapId, MessageDialogFragment callback) {
        this.manager = manager;
        this.pluginPackage = pluginPackage;
        this.mapId = mapId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        OfflineMapSourcesFragment manager=this.manager;
        String pluginPackage=this.pluginPackage;
        long mapId=this.mapId;
        MessageDialogFragment callback=this.callback;
        // remove in background in the user's map database
        if(pluginPackage==null)
            MapDatabase.getInstance(manager.getActivity())
                    .deleteOfflineMapSource(mapId);
            // otherwise remove it through the plugin's content provider
        else {
            PluginRepository pluginRepo = PluginRepository.getInstance(manager.getActivity());
            Objects.requireNonNull(pluginRepo);
            // Only packages under the app's plugin namespace are accepted, so the content URI
            // below can only address such a provider; any other package ends the run with
            // IllegalArgumentException before anything is deleted or the UI step is posted.
            if (!pluginPackage.startsWith("com.at.prironor.plugin."))
                throw new IllegalArgumentException(
                        "The plugin must start with \"com.at.prironor.plugin.\"");
            if (pluginRepo.getCapabilities(pluginPackage)
                    .contains(PluginRepository.Capability.PROVIDE_OFFLINE_MAP_SOURCES)) {
                Context context = PluginRepository.ctx;
                AppPreferences.setOfflineMapVisible(context,
                        mapId, pluginPackage, false);
                ContentResolver resolver = context.getContentResolver();
                String query = "content://" + pluginPackage
                        + "/offline_map_source";
                resolver.delete(Uri.parse(query),
                        "id_offline_map_source = ?",
                        new String[]{String.valueOf(mapId)});
            }
        }

        // continue on the UI thread
        if (manager.getActivity() != null) {
            // The activity is checked first because the fragment can be detached while the delete
            // runs.
            manager.getActivity().runOnUiThread(new ActivityFinishRunnable(manager, callback));
        }
    }

}
