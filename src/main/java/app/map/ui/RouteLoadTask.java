/*
 * Starts showing a remote route on the map. It saves the current camera target and tilt, reads the
 * position and publication state from the split marker id, moves the remote route marker there,
 * and sets its icon state. It then checks the signed-in user. With no user, or with an IGN Rando
 * route whose user has no customer token, it shows a dialog that offers sign-in. Otherwise it
 * animates the sheet and hands the rest of the loading to StartRouteLoadTask.
 */
package app.map.ui;

import android.view.View;
import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.User;
import com.at.msa.utils.LatLng;

import shared.utils.CommonUtils;
import app.kml.icon.MarkerOverlay;
import app.mapdb.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RouteLoadTask implements Runnable {
    public final List idSplit;
    public final String id;
    public final Runnable onDone;
    public final String routeMarkerId;
    public final Route.Source source;
    public final MapFragment fragment;

    public RouteLoadTask(MapFragment mapFragment, String routeMarkerId, List idSplit, Route.Source source, String id, Runnable onDone) {
        this.fragment = mapFragment;
        this.routeMarkerId = routeMarkerId;
        this.idSplit = idSplit;
        this.source = source;
        this.id = id;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        String stateName;
        Route.PublicationState publicationState;
        MapFragment mapFragment = this.fragment;
        String routeMarkerId = this.routeMarkerId;
        List idSplit = this.idSplit;
        Route.Source source = this.source;
        String id = this.id;
        Runnable onDone = this.onDone;
        // The camera target and tilt are saved before the animation below moves the camera, so
        // they keep the view that was on screen before the route opened.
        mapFragment.savedCenter = mapFragment.activity.getMapDelegate().msaMap.getCameraPosition().target;
        mapFragment.savedTilt = mapFragment.activity.getMapDelegate().getCameraTilt();
        mapFragment.prepareRouteLoad();
        mapFragment.binding.loadingView.setVisibility(View.VISIBLE);
        // This id is assigned again in both dialog branches below, after their dialog is shown.
        mapFragment.remoteRouteId = routeMarkerId;
        // idSplit needs at least seven entries. parseDouble throws NumberFormatException on text
        // that is not a number.
        double parseDouble = Double.parseDouble((String) idSplit.get(3));
        double parseDouble2 = Double.parseDouble((String) idSplit.get(4));
        // Entries 3 and 4 become the first and second LatLng arguments.
        LatLng latLng = new LatLng(parseDouble, parseDouble2);
        String stateString = (String) idSplit.get(5);
        // An unknown state text gives null here instead of an exception, and null falls through to
        // the PUBLISHED default below.
        try {
            publicationState = Route.PublicationState.valueOf(stateString);
        } catch (IllegalArgumentException ignored) {
            publicationState = null;
        }
        // A "true" flag marks a route that still awaits moderation.
        if (Intrinsics.areEqual(idSplit.get(6), "true")) {
            stateName = "TO_MODERATE";
        } else if (publicationState != null) {
            stateName = publicationState.name();
            if (stateName == null) {
                stateName = "PUBLISHED";
            }
        } else {
            stateName = "PUBLISHED";
        }
        MapController mapDelegate = mapFragment.activity.getMapDelegate();
        MarkerOverlay markerOverlay = mapDelegate.remoteRouteMarker;
        // The position field is always updated, but onPositionChanged is called only once the
        // overlay has a handle.
        markerOverlay.position = latLng;
        if (markerOverlay.handle != null) {
            markerOverlay.onPositionChanged(latLng);
        }
        mapFragment.activity.getMapDelegate().setRemoteRouteIcon(true, stateName);
        // The 215 dp offset matches the one passed to animateSheet in the branch that continues
        // loading.
        mapFragment.animateToLatLng(latLng, CommonUtils.dpToPx(mapFragment.activity, 215), null);
        User user = AppPreferences.getSignedInUser(mapFragment.activity);
        if (user == null) {
            // With no signed-in user, the dialog offers a cancel action that runs
            // ScheduledReloadTask and a sign-in action that runs SignInLauncher. The marker id and
            // icon are then applied again.
            mapFragment.showActionDialog(false, R.string.main_activity_additional_infos_route_loading_error_no_signed_in_user_message, R.string.common_cancel, R.drawable.ic_action_cancel_light, new ScheduledReloadTask(mapFragment), R.string.main_activity_additional_infos_route_loading_error_no_signed_in_user_positive_button, R.drawable.ic_account_circle_light, new SignInLauncher(mapFragment));
            mapFragment.remoteRouteId = routeMarkerId;
            mapFragment.activity.getMapDelegate().setRemoteRouteIcon(true, stateName);
        } else if (source == Route.Source.IGN_RANDO && user.getIgnRandoCustomerToken() == null) {
            mapFragment.showActionDialog(false, R.string.main_activity_additional_infos_route_loading_error_no_ign_rando_customer_token_message, R.string.common_cancel, R.drawable.ic_action_cancel_light, new CollapseMapTask(mapFragment), R.string.main_activity_additional_infos_route_loading_error_no_signed_in_user_positive_button, R.drawable.ic_account_circle_light, new ShowLoginDialogRunnable(mapFragment));
            mapFragment.remoteRouteId = routeMarkerId;
            mapFragment.activity.getMapDelegate().setRemoteRouteIcon(true, stateName);
        } else {
            // Only this branch continues loading. StartRouteLoadTask receives the source, id,
            // onDone, marker id and icon state as the sheet animation's follow-up, and onDone is
            // not run in either dialog branch.
            MapFragment.animateSheet(mapFragment, CommonUtils.dpToPx(mapFragment.activity, 215), 0, new StartRouteLoadTask(mapFragment, source, id, onDone, routeMarkerId, stateName), 2);
        }
    }
}
