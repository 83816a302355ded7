/*
 * Zooms the map to the bounding box stored as JSON in the fourth '#'-separated part of a marker
 * id. If both sides of the box are under 5, the camera animates to the box's center at the base
 * map's maximum zoom, then runs BoundingBoxRunnable. Larger boxes are animated to through
 * MarkerData with 70 dp in pixels. Both animations take 600 ms.
 */
package app.map.ui

import app.kml.icon.MarkerData
import app.kml.icon.MarkerOverlay
import com.at.msa.utils.BoundingBox
import shared.utils.CommonUtils
import kotlin.math.max

class MarkerBoundsZoomTask(
  private val marker: MarkerOverlay,
  private val mapDelegate: MapController,
) : Runnable {

  override fun run() {
    val idSplit = marker.id.split("#").toTypedArray()
    val boundingBox: BoundingBox? = BoundingBox.fromJson(idSplit[3])
    if(boundingBox != null) {
      if(max(boundingBox.widthInMeters, boundingBox.heightInMeters) < 5) {
        val centerPoint = boundingBox.center
        val nextRunnable = BoundingBoxRunnable(mapDelegate, boundingBox)
        mapDelegate.animateCameraTo(centerPoint, mapDelegate.baseMapSource.maxZoom.toFloat(), 600, nextRunnable)
      } else {
        mapDelegate.msaMap.animateCamera(MarkerData(boundingBox, CommonUtils.dpToPx(mapDelegate.activity, 70)), 600, null)
      }
    }
  }
}
