package app.map.ui

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Animates the card view bottom margin.
 */
class BottomMarginAnimator(
    val params: ConstraintLayout.LayoutParams,
    val bottomOffset: Int,
    val owner: MapFragment
) : ValueAnimator.AnimatorUpdateListener {

    // Callback called each time an animation's update must be done.
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val interpolatedValue = valueAnimator.animatedValue as Int
        // The margin is the animated value minus bottomOffset, so a value of 300 with an offset of
        // 100 gives a margin of 200.
        params.bottomMargin = interpolatedValue - bottomOffset
        // Assigning the params back is what requests a new layout.
        owner.ui.cardView.layoutParams = params
        owner.activity.updateBottomOffset()
    }
}
