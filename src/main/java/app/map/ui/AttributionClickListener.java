/*
 * Click handler that toggles the map attribution between open and collapsed. The web view's
 * visibility is the only state. The container width follows it: attributionWidth when open, 20 dp
 * when collapsed.
 */
package app.map.ui;

import android.view.View;
import android.webkit.WebView;

/**
 * Tap on the collapsed map attribution: it opens to its full width; a second tap collapses it back
 * to its 20 dp button.
 */
public final class AttributionClickListener implements View.OnClickListener {
    public final MapOverlayController owner;
    public final int attributionWidth;
    public final int margin;
    public final int layoutWidth;

    public AttributionClickListener(MapOverlayController owner, int attributionWidth, int margin, int layoutWidth) {
        this.owner = owner;
        this.attributionWidth = attributionWidth;
        this.margin = margin;
        this.layoutWidth = layoutWidth;
    }

    @Override
    public final void onClick(View view) {
        WebView webView = owner.webView;
        if (webView == null) {
            return;
        }
        // Visibility doubles as the open flag: any state other than VISIBLE counts as collapsed,
        // so this click opens it.
        boolean open = webView.getVisibility() != View.VISIBLE;
        // INVISIBLE rather than GONE keeps the web view's place in the layout while collapsed.
        webView.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        // For example, on a density of 2.0 the collapsed width is 40 px; open uses the width
        // passed in at construction.
        owner.hud.attributionContainer.getLayoutParams().width =
                open ? attributionWidth : shared.utils.CommonUtils.dpToPx(owner.activity, 20);
        // The layout params are changed in place, which does not trigger a new layout, so one is
        // requested here.
        owner.hud.attributionContainer.requestLayout();
    }
}
