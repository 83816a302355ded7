/*
 * Opens UploadRouteActivity for the route shown in the panel, passing its id as an extra.
 */
package app.map.ui;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

/**
 * Edit button of a route shown in the panel (offered for the user's own drafts): opens the route
 * in the upload screen.
 */
public final class UploadRouteClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public UploadRouteClickListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Clicks while no route is loaded are ignored.
        if (owner.route != null) {
            Intent intent = new Intent(owner.activity, UploadRouteActivity.class);
            // The receiving activity reads the route by this extra key.
            intent.putExtra("EXTRA_UPLOADED_ROUTE_ID", owner.route.getId());
            owner.activity.startActivity(intent);
        }
    }
}
