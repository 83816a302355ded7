/*
 * Creates a WebView for the map fragment and adds it to the map container. The view is 20 dp high
 * with 8 dp top and bottom margins, has a white background, does not scroll, and cannot take focus
 * by touch. It has JavaScript and DOM storage enabled and uses the fragment's own chrome and page
 * clients. onReady, wrapped in an OptionalRunnable, runs after the view's next pre-draw pass.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewSetupTask implements Runnable {
    public final MapFragment owner;
    public final Runnable onReady;

    public WebViewSetupTask(MapFragment owner, Runnable onReady) {
        this.owner = owner;
        this.onReady = onReady;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        Runnable onReady = this.onReady;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        FrameLayout.LayoutParams param;
        param = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(owner.activity, 20));
        // Both margins are converted from dp, so the view takes the 20 dp height plus 16 dp of
        // vertical space in total.
        param.topMargin = CommonUtils.dpToPx(owner.activity, 8);
        param.bottomMargin = CommonUtils.dpToPx(owner.activity, 8);
        owner.webView = new WebView(owner.activity);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.setLayoutParams(param);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.setVerticalScrollBarEnabled(false);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.setHorizontalScrollBarEnabled(false);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.setFocusableInTouchMode(false);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.setBackgroundColor(Color.WHITE);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.getSettings().setDomStorageEnabled(true);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.getSettings().setJavaScriptEnabled(true);
        Intrinsics.checkNotNull(owner.webView);
        // Both clients are set before the view is added to the container, so any page loaded into
        // it afterwards runs with them.
        owner.webView.setWebChromeClient(new SilentWebChromeClient());
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.setWebViewClient(new MapWebViewClient(owner));
        owner.binding.mapContainer.addView(owner.webView);
        // The pre-draw wait is tied to the new WebView itself, so onReady runs once that view has
        // been laid out.
        CommonUtils.runAfterPreDraw(owner.webView, new OptionalRunnable(onReady));
    }
}
