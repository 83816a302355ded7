/*
 * Reveals the photo area of the map fragment, fades it in over 300 ms, and then zooms the fragment
 * to its collapsed card height. The zoom is given an AddressButtonsTask, which refreshes the
 * address views and then runs the zoomOut callback.
 */
package app.map.ui;

import android.view.View;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class PhotoFadeInTask implements Runnable {
    public final ArrayList photosUrls;
    public final int size;
    public final Runnable zoomOut;
    public final MapFragment fragment;

    public PhotoFadeInTask(ArrayList<String> photosUrls, MapFragment mapFragment, int size, Runnable zoomOut) {
        this.photosUrls = photosUrls;
        this.fragment = mapFragment;
        this.size = size;
        this.zoomOut = zoomOut;
    }

    @Override
    public final void run() {
        ArrayList<String> arrayList = this.photosUrls;
        MapFragment mapFragment = this.fragment;
        int size = this.size;
        Runnable runnable = this.zoomOut;
        // The gallery is shown only when there are URLs and the counter only when size is
        // positive. The overlay and the progress view are shown in every case.
        if (!arrayList.isEmpty()) {
            mapFragment.binding.photoGallery.setVisibility(View.VISIBLE);
        }
        if (size > 0) {
            mapFragment.binding.photoCounter.setVisibility(View.VISIBLE);
        }
        mapFragment.binding.photoOverlay.setVisibility(View.VISIBLE);
        mapFragment.binding.photoProgress.setVisibility(View.VISIBLE);
        // The animator runs from 0 to 1, and each frame goes to PhotoFadeAnimatorListener along
        // with the URLs and size.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new PhotoFadeAnimatorListener(arrayList, mapFragment, size));
        animator.setDuration(300);
        animator.start();
        Number number = mapFragment.cardCollapsedHeight;
        // While cardCollapsedHeight is null no zoom is started, so neither AddressButtonsTask nor
        // zoomOut runs.
        if (number != null) {
            MapFragment.zoomTo$default(mapFragment, number.intValue(), false, 0, new AddressButtonsTask(mapFragment, runnable), 4);
        }
    }
}
