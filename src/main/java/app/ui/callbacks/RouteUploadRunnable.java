/*
 * Loads the route's header background bitmap off the UI thread, stores it in the upload view
 * model, then posts the given callback to the UI thread through RunCallbackRunnable. The image is
 * the route's first photo, read from the KML source when one is set, else downloaded when the
 * route has an uploaded id. With neither, or with no photo, no bitmap is set but the callback
 * still runs.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UploadRouteActivity;

import app.map.tile.AppUtils;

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

        // background bitmap from the first photo of the route, if any
        String fullImageUrl=activity.getUploadViewModel().getRoute().getFirstPhotoUrl();
        if(fullImageUrl!=null) {
            if(activity.kmlFileSource!=null) {// background image from KML resource
                // The same KML entry is opened twice so decodeSampledStreams gets two independent
                // streams of the photo.
                activity.getUploadViewModel().setBackgroundBitmap(AppUtils.decodeSampledStreams(
                        activity.kmlFileSource==null?null:
                                activity.kmlFileSource.openEntry(activity,fullImageUrl),
                        activity.kmlFileSource==null?null:
                                activity.kmlFileSource.openEntry(activity,fullImageUrl),
                        shared.utils.CommonUtils.dpToPx(activity,(int) activity.ui.headerImageSwitcher.getWidth()),
                        shared.utils.CommonUtils.dpToPx(activity,(int) activity.ui.headerImageSwitcher.getHeight())));
            } else if(activity.uploadedRouteId!=null) { // background image from online route
                try {
                activity.getUploadViewModel().setBackgroundBitmap(AppUtils.downloadScaledBitmap(
                        fullImageUrl,
                        shared.utils.CommonUtils.dpToPx(activity,(int) activity.ui.headerImageSwitcher.getWidth()),
                        shared.utils.CommonUtils.dpToPx(activity,(int) activity.ui.headerImageSwitcher.getHeight())));
                } catch (java.io.IOException e) {
                    // A failed download is only logged; the bitmap stays unset and the callback
                    // below still runs.
                    e.printStackTrace();
                }
            }
        }
        activity.runOnUiThread(new RunCallbackRunnable(activity,r_callback));
    }
}
