/*
 * Shuts off the description WebView's JavaScript bridge and shrinks the view to a height set by
 * the index. After the next layout pass, it hands the callback and index to
 * IndexedCallbackRunnable.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.prironor.api.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class DescriptionWebViewUpdater implements Runnable {
    public final /* synthetic */ MapFragment owner;
    /**
     * Passed on unchanged to IndexedCallbackRunnable and never called here.
     */
    public final /* synthetic */ ResultCallback listener;
    public final /* synthetic */ int index;

    public /* synthetic */ DescriptionWebViewUpdater(MapFragment mapFragment, int index, ResultCallback resultCallback) {
        this.owner = mapFragment;
        this.index = index;
        this.listener = resultCallback;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        int index = this.index;
        ResultCallback resultCallback = this.listener;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        // Each Intrinsics.checkNotNull re-reads descriptionWebView and throws if it has become
        // null.
        WebView webView = mapFragment.descriptionWebView;
        Intrinsics.checkNotNull(webView);
        // The bridge is removed before JavaScript is disabled, so page scripts cannot reach the
        // "Android" object afterwards.
        webView.removeJavascriptInterface("Android");
        WebView settingsWebView = mapFragment.descriptionWebView;
        Intrinsics.checkNotNull(settingsWebView);
        settingsWebView.getSettings().setJavaScriptEnabled(false);
        WebView resizedWebView = mapFragment.descriptionWebView;
        Intrinsics.checkNotNull(resizedWebView);
        ViewGroup.LayoutParams layoutParams = resizedWebView.getLayoutParams();
        Intrinsics.checkNotNullExpressionValue(layoutParams, "descriptionWebView!!.layoutParams");
        // The height is index + 1 dp converted to pixels. Example: index 0 gives 1 dp, which is 2
        // px on a density-2 screen.
        layoutParams.height = CommonUtils.dpToPx(mapFragment.activity, index + 1);
        WebView observedWebView = mapFragment.descriptionWebView;
        Intrinsics.checkNotNull(observedWebView);
        // The callback waits until the view is about to draw, so it runs after the new height
        // takes effect.
        CommonUtils.runAfterPreDraw(observedWebView, new IndexedCallbackRunnable(resultCallback, index));
    }
}
