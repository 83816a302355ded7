/*
 * An AppBarLayout behavior whose drag callback refuses every drag, so dragging on the app bar
 * itself never scrolls it.
 */
package com.at.prironor.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

class FixedAppBarLayoutBehavior(context: Context, attrs: AttributeSet) :
    AppBarLayout.Behavior(context, attrs) {
    init {
        // Never let the app bar be dragged
        setDragCallback(NoDragCallback())
    }

    class NoDragCallback : DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout) = false
    }
}
