package app.map.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.prironor.api.ResultCallback;
import app.gallery.PhotoGalleryAdapter;
import app.gallery.RouteStepsAdapter;
import app.kml.source.StreamSource;

import com.at.prironor.model.entity.Route;

public final class RouteLoadCallback extends ResultCallback {
    public final Runnable onDone;
    public final MapFragment mapFragment;
    public final StreamSource routeSource;

    public RouteLoadCallback(MapFragment mapFragment, StreamSource streamSource, Runnable runnable) {
        this.mapFragment = mapFragment;
        this.routeSource = streamSource;
        this.onDone = runnable;
    }

    @Override // app.prironor.api.ResultCallback
    public void onResult(Object obj) {
        b.i result = (b.i) obj;
        // A null result is ignored: nothing is changed and onDone is not run.
        if (result != null) {
            PhotoGalleryAdapter photoGalleryAdapter = this.mapFragment.picturesRecyclerViewAdapter;
            if (photoGalleryAdapter == null) {
                b.v.d.j.m("picturesRecyclerViewAdapter");
                throw null;
            }
            // Both adapters must point to the new source before displayRoute runs, so the main
            // gallery restarts its selection here.
            photoGalleryAdapter.photoSource = this.routeSource;
            photoGalleryAdapter.resetSelection();
            RouteStepsAdapter routeStepsAdapter = this.mapFragment.routeStepsAdapter;
            if (routeStepsAdapter == null) {
                b.v.d.j.m("routeStepsAdapter");
                throw null;
            }
            routeStepsAdapter.routeSource = this.routeSource;
            // Refresh the pictures of every visible step
            int childCount = routeStepsAdapter.recyclerView.getChildCount();
            for (int position = 0; position < childCount; position++) {
                RecyclerView.b0 viewHolder = routeStepsAdapter.recyclerView.H(position, false);
                if (viewHolder instanceof RouteStepsAdapter.StepViewHolder) {
                    PhotoGalleryAdapter stepPicturesAdapter = ((RouteStepsAdapter.StepViewHolder) viewHolder).picturesAdapter;
                    stepPicturesAdapter.photoSource = routeStepsAdapter.routeSource;
                    stepPicturesAdapter.resetSelection();
                    stepPicturesAdapter.i_3.b();
                }
            }
            // Runs last, once the gallery and every visible step read from the new source.
            this.mapFragment.displayRoute((Route) result.i, this.routeSource, this.onDone);
        }
    }
}
