package app.map.ui

import android.animation.ValueAnimator
import com.google.android.gms.maps.model.CameraPosition
import f.e.b.a.f.g.u
import app.map.convert.GoogleMapAdapter

/**
 * Applies the animated bearing and tilt to the map camera and rotates the compass
 */
internal class CameraAnimationListener(private val owner: CompassController) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must define values named "bearing" and "tilt". A missing name yields null
        // and the Float cast throws.
        val bearing = animation.getAnimatedValue("bearing") as Float
        val tilt = animation.getAnimatedValue("tilt") as Float
        owner.activity.run {
            // This cast requires the map engine to be a GoogleMapAdapter.
            val googleMap = (mapDelegate.mapEngine as GoogleMapAdapter).googleMap
            val newPosition = u.m2(CameraPosition.builder(googleMap.c()).bearing(bearing).build())
            googleMap.f(newPosition)
            val googleMap2 = (mapDelegate.mapEngine as GoogleMapAdapter).googleMap
            val newPosition2 = u.m2(CameraPosition.builder(googleMap2.c()).tilt(tilt).build())
            googleMap2.f(newPosition2)
            // The compass follows the same bearing and tilt that were applied to the camera.
            owner.rotateCompass(bearing, tilt)
        }
    }
}
