/*
 * Drives the Google map camera from an animator that carries two named float values, "bearing" and
 * "tilt". On each frame it applies both to the camera and passes them on to the compass
 * controller, so the map and the compass stay in step.
 */
package app.map.ui

import android.animation.ValueAnimator
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.CameraUpdateFactory
import app.map.convert.GoogleMapAdapter

/**
 * Applies the animated bearing and tilt to the map camera and rotates the compass
 */
internal class CameraAnimationListener(private val owner: CompassController) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The names must match the property holders the animator was built with, or these lookups
        // fail.
        val bearing = animation.getAnimatedValue("bearing") as Float
        val tilt = animation.getAnimatedValue("tilt") as Float
        owner.activity.run {
            val googleMap = (mapDelegate.msaMap as GoogleMapAdapter).map
            // Each camera update starts from the live camera position and changes one field, so
            // zoom and target stay as they are.
            val newPosition = CameraUpdateFactory.newCameraPosition(CameraPosition.builder(googleMap.cameraPosition).bearing(bearing).build())
            googleMap.moveCamera(newPosition)
            val googleMap2 = (mapDelegate.msaMap as GoogleMapAdapter).map
            // This builder starts from the position read after the bearing move, so the tilt
            // update keeps the new bearing.
            val newPosition2 = CameraUpdateFactory.newCameraPosition(CameraPosition.builder(googleMap2.cameraPosition).tilt(tilt).build())
            googleMap2.moveCamera(newPosition2)
            owner.rotateCompass(bearing, tilt)
        }
    }
}
