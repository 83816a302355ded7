/*
 * Reveals a route's details once their data is ready. It shows the consent banner, photos, steps,
 * details panel and action bar as the data allows, makes the local or remote route's markers
 * visible, and starts a 300 ms fade through RouteAlphaUpdater. When no stream source was given, it
 * also sets up the download and optional edit actions and the button listeners. Finally it zooms
 * to collapsedHeight, and that zoom is given a ResetThenNotifyRunnable that clears the route view
 * and then runs onDone.
 */
package app.map.ui;

import android.view.View;
import android.animation.ValueAnimator;

import app.prironor.api.AdsConsentManager;
import app.kml.icon.MarkerOverlay;
import app.kml.source.StreamSource;
import app.mapdb.AppPreferences;

import com.at.prironor.R;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteAuthor;
import com.at.prironor.model.entity.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Shows a route's details once they are ready: reveals the detail views and marker layers,
 * fades the panel in, wires the action buttons when no stream source is given, then calls loadRoute.
 */
public final class RouteUiUpdater implements Runnable {
    public final MapFragment owner;
    public final ArrayList photoUrls;
    public final int photoCount;
    public final Route route;
    public final StreamSource callback;
    public final Runnable onDone;

    public RouteUiUpdater(MapFragment owner, ArrayList photoUrls, int photoCount, Route route, StreamSource callback, Runnable onDone) {
        this.owner = owner;
        this.photoUrls = photoUrls;
        this.photoCount = photoCount;
        this.route = route;
        this.callback = callback;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment owner = this.owner;
        ArrayList photoUrls = this.photoUrls;
        int photoCount = this.photoCount;
        Route route = this.route;
        StreamSource callback = this.callback;
        Runnable onDone = this.onDone;
        // True when any personalised-ads consent value is stored; only a null value shows the
        // banner below.
        boolean canRequestAds = AppPreferences.getPersonalisedAdsConsent(owner.activity) != null;
        boolean isOwner = false;
        if (!canRequestAds) {
            // The banner is only ever shown here, never hidden, so a banner
            // shown by an earlier run stays visible.
            owner.binding.consentBanner.setVisibility(View.VISIBLE);
        }
        if (!photoUrls.isEmpty()) {
            owner.binding.photosList.setVisibility(View.VISIBLE);
        }
        if (photoCount > 0) {
            owner.binding.photosContainer.setVisibility(View.VISIBLE);
        }
        owner.binding.routeDetailsPanel.setVisibility(View.VISIBLE);
        owner.binding.routeActionsBar.setVisibility(View.VISIBLE);
        if (!route.getSteps().isEmpty()) {
            owner.binding.stepsList.setVisibility(View.VISIBLE);
        }
        // The route kind picks which marker list is shown: localRouteMarkers for a local route,
        // stagedMarkers otherwise.
        if (owner.isLocalRoute) {
            owner.activity.getMapDelegate().setLocalRouteVisible(true);
            Iterator<MarkerOverlay> iterator = owner.activity.getMapDelegate().localRouteMarkers.iterator();
            while (iterator.hasNext()) {
                MarkerOverlay overlay = iterator.next();
                overlay.visible = true;
                // Markers without a handle only get the flag; onVisibleChanged is called just for
                // those already holding a handle.
                if (overlay.handle != null) {
                    overlay.onVisibleChanged(true);
                }
            }
        } else {
            owner.activity.getMapDelegate().setRemoteRouteVisible(true);
            Iterator<MarkerOverlay> iterator = owner.activity.getMapDelegate().stagedMarkers.iterator();
            while (iterator.hasNext()) {
                MarkerOverlay overlay = iterator.next();
                overlay.visible = true;
                if (overlay.handle != null) {
                    overlay.onVisibleChanged(true);
                }
            }
            // Only the remote branch updates the route icon, here passing false with the
            // "PUBLISHED" state.
            owner.activity.getMapDelegate().setRemoteRouteIcon(false, "PUBLISHED");
        }
        // The animator runs from 0 to 1 over 300 ms, and each frame's value goes to
        // RouteAlphaUpdater with the same photo and route data.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new RouteAlphaUpdater(photoUrls, owner, photoCount, route));
        animator.setDuration(300L);
        animator.start();
        if (callback == null) {
            User signedInUser = AppPreferences.getSignedInUser(owner.activity);
            if (signedInUser != null) {
                String id = signedInUser.getId();
                RouteAuthor author = route.getAuthor();
                // The user counts as owner only when the ids match and the route is a DRAFT; a
                // null author compares against null, so a user with a null id also matches a route
                // without an author.
                if (Objects.equals(id, author == null ? null : author.getId()) && route.getPublicationState() == Route.PublicationState.DRAFT) {
                    isOwner = true;
                }
            }
            // For non-owners both edit values are null, leaving only the download action.
            Integer valueOf = isOwner ? (Integer) R.string.common_edit : null;
            Integer valueOf2 = isOwner ? (Integer) R.drawable.ic_action_edit_light : null;
            owner.showActionButtons(R.string.main_activity_additional_infos_route_download_button, R.drawable.ic_action_download_light, valueOf, valueOf2, null, null, 0, false, true);
            owner.binding.downloadButton.setOnClickListener(new RouteDownloadListener(owner));
            owner.binding.uploadButton.setOnClickListener(new UploadRouteClickListener(owner));
            owner.binding.shareButton.setOnClickListener(new ShareRouteClickListener(owner));
            owner.binding.previousRouteButton.setOnClickListener(new PreviousRouteClickListener(owner));
            owner.binding.nextRouteButton.setOnClickListener(new NextRouteClickListener(owner));
        }
        // collapsedHeight must be set by this point, or requireNonNull throws NullPointerException
        // before the zoom starts.
        Integer num = owner.collapsedHeight;
        Objects.requireNonNull(num);
        // The clearing of the route view and onDone are chained to the zoom through
        // ResetThenNotifyRunnable, so they run in that order.
        MapFragment.zoomTo$default(owner, num, true, 0L, new ResetThenNotifyRunnable(owner, onDone), 4);
    }
}
