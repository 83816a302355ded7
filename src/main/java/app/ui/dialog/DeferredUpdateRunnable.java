package app.ui.dialog;

import java.util.ArrayList;
import java.util.Objects;

import shared.utils.CommonUtils;

/**
 * Runnable that hands the same dialog and item list on to an UpdateListRunnable, passed to
 * CommonUtils.postDelayed2 together with 50.
 */
public final /* synthetic */ class DeferredUpdateRunnable implements Runnable {
    public final /* synthetic */ MapSourcePickerDialog dialog;
    public final /* synthetic */ ArrayList items;

    public /* synthetic */ DeferredUpdateRunnable(MapSourcePickerDialog mapSourcePickerDialog, ArrayList arrayList) {
        this.dialog = mapSourcePickerDialog;
        this.items = arrayList;
    }

    public final void run() {
        MapSourcePickerDialog mapSourcePickerDialog = this.dialog;
        ArrayList arrayList = this.items;
        // A null dialog fails here rather than inside the nested runnable.
        Objects.requireNonNull(mapSourcePickerDialog);
        CommonUtils.postDelayed2(50, new UpdateListRunnable(mapSourcePickerDialog, arrayList));
    }
}
