/*
 * Checks the map's current zoom against the base map source before a bulk tile download, then
 * builds the download dialog. The zoom, cut to an int, is tested in turn against maxZoom, minZoom,
 * and then the optional maxZoom2 and minZoom2. The first test that fails shows an alert with only
 * a cancel button, whose "$1" placeholder is replaced with the limit the user must reach. Every
 * limit is lowered by one while isDetailedMapAvailable() is true. When all tests pass, the
 * selected tile rectangle is adjusted and a spinner lists the levels from the current one up to
 * the highest allowed one. Existing offline maps for the base map's package are offered as
 * download targets before the dialog is shown.
 */
package app.map.ui;

import android.view.View;
import android.graphics.Point;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.mapdb.PluginRepository;
import app.mapdb.MapDatabase;

import com.at.prironor.R;

import java.util.ArrayList;

/**
 * The whole check-and-show sequence runs each time this is run; HideAfterDelayTask posts one after
 * calling setBulkDownloadVisibility(8).
 */
public final class BulkDownloadDialogTask implements Runnable {
    public final BulkDownloadDelegate bulkDownloadDelegate;

    public BulkDownloadDialogTask(BulkDownloadDelegate bulkDownloadDelegate) {
        this.bulkDownloadDelegate = bulkDownloadDelegate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BulkDownloadDelegate bulkDownloadDelegate = this.bulkDownloadDelegate;
        // Holds the current zoom cast to int, which truncates toward zero, so a zoom of 15.8 is
        // tested as 15 in every comparison below.
        int cameraTilt = (int) bulkDownloadDelegate.activity.getMapDelegate().getCurrentZoom();
        // Tests the source's maxZoom; with maxZoom 18 and a detailed map available the limit
        // becomes 17, so zoom 18 fails and zoom 17 passes.
        if (cameraTilt > bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(bulkDownloadDelegate.activity, 0);
            builder.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_title);
            String message = bulkDownloadDelegate.activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_please_zoom_out_message);
            // The number shown prefers maxZoom2 when set and falls back to maxZoom; with the
            // detailed-map offset, a maxZoom2 of 16 is shown as 15.
            Object maxZoomValue = bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom2;
            if (maxZoomValue == null) {
                maxZoomValue = Integer.valueOf(bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom);
            }
            // String.replace puts the limit, with the same offset as the test, in place of every
            // "$1" in the localized message.
            builder.setMessage(message.replace("$1", "" + Integer.valueOf(((Number) maxZoomValue).intValue() + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.show();
        } else if (cameraTilt < bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().minZoom + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(bulkDownloadDelegate.activity, 0);
            builder.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_title);
            String message = bulkDownloadDelegate.activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_please_zoom_in_message);
            Object minZoomValue = bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().minZoom2;
            if (minZoomValue == null) {
                minZoomValue = Integer.valueOf(bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().minZoom);
            }
            builder.setMessage(message.replace("$1", "" + Integer.valueOf(((Number) minZoomValue).intValue() + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.show();
        } else if (bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom2 != null && cameraTilt > bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom2.intValue() + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(bulkDownloadDelegate.activity, 0);
            builder.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_title);
            String message = bulkDownloadDelegate.activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_please_zoom_out_message);
            builder.setMessage(message.replace("$1", "" + Integer.valueOf(bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom2.intValue() + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.show();
        } else if (bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().minZoom2 != null && cameraTilt < bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().minZoom2.intValue() + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(bulkDownloadDelegate.activity, 0);
            builder.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_title);
            String message = bulkDownloadDelegate.activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_please_zoom_in_message);
            builder.setMessage(message.replace("$1", "" + Integer.valueOf(bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().minZoom2.intValue() + (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.show();
        } else {
            // zoomLevel sets the wrap width 2^zoomLevel below and is passed with the corner points
            // to both listeners.
            final int zoomLevel = bulkDownloadDelegate.getMapOffset();
            // The zoom is read again here rather than reusing cameraTilt; it becomes the first
            // spinner entry.
            final int currentLevel = (int) bulkDownloadDelegate.activity.getMapDelegate().getCurrentZoom();
            Object maxZoomValue = bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom2;
            if (maxZoomValue == null) {
                maxZoomValue = Integer.valueOf(bulkDownloadDelegate.activity.getMapDelegate().getBaseMapSource().maxZoom);
            }
            // Highest level offered: maxZoom2 if set, else maxZoom, minus one with a detailed map;
            // the tests above kept the earlier zoom reading at or below this value.
            final int maxLevel = ((Number) maxZoomValue).intValue() - (bulkDownloadDelegate.activity.getMapDelegate().isDetailedMapAvailable() ? 1 : 0);
            final Point topLeftPoint = bulkDownloadDelegate.getTopLeftPoint();
            final Point bottomRightPoint = bulkDownloadDelegate.getBottomRightPoint();
            // Wrap the bottom-right tile around when the area crosses the map edge
            int x = bottomRightPoint.x;
            // Example: zoomLevel 3 gives a width of 8; top-left x 6 with bottom-right x 1 means
            // the area crosses the edge, so x becomes 9 and the span 6..9 keeps increasing.
            if (x < topLeftPoint.x) {
                // The change is written into the Point returned by getBottomRightPoint(), and that
                // same object is the one handed to both listeners.
                bottomRightPoint.x = (int) (x + Math.pow(2.0d, zoomLevel));
            }
            int y = bottomRightPoint.y;
            if (y < topLeftPoint.y) {
                bottomRightPoint.y = (int) (y + Math.pow(2.0d, zoomLevel));
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(bulkDownloadDelegate.activity, 0);
            builder.setTitle(R.string.main_activity_start_bulk_download_alert_title);
            LinearLayout linearLayout = new LinearLayout(bulkDownloadDelegate.activity);
            // inflate with a non-null root attaches the layout to linearLayout, so the
            // findViewById calls below search it.
            bulkDownloadDelegate.activity.getLayoutInflater().inflate(R.layout.dialog_bulk_download, linearLayout);
            final Spinner zoomLevelSpinner = linearLayout.findViewById(R.id.maxZoomLevelSpinner);
            final TextView tileCountTextView = linearLayout.findViewById(R.id.number_of_tiles_textview);
            final EditText newMapEditText = linearLayout.findViewById(R.id.create_new_map_edittext);
            final TextView newMapErrorTextView = linearLayout.findViewById(R.id.create_new_map_error_textview);
            final TextView existingMapErrorTextView = linearLayout.findViewById(R.id.add_to_existing_map_error_textview);
            final RadioButton newMapRadioButton = linearLayout.findViewById(R.id.create_new_map_radio_button);
            final RadioButton existingMapRadioButton = linearLayout.findViewById(R.id.add_to_existing_map_radio_button);
            final Spinner existingMapSpinner = linearLayout.findViewById(R.id.add_to_existing_map_spinner);
            // One entry per level from currentLevel to maxLevel inclusive; for example, 12 and 17
            // give six strings, "12" through "17".
            String[] zoomLevels = new String[(maxLevel - currentLevel) + 1];
            // The guard keeps the loop from writing anything when currentLevel is above maxLevel;
            // otherwise the loop stops right after writing maxLevel.
            if (currentLevel <= maxLevel) {
                int level = currentLevel;
                while (true) {
                    int nextLevel = level + 1;
                    zoomLevels[level - currentLevel] = "" + Integer.valueOf(level);
                    if (level == maxLevel) {
                        break;
                    }
                    level = nextLevel;
                }
            }
            zoomLevelSpinner.setAdapter(new ArrayAdapter(bulkDownloadDelegate.activity, android.R.layout.simple_spinner_dropdown_item, zoomLevels));
            // Preselects the level three above the current one, or the last entry when there are
            // fewer: six entries select index 3, which is "15" in the example above, and a single
            // entry selects index 0.
            zoomLevelSpinner.setSelection(Math.min(3, zoomLevels.length > 1 ? zoomLevels.length - 1 : 0));
            // Selection changes go to TileCountSpinnerListener, which gets the corners after the
            // wrap adjustment and the tile count view.
            zoomLevelSpinner.setOnItemSelectedListener(new TileCountSpinnerListener(zoomLevelSpinner, bulkDownloadDelegate, topLeftPoint, bottomRightPoint, zoomLevel, tileCountTextView));
            final String baseMapSourcePackage = bulkDownloadDelegate.activity.getMapDelegate().getBaseMapPackage();
            ArrayList offlineMapSources;
            // When the base map belongs to this app's own package, its maps come from MapDatabase;
            // any other package's maps are looked up in PluginRepository by that package name.
            if (java.util.Objects.equals(bulkDownloadDelegate.activity.getApplicationContext().getPackageName(), bulkDownloadDelegate.activity.getMapDelegate().getBaseMapPackage())) {
                offlineMapSources = MapDatabase.getInstance(bulkDownloadDelegate.activity).getOfflineMapSources();
            } else {
                offlineMapSources = PluginRepository.getInstance(bulkDownloadDelegate.activity).getOfflineMapSources(baseMapSourcePackage);
            }
            // With no existing maps, the add-to-existing option is disabled and its spinner gets
            // no adapter.
            if (offlineMapSources.size() == 0) {
                existingMapRadioButton.setEnabled(false);
            } else {
                existingMapSpinner.setAdapter(new ArrayAdapter(bulkDownloadDelegate.activity, android.R.layout.simple_spinner_dropdown_item, offlineMapSources));
            }
            // The spinner starts hidden whether or not maps exist; DialogSetupListener receives it
            // along with both radio buttons.
            existingMapSpinner.setVisibility(View.GONE);
            builder.setView(linearLayout);
            builder.setNegativeButton(R.string.common_cancel, new BulkDownloadCancelListener(bulkDownloadDelegate));
            // OK gets no click listener here; the built dialog itself is passed to
            // DialogSetupListener, which runs once the dialog is shown.
            builder.setPositiveButton(R.string.common_ok, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogSetupListener(newMapRadioButton, existingMapRadioButton, existingMapSpinner, dialog, newMapEditText, newMapErrorTextView, existingMapErrorTextView, zoomLevelSpinner, bulkDownloadDelegate, topLeftPoint, bottomRightPoint, zoomLevel));
            dialog.show();
        }
    }
}
