/*
 * Recomputes the tile count in the bulk download dialog each time a zoom depth is picked, using
 * the area and zoom captured when the dialog was built. The count is shown as a singular or plural
 * label, and it turns red above the owner's limit.
 */
package app.map.ui

import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import shared.utils.CommonUtils
import com.at.prironor.R

/**
 * Listens to zoom spinner value changes in the download dialog and updates the label with corresponding tile count
 */
internal class TileCountSpinnerListener(
    private val spinner: Spinner,
    private val owner: BulkDownloadDelegate,
    private val topLeft: Point,
    private val bottomRight: Point,
    private val zoom: Int,
    private val tilesTextView: TextView
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Spinner entries are numeric strings, for example "3" becomes 3.
        val depth = (spinner.selectedItem as String).toInt()
        // When the map uses an extra zoom level, one more level is counted. For example, depth 3
        // becomes 4.
        val nbTiles = CommonUtils.estimateDownloadSize(
            topLeft, bottomRight, zoom, depth + if (owner.activity.mapDelegate.usesExtraZoomLevel()) 1 else 0
        )
        // The label's "$1" placeholder is replaced by text substitution, not by format arguments.
        val tilesLabel = owner.activity.getString(
            if (nbTiles == 1L) R.string.main_activity_start_bulk_download_alert_number_of_tiles_textview_singular
            else R.string.main_activity_start_bulk_download_alert_number_of_tiles_textview_plural
        ).replace("\$1", nbTiles.toString())
        tilesTextView.text = tilesLabel
        // The limit itself is still allowed: only a count strictly above it turns red, and
        // anything else goes back to dark grey.
        if (nbTiles > owner.tileNumberLimit) tilesTextView.setTextColor(Color.RED)
        else tilesTextView.setTextColor(CommonUtils.getColorCompat(owner.activity, R.color.darkGrey))
    }

    /**
     * Nothing is selected only when the spinner is cleared, so the label keeps its last value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
