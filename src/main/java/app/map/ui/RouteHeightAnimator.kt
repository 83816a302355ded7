/*
 * Each animation frame sets the map view height, requests a layout and updates the bottom offset.
 * When moving toward a route and routes are not loading, it also moves the camera to the point of
 * interest. With no point, it zooms to the local or remote route polyline chosen by
 * showLocalRoute.
 */
package app.map.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import app.kml.icon.MarkerData
import com.at.msa.utils.LatLng

/**
 * Animate map view length.
 */
class RouteHeightAnimator(
    val params: FrameLayout.LayoutParams,
    val owner: MapFragment,
    val animateToRoute: Boolean
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val interpolatedValue = valueAnimator.animatedValue as Int
        params.height = interpolatedValue
        owner.ui.mapView.requestLayout()
        owner.activity.updateBottomOffset()

        // Camera moves run on every frame, so the target follows the map's changing height; with
        // neither a point nor a selected route, only the height changes.
        if (!owner.isLoadingRoutes && animateToRoute) {
            val pointToMove = owner.pointOfInterest
                ?: owner.pointOfInterestMarker?.position
            if (pointToMove != null) {
                owner.activity.mapDelegate.msaMap.setCamera(
                    MarkerData(
                        LatLng(
                            pointToMove.latitude,
                            pointToMove.longitude
                        ), null
                    )
                )
            } else if (owner.routeSelected != null) {
                if (owner.showLocalRoute) {
                    owner.activity.mapDelegate.zoomToMultiPolyline(owner.activity.mapDelegate.localRouteMultiPolyline)
                } else {
                    owner.activity.mapDelegate.zoomToMultiPolyline(owner.activity.mapDelegate.remoteRouteMultiPolyline)
                }
            }
        }
    }
}
