/*
 * Validates the offline map import form and starts an import task on the thread pool. A blank name
 * only reveals the name error view. Otherwise the type, format and tile set origin are read from
 * string-array values indexed by spinner positions. A running task in the activity's task fragment
 * is cancelled, and a new OfflineMapImportTask is stored in that fragment and executed with the
 * origin as its argument.
 */
package app.ui.callbacks;

import android.os.AsyncTask;
import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.ImportOfflineMapSourceActivity;

import app.prironor.api.RouteFragment;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;

public final class ImportMapSourceClickListener implements View.OnClickListener
{
	public final ImportOfflineMapSourceActivity activity;

	public ImportMapSourceClickListener(ImportOfflineMapSourceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		String name = activity.nameEditText.getText().toString();
		String description = activity.descriptionEditText.getText().toString();
		if (name.isEmpty()) {
			activity.nameErrorTextView.setVisibility(View.VISIBLE);
		} else {
			String type = activity.getResources().getStringArray(R.array.mbtiles_type_values)[activity.typeSpinner.getSelectedItemPosition()];
			String format = activity.getResources().getStringArray(R.array.mbtiles_format_values)[activity.formatSpinner.getSelectedItemPosition()];
			// A zoom field that is empty or not an integer leaves the zoom level at 0.
			int zoomLevel = 0;
			try {
				zoomLevel = Integer.parseInt(activity.zIndexEditText.getText().toString());
			} catch (NumberFormatException e) {
				// keep the default value
			}
			// valueOf throws IllegalArgumentException when an array value is not an exact constant
			// name, so the resource arrays must hold those names.
			activity.tileType = MapSourceConfig.LayerKind.valueOf(type);
			activity.tileFormat = MapSourceConfig.ImageFormat.valueOf(format);
			RouteFragment taskFragment = activity.importMapTaskFragment;
			// The old task is cancelled with interruption before it is replaced, so two imports do
			// not run at once.
			if (taskFragment.running) {
				taskFragment.task.cancel(true);
			}
			RouteFragment currentTaskFragment = activity.importMapTaskFragment;
			(currentTaskFragment.task = new OfflineMapImportTask(activity, type, format, name, description, zoomLevel, true)).owner = currentTaskFragment;
			MapLayerBase.TileSetOrigin origin = MapLayerBase.TileSetOrigin.valueOf(activity.getResources()
					.getStringArray(R.array.tile_set_origins_values)[activity.tileSetOriginSpinner.getSelectedItemPosition()]);
			RouteFragment executingTaskFragment = activity.importMapTaskFragment;
			executingTaskFragment.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, origin);
		}
	}
}
