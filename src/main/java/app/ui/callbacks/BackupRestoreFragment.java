/*
 * Lets the user choose a destination file and the content types for a backup, then shows progress
 * and the outcome reported by the backup service. onCreateView binds the views, seeds the four
 * checkboxes from the choices stored at the last backup and wires the listener classes; the
 * destination arrives either through the save-as dialog's fragment result or through
 * onActivityResult with request code 1. Broadcasts with action backup-notification reach the
 * fragment only between onResume and onPause, and showBackupResult switches the screen from form
 * or progress to the finished panel. Checkbox choices, the destination URI and the service-started
 * flag survive recreation through the saved instance state.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.at.prironor.service.BackupService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;
import app.ui.dialog.SaveAsDialog;

public class BackupRestoreFragment extends androidx.fragment.app.Fragment {
   public EditText chooseFileEditText;
   public CheckBox saveTreksCheckBox;
   public CheckBox saveBaseMapSourcesCheckBox;
   public CheckBox saveOverlayMapSourcesCheckBox;
   public CheckBox saveOfflineMapSourcesCheckBox;
   public Button saveButton;
   public TextView backupFinishedText;
   public TextView backupFinishedButton;
   public LinearLayout defaultContainer;
   public LinearLayout progressBarContainer;
   public LinearLayout backupFinishedContainer;
   /**
    * Created in onCreateView and registered with the local broadcast manager only while the
    * fragment is resumed.
    */
   public BroadcastReceiver backupReceiver;
   public boolean didStartBackupService = false;
   /**
    * Content URI of the chosen backup file, kept across recreation under EXTRA_DESTINATION_URI.
    */
   public Uri destinationUri;
   /**
    * Formats the date part of the suggested backup file name, using the default locale.
    */
   public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

   /**
    * The receiver calls this with a null error on success. It hides both the form and the progress
    * panel, so the finished panel replaces whichever of them was visible.
    */
   public static void showBackupResult(BackupRestoreFragment fragment, BackupService.BackupError error) {
      fragment.defaultContainer.setVisibility(View.GONE);
      fragment.progressBarContainer.setVisibility(View.GONE);
      fragment.backupFinishedContainer.setVisibility(View.VISIBLE);
      if (error == null) {
         fragment.backupFinishedText.setText(R.string.backup_activity_backup_tab_backup_finished_success_message);
         fragment.backupFinishedText.setCompoundDrawables(shared.utils.CommonUtils.getDrawableCompat(fragment.getActivity(), R.drawable.ic_action_accept_dark), null, null, null);
         fragment.backupFinishedButton.setText(R.string.backup_activity_backup_tab_backup_finished_success_button_text);
         // Success and error attach different listeners to the same button, so its action depends
         // on the outcome.
         fragment.backupFinishedButton.setOnClickListener(new BackupRestoreCloseClickListener(fragment));
      } else {
         // The error message string carries the placeholder $1, which is replaced with the enum
         // constant's name, so the raw constant name appears in the text.
         fragment.backupFinishedText.setText(fragment.getString(R.string.backup_activity_backup_tab_backup_finished_error_message).replace("$1", error.name()));
         fragment.backupFinishedText.setCompoundDrawables(null, null, null, null);
         fragment.backupFinishedButton.setText(R.string.backup_activity_backup_tab_backup_finished_error_button_text);
         fragment.backupFinishedButton.setOnClickListener(new ClearSearchClickListener(fragment));
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 1 is the destination picker. A null URI or a detached
      // fragment leaves the form unchanged.
      if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
         Uri uri = data.getData();
         if (uri != null && this.getActivity() != null) {
            String displayName = AppUtils.getDisplayName(this.getActivity(), uri);
            this.destinationUri = uri;
            this.chooseFileEditText.setText(displayName);
            this.saveButton.setEnabled(true);
            if (this.getContext() != null) {
               // Flag 3 combines the read and write URI permission flags (1 | 2). It is persisted
               // so the saved destination URI stays usable after the app restarts.
               this.getContext().getContentResolver().takePersistableUriPermission(uri, 3);
            }

         }
      }
   }

   // The save button needs a destination and at least one selected content type
   public final void updateSaveButtonState() {
      // For example, a chosen file with only the treks box checked enables the button; unchecking
      // that box while the other three are off disables it again.
      this.saveButton.setEnabled(!this.chooseFileEditText.getText().toString().isEmpty()
            && (this.saveTreksCheckBox.isChecked() || this.saveBaseMapSourcesCheckBox.isChecked()
            || this.saveOverlayMapSourcesCheckBox.isChecked() || this.saveOfflineMapSourcesCheckBox.isChecked()));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.activity_backup_restore_backup, container, false);
      this.defaultContainer = view.findViewById(R.id.defaultContainer);
      this.chooseFileEditText = view.findViewById(R.id.chooseFileEditText);
      this.saveTreksCheckBox = view.findViewById(R.id.saveTreksCheckBox);
      this.saveBaseMapSourcesCheckBox = view.findViewById(R.id.saveBaseMapSourcesCheckBox);
      this.saveOverlayMapSourcesCheckBox = view.findViewById(R.id.saveOverlayMapSourcesCheckBox);
      this.saveOfflineMapSourcesCheckBox = view.findViewById(R.id.saveOfflineMapSourcesCheckBox);
      this.saveButton = view.findViewById(R.id.saveButton);
      this.progressBarContainer = view.findViewById(R.id.progressBarContainer);
      this.backupFinishedContainer = view.findViewById(R.id.backupFinishedContainer);
      this.backupFinishedText = view.findViewById(R.id.backupFinishedTextView);
      this.backupFinishedButton = view.findViewById(R.id.backupFinishedButton);
      // Each box starts from the choice saved at the last backup. When nothing is stored, treks
      // default to checked and the three map source kinds to unchecked.
      this.saveTreksCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("BACKUP_RESTORE.DID_SAVE_TREKS_ON_LAST_BACKUP", true));
      this.saveBaseMapSourcesCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("BACKUP_RESTORE.DID_SAVE_BASE_MAPS_ON_LAST_BACKUP", false));
      this.saveOverlayMapSourcesCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("BACKUP_RESTORE.DID_SAVE_OVERLAY_MAPS_ON_LAST_BACKUP", false));
      this.saveOfflineMapSourcesCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("BACKUP_RESTORE.DID_SAVE_OFFLINE_MAPS_ON_LAST_BACKUP", false));
      // Runs after the boxes are seeded, so the button reflects their state together with the file
      // field.
      this.updateSaveButtonState();
      view.findViewById(R.id.chooseFileButton).setOnClickListener(new ChooseBackupFileListener(this));
      view.findViewById(R.id.cancelButton).setOnClickListener(new FinishActivityClickListener(this));
      view.findViewById(R.id.saveButton).setOnClickListener(new BackupRestoreClickListener(this));
      // Attached only after the boxes were seeded, so the setChecked calls above trigger no
      // listener.
      this.saveTreksCheckBox.setOnCheckedChangeListener(new SwitchChangeListener(this));
      this.saveBaseMapSourcesCheckBox.setOnCheckedChangeListener(new ToggleCheckedListener(this));
      this.saveOverlayMapSourcesCheckBox.setOnCheckedChangeListener(new SwitchCheckedListener(this));
      this.saveOfflineMapSourcesCheckBox.setOnCheckedChangeListener(new DateCheckedChangeListener(this));
      // Dispatches on the type extra. backup-error reads the serialized error stored under the
      // same key and shows it, backup-success shows success, and a missing or other type is
      // ignored.
      this.backupReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (type != null) {
               if (!type.equals("backup-error")) {
                  if (type.equals("backup-success")) {
                     BackupRestoreFragment.showBackupResult(BackupRestoreFragment.this, null);
                  }
               } else {
                  BackupService.BackupError error = (BackupService.BackupError)intent.getSerializableExtra("backup-error");
                  BackupRestoreFragment.showBackupResult(BackupRestoreFragment.this, error);
               }
            }
         }
      };
      // If a backup is already running when the view is created, the form is hidden and the
      // progress panel shown. The receiver updates the screen once it is registered in onResume.
      if (BackupService.running) {
         this.defaultContainer.setVisibility(View.GONE);
         this.progressBarContainer.setVisibility(View.VISIBLE);
      }

      // The result key equals the dialog tag used in showDestinationDialog. Passing this fragment
      // as lifecycle owner means the result is delivered only while the fragment is at least
      // started.
      this.requireActivity().getSupportFragmentManager().setFragmentResultListener("CHOOSE_DESTINATION_DIALOG", this, new FileResultListener(this));
      return view;
   }

   @Override
   public void onPause() {
      if (this.getActivity() != null) {
         // Pairs with the registration in onResume, so no broadcast reaches the fragment while it
         // is paused.
         androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.backupReceiver);
      }

      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // A grant result of 0 is PERMISSION_GRANTED, and any other value marks the request as
      // denied; an empty array leaves granted true. Only request code 0 is acted on.
      boolean granted = true;
      int length = grantResults.length;

      for(int index = 0; index < length; ++index) {
         if (grantResults[index] != 0) {
            granted = false;
            break;
         }
      }

      if (requestCode == 0) {
         if (granted) {
            this.showDestinationDialog();
         } else {
            Toast.makeText(this.getActivity(), R.string.denied_permission_write_external_storage, Toast.LENGTH_LONG).show();
         }
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.getActivity() != null) {
         // Listens only for the backup-notification action and pairs with the unregister call in
         // onPause.
         androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.backupReceiver, new IntentFilter("backup-notification"));
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Saves the four choices, the destination and whether the backup service was started, all of
      // which onViewStateRestored reads back.
      outState.putBoolean("EXTRA_SAVE_TREKS", this.saveTreksCheckBox.isChecked());
      outState.putBoolean("EXTRA_SAVE_BASE_MAP_SOURCES", this.saveBaseMapSourcesCheckBox.isChecked());
      outState.putBoolean("EXTRA_SAVE_OVERLAY_MAP_SOURCES", this.saveOverlayMapSourcesCheckBox.isChecked());
      outState.putBoolean("EXTRA_SAVE_OFFLINE_MAP_SOURCES", this.saveOfflineMapSourcesCheckBox.isChecked());
      outState.putParcelable("EXTRA_DESTINATION_URI", this.destinationUri);
      outState.putBoolean("EXTRA_DID_START_BACKUP_SERVICE", this.didStartBackupService);
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      if (savedInstanceState != null) {
         this.saveTreksCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_SAVE_TREKS"));
         this.saveBaseMapSourcesCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_SAVE_BASE_MAP_SOURCES"));
         this.saveOverlayMapSourcesCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_SAVE_OVERLAY_MAP_SOURCES"));
         this.saveOfflineMapSourcesCheckBox.setChecked(savedInstanceState.getBoolean("EXTRA_SAVE_OFFLINE_MAP_SOURCES"));
         Button button = this.saveButton;
         boolean enabled;
         // The enabled state here depends only on the file field's text, read before the display
         // name is written back below; the checkbox choices are not consulted.
         if (this.chooseFileEditText.getText() != null && !this.chooseFileEditText.getText().toString().isEmpty()) {
            enabled = true;
         } else {
            enabled = false;
         }

         button.setEnabled(enabled);
         // The display name is not saved but recomputed from the URI, so it shows the provider's
         // current name.
         this.destinationUri = (Uri)savedInstanceState.getParcelable("EXTRA_DESTINATION_URI");
         this.didStartBackupService = savedInstanceState.getBoolean("EXTRA_DID_START_BACKUP_SERVICE");
         if (this.destinationUri != null) {
            this.chooseFileEditText.setText(AppUtils.getDisplayName(this.getActivity(), this.destinationUri));
         }
      }

   }

   public final void showDestinationDialog() {
      if (this.getActivity() != null) {
         // Each pair holds a storage root folder and its label. They are split into two parallel
         // arrays of equal length, where index i of each describes the same root.
         ArrayList<Pair<File, String>> storages = (ArrayList) WorkspaceFiles.listStorageLabels(this.getActivity());
         File[] rootFolders = new File[storages.size()];
         String[] rootFolderTitles = new String[storages.size()];

         for(int index = 0; index < storages.size(); ++index) {
            rootFolders[index] = storages.get(index).first;
            rootFolderTitles[index] = storages.get(index).second;
         }

         Context context = this.getActivity();
         SaveAsDialog dialog = new SaveAsDialog();
         Bundle arguments = new Bundle();
         arguments.putString("EXTRA_TITLE", context.getResources().getString(R.string.backup_activity_backup_tab_choose_destination_dialog_title));
         arguments.putString("EXTRA_MESSAGE", context.getResources().getString(R.string.backup_activity_backup_tab_choose_destination_dialog_message));
         arguments.putSerializable("EXTRA_ROOT_FOLDERS", rootFolders);
         arguments.putStringArray("EXTRA_ROOT_FOLDERS_TITLES", rootFolderTitles);
         // Suggests backup_ followed by today's date in yyyy-MM-dd form; the ewk extension is
         // passed separately and shown in the dialog.
         StringBuilder fileName = new StringBuilder("backup_");
         fileName.append(this.dateFormat.format(new Date()));
         arguments.putString("EXTRA_FILE_NAME", fileName.toString());
         arguments.putString("EXTRA_FILE_EXTENSION", "ewk");
         arguments.putBoolean("EXTRA_SHOW_FILE_EXTENSION", true);
         dialog.setArguments(arguments);
         dialog.show(this.getActivity().getSupportFragmentManager(), "CHOOSE_DESTINATION_DIALOG");
      }
   }
}
