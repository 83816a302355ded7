/*
 * Starts an address lookup for a map position. It marks the owner's bottom sheet as visible and
 * collapsed, then hands the position, title, description and completion callback to an
 * AddressLookupRunnable on a new thread, so run() returns at once.
 */
package app.map.ui;

import com.at.msa.utils.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class AddressMarkerTask implements Runnable {
    public final MapFragment owner;
    public final LatLng latLng;
    public final String addressTitle;
    public final String addressDescription;
    public final Runnable onDone;

    public AddressMarkerTask(MapFragment owner, LatLng latLng,
                              String addressTitle, String addressDescription,
                              Runnable onDone) {
        this.owner = owner;
        this.latLng = latLng;
        this.addressTitle = addressTitle;
        this.addressDescription = addressDescription;
        this.onDone = onDone;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        LatLng latLng = this.latLng;
        String addressTitle = this.addressTitle;
        String addressDescription = this.addressDescription;
        Runnable onDone = this.onDone;
        // Every required value is checked before any state changes, so a null owner, position,
        // title or description throws here and leaves sheetState untouched; onDone is passed on
        // unchecked.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(latLng, "$latLng");
        Intrinsics.checkNotNullParameter(addressTitle, "$addressTitle");
        Intrinsics.checkNotNullParameter(addressDescription, "$addressDescription");
        owner.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
        new Thread(new AddressLookupRunnable(owner, latLng, addressTitle,
                addressDescription, onDone)).start();
    }
}
