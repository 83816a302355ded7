/*
 * Opens the dialog for editing the fragment's selected marker, and does nothing when no marker is
 * selected. CommonUtils.parseMarkerDescription splits the marker snippet into a pair. The first
 * item is passed as the description text and the second as a list. The photos directory, the
 * marker position and the marker title are passed along with them.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.util.Pair;
import android.view.View;

import com.at.prironor.R;
import com.at.msa.utils.GeoPoint;

import app.kml.icon.MarkerOverlay;
import app.mapdb.WorkspaceFiles;
import app.ui.dialog.MarkerAttributesDialog;

import java.io.File;
import java.util.ArrayList;

public final class MarkerAttributesClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public MarkerAttributesClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public final void onClick(View view) {
        MapFragment owner = this.owner;
        MarkerOverlay marker = owner.selectedMarker;
        if (marker != null) {
            Pair result = CommonUtils.parseMarkerDescription(marker.snippet);
            File folder = WorkspaceFiles.photosDirectory(owner.activity);
            // The dialog is shown under the MARKER_ATTRIBUTES_EDITION_DIALOG tag through the
            // activity's support fragment manager.
            MarkerAttributesDialog.newInstance(owner.activity.getString(R.string.main_activity_marker_attributes_edition_dialog_title), folder, new GeoPoint(marker.position), marker.title, (String) result.first, (ArrayList) result.second).show(owner.activity.getSupportFragmentManager(), "MARKER_ATTRIBUTES_EDITION_DIALOG");

        }
    }
}
