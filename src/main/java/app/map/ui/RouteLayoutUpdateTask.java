/*
 * Prepares the bottom panel for a route. It sizes the panel from the route's step count, its
 * photos and the steps list, then fills the photo gallery and the title and switches the fragment
 * to display mode 2. Finally it hides the content and hands the remaining work to RouteUiUpdater
 * after the panel content's next pre-draw.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;

import com.at.prironor.model.entity.Route;

import java.util.ArrayList;

import app.gallery.PhotoGalleryAdapter;
import app.kml.source.StreamSource;

public final class RouteLayoutUpdateTask implements Runnable {
    public final int routeStepCount;
    public final ArrayList photosUrls;
    public final Route route;
    public final MapFragment mapFragment;
    public final StreamSource source;
    public final Runnable onDone;

    public RouteLayoutUpdateTask(int routeStepCount, ArrayList photosUrls, Route route, MapFragment mapFragment,
            StreamSource source, Runnable onDone) {
        this.routeStepCount = routeStepCount;
        this.photosUrls = photosUrls;
        this.route = route;
        this.mapFragment = mapFragment;
        this.source = source;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        boolean expanded = false;
        // content height in dp, capped separately for the collapsed and the expanded panel
        int contentHeight = (routeStepCount > 0 ? routeStepCount + 16 : 0) + (!photosUrls.isEmpty() ? 72 : 0)
                + (!route.getSteps().isEmpty() ? CommonUtils.pxToDp(mapFragment.activity, mapFragment.binding.stepsList.getHeight()) : 0);
        // For example, 4 steps with photos and an empty steps list give 4 + 16 + 72 = 92 dp, so
        // 307 dp. That is capped to 287 dp collapsed and stays 307 dp expanded.
        int panelHeight = contentHeight + 215;
        mapFragment.collapsedHeight = CommonUtils.dpToPx(mapFragment.activity, Math.min(panelHeight, 287));
        mapFragment.expandedHeight = CommonUtils.dpToPx(mapFragment.activity, Math.min(panelHeight, 450));
        if (mapFragment.isPanelShown()) {
            Integer collapsedHeight = mapFragment.collapsedHeight;
            // expanded becomes true only when the panel is already shown and the collapsed height
            // fits the screen.
            if (mapFragment.fitsScreen(collapsedHeight)) {
                expanded = true;
            }
        }
        mapFragment.activity.setBottomPanelVisible(expanded);
        if (!photosUrls.isEmpty()) {
            PhotoGalleryAdapter adapter = mapFragment.picturesRecyclerViewAdapter;
            // The selection is reset before the list is replaced, so no old selection points into
            // the new photos.
            adapter.resetSelection();
            adapter.photoUrls = photosUrls;
            adapter.notifyDataSetChanged();
        }
        mapFragment.binding.routeTitle.setText(route.getTitle());
        mapFragment.setDisplayMode(2);
        mapFragment.binding.addressDetails.setVisibility(View.GONE);
        // Both views stay hidden until RouteUiUpdater runs after the next pre-draw pass of
        // panelContent.
        mapFragment.binding.panelContent.setVisibility(View.GONE);
        CommonUtils.runAfterPreDraw(mapFragment.binding.panelContent,
                new RouteUiUpdater(mapFragment, photosUrls, routeStepCount, route, source, onDone));
    }
}
