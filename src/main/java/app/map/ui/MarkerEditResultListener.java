/*
 * Applies the result of the marker edit dialog both to the selected marker and to the stored
 * markers file. Title, description, an optional icon URL and image URLs are read from the bundle,
 * and the image URLs are rendered as img tags ahead of the description. The selected marker is
 * updated first. Then the markers file is parsed, the placemark whose index matches the marker id
 * is updated, and the file is saved as KMZ. Finally, tracking markers are restored on the map and
 * the info panel is refreshed.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.map.overlay2.KmlParser;
import app.map.overlay2.KmlWriter;
import app.kml.icon.MarkerOverlay;
import app.mapdb.WorkspaceFiles;
import app.doc.element.Scale;

import java.util.ArrayList;
import java.util.Objects;

public final class MarkerEditResultListener implements FragmentResultListener {
    public final MapFragment owner;

    public MarkerEditResultListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        MapFragment this$0 = this.owner;
        String title = bundle.getString("RESULT_TITLE");
        String description3 = bundle.getString("RESULT_DESCRIPTION");
        String icon = bundle.getString("RESULT_ICON_URL");
        ArrayList<String> remoteUrls = bundle.getStringArrayList("RESULT_IMAGES_URLS");
        // A missing image list is treated as empty, which keeps the description exactly as
        // entered.
        if (remoteUrls == null) {
            remoteUrls = new ArrayList<>();
        }
        if (!remoteUrls.isEmpty()) {
            // For example, two URLs give a photos div holding two img tags sized 80x45, followed
            // by a description div that holds the entered text.
            StringBuilder builder = new StringBuilder("<div id='prironor-marker-photos'>");
            for (String url : remoteUrls) {
                builder.append("<img src='").append(url).append("' width='80px' height='45px' />");
            }
            description3 = builder.append("</div>").append("<div id='prironor-marker-description'>").append(description3).append("</div>").toString();
        }
        MarkerOverlay marker = this$0.selectedMarker;
        if (marker != null) {
            // Without a new icon only the title and snippet change, and the marker keeps its
            // current icon and anchor.
            if (icon == null) {
                marker.title = title;
                // Each field is assigned first. Its change callback fires only when the marker's
                // handle is non-null.
                if (marker.handle != null) {
                    marker.onTitleChanged(title);
                }
                marker.snippet = description3;
                if (marker.handle != null) {
                    marker.onSnippetChanged(description3);
                }
            } else {
                marker.title = title;
                if (marker.handle != null) {
                    marker.onTitleChanged(title);
                }
                marker.snippet = description3;
                if (marker.handle != null) {
                    marker.onSnippetChanged(description3);
                }
                marker.iconName = icon;
                if (marker.handle != null) {
                    marker.onIconNameChanged(icon);
                }
                // Choosing a new icon also resets the anchor to x 0.5 and y 0, with unit code 1 on
                // both axes.
                Scale anchor = new Scale(null);
                anchor.xUnits = 1;
                anchor.yUnits = 1;
                anchor.x = 0.5d;
                anchor.y = 0.0d;
                marker.anchor = anchor;
                if (marker.handle != null) {
                    marker.onAnchorChanged(anchor);
                }
            }
            try {
                // The file is read again from disk on each edit. Only the matching placemark is
                // changed, and every other placemark is saved back as it was read.
                KmlWriter msaKmlFile = KmlParser.parseFile(this$0.activity, WorkspaceFiles.markersFile(this$0.activity));
                int i = 0;
                int size = msaKmlFile.placemarks.size();
                if (size > 0) {
                    do {
                        // Ids take the form tracking-marker#<index>. For example, the id
                        // tracking-marker#3 matches placemark 3, and the loop stops at the first
                        // match.
                        int i2 = i;
                        i = i2 + 1;
                        // Keep the stored tracking marker in sync with the edited one
                        if (Objects.equals(marker.id, "tracking-marker#" + i2)) {
                            MarkerOverlay overlay = msaKmlFile.placemarks.get(i2);
                            overlay.title = title;
                            if (overlay.handle != null) {
                                overlay.onTitleChanged(title);
                            }
                            overlay.snippet = description3;
                            if (overlay.handle != null) {
                                overlay.onSnippetChanged(description3);
                            }
                            // Unlike the selected marker, the stored placemark keeps its anchor
                            // when the icon changes.
                            if (icon != null) {
                                overlay.iconName = icon;
                                if (overlay.handle != null) {
                                    overlay.onIconNameChanged(icon);

                                }
                            }
                            break;
                        }
                    } while (i < size);
                }
                // The file is saved even when no placemark matched the marker id.
                msaKmlFile.saveAsKmzWithAssets(this$0.activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this$0.activity.getMapDelegate().restoreTrackingMarkers();
            // The info panel is refreshed after the map markers are restored.
            MapFragment.refreshMarkerInfo$default(this$0, marker, null, 2);
        }
    }
}
