/*
 * Fades route detail views on each animation frame. The info and details layouts always take the
 * animated value. The photo container, photo frame and steps layout take it only when there are
 * photos, a positive item count or route steps.
 */
package app.map.ui

import android.animation.ValueAnimator
import com.at.prironor.model.entity.Route

internal class RouteAlphaUpdater(photosUrls: ArrayList<*>, owner: MapFragment, itemCount: Int, route: Route) :
    ValueAnimator.AnimatorUpdateListener {
    val photosUrls: ArrayList<*>
    val owner: MapFragment
    val itemCount: Int
    val route: Route

    init {
        this.photosUrls = photosUrls
        this.owner = owner
        this.itemCount = itemCount
        this.route = route
    }

    /**
     * animatedValue is cast to Float, so the animator must produce floats, for example
     * ValueAnimator.ofFloat(0f, 1f). An int animator would throw here.
     */
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        if (!photosUrls.isEmpty()) {
            owner.views.photoContainer.alpha = valueAnimator.animatedValue as Float
        }
        if (itemCount > 0) {
            owner.views.photoFrame.alpha = valueAnimator.animatedValue as Float
        }
        owner.views.infoLayout.alpha = valueAnimator.animatedValue as Float
        owner.views.detailsLayout.alpha = valueAnimator.animatedValue as Float
        if (!route.steps.isEmpty()) {
            owner.views.stepsLayout.alpha = valueAnimator.animatedValue as Float
        }
    }
}
