/*
 * Builds a plain-text share intent for the route in the panel and opens the system chooser for it.
 */
package app.map.ui;

import android.content.Intent;
import android.view.View;

import com.at.msa.utils.GeoPoint;

/**
 * Share button of a route shown in the panel: sends the route's title and the position of its
 * start to another app.
 */
public final class ShareRouteClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public ShareRouteClickListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // No route is loaded, so there is nothing to share.
        if (owner.route == null) {
            return;
        }
        // A null title becomes an empty string here, so the text then starts with the newline.
        StringBuilder text = new StringBuilder(owner.route.getTitle() == null ? "" : owner.route.getTitle());
        // Points are a list of segments; both the first segment and its first point must exist
        // before reading the start.
        if (!owner.route.getPoints().isEmpty() && !owner.route.getPoints().get(0).isEmpty()) {
            GeoPoint start = owner.route.getPoints().get(0).get(0);
            // For example, title "Loop" and a start at 45.1, 6.2 give "Loop\n45.1, 6.2".
            text.append("\n").append(start.latLng.latitude).append(", ").append(start.latLng.longitude);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject gets the raw title, which may be null.
        intent.putExtra(Intent.EXTRA_SUBJECT, owner.route.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        owner.activity.startActivity(Intent.createChooser(intent, null));
    }
}
