/*
 * Animates the floating button icon for animated values from 0 to 1. It turns the icon half a turn
 * while scaling and fading it down to half size and back, and swaps to the cancel drawable at the
 * midpoint.
 */
package app.map.ui

import android.animation.ValueAnimator
import android.graphics.Matrix
import androidx.annotation.DrawableRes
import com.at.prironor.R
import shared.utils.CommonUtils

class IconRotateListener (
    private val owner: MapPresenter,
    @DrawableRes private val colorResId: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val fraction = valueAnimator.animatedValue as Float
        // The factor falls from 1 to 0.5 as fraction reaches 0.5, then climbs back to 1; for
        // example, 0.25 and 0.75 both give 0.75. It sets both the scale and the alpha.
        val factor = if (fraction < .5f) 1f - fraction else fraction
        owner.fabs.iconView.setImageResource(
            if (fraction < .5f) colorResId else R.drawable.ic_action_cancel_dark
        )
        val w = owner.fabs.iconView.drawable.intrinsicWidth.toFloat()
        val inset = (w - CommonUtils.dpToPx(owner.activity, 24)) / 2f
        // rotate and scale around the icon centre, then shift by the inset
        val m = Matrix()
        m.postTranslate(-w / 2f, -w / 2f)
        m.postRotate(fraction * 180f)
        m.postScale(factor, factor)
        m.postTranslate(w / 2f, w / 2f)
        m.postTranslate(-inset, -inset)
        owner.fabs.iconView.imageAlpha = (255f * factor).toInt()
        owner.fabs.iconView.imageMatrix = m
    }

}
