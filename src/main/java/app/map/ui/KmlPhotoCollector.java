package app.map.ui;

import java.util.ArrayList;
import java.util.HashSet;

import app.kml.icon.MarkerOverlay;
import app.map.overlay2.KmlWriter;
import app.trek.dialog.MessageDialogFragment;

public final class KmlPhotoCollector implements Runnable {
    public final KmlWriter kmlFile;
    public final MapController owner;
    public final MessageDialogFragment mapUi;

    public KmlPhotoCollector(KmlWriter kmlFile, MapController owner, MessageDialogFragment mapUi) {
        this.kmlFile = kmlFile;
        this.owner = owner;
        this.mapUi = mapUi;
    }

    @Override
    public final void run() {
        // photo urls of the flagged markers, split into local files and remote urls
        HashSet<String> localPhotos = new HashSet<>();
        // Sets drop duplicates, so a photo shared by several placemarks is listed once.
        HashSet<String> remotePhotos = new HashSet<>();
        for (MarkerOverlay marker : kmlFile.placemarks) {
            if (!marker.visible) {
                continue;
            }
            for (String photoUrl : (ArrayList<String>) MapController.parsePopupContent(marker.snippet).second) {
                if (photoUrl.startsWith("file://")) {
                    localPhotos.add(photoUrl);
                    continue;
                }
                remotePhotos.add(photoUrl);
            }
        }
        // Both sets, the KML file and the dialog are passed on together.
        owner.activity.runOnUiThread(new KmlPhotoLocalizer(kmlFile, owner, remotePhotos, localPhotos, mapUi));
    }
}
