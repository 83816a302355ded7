/*
 * On click, starts the intent from WorkspaceFiles.openDocumentIntent for a result, so the picked
 * document comes back to the activity under request code 1.
 */
package app.ui.callbacks;

import android.view.View;

import app.mapdb.WorkspaceFiles;
import com.at.prironor.activity.ImportOfflineMapSourceActivity;

public final class ImportOfflineMapSourceClickListener implements View.OnClickListener {
    public final ImportOfflineMapSourceActivity activity;

    public ImportOfflineMapSourceClickListener( ImportOfflineMapSourceActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        activity.startActivityForResult( WorkspaceFiles.openDocumentIntent( null ), 1 );
    }
}
