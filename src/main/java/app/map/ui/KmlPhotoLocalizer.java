/*
 * Prepares a KML file for export by rewriting the photo links in each visible placemark's popup
 * snippet, then starts KmlPhotoExporter on a new thread with the same file, controller, URL sets
 * and dialog. Each snippet is split by parsePopupContent into a text part (first) and a photo URL
 * list (second). The list is edited in place and the HTML is rebuilt from both parts. Hidden
 * placemarks keep their snippet as it is.
 */
package app.map.ui;

import android.util.Pair;

import app.trek.dialog.MessageDialogFragment;
import app.map.overlay2.KmlWriter;
import app.kml.icon.MarkerOverlay;
import shared.utils.CommonUtils;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

// Rewrites local "file://" photo URLs in the descriptions of visible placemarks to relative "photos/" paths
// Then starts the KML export on a background thread
public final class KmlPhotoLocalizer implements Runnable {
    public final KmlWriter kmlFile;
    public final MapController overlay;
    public final Set currentPhotosUrls;
    public final Set newPhotosUrls;
    public final MessageDialogFragment dataSource;

    public KmlPhotoLocalizer(
            KmlWriter kmlFile,
            MapController overlay,
            Set currentPhotosUrls,
            Set newPhotosUrls,
            MessageDialogFragment dataSource) {
        this.kmlFile = kmlFile;
        this.overlay = overlay;
        this.currentPhotosUrls = currentPhotosUrls;
        this.newPhotosUrls = newPhotosUrls;
        this.dataSource = dataSource;
    }

    @Override
    public final void run() {
        KmlWriter kmlFile = this.kmlFile;
        MapController overlay = this.overlay;
        Set currentPhotosUrls = this.currentPhotosUrls;
        Set newPhotosUrls = this.newPhotosUrls;
        MessageDialogFragment dataSource = this.dataSource;
        Iterator iterator = kmlFile.placemarks.iterator();

        while (iterator.hasNext()) {
            MarkerOverlay markerOverlay = (MarkerOverlay) iterator.next();
            if (markerOverlay.visible) {
                Pair rawDescriptionSplit = MapController.parsePopupContent(markerOverlay.snippet);
                String targetSnippet;

                // With no photos, the snippet is set to its text part alone and no HTML rebuild
                // happens.
                if (!((Collection) rawDescriptionSplit.second).isEmpty()) {
                    int size = ((ArrayList) rawDescriptionSplit.second).size();
                    for (int index = 0; index < size; index++) {
                        String photoUrl = (String) ((ArrayList) rawDescriptionSplit.second).get(index);
                        if (StringsKt.startsWith(photoUrl, "file://", false)) {
                            File file = new File(StringsKt.replace(photoUrl, "file://", "", false));
                            ((ArrayList) rawDescriptionSplit.second).set(index, "photos/" + file.getName());
                        }
                    }
                    targetSnippet = CommonUtils.buildMarkerHtml((String) rawDescriptionSplit.first, (ArrayList) rawDescriptionSplit.second);
                } else {
                    targetSnippet = (String) rawDescriptionSplit.first;
                }

                markerOverlay.setSnippet(targetSnippet);
            }
        }
        // The exporter thread starts only after the loop, so it is handed a KmlWriter whose
        // visible placemarks have all been rewritten.
        new Thread(new KmlPhotoExporter(kmlFile, overlay, currentPhotosUrls, newPhotosUrls, dataSource)).start();
    }
}
