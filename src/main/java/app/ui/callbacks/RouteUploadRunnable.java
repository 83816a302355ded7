package app.ui.callbacks;

import com.at.prironor.activity.UploadRouteActivity;

import app.map.tile.AppUtils;

/**
 * Loads the route's background bitmap off the UI thread, then posts the callback to the UI thread.
 */
public final class RouteUploadRunnable implements Runnable {
    private final UploadRouteActivity activity;
    private final Runnable callback;

    public RouteUploadRunnable(UploadRouteActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UploadRouteActivity activity=this.activity;
        Runnable r_callback=this.callback;
        b.v.d.j.f(activity, "this$0");
        b.v.d.j.f(r_callback, "$callback");

        // background bitmap from the first photo of the route, if any
        String fullImageUrl=activity.getUploadViewModel().route.getFirstPhotoUrl();
        if(fullImageUrl!=null) {
            // A KML source takes precedence over the online route; with neither, or with no photo
            // URL, backgroundBitmap is left unchanged.
            if(activity.kmlFileSource!=null) {// background image from KML resource
                // The same entry is opened twice, so decodeSampledStreams gets two separate
                // streams of the photo.
                activity.getUploadViewModel().backgroundBitmap=AppUtils.decodeSampledStreams(
                        activity.kmlFileSource==null?null:
                                activity.kmlFileSource.openEntry(activity,fullImageUrl),
                        activity.kmlFileSource==null?null:
                                activity.kmlFileSource.openEntry(activity,fullImageUrl),
                        e.b0.s.i(activity,(int) activity.binding.backgroundImageView.getWidth()),
                        e.b0.s.i(activity,(int) activity.binding.backgroundImageView.getHeight()));
            } else if(activity.uploadedRouteId!=null) { // background image from online route
                activity.getUploadViewModel().backgroundBitmap=AppUtils.fetchScaledBitmap(
                        fullImageUrl,
                        e.b0.s.i(activity,(int) activity.binding.backgroundImageView.getWidth()),
                        e.b0.s.i(activity,(int) activity.binding.backgroundImageView.getHeight()));
            }
        }
        // Runs whether or not a bitmap was set, so the callback must cope with no background.
        activity.runOnUiThread(new RunCallbackRunnable(activity,r_callback));
    }
}
