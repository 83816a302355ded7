/*
 * Turns the result of a marker form into a new marker. The marker is built from the title,
 * description, icon name, image URLs and position. It is appended to the workspace markers file,
 * added to the live map as a tracking marker, and its info panel is opened. Saving comes before
 * the map work, and a save failure is only printed, so the marker is still shown even when it was
 * not written.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.doc.element.Scale;
import app.kml.source.FileSource;
import app.map.overlay2.KmlParser;
import app.map.overlay2.KmlWriter;
import app.map.overlay3.Marker;
import app.mapdb.WorkspaceFiles;

import com.at.prironor.R;
import com.at.msa.utils.GeoPoint;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerResultListener implements FragmentResultListener {
    public final MapPresenter host;

    public MarkerResultListener(MapPresenter host) {
        this.host = host;
    }

    @Override public final void onFragmentResult(String requestKey, Bundle bundle) {
        MapPresenter host = this.host;
        Intrinsics.checkNotNullParameter(host, "this$0");
        Intrinsics.checkNotNullParameter(requestKey, "$noName_0");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String string = bundle.getString("RESULT_TITLE");
        String string2;
        string2 = bundle.getString("RESULT_DESCRIPTION");
        String string3 = bundle.getString("RESULT_ICON_URL");
        ArrayList<String> stringArrayList = bundle.getStringArrayList("RESULT_IMAGES_URLS");
        GeoPoint position = bundle.getParcelable("RESULT_POSITION");
        // The image list and the position are both required; if either is missing, this throws
        // before any marker is created.
        Intrinsics.checkNotNull(stringArrayList);
        // With at least one image, the description is replaced by HTML built from the text and the
        // image URLs; with none, the plain text stays.
        if (!stringArrayList.isEmpty()) {
            string2 = CommonUtils.buildMarkerHtml(string2, stringArrayList);
        }
        Marker marker = new Marker();
        Intrinsics.checkNotNull(position);
        marker.setPosition(position.latLng);
        marker.title = string;
        if (marker.handle != null) {
            marker.onTitleChanged(string);
        }
        marker.setSnippet(string2);
        marker.iconName = string3;
        // Without an icon name the anchor is set to (0.5, 0.0); with one, the marker keeps its
        // default anchor.
        if( string3 == null) {
            Scale anchor = new Scale(0.5, 0.0);
            marker.anchor = anchor;
            if (marker.handle != null) {
                marker.onAnchorChanged(anchor);
            }
        }
        try {
            File markersFile = WorkspaceFiles.markersFile(host.activity);
            // An existing file is parsed so its earlier placemarks are kept and saved again with
            // the new one; otherwise a fresh writer is opened on that file.
            KmlWriter kmlWriter = markersFile.exists() ?
                    KmlParser.parseFile(host.activity, markersFile) :
                    new KmlWriter(new FileSource(markersFile));
            kmlWriter.placemarks.add(marker);
            kmlWriter.saveAsKmzWithAssets(host.activity);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        marker.iconName = string3;
        MapController mapDelegate = host.activity.getMapDelegate();
        Intrinsics.checkNotNullExpressionValue(marker, "marker");
        Intrinsics.checkNotNullParameter(marker, "msaMarker");
        // The map id is "tracking-marker#" plus the current list size, so the first is
        // tracking-marker#0, and adding to the list right after keeps the next id one higher.
        mapDelegate.msaMap.addMarker(Intrinsics.stringPlus(
                "tracking-marker#", Integer.valueOf(mapDelegate.trackingMarkers.size())),
                marker, null);
        mapDelegate.trackingMarkers.add(marker);
        host.hideLocationButton(R.drawable.ic_action_rec_red);
        MapFragment mapFragment = host.activity.getAdditionalInfoDelegate();
        String markerId = marker.id;
        Intrinsics.checkNotNullExpressionValue(markerId, "marker.id");
        MapFragment.showMarker$default(mapFragment, markerId, null, 2);
    }
}
