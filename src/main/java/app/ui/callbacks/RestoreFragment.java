/*
 * Restore screen of the backup feature. The user picks a backup file and chooses which parts to
 * restore with four check boxes; onPositiveClick, the ChoiceDialogFragment callback, then starts
 * RestoreService. onCreateView binds the views, seeds the boxes from the choices saved at the last
 * restore, attaches the listeners and builds a receiver that is registered only between onResume
 * and onPause. The service reports back through a local broadcast, and showRestoreResult replaces
 * the form or progress panel with the finished panel. The box states and the chosen URI survive
 * recreation through onSaveInstanceState and onViewStateRestored.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.service.RestoreService;

import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.ui.dialog.FilePickerDialog;
import app.ui.dialog.choice.ChoiceDialogFragment;

import java.io.File;
import java.util.List;

/**
 * Also the listener of the confirm choice dialog: only the positive choice acts, while the
 * negative and neutral callbacks do nothing.
 */
public class RestoreFragment extends androidx.fragment.app.Fragment implements ChoiceDialogFragment.ChoiceListener {
    
    public LinearLayout defaultContainer;
    public EditText chooseFileEditText;
    public CheckBox restoreTreksCheckBox;
    public CheckBox restoreBaseMapSourcesCheckBox;
    public CheckBox restoreOverlayMapSourcesCheckBox;
    public CheckBox restoreOfflineMapSourcesCheckBox;
    public Button restoreButton;
    public LinearLayout progressBarContainer;
    public LinearLayout restoreFinishedContainer;
    public TextView restoreFinishedTextView;
    public TextView restoreFinishedButton;
    /**
     * Backup document chosen in onActivityResult, or read back from saved state. It is null until
     * then and is sent to RestoreService as EXTRA_DESTINATION_URI.
     */
    public Uri destinationUri;
    /**
     * Built in onCreateView, registered in onResume and unregistered in onPause.
     */
    public BroadcastReceiver restoreReceiver;
    
    @Override
    public View onCreateView(final LayoutInflater inflater,
                        final ViewGroup container,
                        final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.activity_backup_restore_restore, container, false);
        defaultContainer = v.findViewById(R.id.defaultContainer);
        chooseFileEditText = v.findViewById(R.id.chooseFileEditText);
        restoreTreksCheckBox = v.findViewById(R.id.restoreTreksCheckBox);
        restoreBaseMapSourcesCheckBox = v.findViewById(R.id.restoreBaseMapSourcesCheckBox);
        restoreOverlayMapSourcesCheckBox = v.findViewById(R.id.restoreOverlayMapSourcesCheckBox);
        restoreOfflineMapSourcesCheckBox = v.findViewById(R.id.restoreOfflineMapSourcesCheckBox);
        restoreButton = v.findViewById(R.id.restoreButton);
        progressBarContainer = v.findViewById(R.id.progressBarContainer);
        restoreFinishedContainer = v.findViewById(R.id.restoreFinishedContainer);
        restoreFinishedTextView = v.findViewById(R.id.restoreFinishedTextView);
        restoreFinishedButton = v.findViewById(R.id.restoreFinishedButton);
        
        // Defaults before any restore has been done: treks checked, and the base, overlay and
        // offline map source boxes unchecked.
        restoreTreksCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("BACKUP_RESTORE.DID_RESTORE_TREKS_ON_LAST_RESTORE", true));
        restoreBaseMapSourcesCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("BACKUP_RESTORE.DID_RESTORE_BASE_MAPS_ON_LAST_RESTORE", false));
        restoreOverlayMapSourcesCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("BACKUP_RESTORE.DID_RESTORE_OVERLAY_MAPS_ON_LAST_RESTORE", false));
        restoreOfflineMapSourcesCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("BACKUP_RESTORE.DID_RESTORE_OFFLINE_MAPS_ON_LAST_RESTORE", false));
        // Sets the button's first enabled state from the seeded boxes and the file field's current
        // text.
        updateRestoreButton();
        
        v.findViewById(R.id.chooseFileButton).setOnClickListener(new OpenZipClickListener(this));
        v.findViewById(R.id.cancelButton).setOnClickListener(new CancelClickListener(this));
        v.findViewById(R.id.restoreButton).setOnClickListener(new RestoreConfirmClickListener(this));
        restoreTreksCheckBox.setOnCheckedChangeListener(new CheckedChangeRefreshListener(this));
        restoreBaseMapSourcesCheckBox.setOnCheckedChangeListener(new BaseMapSourcesCheckedChangeListener(this));
        restoreOverlayMapSourcesCheckBox.setOnCheckedChangeListener(new OverlayMapSourcesCheckedChangeListener(this));
        restoreOfflineMapSourcesCheckBox.setOnCheckedChangeListener(new BackupOptionChangeListener(this));
        
        restoreReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The "type" extra selects the outcome; "restore-success" shows success,
                // "restore-error" shows the error, and any other value is ignored.
                switch (intent.getStringExtra("type")) {
                    case "restore-success":
                        showRestoreResult(RestoreFragment.this, null);
                        break;
                    case "restore-error":
                        // The error arrives as a Serializable extra and is cast back to
                        // RestoreService.RestoreError.
                        final RestoreService.RestoreError error = (RestoreService.RestoreError) intent.getSerializableExtra("restore-error");
                        showRestoreResult(RestoreFragment.this, error);
                        break;
                }
            }
        };
        
        // isRunning is a static flag, so it also reflects a restore started before this view was
        // created. In that case the progress panel replaces the form until the result broadcast
        // arrives.
        if (RestoreService.isRunning) {
            defaultContainer.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.VISIBLE);
        }
        
        // Results posted under "CHOOSE_DESTINATION_DIALOG" go to RestoreFileResultListener, tied
        // to this fragment's lifecycle.
        requireActivity().getSupportFragmentManager().setFragmentResultListener("CHOOSE_DESTINATION_DIALOG",
                this,
                new RestoreFileResultListener(this));
        return v;
    }
    
    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Undoes the registration made in onResume, so the receiver is never registered twice.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(restoreReceiver);
        }
        
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Only "restore-notification" broadcasts reach the receiver, and only while the
            // fragment is resumed; a result broadcast while paused is not seen here.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(restoreReceiver, new IntentFilter("restore-notification"));
        }
    }
    
    /**
     * Static, with the fragment passed in explicitly; a null error means success. On success the
     * message gets the accept icon and the button closes the screen through FragmentCloseListener.
     * On error the message replaces "$1" with the error's enum name, the icon is removed, and the
     * button resets through ResetClickListener.
     */
    public static void showRestoreResult(final RestoreFragment fragment, final RestoreService.RestoreError error) {
        fragment.defaultContainer.setVisibility(View.GONE);
        fragment.progressBarContainer.setVisibility(View.GONE);
        fragment.restoreFinishedContainer.setVisibility(View.VISIBLE);
        
        if (error == null) {
            fragment.restoreFinishedTextView.setText(R.string.backup_activity_restore_tab_restore_finished_success_message);
            fragment.restoreFinishedTextView.setCompoundDrawables(shared.utils.CommonUtils.getDrawableCompat(fragment.getActivity(), R.drawable.ic_action_accept_dark), null, null, null);
            fragment.restoreFinishedButton.setText(R.string.backup_activity_restore_tab_restore_finished_success_button_text);
            fragment.restoreFinishedButton.setOnClickListener(new FragmentCloseListener(fragment));
        } else {
            fragment.restoreFinishedTextView.setText(fragment.getString(R.string.backup_activity_restore_tab_restore_finished_error_message)
                    .replace("$1", error.name()));
            fragment.restoreFinishedTextView.setCompoundDrawables(null, null, null, null);
            fragment.restoreFinishedButton.setText(R.string.backup_activity_restore_tab_restore_finished_error_button_text);
            fragment.restoreFinishedButton.setOnClickListener(new ResetClickListener(fragment));
        }
    }
    
    /**
     * Enabled only when the file field shows text and at least one box is checked; for example,
     * with a file chosen but all four boxes unchecked, the button stays disabled.
     */
    public final void updateRestoreButton() {
        restoreButton.setEnabled(!chooseFileEditText.getText().toString().isEmpty()
                && (restoreTreksCheckBox.isChecked()
                || restoreBaseMapSourcesCheckBox.isChecked()
                || restoreOverlayMapSourcesCheckBox.isChecked()
                || restoreOfflineMapSourcesCheckBox.isChecked())
        );
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Any single non-granted result makes the whole request count as denied; an empty
        // grantResults array leaves isGranted true.
        boolean isGranted = true;
        for (final int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        
        // Only request code 0 is handled: a grant opens the file picker dialog, and a denial shows
        // a long toast.
        if (requestCode == 0) {
            if (isGranted) {
                showChooseDestinationDialog();
            } else {
                Toast.makeText(getActivity(), R.string.denied_permission_write_external_storage, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    public final void showChooseDestinationDialog() {
        // Without getActivity() there is nothing to show the dialog on, so nothing happens.
        if (getActivity() == null) return;
        // Each (folder, label) pair is split into two parallel arrays, where index i of one
        // matches index i of the other, because the dialog takes them as separate arguments.
        final List<Pair<File, String>> rootFolders = WorkspaceFiles.listStorageLabels(getActivity());
        final File[] rootFoldersFiles = new File[rootFolders.size()];
        final String[] rootFoldersTitles = new String[rootFolders.size()];
        for (int i = 0; i < rootFolders.size(); ++i) {
            rootFoldersFiles[i] = rootFolders.get(i).first;
            rootFoldersTitles[i] = rootFolders.get(i).second;
        }
        final Context context = getActivity();
        final Bundle arguments = new Bundle();
        arguments.putString("EXTRA_TITLE",
                context.getResources().getString(R.string.backup_activity_restore_tab_choose_backup_location_dialog_title));
        arguments.putString("EXTRA_MESSAGE",
                context.getResources().getString(R.string.backup_activity_restore_tab_choose_backup_location_dialog_message));
        arguments.putSerializable("EXTRA_ROOT_FOLDERS", rootFoldersFiles);
        arguments.putStringArray("EXTRA_ROOT_FOLDERS_TITLES", rootFoldersTitles);
        // "ewk" is passed as the only valid extension for the picker.
        arguments.putStringArray("EXTRA_VALID_EXTENSIONS", new String[]{"ewk"});
        final FilePickerDialog dialog = new FilePickerDialog();
        dialog.setArguments(arguments);
        // The tag must stay equal to the result key registered in onCreateView.
        dialog.show(getActivity().getSupportFragmentManager(), "CHOOSE_DESTINATION_DIALOG");
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1 with RESULT_OK carries a picked document; any other result, or a
        // null URI, leaves the current choice untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            if (uri != null && getActivity() != null) {
                final String text = AppUtils.getDisplayName(getActivity(), uri);
                
                destinationUri = uri;
                chooseFileEditText.setText(text);
                // Enabled directly, without the box check that updateRestoreButton applies.
                restoreButton.setEnabled(true);
                
                if (getContext() != null) {
                    // Persisting the read and write grants keeps access to the URI beyond this
                    // session, which the destinationUri restored from saved state relies on.
                    getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
    }
    
    @Override
    public void onPositiveClick(final ChoiceDialogFragment dialog) {
        // Without an activity, nothing is saved and no restore starts.
        if (getActivity() == null) return;
        // Stores each box state under the keys onCreateView reads, so they become the next
        // defaults; each commit writes synchronously before the service starts.
        final SharedPreferences.Editor treksEditor = AppPreferences.getPreferencesEditor(getActivity());
        treksEditor.putBoolean("BACKUP_RESTORE.DID_RESTORE_TREKS_ON_LAST_RESTORE", restoreTreksCheckBox.isChecked());
        treksEditor.commit();
        final SharedPreferences.Editor baseMapsEditor = AppPreferences.getPreferencesEditor(getActivity());
        baseMapsEditor.putBoolean("BACKUP_RESTORE.DID_RESTORE_BASE_MAPS_ON_LAST_RESTORE", restoreBaseMapSourcesCheckBox.isChecked());
        baseMapsEditor.commit();
        final SharedPreferences.Editor overlayMapsEditor = AppPreferences.getPreferencesEditor(getActivity());
        overlayMapsEditor.putBoolean("BACKUP_RESTORE.DID_RESTORE_OVERLAY_MAPS_ON_LAST_RESTORE", restoreOverlayMapSourcesCheckBox.isChecked());
        overlayMapsEditor.commit();
        final SharedPreferences.Editor offlineMapsEditor = AppPreferences.getPreferencesEditor(getActivity());
        offlineMapsEditor.putBoolean("BACKUP_RESTORE.DID_RESTORE_OFFLINE_MAPS_ON_LAST_RESTORE", restoreOfflineMapSourcesCheckBox.isChecked());
        offlineMapsEditor.commit();
        
        // The form is hidden before the service starts; the result broadcast later replaces the
        // progress panel through showRestoreResult.
        defaultContainer.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);
        final Intent intent = new Intent(getActivity(), RestoreService.class);
        intent.putExtra("EXTRA_DESTINATION_URI", destinationUri);
        intent.putExtra("EXTRA_RESTORE_TREKS", restoreTreksCheckBox.isChecked());
        intent.putExtra("EXTRA_RESTORE_BASE_MAP_SOURCES", restoreBaseMapSourcesCheckBox.isChecked());
        intent.putExtra("EXTRA_RESTORE_OVERLAY_MAP_SOURCES", restoreOverlayMapSourcesCheckBox.isChecked());
        intent.putExtra("EXTRA_RESTORE_OFFLINE_MAP_SOURCES", restoreOfflineMapSourcesCheckBox.isChecked());
        getActivity().startService(intent);
    }
    
    @Override
    public void onNegativeClick(final ChoiceDialogFragment dialog) {
    
    }
    
    @Override
    public void onNeutralClick(final ChoiceDialogFragment dialog) {
    
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Reuses the intent's extra names as state keys, so onViewStateRestored must read the
        // same names.
        outState.putBoolean("EXTRA_RESTORE_TREKS", restoreTreksCheckBox.isChecked());
        outState.putBoolean("EXTRA_RESTORE_BASE_MAP_SOURCES", restoreBaseMapSourcesCheckBox.isChecked());
        outState.putBoolean("EXTRA_RESTORE_OVERLAY_MAP_SOURCES", restoreOverlayMapSourcesCheckBox.isChecked());
        outState.putBoolean("EXTRA_RESTORE_OFFLINE_MAP_SOURCES", restoreOfflineMapSourcesCheckBox.isChecked());
        outState.putParcelable("EXTRA_DESTINATION_URI", destinationUri);
    }
    
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The saved state overrides the preference defaults applied in onCreateView.
        if (savedInstanceState != null) {
            restoreTreksCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_RESTORE_TREKS"));
            restoreBaseMapSourcesCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_RESTORE_BASE_MAP_SOURCES"));
            restoreOverlayMapSourcesCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_RESTORE_OVERLAY_MAP_SOURCES"));
            restoreOfflineMapSourcesCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_RESTORE_OFFLINE_MAP_SOURCES"));
            // The enabled state here comes from the file field text alone, whatever the restored
            // box states are.
            restoreButton.setEnabled(chooseFileEditText.getText() != null && !chooseFileEditText.getText().toString().isEmpty());
            
            // The display name is read again from the URI, so the field shows the document's
            // current name rather than saved text.
            destinationUri = savedInstanceState.getParcelable("EXTRA_DESTINATION_URI");
            if (destinationUri != null) {
                chooseFileEditText.setText(AppUtils.getDisplayName(getActivity(), destinationUri));
            }
        }
    }
}
