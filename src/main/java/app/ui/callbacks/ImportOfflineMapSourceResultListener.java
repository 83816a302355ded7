/*
 * Forwards a fragment result to the import activity by passing the File stored under RESULT_FILE
 * in the bundle to loadMapFile.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import com.at.prironor.activity.ImportOfflineMapSourceActivity;

import java.io.File;

public final class ImportOfflineMapSourceResultListener implements FragmentResultListener {
    public final ImportOfflineMapSourceActivity activity;

    public ImportOfflineMapSourceResultListener( ImportOfflineMapSourceActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult( String requestKey,
                         Bundle bundle ) {
        // A bundle without RESULT_FILE yields null, which is passed on unchanged; a value of
        // another type fails the cast.
        activity.loadMapFile( (File) bundle.getSerializable( "RESULT_FILE" ) );
    }
}
