/*
 * Makes sure the overlay controller has its attribution WebView before running a callback. On the
 * first run it creates a transparent, non-scrolling WebView, 20 dp high with a 20 dp start margin.
 * It inserts the view into the HUD container at index 2 and runs the callback after the next
 * pre-draw pass. Later runs find owner.webView already set and call the callback at once.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class EnsureWebViewTask implements Runnable {
    public final MapOverlayController owner;
    public final Runnable callback;

    public EnsureWebViewTask(MapOverlayController owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override public final void run() {
        MapOverlayController owner = this.owner;
        Runnable callback = this.callback;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        if (owner.webView == null) {
            owner.webView = new WebView(owner.activity);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonUtils.dpToPx(owner.activity, 20));
            param.setMarginStart(CommonUtils.dpToPx(owner.activity, 20));
            Intrinsics.checkNotNull(owner.webView);
            owner.webView.setLayoutParams(param);
            Intrinsics.checkNotNull(owner.webView);
            owner.webView.setVerticalScrollBarEnabled(false);
            Intrinsics.checkNotNull(owner.webView);
            owner.webView.setHorizontalScrollBarEnabled(false);
            Intrinsics.checkNotNull(owner.webView);
            owner.webView.setBackgroundColor(Color.TRANSPARENT);
            // addView with an index throws if the index is past the end, so the container must
            // already hold at least two children.
            owner.hud.container.addView(owner.webView, 2);
            // Waiting for pre-draw gives the new WebView its layout before the callback runs.
            CommonUtils.runAfterPreDraw(owner.hud.container, new CallbackRunnable(callback));
        }
        else {
            callback.run();
        }
    }
}
