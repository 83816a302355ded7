/*
 * Returns the map fragment's bottom sheet to a hidden state: it clears the photo gallery, marks
 * the sheet hidden and not expanded, shows the bottom panel, and schedules a ReloadMapTask for
 * after the sheet view's next pre-draw. If a pending camera target is stored, the camera animates
 * to it with a duration of 300 and onDone is passed on through RunnableAfterReload. Otherwise
 * route tracking is set again from preferences and onDone runs at once.
 */
package app.map.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

import shared.utils.CommonUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.PhotoGalleryAdapter;
import app.mapdb.AppPreferences;

import com.at.msa.utils.LatLng;

import java.util.ArrayList;

public final class ResetPicturesTask implements Runnable {
    public final MapFragment mapFragment;
    public final Runnable onDone;

    public ResetPicturesTask(MapFragment mapFragment, Runnable runnable) {
        this.mapFragment = mapFragment;
        this.onDone = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        Runnable runnable = this.onDone;
        mapFragment.resetSheet();
        mapFragment.ui.photosContainer.setVisibility(View.GONE);
        PhotoGalleryAdapter photoGalleryAdapter = mapFragment.picturesRecyclerViewAdapter;
        // Each read of picturesRecyclerViewAdapter throws if the lateinit property was never set,
        // and this happens before the gallery is touched.
        if (photoGalleryAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("picturesRecyclerViewAdapter");
            throw null;
        }
        photoGalleryAdapter.resetSelection();
        PhotoGalleryAdapter clearedAdapter = mapFragment.picturesRecyclerViewAdapter;
        if (clearedAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("picturesRecyclerViewAdapter");
            throw null;
        }
        // Replacing photoUrls with an empty list empties the gallery; notifyDataSetChanged below
        // makes the RecyclerView redraw it.
        clearedAdapter.photoUrls = new ArrayList<>();
        RecyclerView.Adapter changedAdapter = mapFragment.picturesRecyclerViewAdapter;
        if (changedAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("picturesRecyclerViewAdapter");
            throw null;
        }
        changedAdapter.notifyDataSetChanged();
        mapFragment.sheetState = MapFragment.SheetState.HIDDEN;
        mapFragment.sheetExpanded = false;
        mapFragment.activity.setBottomPanelVisible(true);
        CommonUtils.runAfterPreDraw(mapFragment.ui.sheetView, new ReloadMapTask(mapFragment));
        LatLng latLng = mapFragment.pendingLatLng;
        Float zoom = mapFragment.pendingZoom;
        // Both latLng and zoom must be set to move the camera; if only one is set, nothing is
        // cleared and the stored value stays for a later call.
        if (latLng == null || zoom == null) {
            // Tracking is set from preferences only on this path.
            mapFragment.activity.getMapDelegate().setTrackingEnabled(AppPreferences.isMustShowRoutes(mapFragment.activity));
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        mapFragment.activity.getMapDelegate().animateCameraTo(latLng, zoom, 300L, new RunnableAfterReload(mapFragment, runnable));
        // Cleared after the animation is started, so the stored target is used once.
        mapFragment.pendingLatLng = null;
        mapFragment.pendingZoom = null;
    }
}
