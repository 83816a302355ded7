/*
 * Turns fling gestures on a map fragment's bottom panel into panel moves. It first classifies the
 * fling into one of four directions from its angle. An upward fling on a collapsed panel animates
 * it open. A downward fling on an expanded or fullscreen panel, with its content scrolled to the
 * top, either collapses it or hides it. Nothing happens while the fragment reports an animation in
 * progress. The fragment's shared height, state and binding fields are read directly.
 */
package app.gallery;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import app.map.ui.RefreshMapStateTask;
import app.map.ui.MapFragment;
import app.map.ui.ShowFullscreenRunnable;
import shared.utils.CommonUtils;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    @NonNull
    private final MapFragment owner;

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean consumed = false;
        // A null start or end event, which some gesture paths can deliver, leaves the fling
        // unconsumed.
        if(e1 != null && e2 != null) {
            float dX = e2.getX() - e1.getX();
            // Screen y grows downward, so start minus end makes an upward swipe positive, as in
            // math axes.
            float dY = e1.getY() - e2.getY();

            double angleRadian = Math.PI + Math.atan2(dY, dX);
            // Adding π and then 180 degrees offsets atan2 by a full 360, which the modulo below
            // removes, giving 0 to 360. Example: dX=0, dY=100 gives atan2=π/2, 1.5π, then
            // 270+180=450, which becomes 90, so UP. dX=100, dY=0 gives 0, π, then 360, which
            // becomes 0, so RIGHT.
            double angleDegree = (180 * angleRadian) / Math.PI + 180;

            // Adjust angle
            angleDegree %= 360;

            SwipeDirection swipeDirection;
            if(SwipeDirection.inRange(angleDegree, 45, 135)) {
                swipeDirection = SwipeDirection.UP;
            } else if(SwipeDirection.inRange(angleDegree, 0, 45) || SwipeDirection.inRange(angleDegree, 315, 360)) {
                swipeDirection = SwipeDirection.RIGHT;
            } else if(SwipeDirection.inRange(angleDegree, 225, 315)) {
                swipeDirection = SwipeDirection.DOWN;
            } else {
                swipeDirection = SwipeDirection.LEFT;
            }
            Log.i(getClass().getName(), "test - onFling " + swipeDirection.name());

            if(!owner.isAnimating) {
                if(swipeDirection == SwipeDirection.UP) {
                    if(owner.sheetState == MapFragment.PanelState.VISIBLE_COLLAPSED) {
                        Integer expanded = owner.expandedHeight;
                        int expandedValue = expanded == null ? 0 : expanded;
                        Integer collapsed = owner.collapsedHeight;
                        // Null heights count as 0; the panel expands only when the expanded height
                        // is strictly greater than the collapsed one.
                        if(expandedValue > (collapsed == null ? 0 : collapsed)) {
                            // Expand the collapsed panel
                            if(!owner.isAnimating && owner.collapsedHeight != null && owner.expandedHeight != null) {
                                boolean partialExpansion = owner.usesPartialExpansion();
                                int targetHeight;
                                // Partial expansion targets the stored expanded height. Full
                                // expansion targets the root height minus the bottom inset.
                                if(partialExpansion) {
                                    Integer expandedHeight = owner.expandedHeight;
                                    if(expandedHeight == null) {
                                        int topInset = owner.host.getTopInset();
                                        targetHeight = CommonUtils.dpToPx(owner.host, 5) + topInset;
                                    } else {
                                        targetHeight = expandedHeight;
                                    }
                                } else {
                                    targetHeight = owner.binding.root.getHeight() - owner.host.getBottomInset();
                                }
                                // The bottom panel is hidden unless a partial expansion finds the
                                // panel already at its target height.
                                if(!partialExpansion || !owner.isExpandedTo(targetHeight)) {
                                    owner.host.setBottomPanelVisible(false);
                                }
                                // Animates over 150 ms; ShowFullscreenRunnable receives the
                                // expansion mode for the work after the animation.
                                owner.animatePanelTo(targetHeight, partialExpansion, 150L,
                                        new ShowFullscreenRunnable(owner, partialExpansion));
                            }
                            // Reports the fling as consumed even when the inner guard blocks the
                            // animation.
                            return true;
                        }
                    }
                } else if(swipeDirection == SwipeDirection.DOWN && owner.binding.scrollView.getScrollY() <= 0) {
                    MapFragment.PanelState state = owner.sheetState;
                    if(state == MapFragment.PanelState.VISIBLE_EXPANDED || state == MapFragment.PanelState.VISIBLE_FULLSCREEN) {
                        int height = owner.binding.root.getHeight();
                        Integer collapsed = owner.collapsedHeight;
                        // Collapse only when the panel is more than 150 dp taller than the
                        // collapsed height, using the top inset when that height is null. Example:
                        // root 2000 px, collapsed 600 px, at 3 px per dp: 1400 > 450, so it
                        // collapses.
                        if(height - (collapsed == null ? owner.host.getTopInset() : collapsed) > CommonUtils.dpToPx(owner.host, 150)) {
                            if(!owner.isAnimating) {
                                // Scrolling is reset and locked before the state refresh runs
                                // after the next pre-draw pass, so the refresh sees the content at
                                // the top.
                                owner.binding.scrollView.setVerticalScrollBarEnabled(false);
                                owner.binding.scrollView.scrollTo(0, 0);
                                owner.binding.scrollView.setScrollable(false);
                                CommonUtils.runAfterPreDraw(owner.binding.scrollView, new RefreshMapStateTask(owner));
                            }
                            return true;
                        }
                    }
                    // Any other state, or a collapse gap of 150 dp or less, hides the panel.
                    MapFragment.hide$default(owner, 0L, null, 3);
                    return true;
                }
            }
        }
        // LEFT and RIGHT flings, and flings during an animation, return false here.
        return consumed;
    }

    public SwipeGestureListener(@NonNull MapFragment owner) {
        super();
        this.owner = owner;
    }

    public enum SwipeDirection {
        UP, DOWN, LEFT, RIGHT;

        public static boolean inRange(double angle, float from, float to) {
            // Half-open range: from is included and to is excluded, so adjacent ranges never
            // overlap.
            return angle >= from && angle < to;
        }
    }
}
