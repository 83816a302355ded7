/*
 * Keeps the route sheet in step with scrolling. It refreshes the step views, hides the polyline
 * info marker and updates the scroll highlight. When the route has steps, it maps the scroll
 * position to the step under it and highlights that step.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.at.prironor.model.entity.Route;

import java.util.Collection;

public final class RouteStepsScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final MapFragment owner;

    public RouteStepsScrollListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Boolean hasSteps;
        MapFragment this$0 = this.owner;
        // scrollLocked is set during programmatic scrolls (ClearFlagRunnable clears it), so those
        // scrolls do not trigger step selection.
        if (this$0.scrollLocked) {
            return;
        }
        this$0.refreshRouteSteps();
        this$0.activity.getMapDelegate().hidePolylineInfoMarker();
        this$0.updateScrollHighlight();
        Route route = this$0.route;
        if (route != null) {
            Collection<?> collection = route.getSteps();
            if (collection != null) {
                hasSteps = !collection.isEmpty();
            } else {
                hasSteps = null;
            }

            // A null route, null steps or an empty list leaves hasSteps not TRUE, so no step is
            // selected.
            if (Boolean.TRUE.equals(hasSteps)) {
                FrameLayout frameLayout = this$0.ui.scrollView;
                int childCount = frameLayout.getChildCount() - 1;
                View child = frameLayout.getChildAt(childCount);
                int numDeadPixels = (this$0.ui.scrollView.getHeight() + child.getHeight()) - 1;
                if (numDeadPixels > 0) {
                    int deadPixelsAtStart = CommonUtils.dpToPx(this$0.activity, 80);
                    int numDeadPixelsAtEnd = child.getHeight() - this$0.ui.stepsContainer.getHeight();
                    // The scroll is normalised over the steps area, with 80 dp of lead-in. With
                    // child 1200, steps 1000, viewport 600, lead-in 200 px and scrollY 400: (400 −
                    // 200 + 200) / (1000 − 600 + 200) = 0.667, so effScrollY ≈ 667.
                    float relScroll = (float) (this$0.ui.scrollView.getScrollY() - numDeadPixelsAtEnd + deadPixelsAtStart) / (float) (this$0.ui.stepsContainer.getHeight() - this$0.ui.scrollView.getHeight() + deadPixelsAtStart);

                    float effScrollY = relScroll * this$0.ui.stepsContainer.getHeight();
                    int paddingTop = this$0.ui.stepsContainer.getPaddingTop();
                    // The search starts at paddingTop plus paddingBottom. With no padding and 300
                    // px steps, 667 falls in the range 600–900, giving step index 2. If no range
                    // matches, stepIndex stays -1.
                    int yBottom = this$0.ui.stepsContainer.getPaddingBottom() + paddingTop;
                    int stepIndex = -1;
                    int stepCount = this$0.ui.stepsContainer.getChildCount();
                    // Find the step whose vertical range contains the scaled scroll position
                    for (int index = 0; index < stepCount; index++) {
                        View step = this$0.ui.stepsContainer.getChildAt(index);
                        if (effScrollY >= yBottom && effScrollY <= step.getHeight() + yBottom) {
                            stepIndex = index;
                            break;
                        }
                        yBottom += step.getHeight();
                    }
                    Integer selectedIndex = this$0.routeStepsAdapter.getSelectedPosition();
                    // highlightStep runs only when nothing is selected yet or the found index
                    // differs, so a -1 result also goes to highlightStep.
                    if (selectedIndex == null || stepIndex != selectedIndex.intValue()) {
                        this$0.highlightStep(stepIndex);
                    }
                }
            }
        }
    }
}
