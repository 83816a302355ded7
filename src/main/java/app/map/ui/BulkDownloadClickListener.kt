/*
 * Checks the bulk download dialog's inputs on tap, then either starts the download, asks for
 * confirmation first, or shows an error inside the dialog. The radio button chooses between a new
 * named map and an existing MBTiles source. The delegate supplies the activity, the tile limit and
 * the start and exit calls. The outer dialog is dismissed only when a download starts here.
 */
package app.map.ui

import android.graphics.Point
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.at.prironor.R
import app.map.layers.MapSourceConfig
import androidx.appcompat.app.AlertDialog
import shared.utils.CommonUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The tile corners and currentZoom are fixed when the listener is built and are not read again on
 * click.
 */
class BulkDownloadClickListener(
    private val zoomSpinner: Spinner,
    private val owner: BulkDownloadDelegate,
    private val topLeftTile: Point,
    private val bottomRightTile: Point,
    private val currentZoom: Int,
    private val newMapNameEditText: EditText,
    private val mbtilesRadioButton: RadioButton,
    private val sourceSpinner: Spinner,
    private val nameErrorTextView: TextView,
    private val errorTextView: TextView,
    private val alertDialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The selected item must be a String holding a whole number, or toInt throws; for example
        // "15" with the extra level gives a requested zoom of 16.
        val selectedZoom = zoomSpinner.selectedItem as String
        // the delegate may ask for one zoom level above the selected one
        val requestedZoom =
            selectedZoom.toInt() + if (owner.activity.mapDelegate.usesExtraZoomLevel()) 1 else 0
        val tileCount = CommonUtils.estimateDownloadSize(topLeftTile, bottomRightTile, currentZoom, requestedZoom)
        val mapName = newMapNameEditText.text.toString()
        val res = owner.activity.resources
        val maxMapNameLength = res.getInteger(R.integer.max_offline_map_name_length)
        var mapSource: MapSourceConfig? = null

        // When the button is unchecked, mapSource stays null, meaning a new named map. When it is
        // checked, the spinner must hold a MapSourceConfig, because the cast fails on anything
        // else, including no selection.
        if (mbtilesRadioButton.isChecked) {
            mapSource = sourceSpinner.selectedItem as MapSourceConfig
        }

        // Only the first failing check is shown. The name checks apply only to new maps, so an
        // existing source skips them.
        if (mapSource == null && mapName.isEmpty()) {
            nameErrorTextView.text = owner.activity.getString(R.string.main_activity_start_bulk_download_alert_empty_map_name_error)
            nameErrorTextView.visibility = View.VISIBLE
        } else if (mapSource == null && mapName.length > maxMapNameLength) {
            nameErrorTextView.text = owner.activity.getString(R.string.main_activity_start_bulk_download_alert_too_long_map_name_error)
                .replace("$1", maxMapNameLength.toString())
            nameErrorTextView.visibility = View.VISIBLE
        } else if (mapSource != null && mapSource.fileType != MapSourceConfig.FileType.MBTILES) {
            errorTextView.text = owner.activity.getString(R.string.main_activity_start_bulk_download_alert_different_format_error)
            errorTextView.visibility = View.VISIBLE
        } else if (mapSource != null && mapSource.tileSize != owner.activity.mapDelegate.activeMapSource().tileSize) {
            errorTextView.text = owner.activity.getString(R.string.main_activity_start_bulk_download_alert_different_tile_sizes_error)
            errorTextView.visibility = View.VISIBLE
        } else if (tileCount > owner.tileNumberLimit) {
            nameErrorTextView.visibility = View.GONE
            val warningDialog = MaterialAlertDialogBuilder(owner.activity, 0)
            warningDialog.setTitle(R.string.main_activity_start_bulk_download_large_number_of_tiles_warning_alert_title)
            val alertMessage =
                owner.activity.getString(R.string.main_activity_start_bulk_download_large_number_of_tiles_warning_alert_message)
                    .replace("$1", tileCount.toString())
                    .replace("$2", "${owner.activity.mapDelegate.activeMapSource().tileSize.width.toInt()} * ${owner.activity.mapDelegate.activeMapSource().tileSize.height.toInt()}")

            warningDialog.setMessage(alertMessage)
            warningDialog.setPositiveButton(R.string.main_activity_start_bulk_download_large_number_of_tiles_warning_alert_positive_button,
                MapDownloadClickListener(owner, mapName, mapSource, tileCount, currentZoom, requestedZoom, alertDialog))
            warningDialog.setNegativeButton(R.string.common_cancel, DismissDialogClickListener.instance)
            warningDialog.show()
        } else {
            // With no source, a null id is passed along with the typed name.
            owner.startDownloadService(mapName, mapSource?.id, tileCount, currentZoom, requestedZoom)
            owner.exitBulkDownloadMode()
            alertDialog.dismiss()
        }
    }
}
