package app.ui.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.mapdb.AppPreferences;
import com.at.prironor.service.BackupService;

/**
 * Starts a backup with the options ticked in the fragment, first storing those choices so the next
 * backup can preselect them.
 */
public final class BackupRestoreClickListener implements View.OnClickListener {
    public final BackupRestoreFragment fragment;

    public BackupRestoreClickListener( BackupRestoreFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick( View view ) {
        // The click does nothing while fragment.s0() returns null, so no preference is written and
        // no service starts.
        if ( fragment.s0() != null ) {
            // Remember the chosen options for the next backup
            e.p.a.r treksActivity = fragment.s0();
            boolean saveTreks = fragment.treksCheckBox.isChecked();
            // Each flag is written with commit(), which writes synchronously, so all four are
            // stored before the service is launched.
            SharedPreferences.Editor treksEditor = AppPreferences.getEditor( treksActivity );
            treksEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_TREKS_ON_LAST_BACKUP", saveTreks );
            treksEditor.commit();
            e.p.a.r baseMapsActivity = fragment.s0();
            boolean saveBaseMaps = fragment.baseMapsCheckBox.isChecked();
            SharedPreferences.Editor baseMapsEditor = AppPreferences.getEditor( baseMapsActivity );
            baseMapsEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_BASE_MAPS_ON_LAST_BACKUP", saveBaseMaps );
            baseMapsEditor.commit();
            e.p.a.r overlayMapsActivity = fragment.s0();
            boolean saveOverlayMaps = fragment.overlayMapsCheckBox.isChecked();
            SharedPreferences.Editor overlayMapsEditor = AppPreferences.getEditor( overlayMapsActivity );
            overlayMapsEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_OVERLAY_MAPS_ON_LAST_BACKUP", saveOverlayMaps );
            overlayMapsEditor.commit();
            e.p.a.r offlineMapsActivity = fragment.s0();
            boolean saveOfflineMaps = fragment.offlineMapsCheckBox.isChecked();
            SharedPreferences.Editor offlineMapsEditor = AppPreferences.getEditor( offlineMapsActivity );
            offlineMapsEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_OFFLINE_MAPS_ON_LAST_BACKUP", saveOfflineMaps );
            offlineMapsEditor.commit();
            fragment.optionsLayout.setVisibility( View.GONE );
            fragment.progressLayout.setVisibility( View.VISIBLE );
            Intent intent = new Intent( fragment.s0(), BackupService.class );
            intent.putExtra( "EXTRA_DESTINATION_URI", fragment.destinationUri );
            intent.putExtra( "EXTRA_RESTORE_TREKS", fragment.treksCheckBox.isChecked() );
            intent.putExtra( "EXTRA_RESTORE_BASE_MAP_SOURCES", fragment.baseMapsCheckBox.isChecked() );
            intent.putExtra( "EXTRA_RESTORE_OVERLAY_MAP_SOURCES", fragment.overlayMapsCheckBox.isChecked() );
            intent.putExtra( "EXTRA_RESTORE_OFFLINE_MAP_SOURCES", fragment.offlineMapsCheckBox.isChecked() );
            fragment.s0().startService( intent );
            // Set only after startService(), so the flag is true only once a backup has actually
            // been requested.
            fragment.backupStarted = true;
        }
    }
}
