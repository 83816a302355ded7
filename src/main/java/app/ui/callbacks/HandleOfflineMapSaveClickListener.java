/*
 * Handles the Save button of the offline map source editor. It asks the activity to apply the
 * form, then saves the map source in one of two ways. With no plugin package name, it writes
 * title, description, type and format into the MBTiles file metadata and updates the app map
 * database. Otherwise it updates the plugin repository under that package. It then finishes with
 * result code 2. The two title exceptions of the activity are shown under the title field instead,
 * and the activity stays open.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.activity.HandleOfflineMapSourceActivity;

import app.map.layers.MapSourceConfig;
import app.cache.tile.MbTilesDatabase;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;

public final class HandleOfflineMapSaveClickListener implements View.OnClickListener {
    public final HandleOfflineMapSourceActivity activity;

    public HandleOfflineMapSaveClickListener(HandleOfflineMapSourceActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        try {
            // Called before anything reads mapSource, so an exception from here skips every write
            // below.
            activity.updateMapSource();
            if (activity.pluginPackageName == null) {
                // New map source: store its metadata in the file before registering it
                MbTilesDatabase database = new MbTilesDatabase(activity, activity.mapSource.sourceFile);
                database.putMetadata("name", activity.mapSource.title);
                database.putMetadata("description", activity.mapSource.description);
                // Stored as baselayer for LayerKind.BASE and as overlay for any other kind.
                database.putMetadata("type",
                        activity.mapSource.type == MapSourceConfig.LayerKind.BASE ? "baselayer" : "overlay");
                // The format is the enum constant's name in lower case, so a constant named PNG is
                // stored as png.
                database.putMetadata("format", activity.mapSource.imageFormat.name().toLowerCase());
                database.close();
                MapDatabase.getInstance(activity).updateOfflineMapSource(activity.mapSource);
            } else {
                PluginRepository.getInstance(activity).updateOfflineMapSource(activity.mapSource, activity.pluginPackageName);
            }
            // Result code 2 is set only after a save succeeds. Both error paths leave the result
            // untouched.
            activity.setResult(2);
            activity.finish();
        } catch (HandleOfflineMapSourceActivity.EmptyNameException e) {
            activity.titleErrorTextView.setText(R.string.handle_offline_map_source_activity_empty_title_error_textview_text);
            activity.titleErrorTextView.setVisibility(View.VISIBLE);
            // Focus goes back to the title field so the rejected title can be edited at once.
            activity.titleEditText.requestFocus();
        } catch (HandleOfflineMapSourceActivity.NameTooLongException e) {
            // The limit comes from an integer resource and replaces the literal $1 in the message.
            // A limit of 30 gives the message with 30 in place of $1.
            int maxLength = activity.getResources().getInteger(R.integer.max_offline_map_name_length);
            activity.titleErrorTextView.setText(activity.getString(R.string.handle_offline_map_source_activity_too_long_title_error_textview_text)
                    .replace("$1", "" + maxLength));
            activity.titleErrorTextView.setVisibility(View.VISIBLE);
            activity.titleEditText.requestFocus();
        }
    }
}
