package app.map.ui;

import android.os.Bundle;

import java.util.ArrayList;

import app.ui.dialog.RouteSearchResultPickerDialogFragment;

/**
 * Shows route search results in a picker dialog. The list is stored as a parcelable array under
 * EXTRA_SEARCH_RESULTS, so every item must be Parcelable.
 */
public final class ShowSearchResultsTask implements Runnable {
    public final ArrayList $searchResults;
    public final MapEditDelegate owner;

    public ShowSearchResultsTask(ArrayList arrayList, MapEditDelegate mapEditDelegate) {
        this.$searchResults = arrayList;
        this.owner = mapEditDelegate;
    }

    @Override
    public final void run() {
        ArrayList $searchResults2 = this.$searchResults;
        MapEditDelegate this$0 = this.owner;
        RouteSearchResultPickerDialogFragment dialog = new RouteSearchResultPickerDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("EXTRA_SEARCH_RESULTS", $searchResults2);
        dialog.K1(bundle);
        dialog.Z1(this$0.activity.i0(), "ROUTE_SEARCH_RESULT_DIALOG");
    }
}
