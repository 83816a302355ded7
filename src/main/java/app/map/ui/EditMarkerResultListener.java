/*
 * Receives the marker edit screen's fragment result and applies it to the map controller's
 * selected marker. The title, description, icon URL and photo list are read from the bundle by
 * fixed keys. With photos, the description is rebuilt as HTML around them. Every change is stored
 * on the overlay, and the matching change callback runs only when the overlay already has a
 * handle.
 */
package app.map.ui;

import androidx.fragment.app.FragmentResultListener;

import shared.utils.CommonUtils;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

import app.doc.element.Scale;
import app.kml.icon.MarkerOverlay;

/**
 * Applies a marker edit result to the marker currently being edited.
 */
public final class EditMarkerResultListener implements FragmentResultListener {
  public final MapController routeFragment;

  public EditMarkerResultListener(MapController mapFragment) {
    routeFragment = mapFragment;
  }

  @Override
  public final void onFragmentResult(String requestKey, Bundle bundle) {
    // The controller is read once into a local that the rest of the method uses.
    MapController mapFragment = this.routeFragment;
    // getString returns null for a missing key, so a result without a title clears the marker
    // title.
    final String title = bundle.getString("RESULT_TITLE");
    String description = bundle.getString("RESULT_DESCRIPTION");
    // A null icon URL selects the branch that leaves icon and anchor as they are.
    String imageUrl = bundle.getString("RESULT_ICON_URL");
    // A missing image list counts as empty, so no photo block is built.
    ArrayList list = bundle.getStringArrayList("RESULT_IMAGES_URLS");
    if (list == null) {
      list = new ArrayList<>();
    }
    ArrayList photosUrls = list;
    // With photos, the description is wrapped in HTML: a photos div of 80x45 thumbnails, then a
    // description div. Without photos it stays as received.
    if (!photosUrls.isEmpty()) {
      // For example, photos a.jpg and b.jpg with description "x" give a photos div with two img
      // tags (a.jpg, then b.jpg), followed by a description div holding x.
      StringBuilder builder = new StringBuilder("<div id='prironor-marker-photos'>");
      for (Object photoUrl : photosUrls) {
        // URLs are appended as received, in list order, without escaping.
        builder.append("<img src='").append((String) photoUrl).append("' width='80px' height='45px' />");
      }
      builder.append("</div><div id='prironor-marker-description'>");
      builder.append(description).append("</div>");
      String s = builder.toString();
      description = s;
    }
    // The marker is read only after the HTML is built; the controller's selection decides which
    // marker gets the result.
    final MarkerOverlay markerOverlay = mapFragment.selectedMarker;
    // Without an edited marker, the result is dropped.
    if (markerOverlay != null) {
      // Title and description are applied in both branches; icon and anchor change only when an
      // icon URL came back.
      if (imageUrl == null) {
        markerOverlay.title = title;
        // Fields are always stored; the live marker is updated only once it exists.
        if (markerOverlay.handle != null) {
          markerOverlay.onTitleChanged(title);
        }
        markerOverlay.snippet = description;
        if (markerOverlay.handle != null) {
          markerOverlay.onSnippetChanged(description);
        }
      } else {
        markerOverlay.title = title;
        if (markerOverlay.handle != null) {
          markerOverlay.onTitleChanged(title);
        }
        markerOverlay.snippet = description;
        if (markerOverlay.handle != null) {
          markerOverlay.onSnippetChanged(description);
        }
        markerOverlay.iconName = imageUrl;
        if (markerOverlay.handle != null) {
          markerOverlay.onIconNameChanged(imageUrl);
        }
        try {
          markerOverlay.setIcon(CommonUtils.loadAssetBitmap(mapFragment.activity, imageUrl.replace(
              "assets://", "")));
        } catch (IOException e1) {
          // A failed icon load is only logged; the icon URL and anchor are still applied.
          e1.printStackTrace();
        }
        // Anchor x = 0.5, y = 0.0, with unit mode 1 on both axes.
        Scale scale3 = new Scale(null);
        scale3.xUnits = 1;
        scale3.yUnits = 1;
        scale3.x = 0.5;
        scale3.y = 0.0;
        // A new Scale object each time, so this marker shares its anchor with no other marker.
        markerOverlay.anchor = scale3;
        if (markerOverlay.handle != null) {
          markerOverlay.onAnchorChanged(scale3);
        }
      }
    }
  }
}
