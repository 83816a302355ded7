/*
 * Turns a list of remote route search results into map markers. Each single route gets one of four
 * preloaded round icons, chosen by edit rights and publication state. Each cluster gets a bitmap
 * drawn on the fly with its route count. Every marker is added both to the controller's
 * visibilityMarkers and to the map under a string id. Afterwards the loading and pending flags are
 * cleared, and if a refresh was requested meanwhile, OverlayRefreshTask is posted to the UI
 * thread.
 */
package app.map.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.at.prironor.R;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteSearchResult;
import com.at.prironor.model.entity.User;
import com.at.msa.utils.BoundingBox;

import app.map.overlay2.SharedHolder;
import app.map.convert.DefaultTask;
import app.map.overlay3.Marker;
import app.kml.icon.MarkerOverlay;
import shared.utils.CommonUtils;
import kotlin.NoWhenBranchMatchedException;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

// Creates map markers for remote route search results (single routes and route clusters) and adds them to the map
// Routes to moderate are skipped unless the current user's role allows moderation
// Afterwards runs a pending overlay refresh on the UI thread
public final class RouteMarkersLoader implements Runnable {
    public final MapController overlay;
    public final List resultsToAdd;
    public final User currentUser;

    public RouteMarkersLoader(MapController overlay, List resultsToAdd, User currentUser) {
        this.overlay = overlay;
        this.resultsToAdd = resultsToAdd;
        this.currentUser = currentUser;
    }

    @Override
    public final void run() {
        MapController overlay = this.overlay;
        List resultsToAdd = this.resultsToAdd;
        User currentUser = this.currentUser;
        // Single-route markers keep this 24 dp size, while cluster markers replace it with their
        // bitmap's pixel size.
        int clusterIconSize = CommonUtils.dpToPx(overlay.activity, 24);
        // The four state icons are decoded once before the loop and shared by every single-route
        // marker.
        Bitmap routeFallbackIcon = CommonUtils.drawableToBitmap(CommonUtils.getDrawableCompat(overlay.activity, R.drawable.ic_routes_round));
        Bitmap routeDraftIcon = CommonUtils.drawableToBitmap(CommonUtils.getDrawableCompat(overlay.activity, R.drawable.ic_routes_round_dashed_draft));
        Bitmap routeWaitingForReviewIcon = CommonUtils.drawableToBitmap(CommonUtils.getDrawableCompat(overlay.activity, R.drawable.ic_routes_round_dashed_waiting_for_review));
        Bitmap routeToModerateIcon = CommonUtils.drawableToBitmap(CommonUtils.getDrawableCompat(overlay.activity, R.drawable.ic_routes_round_dashed_to_moderate));

        Iterator routeIterator = resultsToAdd.iterator();
        // clusterCount numbers clusters in list order and goes into each cluster's id, so two
        // clusters with the same count still get different ids.
        int clusterCount = 0;

        while (routeIterator.hasNext()) {
            RouteSearchResult result = (RouteSearchResult) routeIterator.next();
            // Throws NullPointerException before this result's marker is built if
            // SharedHolder.shared is null.
            Objects.requireNonNull((DefaultTask) SharedHolder.shared);
            MarkerOverlay markerOverlay = new Marker();
            markerOverlay.setPosition(result.getCenter());
            markerOverlay.iconWidth = clusterIconSize;
            markerOverlay.iconHeight = clusterIconSize;
            String markerId;

            // Ordinal 0 is handled as a single route and ordinal 1 as a cluster; any other ordinal
            // throws NoWhenBranchMatchedException.
            int ordinal = result.getType().ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw new NoWhenBranchMatchedException();
                }
                // Counting routes.
                Integer routesCount = result.getRoutesCount();
                // Unboxing throws NullPointerException if a cluster result carries no route count.
                int numRoutes = routesCount;
                String markerText = "" + numRoutes;

                int bitmapSize = CommonUtils.dpToPx(overlay.activity, 32);
                int fillColor = Color.argb(220, 0, 131, 143);
                int borderColor = Color.argb(100, 0, 131, 143);
                // The border ring is 4 dp converted to pixels with the display density; for
                // example, density 2 gives 8 px.
                float strokeWidth = overlay.activity.getResources().getDisplayMetrics().density * 4.0F;

                Paint clusterMarkerPaint = new Paint(1);
                // Text size is in pixels, and counts of 1000 or more drop from 28 to 20 to narrow
                // the label.
                clusterMarkerPaint.setTextSize(numRoutes >= 1000 ? 20.0F : 28.0F);
                clusterMarkerPaint.setColor(-1);
                clusterMarkerPaint.setTextAlign(Paint.Align.LEFT);
                clusterMarkerPaint.setFakeBoldText(true);

                // Paint.ascent is negative, so negating it gives the height above the baseline,
                // and adding descent gives the full text height.
                float textAscent = -clusterMarkerPaint.ascent();
                float measuredTextWidth = clusterMarkerPaint.measureText(markerText);
                if (Float.isNaN(measuredTextWidth)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                int textWidth = Math.round(measuredTextWidth);
                float measuredTextHeight = clusterMarkerPaint.descent() + textAscent;
                if (Float.isNaN(measuredTextHeight)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                int textHeight = Math.round(measuredTextHeight);

                Paint clusterFillPaint = new Paint(1);
                clusterFillPaint.setColor(fillColor);
                Paint clusterBorderPaint = new Paint(1);
                clusterBorderPaint.setColor(borderColor);

                Bitmap clusterMarkerBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                Canvas clusterMarkerCanvas = new Canvas(clusterMarkerBitmap);
                // The text's left edge is placed at (size - width) / 2, and its baseline
                // textAscent below the top of a vertically centered text box. For example, a 96 px
                // bitmap with text 30 wide, 36 tall and ascent 28 draws at x 33, baseline 58.
                float radius = bitmapSize / 2.0F;

                // Translucent border disc, then the filled inner disc.
                clusterMarkerCanvas.drawCircle(radius, radius, radius, clusterBorderPaint);
                clusterMarkerCanvas.drawCircle(radius, radius, radius - strokeWidth, clusterFillPaint);
                // Centered route count.
                clusterMarkerCanvas.drawText(markerText, (bitmapSize - textWidth) / 2.0F, (bitmapSize - textHeight) / 2.0F + textAscent, clusterMarkerPaint);

                if (clusterMarkerBitmap != null) {
                    markerOverlay.iconWidth = clusterMarkerBitmap.getWidth();
                    markerOverlay.iconHeight = clusterMarkerBitmap.getHeight();
                    markerOverlay.setIcon(clusterMarkerBitmap);
                }

                String routesCountText = String.valueOf(result.getRoutesCount());
                BoundingBox boundingBox = result.getBoundingBox();
                // Cluster ids join the counter, the route count and the bounding box JSON with
                // '#', so the first cluster of 12 routes starts with remote-route-cluster#0#12#.
                markerId = "remote-route-cluster#" + clusterCount + "#" + routesCountText + "#" + boundingBox.toJsonString();
                ++clusterCount;
            } else {
                boolean canModerateRoute = overlay.isRouteEditableByUser(currentUser, result);
                // A route the user may edit is skipped unless the user is staff, and it is also
                // skipped when there is no user.
                if (canModerateRoute && (currentUser == null || !currentUser.getRole().isStaff())) {
                    continue;
                }

                Bitmap markerBitmap;
                // Editable routes that are kept take the to-moderate icon before publication state
                // is checked. Otherwise drafts and routes waiting for review get their dashed
                // icons, and all others get the default icon.
                if (canModerateRoute) {
                    markerBitmap = routeToModerateIcon;
                } else if (result.getPublicationState() == Route.PublicationState.DRAFT) {
                    markerBitmap = routeDraftIcon;
                } else if (result.getPublicationState() == Route.PublicationState.WAITING_FOR_REVIEW) {
                    markerBitmap = routeWaitingForReviewIcon;
                } else {
                    markerBitmap = routeFallbackIcon;
                }

                markerOverlay.setIcon(markerBitmap);

                // Single-route ids come from the controller, which builds them from the user and
                // the result.
                markerId = overlay.getRemoteRouteMarkerId(currentUser, result);
            }

            overlay.visibilityMarkers.add(markerOverlay);
            overlay.msaMap.addMarker(markerId, markerOverlay, null);
        }

        // The pending flag is read and cleared together, so a refresh requested during loading is
        // posted once here. isLoadingRoutes is cleared in the same step.
        boolean refreshQueued = overlay.routesRefreshPending;
        overlay.routesRefreshPending = false;
        overlay.isLoadingRoutes = false;
        if (refreshQueued) {
            overlay.activity.runOnUiThread(new OverlayRefreshTask(overlay));
        }
    }
}
