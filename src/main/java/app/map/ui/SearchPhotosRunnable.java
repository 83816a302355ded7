/*
 * Defers a photo search for the info panel. It carries everything the panel needs into
 * InfoPanelCallback, which receives the search results.
 */
package app.map.ui;

import java.util.ArrayList;

import app.cache.tile.Coordinate;

import kotlin.jvm.internal.Intrinsics;

public final class SearchPhotosRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;
    /**
     * Passed to searchPhotos and not stored in the callback. It is not null-checked here.
     */
    public final /* synthetic */ String query;
    public final /* synthetic */ ArrayList photosUrls;
    public final /* synthetic */ String gpsValue;
    public final /* synthetic */ Coordinate coordinates;
    public final /* synthetic */ String address;
    /**
     * Handed to InfoPanelCallback unchanged. ShowDetailsRunnable reads elements 0 and 1 of this
     * kind of array as title and subtitle.
     */
    public final /* synthetic */ String[] addressParts;
    public final /* synthetic */ String subtitle;
    public final /* synthetic */ Runnable onDone;

    public /* synthetic */ SearchPhotosRunnable(MapFragment mapFragment, String query, ArrayList photosUrls, String gpsValue, Coordinate coordinates, String address, String[] addressParts, String subtitle, Runnable onDone) {
        this.owner = mapFragment;
        this.query = query;
        this.photosUrls = photosUrls;
        this.gpsValue = gpsValue;
        this.coordinates = coordinates;
        this.address = address;
        this.addressParts = addressParts;
        this.subtitle = subtitle;
        this.onDone = onDone;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        String query = this.query;
        ArrayList photosUrls = this.photosUrls;
        String gpsValue = this.gpsValue;
        Coordinate coordinates = this.coordinates;
        String address = this.address;
        String[] addressParts = this.addressParts;
        String subtitle = this.subtitle;
        Runnable onDone = this.onDone;
        // Only the owner, photosUrls, gpsValue and coordinates must be non-null; each check throws
        // NullPointerException. The query, address, addressParts, subtitle and onDone may be null
        // as far as this task is concerned.
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        Intrinsics.checkNotNullParameter(photosUrls, "$photosUrls");
        Intrinsics.checkNotNullParameter(gpsValue, "$gpsValue");
        Intrinsics.checkNotNullParameter(coordinates, "$coordinates");
        // InfoPanelCallback gets every captured value except the query, so the panel can be filled
        // once the photos arrive.
        mapFragment.searchPhotos(query, new InfoPanelCallback(mapFragment, photosUrls, gpsValue, coordinates, address, addressParts, subtitle, onDone));
    }
}
