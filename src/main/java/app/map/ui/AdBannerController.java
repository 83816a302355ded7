/*
 * Shows or hides the bottom ad banner on the map screen. onResume, and onInternetConnected through
 * it, checks the premium state: premium hides the banner, otherwise OfflineCheckRunnable is posted
 * on the UI thread. showAdBanner builds the banner once, lazily, inside mainContainer, then
 * schedules DelayedRouteRefreshTask after the next pre-draw. hideAdBanner hides it and posts
 * RefreshPanelRunnable.
 */
package app.map.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.prironor.api.AdsConsentManager;
import shared.utils.CommonUtils;

/**
 * The ad banner of the map screen. Without a purchase that removes ads, a banner sits at the
 * bottom of the map; when ads cannot be requested (no consent) it is the app's own banner that
 * opens the store.
 */
public class AdBannerController extends BaseFragment {
    public final MainActivity2 activity;
    /**
     * Created on the first showAdBanner and reused later; null until then or while mainContainer
     * is missing.
     */
    private TextView banner;

    public AdBannerController(MainActivity2 activity) {
        this.activity = activity;
    }

    /** An ad view that reports to listener, with its ad requested. */
    public static AdView createAdView(Activity activity, AdListener listener) {
        // The ad request is sent at once; the listener is set before loadAd, so no load callbacks
        // are missed.
        AdView adView = new AdView(activity);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    @Override
    public void onResume() {
        // Premium users never reach the offline check; an existing banner is hidden.
        if (AdsConsentManager.getInstance(activity).isPremium()) {
            hideAdBanner();
        } else {
            activity.runOnUiThread(new OfflineCheckRunnable(this));
        }
    }

    @Override
    public void onInternetConnected() {
        // A regained connection reruns the same premium and offline decision as a resume.
        onResume();
    }

    /** Shows the app's own banner (remove ads in the store) at the bottom of the map. */
    public void showAdBanner() {
        if (banner == null) {
            ViewGroup parent = activity.findViewById(R.id.mainContainer);
            // Without mainContainer nothing is created or shown, and a later call tries again.
            if (parent == null) {
                return;
            }
            banner = new TextView(activity);
            banner.setGravity(Gravity.CENTER);
            int padding = CommonUtils.dpToPx(activity, 8);
            banner.setPadding(padding, padding, padding, padding);
            banner.setBackgroundColor(CommonUtils.getColorCompat(activity, R.color.colorPrimary));
            banner.setTextColor(0xFFFFFFFF);
            banner.setText(R.string.details_remove_ads_button);
            // A tap is handled by StoreOpenListener.
            banner.setOnClickListener(new StoreOpenListener(this));
            // Width 0 with both start and end tied to the parent stretches the banner across the
            // container, pinned to its bottom.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            parent.addView(banner, params);
        }
        banner.setVisibility(View.VISIBLE);
        // The refresh waits for the next pre-draw, so it runs once the banner's height is known.
        CommonUtils.runAfterPreDraw(banner, new DelayedRouteRefreshTask(this));
    }

    public void hideAdBanner() {
        // Only a visible banner is hidden, so RefreshPanelRunnable runs once per actual hide and
        // not on repeated calls.
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            banner.setVisibility(View.GONE);
            activity.runOnUiThread(new RefreshPanelRunnable(this));
        }
    }
}
