package app.map.ui;

import android.view.View;
import shared.utils.CommonUtils;
import app.kml.icon.MarkerData;
import app.map.overlay2.KmlWriter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs after a KML file has loaded: fills and hides the top progress bar, moves the camera to the
 * file if asked, then runs onDone.
 */
public final class KmlLoadedTask implements Runnable {
    public final KmlWriter msaKmlFile;
    public final Runnable onDone;
    public final boolean zoomLast;
    public final MapController delegate;

    public KmlLoadedTask(MapController mapEditDelegate, boolean zoomLast, KmlWriter kmlWriter, Runnable onDone) {
        this.delegate = mapEditDelegate;
        this.zoomLast = zoomLast;
        this.msaKmlFile = kmlWriter;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapController mapEditDelegate = this.delegate;
        boolean zoomLast = this.zoomLast;
        KmlWriter kmlWriter = this.msaKmlFile;
        Runnable runnable = this.onDone;
        mapEditDelegate.activity.getUi().topBar.progressBar.setProgress(100);
        // Invisible, so the bar keeps its layout space.
        mapEditDelegate.activity.getUi().topBar.progressBar.setVisibility(View.INVISIBLE);
        if (zoomLast) {
            // A single-point file has no extent, so zoom to a fixed level around it.
            if (Intrinsics.areEqual(kmlWriter.bounds.northEast, kmlWriter.bounds.southWest)) {
                mapEditDelegate.msaMap.moveTo(new MarkerData(kmlWriter.bounds.getCenter(), Float.valueOf(14.0f)), null);
            } else {
                // Fits the map state's loaded file with 70 dp padding, not kmlWriter itself. A
                // null loaded file passes null bounds.
                KmlWriter loadedFile = mapEditDelegate.mapState().getKmlFile();
                mapEditDelegate.msaMap.moveTo(new MarkerData(loadedFile == null ? null : loadedFile.bounds, CommonUtils.dpToPx(mapEditDelegate.activity, 70)), null);
            }
        }
        // onDone runs whether or not the camera moved.
        if (runnable != null) {
            runnable.run();
        }
    }
}
