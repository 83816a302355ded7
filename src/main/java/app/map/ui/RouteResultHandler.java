/*
 * Receives the result of the route search screen. The logged-in user UI is refreshed on every
 * result, and the handler goes further only for result code 11 with a parcelable route in the
 * extras. The drawer is then closed, the moderation flag from the result is stored in preferences,
 * all map selections are cleared and the route is shown in the additional info panel.
 */
package app.map.ui;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.model.entity.RouteSearchResult;

import app.mapdb.AppPreferences;

public final class RouteResultHandler implements ActivityResultCallback<ActivityResult> {
    public final DrawerDelegate owner;

    public RouteResultHandler(DrawerDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        DrawerDelegate owner = this.owner;
        owner.updateLoggedInUserUi(null);
        if (result.getResultCode() == 11) {
            Intent data = result.getData();
            if (data != null) {
                RouteSearchResult routeSearchResult = (RouteSearchResult) data.getParcelableExtra("RESULT_EXTRA_ROUTE_ID");
                // Defaults to false when the extra is missing.
                boolean moderating = data.getBooleanExtra("RESULT_EXTRA_IS_MODERATING", false);
                if (routeSearchResult != null) {
                    owner.closeDrawer();
                    AppPreferences.setModerationMode(owner.activity, moderating);
                    owner.activity.getMapDelegate().deselectAll();
                    MapFragment.showRoute$default(owner.activity.getAdditionalInfoDelegate(), routeSearchResult, null, 2);
                }
            }
        }
    }
}
