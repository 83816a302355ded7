/*
 * Given a nearby-photo count, rebuilds the banner ad for non-premium users and gathers the photo
 * URLs of a route and its steps. It then sets the route panel's subviews to INVISIBLE or GONE and
 * hands the rest of the layout work to a RouteLayoutUpdateTask, which runs before the steps
 * layout's next draw.
 */
package app.map.ui;

import android.view.View;

import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteStep;

import app.prironor.api.AdsConsentManager;
import app.prironor.api.ResultCallback;
import app.kml.source.StreamSource;
import shared.utils.CommonUtils;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public final class RouteUpdateCallback extends ResultCallback {
    public final MapFragment mapFragment;
    public final Route route;
    public final StreamSource listener;
    public final Runnable finishedAction;

    public RouteUpdateCallback(MapFragment activity, Route route, StreamSource listener, Runnable finishedAction) {
        this.mapFragment = activity;
        this.route = route;
        this.listener = listener;
        this.finishedAction = finishedAction;
    }

    @Override
    public void onResult(Object result) {
        // The result must be a Number; any other type throws ClassCastException here, before any
        // view is changed.
        final int nearbyPhotosCount = ((Number) result).intValue();
        final boolean isAdsDisabled = AdsConsentManager.getInstance(this.mapFragment.activity).isPremium();

        if (!isAdsDisabled) {
            // Hide ad container
            this.mapFragment.binding.adContainer.setVisibility(View.INVISIBLE);

            this.mapFragment.binding.adButton.setOnClickListener(new StoreClickListener(this.mapFragment));

            AdView adView = this.mapFragment.adView;
            // An existing AdView is removed and destroyed before its replacement is created, so
            // only one ad view stays in the container.
            if (adView != null) {
                this.mapFragment.binding.adContainer.removeView(adView);
                adView.destroy();
                this.mapFragment.binding.adButton.setVisibility(View.VISIBLE);
            }
            adView = AdBannerController.createAdView(this.mapFragment.activity,
                    new MarkerInfoShowTask(this.mapFragment));
            this.mapFragment.adView = adView;
            this.mapFragment.binding.adContainer.addView(adView);
            this.mapFragment.binding.adContainer.requestLayout();
        }

        // Collect the photos of the route and its steps
        final ArrayList<String> photoUrls = new ArrayList<>();
        photoUrls.addAll(route.getPhotosUrls());
        for (RouteStep step : route.getSteps()) {
            photoUrls.addAll(step.getPhotosUrls());
        }

        // GONE takes an empty section out of the layout, while INVISIBLE keeps a section's space
        // but hides it.
        this.mapFragment.binding.photosButton.setVisibility(photoUrls.isEmpty() ? View.GONE : View.INVISIBLE);

        this.mapFragment.binding.emptyView.setVisibility((nearbyPhotosCount > 0 ? View.INVISIBLE : View.GONE));

        this.mapFragment.binding.detailsView.setVisibility(View.INVISIBLE);

        this.mapFragment.binding.previewView.setVisibility(View.INVISIBLE);

        this.mapFragment.binding.stepsLayout.setVisibility(route.getSteps().isEmpty() ? View.GONE : View.INVISIBLE);

        // The task gets the count, the collected URLs and the route, and runs only when the steps
        // layout is about to draw, after the visibility changes above have been applied.
        CommonUtils.runAfterPreDraw(this.mapFragment.binding.stepsLayout,
                new RouteLayoutUpdateTask(nearbyPhotosCount, photoUrls, route, mapFragment, listener, finishedAction));
    }
}
