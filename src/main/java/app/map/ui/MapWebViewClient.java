/*
 * Intercepts WebView resource requests and link clicks for the map's description pages. Picture
 * requests under a fixed URL prefix are answered from an entry stream, taken from the open KML
 * file when no route is shown and that file is read-only, or from the route steps adapter's image
 * loader for a local route. Everything else falls back to default loading. Link clicks are routed
 * by scheme: user-profile links are consumed, web links open a VIEW intent, phone links a DIAL
 * intent and mail links a SENDTO chooser, while other schemes load in the WebView.
 */
package app.map.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.at.prironor.R;
import com.at.prironor.model.entity.Route;

import app.gallery.RouteStepsAdapter;
import app.kml.source.StreamSource;
import app.map.overlay2.KmlWriter;

import kotlin.text.StringsKt;

import java.util.List;

/**
 * A WebViewClient that serves embedded pictures from the open KML file or the local route's source,
 * and hands web, phone and mail links to other apps.
 */
public final class MapWebViewClient extends WebViewClient {
    public final MapFragment fragment;

    public MapWebViewClient(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri;
        // A null request yields a null URI, which skips all interception and goes straight to the
        // default handling at the end.
        if (webResourceRequest == null) {
            uri = null;
        } else {
            uri = webResourceRequest.getUrl();
        }
        if (uri != null) {
            String uri2 = uri.toString();
            if (uri2 != null) {
                MapFragment mapFragment = this.fragment;
                if (uri2.startsWith("http://photo.host.example/")) {
                    // Strip the 26-character picture prefix to get the entry name
                    String substring = uri2.substring(26);
                    String mimeType = "image/png";
                    // The MIME type comes only from the name's ending, for example "photos/a.jpg"
                    // gives image/jpg, "b.webp" gives image/webp, and any other ending, including
                    // "c.jpeg", stays image/png.
                    if (substring.endsWith("jpg")) {
                        mimeType = "image/jpg";
                    } else if (substring.endsWith("webp")) {
                        mimeType = "image/webp";
                    }
                    // The KML source is used only when no route is shown and the map delegate
                    // reports the KML as read-only; the entry name is passed as is to openEntry.
                    if (mapFragment.currentRoute == null && mapFragment.activity.getMapDelegate().isKmlReadOnly()) {
                        KmlWriter kmlFile = mapFragment.activity.getMapDelegate().getKmlFile();
                        return new WebResourceResponse(mimeType, "UTF-8", kmlFile.source.openEntry(mapFragment.activity, substring));
                    } else if (mapFragment.currentRoute != null && mapFragment.isLocalRoute) {
                        RouteStepsAdapter routeStepsAdapter = mapFragment.routeStepsAdapter;
                        // For a local route without an image loader, nothing is served here and
                        // the request falls through to default loading.
                        if (routeStepsAdapter.getImageLoader() != null) {
                            RouteStepsAdapter routeStepsAdapter2 = mapFragment.routeStepsAdapter;
                            StreamSource streamSource = routeStepsAdapter2.getImageLoader();
                            return new WebResourceResponse(mimeType, "UTF-8", streamSource.openEntry(mapFragment.activity, substring));
                        }
                    }
                }
            }
        }
        // Reached for requests outside the picture prefix and for picture requests no source could
        // serve.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true consumes the link, so the WebView never tries to navigate to the custom
        // scheme.
        if (url.startsWith("user-profile://")) {
            String r = url.replace("user-profile://", "");
            // Only a value with exactly one colon, as in "SOURCE:id", is read; a first part that
            // is not a Route.Source name throws IllegalArgumentException, which is swallowed, and
            // anything else is ignored.
            List<String> s = StringsKt.split(r, new String[]{":"}, false, 0);
            if (s.size() == 2) {
                try {
                    Route.Source valueOf = Route.Source.valueOf(s.get(0));
                    Log.i(getClass().getName(), "Show profile of user " + s.get(1) + " from " + valueOf.name());
                } catch (IllegalArgumentException unused) {
                }
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            this.fragment.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            try {
                this.fragment.activity.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
            }
            return true;
        } else if (!url.startsWith("mailto:")) {
            return false;
        } else {
            Intent intent2 = new Intent("android.intent.action.SENDTO", Uri.parse(url));
            this.fragment.activity.startActivity(Intent.createChooser(intent2, this.fragment.activity.getString(R.string.main_activity_additional_infos_marker_share_email_intent_chooser_title)));
            return true;
        }
    }
}
