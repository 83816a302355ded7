/*
 * Gathers what the info panel needs for a tapped marker, then pans the camera to it. It clears the
 * old image, asks the map controller for the marker's bitmap, and formats the coordinates by the
 * user's preferences. It also looks up a three-word address, picks a display title, and splits the
 * snippet into a type and a media list. The pan's completion is a DelayedInfoPanelTask that
 * receives all these values, the time spent so far, and onDone.
 */
package app.map.ui;

import android.graphics.BitmapFactory;
import android.util.Pair;

import app.cache.tile.Coordinate;
import app.kml.icon.BaseOverlay;
import app.kml.icon.MarkerOverlay;
import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;

import com.at.prironor.R;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;
import com.what3words.javasdk.Coordinates;
import com.what3words.javasdk.IEngine;
import com.what3words.javasdk.Optional;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShowMarkerInfoTask implements Runnable {
    public final MapFragment owner;
    public final MarkerOverlay marker;
    public final long startTime;
    public final Runnable onDone;

    public ShowMarkerInfoTask(MapFragment owner, MarkerOverlay marker,
                               long startTime, Runnable onDone) {
        this.owner = owner;
        this.marker = marker;
        this.startTime = startTime;
        this.onDone = onDone;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        MarkerOverlay marker = this.marker;
        long startTime = this.startTime;
        Runnable onDone = this.onDone;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(marker, "$marker");
        // Clears the image first, so the previous marker's bitmap is not shown while this one
        // loads. This task runs on its own thread, and views are touched on the UI thread only.
        owner.activity.runOnUiThread(() -> owner.binding.infoImage.setImageBitmap(null));
        MapController mapDelegate = owner.activity.getMapDelegate();
        String markerId = marker.id;
        Intrinsics.checkNotNullExpressionValue(markerId, "marker.id");
        BitmapReadyCallback bitmapCallback = new BitmapReadyCallback(owner);
        Intrinsics.checkNotNullParameter(markerId, "markerId");
        Intrinsics.checkNotNullParameter(bitmapCallback, "listener");
        // The bitmap source depends on the marker. The user-location marker uses a bundled
        // drawable and the point-of-interest marker uses its own icon. Any other marker found on
        // the map is loaded on a new thread by a MarkerListenerRegistrar, and an id not found on
        // the map gets no bitmap callback.
        BaseOverlay user = mapDelegate.userLocationMarker;
        // Both special markers must be set in the controller; otherwise this throws before any
        // bitmap or text is prepared.
        if (user == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userLocationMarker");
            throw null;
        }
        if (Intrinsics.areEqual(markerId, user.id)) {
            bitmapCallback.onBitmapReady(BitmapFactory.decodeResource(
                    mapDelegate.activity.getResources(), R.drawable.user_location_marker));
        } else {
            BaseOverlay pointOfInterest = mapDelegate.pointOfInterestMarker;
            if (pointOfInterest == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pointOfInterestMarker");
                throw null;
            }
            if (Intrinsics.areEqual(markerId, pointOfInterest.id)) {
                bitmapCallback.onBitmapReady(
                        MsaUtils.getPointOfInterestIcon(mapDelegate.activity));
            } else {
                MarkerOverlay found = mapDelegate.msaMap.findMarker(markerId);
                if (found != null) {
                    new Thread(new MarkerListenerRegistrar(mapDelegate,
                            found, bitmapCallback)).start();
                }
            }
        }
        LatLng latLng = marker.position;
        Coordinate coordinate = new Coordinate(latLng.latitude, latLng.longitude);
        int coordinatesFormat = AppPreferences.getCoordinatesFormat(owner.activity);
        int coordinatesPrecision = AppPreferences.getCoordinatesPrecision(owner.activity);
        // The text is the latitude and the longitude, each formatted with the stored format and
        // precision, joined by one space.
        String coordinatesText = coordinate.formatLatitude(coordinatesFormat, coordinatesPrecision) + ' ' +
                coordinate.formatLongitude(coordinatesFormat, coordinatesPrecision);
        IEngine iEngine = owner.activity.what3WordsEngine;
        String what3WordsAddress = null;
        String orElseNull = null;
        // what3WordsAddress stays null when there is no engine or no three-word address comes back.
        if (iEngine != null) {
            // The lookup returns its result on this thread, using the language from
            // AppUtils.getSupportedLanguage().
            Optional<String> words = iEngine.convertTo3WA(
                    new Coordinates(latLng.latitude, latLng.longitude),
                    AppUtils.getSupportedLanguage());
            if (words != null) {
                orElseNull = words.orElse(null);
            }
            what3WordsAddress = orElseNull;
        }
        String title = marker.title;
        // A null title or one that is only whitespace falls back to the empty-title string
        // resource.
        String displayTitle = title == null || StringsKt.isBlank(title)
                ? owner.activity.getString(R.string.main_activity_additional_infos_marker_empty_marker_title_textview)
                : marker.title;
        String snippet = marker.snippet;
        // A null snippet is treated as empty before it is split.
        if (snippet == null) {
            snippet = "";
        }
        // The Pair's first element is read as the type string, and its second must be a non-null
        // ArrayList of media.
        Pair parsePopupContent = MapController.parsePopupContent(snippet);
        String type2 = (String) parsePopupContent.first;
        Object obj = parsePopupContent.second;
        Intrinsics.checkNotNullExpressionValue(obj, "rawDescriptionSplit.second");
        ArrayList medias = (ArrayList) obj;
        MapController mapDelegate2 = owner.activity.getMapDelegate();
        // The user-location marker is read again from the controller; if it is missing, this
        // throws after the address lookup has already run.
        BaseOverlay user2 = mapDelegate2.userLocationMarker;
        if (user2 != null) {
            Intrinsics.checkNotNullExpressionValue(user2.id, "userLocationMarker.id");
            // userLocation is true only for the user-location marker.
            boolean userLocation = Intrinsics.areEqual(markerId, user2.id);
            // time is the milliseconds since startTime; for example, a startTime 400 ms earlier
            // gives 400, which is passed along with 150L to the delayed task.
            long time = new Date().getTime() - startTime;
            Intrinsics.checkNotNullExpressionValue(latLng, "marker.position");
            owner.panCameraTo(latLng, userLocation, new DelayedInfoPanelTask(time, 150L,
                    owner, type2, medias, coordinatesText, coordinate,
                    what3WordsAddress, displayTitle, onDone));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("userLocationMarker");
        throw null;
    }
}
