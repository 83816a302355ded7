package app.ui.callbacks;

import android.os.Bundle;

import com.at.prironor.activity.ImportOfflineMapSourceActivity;

import java.io.File;

public final class ImportOfflineMapSourceResultListener implements e.p.a.j0 {
    public final ImportOfflineMapSourceActivity activity;

    public ImportOfflineMapSourceResultListener( ImportOfflineMapSourceActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void a( String requestKey,
                         Bundle bundle ) {
        // The bundle must hold a File under "RESULT_FILE"; any other serializable type there
        // throws ClassCastException.
        activity.importFile( (File) bundle.getSerializable( "RESULT_FILE" ) );
    }
}
