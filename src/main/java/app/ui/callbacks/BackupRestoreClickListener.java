/*
 * Starts a backup when its button is clicked: the four checkbox states of the backup fragment are
 * saved as boolean preferences, the form is swapped for a progress view, and BackupService is
 * started with the destination URI and the same four choices as extras. Each preference goes
 * through its own editor and commit() call, so all four are written before the service is asked to
 * start. After startService returns, the fragment's didStartBackupService flag is set.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.mapdb.AppPreferences;
import com.at.prironor.service.BackupService;

public final class BackupRestoreClickListener implements View.OnClickListener {
    public final BackupRestoreFragment fragment;

    public BackupRestoreClickListener( BackupRestoreFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick( View view ) {
        // The click does nothing while fragment.getActivity() returns null, so no preference is
        // written and no service starts.
        if ( fragment.getActivity() != null ) {
            // Remember the chosen options for the next backup
            androidx.fragment.app.FragmentActivity treksActivity = fragment.getActivity();
            boolean saveTreks = fragment.saveTreksCheckBox.isChecked();
            SharedPreferences.Editor treksEditor = AppPreferences.getPreferencesEditor( treksActivity );
            // commit() writes synchronously, so this value is stored before the next option is
            // read.
            treksEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_TREKS_ON_LAST_BACKUP", saveTreks );
            treksEditor.commit();
            androidx.fragment.app.FragmentActivity baseMapsActivity = fragment.getActivity();
            boolean saveBaseMaps = fragment.saveBaseMapSourcesCheckBox.isChecked();
            SharedPreferences.Editor baseMapsEditor = AppPreferences.getPreferencesEditor( baseMapsActivity );
            baseMapsEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_BASE_MAPS_ON_LAST_BACKUP", saveBaseMaps );
            baseMapsEditor.commit();
            androidx.fragment.app.FragmentActivity overlayMapsActivity = fragment.getActivity();
            boolean saveOverlayMaps = fragment.saveOverlayMapSourcesCheckBox.isChecked();
            SharedPreferences.Editor overlayMapsEditor = AppPreferences.getPreferencesEditor( overlayMapsActivity );
            overlayMapsEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_OVERLAY_MAPS_ON_LAST_BACKUP", saveOverlayMaps );
            overlayMapsEditor.commit();
            androidx.fragment.app.FragmentActivity offlineMapsActivity = fragment.getActivity();
            boolean saveOfflineMaps = fragment.saveOfflineMapSourcesCheckBox.isChecked();
            SharedPreferences.Editor offlineMapsEditor = AppPreferences.getPreferencesEditor( offlineMapsActivity );
            offlineMapsEditor.putBoolean( "BACKUP_RESTORE.DID_SAVE_OFFLINE_MAPS_ON_LAST_BACKUP", saveOfflineMaps );
            offlineMapsEditor.commit();
            // The form is hidden and the progress container shown before startService, so the user
            // sees progress from the moment the click is handled.
            fragment.defaultContainer.setVisibility( View.GONE );
            fragment.progressBarContainer.setVisibility( View.VISIBLE );
            Intent intent = new Intent( fragment.getActivity(), BackupService.class );
            // The extras read the four checkboxes again; these keys use RESTORE names while the
            // preferences above use DID_SAVE names, so whatever reads the intent must use these
            // exact strings.
            intent.putExtra( "EXTRA_DESTINATION_URI", fragment.destinationUri );
            intent.putExtra( "EXTRA_RESTORE_TREKS", fragment.saveTreksCheckBox.isChecked() );
            intent.putExtra( "EXTRA_RESTORE_BASE_MAP_SOURCES", fragment.saveBaseMapSourcesCheckBox.isChecked() );
            intent.putExtra( "EXTRA_RESTORE_OVERLAY_MAP_SOURCES", fragment.saveOverlayMapSourcesCheckBox.isChecked() );
            intent.putExtra( "EXTRA_RESTORE_OFFLINE_MAP_SOURCES", fragment.saveOfflineMapSourcesCheckBox.isChecked() );
            fragment.getActivity().startService( intent );
            // Set only after startService has been called, so the flag stays unset when the click
            // is ignored for a null activity.
            fragment.didStartBackupService = true;
        }
    }
}
