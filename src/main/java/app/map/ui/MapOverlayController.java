/*
 * Controls the map's on-screen overlay: the scale bar, the bottom frame and the attribution text
 * shown in a WebView. onSaveState shows the info panel, refreshes the scale from the unit
 * preference and camera, then loads attributions once the map is loaded. getAttributionText merges
 * the base map's attribution with those of enabled overlays into an HTML snippet. It relies on
 * hasVisibleText to drop blank entries. Loading waits for a non-null webView by re-posting on the
 * main looper.
 */
package app.map.ui;

import app.enums.EnumLookups;

import shared.utils.CommonUtils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import app.prironor.api.AdsConsentManager;
import app.map.layers.MapLayerBase;
import app.map.layers.ZIndexedTileSet;
import app.mapdb.AppPreferences;
import app.ui.scale.ScaleCalculator;
import app.view.binding.MapOverlayBinding;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.ui.mapscaleview.MapScaleView;
import com.at.msa.utils.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MapOverlayController extends BaseFragment {
    public int pendingCount;
    public final MainActivity2 activity;
    /**
     * Stays null until assigned elsewhere; runWhenWebViewReady checks it before anything uses the
     * view.
     */
    public WebView webView;
    public final MapOverlayBinding hud;
    public MapOverlayController(MainActivity2 activity) {
        super();
        this.activity = activity;
        // The HUD binding is taken from the activity's UI once, so the activity's views must exist
        // when this is constructed.
        MapOverlayBinding mapOverlayBinding = activity.getUi().hud;
        this.hud = mapOverlayBinding;
    }

    @Override
    public void onSaveState(Bundle outState) {
        this.hud.infoPanel.setVisibility(View.VISIBLE);
        refreshHud();
        initWebView();
    }

    public final String getAttributionText() {
        MapLayerBase baseMapSource = this.activity.getMapDelegate().getBaseMapSource();
        StringBuilder sb = new StringBuilder("");
        ArrayList overlayAttributions = (ArrayList) getOverlayAttributions();
        // With no overlay attributions, only the base attribution is appended, with no heading.
        // Otherwise every source gets an h3 title plus a div, so a lone overlay "Trails"/"© X"
        // over a blank base gives "<h3>Trails</h3><div>© X</div>".
        if (overlayAttributions.isEmpty()) {
            CharSequence baseAttribution = baseMapSource.attribution;
            if (baseAttribution != null) {
                if (hasVisibleText(baseAttribution)) {
                    sb.append(baseMapSource.attribution);
                }
            }
        } else {
            CharSequence baseAttribution = baseMapSource.attribution;
            if (baseAttribution != null) {
                if (hasVisibleText(baseAttribution)) {
                    sb.append("<h3>");
                    sb.append(baseMapSource.title);
                    sb.append("</h3>");
                    sb.append("<div>");
                    sb.append(baseMapSource.attribution);
                    sb.append("</div>");
                }
            }
            Iterator pairIterator = overlayAttributions.iterator();
            while (pairIterator.hasNext()) {
                Pair pair = (Pair) pairIterator.next();
                String title = (String) pair.first;
                String attribution = (String) pair.second;
                sb.append("<h3>");
                sb.append(title);
                sb.append("</h3>");
                sb.append("<div>");
                sb.append(attribution);
                sb.append("</div>");
            }
        }
        // Returns an empty string when neither the base map nor any overlay has visible
        // attribution text.
        String text = sb.toString();
        return text;
    }

    public final void runWhenWebViewReady(Runnable runnable) {
        // When the WebView is not ready yet, the runnable is wrapped in EnsureWebViewTask and
        // posted to the main thread 50 ms later. When it is ready, the runnable runs at once on
        // the caller's thread.
        if (this.webView == null) new Handler(Looper.getMainLooper()).postDelayed(new EnsureWebViewTask(this, runnable), 50L);
        else runnable.run();
    }
    public final List<Pair<String, String>> getOverlayAttributions() {
        List attributions = new ArrayList();
        Map enabledOverlayMaps = CommonUtils.getEnabledOverlayMaps(this.activity);
        Iterator entryIterator = enabledOverlayMaps.entrySet().iterator();
        while (entryIterator.hasNext()) {
            // Each map value is cast to an ArrayList whose items are cast to ZIndexedTileSet. A
            // value of any other type fails with ClassCastException.
            Iterator sourceIterator = ((ArrayList) ((Map.Entry) entryIterator.next()).getValue()).iterator();
            while (sourceIterator.hasNext()) {
                MapLayerBase mapLayerBase = (ZIndexedTileSet) sourceIterator.next();
                CharSequence charSequence = mapLayerBase.attribution;
                if (charSequence != null) {
                    if (hasVisibleText(charSequence)) {
                        // Only sources with non-null, non-blank attribution are kept, as
                        // title/attribution pairs, in map iteration order.
                        attributions.add(new Pair(mapLayerBase.title, mapLayerBase.attribution));
                    }
                }
            }
        }
        return attributions;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView() {
        // Does nothing until the activity reports mapLoaded, so an early call loads no
        // attribution.
        if (this.activity.mapLoaded) runWhenWebViewReady(new AttributionLoader(this));
    }

    public final void refreshHud() {
        int lengthUnits = AppPreferences.getLengthSystemOfUnits(this.activity);
        // The unit preference goes through EnumLookups.toIndex into WhenMappings. Mapped value 2
        // sets unitMode 2, mapped value 1 or -1 sets unitMode 1, and any other value leaves the
        // mode unchanged.
        int index = WhenMappings.$EnumSwitchMapping$0[EnumLookups.toIndex(lengthUnits)];
        if (index != -1) {
            if (index != 1) {
                if (index == 2) {
                    MapScaleView scaleView = this.hud.scaleView;
                    scaleView.unitMode = 2;
                    scaleView.updateScale();
                }
            } else {
                MapScaleView scaleView = this.hud.scaleView;
                scaleView.unitMode = 1;
                scaleView.updateScale();
            }
        } else {
            MapScaleView scaleView = this.hud.scaleView;
            scaleView.unitMode = 1;
            scaleView.updateScale();
        }
        this.hud.bottomFrame.setVisibility(View.GONE);
        LatLng latLng = this.activity.getMapDelegate().msaMap.getCameraPosition().target;
        // The scale is recomputed from the current zoom and camera latitude only when the camera
        // has a target; otherwise the previous zoom and latitude stay in the calculator.
        if (latLng != null) {
            float cameraTilt = this.activity.getMapDelegate().getCurrentZoom();
            double latitude = latLng.latitude;
            MapScaleView scaleView = this.hud.scaleView;
            ScaleCalculator scaleCalculator = scaleView.scaleBuilder;
            scaleCalculator.lastZoom = cameraTilt;
            scaleCalculator.lastLatitude = latitude;
            scaleView.updateScale();
        }
        // The remaining cleanup runs as CleanupTask through AdsConsentManager.whenConnected, not
        // directly here.
        AdsConsentManager.whenConnected(this.activity, new CleanupTask(this));
    }
    public final void runOnMainThread() {
        // ShowProgressRunnable is posted to the UI thread, so this may be called from a background
        // thread.
        this.activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    // Trims characters up to ' ' from both ends and reports whether anything is left
    private static boolean hasVisibleText(CharSequence text) {
        // Trims from both ends. "  a " leaves start = end = 2 and a length of 1, so it returns
        // true. All spaces push start past end and an empty string skips the loop; both yield an
        // empty subsequence and false.
        int start = 0;
        int end = text.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            boolean blank = text.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!blank) {
                break;
            }
            end--;
        }
        return text.subSequence(start, end + 1).toString().length() > 0;
    }

    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            EnumLookups.getUnitsSystemValues();
            // Position 0 holds 1 and position 1 holds 2; refreshHud branches on these values.
            $EnumSwitchMapping$0 = new int[]{1, 2};
        }
    }
}
