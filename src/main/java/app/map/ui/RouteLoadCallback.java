/*
 * Handles the result of a route load, which is expected to be a kotlin Pair whose first element is
 * the Route. On a non-null result it points the photo gallery and the route steps adapter at
 * routeSource, updates the step holders that are laid out, and then has the fragment display the
 * route with onDone. A null result does nothing, so onDone is not run.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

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
        kotlin.Pair result = (kotlin.Pair) obj;
        // The Pair's second element is not read here.
        if (result != null) {
            PhotoGalleryAdapter photoGalleryAdapter = this.mapFragment.picturesRecyclerViewAdapter;
            if (photoGalleryAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("picturesRecyclerViewAdapter");
                throw null;
            }
            photoGalleryAdapter.photoSource = this.routeSource;
            photoGalleryAdapter.resetSelection();
            RouteStepsAdapter routeStepsAdapter = this.mapFragment.routeStepsAdapter;
            if (routeStepsAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("routeStepsAdapter");
                throw null;
            }
            routeStepsAdapter.setImageLoader(this.routeSource);
            // Refresh the pictures of every visible step
            int childCount = routeStepsAdapter.getRecyclerView().getChildCount();
            // Walks layout positions 0 through childCount minus 1; findViewHolderForLayoutPosition
            // returns null where no holder is laid out, which fails the instanceof test and is
            // skipped.
            for (int position = 0; position < childCount; position++) {
                RecyclerView.ViewHolder viewHolder = routeStepsAdapter.getRecyclerView().findViewHolderForLayoutPosition(position);
                if (viewHolder instanceof RouteStepsAdapter.RouteStepHolder) {
                    PhotoGalleryAdapter stepPicturesAdapter = ((RouteStepsAdapter.RouteStepHolder) viewHolder).getPhotosAdapter();
                    // Step galleries read their source back from routeStepsAdapter after
                    // setImageLoader, not from routeSource directly.
                    stepPicturesAdapter.photoSource = routeStepsAdapter.getImageLoader();
                    stepPicturesAdapter.resetSelection();
                    stepPicturesAdapter.notifyDataSetChanged();
                }
            }
            // The route is displayed only after every gallery above has its source set, so they
            // already use routeSource when it is shown.
            this.mapFragment.displayRoute((Route) result.getFirst(), this.routeSource, this.onDone);
        }
    }
}
