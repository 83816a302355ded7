/*
 * Shows the route search result picker. The results list goes into the dialog's arguments under
 * EXTRA_SEARCH_RESULTS, and the dialog is shown through the activity's support fragment manager
 * with the ROUTE_SEARCH_RESULT_DIALOG tag.
 */
package app.map.ui;

import android.os.Bundle;

import java.util.ArrayList;

import app.ui.dialog.RouteSearchResultPickerDialogFragment;

public final class ShowSearchResultsTask implements Runnable {
    public final ArrayList $searchResults;
    public final MapController owner;

    public ShowSearchResultsTask(ArrayList arrayList, MapController mapEditDelegate) {
        this.$searchResults = arrayList;
        this.owner = mapEditDelegate;
    }

    @Override
    public final void run() {
        ArrayList $searchResults2 = this.$searchResults;
        MapController owner = this.owner;
        RouteSearchResultPickerDialogFragment dialog = new RouteSearchResultPickerDialogFragment();
        Bundle bundle = new Bundle(1);
        // putParcelableArrayList requires every element of the list to be Parcelable.
        bundle.putParcelableArrayList("EXTRA_SEARCH_RESULTS", $searchResults2);
        dialog.setArguments(bundle);
        dialog.show(owner.activity.getSupportFragmentManager(), "ROUTE_SEARCH_RESULT_DIALOG");
    }
}
