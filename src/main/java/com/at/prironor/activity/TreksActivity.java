/*
 * Shows the workspace's treks directory as a browsable list backed by a FileExplorerAdapter, with
 * a breadcrumb bar, an empty-folder message and a sync status banner, and turns the adapter's and
 * dialogs' callbacks into file operations (open, rename, delete, create folder, share, import).
 * Any change to the adapter's currentFolder or entries is followed by refreshFolderView, which
 * rebuilds the breadcrumb and picks between list, empty message and sync banner from the adapter
 * state. Documents picked with the system picker come back in onActivityResult under request code
 * 1 and are copied or converted by importStream; "save as" stores pendingSaveFile and copies it
 * under request code 2. Two broadcast receivers, registered in onResume and unregistered in
 * onPause, turn the sync and publish services' results into UI updates and dialogs.
 */
package com.at.prironor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.R;
import com.at.prironor.model.entity.User;
import com.at.prironor.service.IgnRandoSyncService;
import com.at.prironor.service.PublishTrekToIgnRandoService;
import com.at.prironor.service.UploadRouteService;

import shared.utils.CommonUtils;

import app.ui.callbacks.TreksSyncStatusRunnable;
import app.ui.callbacks.IgnoreRandoLoginDialogListener;
import app.ui.callbacks.ScrollToBottomRunnable;
import app.ui.callbacks.TreksDirectoryClickListener;
import app.ui.callbacks.FileClickListener;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.TreksClickListener;
import app.ui.callbacks.ResultFileImporter;
import app.ui.callbacks.TreksActivityRunnable;
import app.ui.callbacks.TreksUpdateListener;
import app.ui.callbacks.LoadRoutesRunnable;
import app.ui.callbacks.FolderInfoDialogCallback;
import app.ui.dialog.report.ButtonDialogFragment;
import app.mapdb.WorkspaceFiles;
import app.mapdb.AppPreferences;
import app.gallery.FileExplorerComparator;
import app.gallery.FileExplorerAdapter;
import app.ui.dialog.FilePickerDialog;
import app.trek.dialog.ShareTrekDialog;
import app.trek.dialog.TrekInfosDialog;
import app.trek.dialog.ConfirmDeleteDialogFragment;
import app.trek.dialog.CreateFolderDialogFragment;
import app.trek.dialog.MessageDialogFragment;
import app.trek.dialog.RenameFileDialogFragment;
import app.prironor.api.KmzImporter;
import app.map.tile.AppUtils;
import app.kml.source.FileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Implements the listener interfaces of the adapter and of each dialog it shows, so every dialog
 * result arrives as a call on this activity; several dialogs are shown under fixed tags that
 * onCreate's fragment result listeners and onShareIntentChosen match against.
 */
public class TreksActivity extends BaseActivity implements
        FileExplorerAdapter.FileActionListener,
        ShareTrekDialog.ShareCallback,
        CreateFolderDialogFragment.CreateFolderListener,
        RenameFileDialogFragment.RenameFileListener,
        ConfirmDeleteDialogFragment.ConfirmDeleteListener,
        TrekInfosDialog.TrekInfosListener
{
    //-----------------------------------------------
    // region Fields

    public static final int DEFAULT_INT = 0;

    /**
     * Trek chosen for "save as", held between launching the create-document intent and the request
     * code 2 result; it is written to and read from the instance state under STATE_FILE_TO_SAVE so
     * it outlives an activity recreation while the system picker is open.
     */
    public File pendingSaveFile = null;
    /**
     * Non-null only while a publish started from onShareIntentChosen is in progress;
     * publishResultReceiver dismisses it and sets it back to null.
     */
    public MessageDialogFragment publishProgressDialog = null;
    /**
     * View references bound in onCreate before the first refreshFolderView, which reads them, so
     * they must stay assigned in that order.
     */
    public ListView trekFilesListView;
    public LinearLayout emptyFolderMessageContainer;
    public TextView emptyFolderDescriptionTextView;
    public LinearLayout breadcrumbContainer;
    public HorizontalScrollView breadcrumbScrollView;
    /**
     * The running and finished sync containers are toggled together: showIgnRandoSyncRunning shows
     * the first and hides the second, hideIgnRandoSyncViews hides both.
     */
    public LinearLayout ignRandoSyncRunningContainer;
    public ProgressBar ignRandoSyncRunningProgressBar;
    public LinearLayout ignRandoSyncFinishedContainer;
    public ImageView ignRandoSyncFinishedImageView;
    public TextView ignRandoSyncFinishedTitleTextView;
    public TextView ignRandoSyncFinishedMessageTextView;
    public TextView ignRandoFolderInfoTextView;

    /**
     * Holds the navigation and selection state that most methods read: currentFolder, rootFiles,
     * checkedFiles and the paste and selection modes.
     */
    public FileExplorerAdapter explorerAdapter;

    // endregion
    //-----------------------------------------------
    // region Public methods

    @Override
    public void onFileOpened(File file)
    {
        // Directories only refresh the surrounding views; invalidateOptionsMenu makes
        // onCreateOptionsMenu run again, and that method picks its menu by comparing currentFolder
        // with ignRandoDirectory.
        if (file.isDirectory())
        {
            refreshFolderView();
            invalidateOptionsMenu();
        }
        else
        {
            // A plain file opens TrekInfosDialog with the file under EXTRA_FILE; that dialog
            // reports back through onOpen (share) or onConfirm (show the trek).
            TrekInfosDialog trekInfosDialog = new TrekInfosDialog();
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("EXTRA_FILE", file);
            trekInfosDialog.setArguments(bundle);
            trekInfosDialog.show(this.getSupportFragmentManager(), "TREK_INFOS_DIALOG");
        }
    }

    /**
     * No action; the selection is read later from explorerAdapter.checkedFiles by onFileRenamed
     * and onConfirmed.
     */
    @Override
    public void onItemLongPressed(File file) {}

    /**
     * No action, for the same reason as onItemLongPressed.
     */
    @Override
    public void onSelectionChanged(File file, boolean selected) {}

    @Override
    public void onRenameRequested(File oldName)
    {
        // The dialog receives the WorkspaceFiles.baseName result; onFileRenamed appends the file's
        // extension again, so for files the user edits only the name part.
        String baseName = WorkspaceFiles.baseName(oldName);
        RenameFileDialogFragment fileDialogFragment = new RenameFileDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("EXTRA_FILE_NAME", baseName);
        fileDialogFragment.setArguments(args);
        fileDialogFragment.show(this.getSupportFragmentManager(), "RENAME_FILE_DIALOG");
    }

    /**
     * The user's answer arrives in onConfirmed, which acts on whatever
     * explorerAdapter.checkedFiles holds at that moment.
     */
    @Override
    public void onDeleteRequested()
    {
        ConfirmDeleteDialogFragment confirmDeleteDialogFragment = new ConfirmDeleteDialogFragment();
        confirmDeleteDialogFragment.show(this.getSupportFragmentManager(), "DELETE_TREKS_CONFIRMATION_DIALOG");
    }

    /**
     * Callback from {@link TrekInfosDialog}
     *
     * @param trekInfosDialogFragment the dialog the request came from.
     * @param file to share.
     */
    @Override
    public void onOpen(TrekInfosDialog trekInfosDialogFragment, File file)
    {
        String title = getString(R.string.treks_activity_share_trek_dialog_title);
        // The SHARE_TREK_DIALOG tag matters: onShareIntentChosen ignores any ShareTrekDialog that
        // does not carry it.
        ShareTrekDialog shareTrekDialog = new ShareTrekDialog();
        Bundle bundle = new Bundle(4);
        bundle.putString("EXTRA_TITLE", title);
        bundle.putSerializable("EXTRA_TREK", file);
        shareTrekDialog.setArguments(bundle);
        shareTrekDialog.show(this.getSupportFragmentManager(), "SHARE_TREK_DIALOG");
    }

    /**
     * Callback from {@link TrekInfosDialog}
     *
     * @param trekInfosDialogFragment the dialog the request came from.
     * @param trek to show in maps.
     */
    @Override
    public void onConfirm(TrekInfosDialog trekInfosDialogFragment, File trek)
    {
        // Hands the trek back to the activity that started this one with result code 2, then
        // closes this screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_TREK_FILE", trek);
        setResult(2, returnIntent);
        finish();
    }

    @Override
    public void onFileRenamed(RenameFileDialogFragment dialogFragment, String newFileName)
    {
        // Renames the first checked file, so at least one file must be selected when the rename
        // dialog returns; extra selected files are ignored.
        File file = explorerAdapter.checkedFiles.get(0);
        File newFile;
        if (file.isDirectory())
        {
            // A directory takes the typed name unchanged and stays in the same parent.
            newFile = new File(file.getParentFile(), newFileName);
        }
        else
        {
            // A file keeps its extension: renaming "walk.kmz" with the input "hike" gives
            // "hike.kmz" in the same folder.
            newFile = new File(file.getParentFile(),
                               newFileName + "." + WorkspaceFiles.fileExtension(file));
        }
        // renameTo reports failure as false rather than throwing; in that case the adapter is left
        // as it was and only the toast is shown.
        if (file.renameTo(newFile))
        {
            // The old entry is swapped for the new one and the list re-sorted, so the renamed item
            // moves to where FileExplorerComparator places its new name.
            explorerAdapter.remove(file);
            explorerAdapter.add(newFile);
            explorerAdapter.sort(new FileExplorerComparator(this));
            explorerAdapter.notifyDataSetChanged();
            explorerAdapter.clearSelection();
        }
        else
        {
            Toast.makeText(this,
                           R.string.treks_activity_unable_to_rename_folder_error,
                           Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfirmed()
    {
        // Inside ignRandoDirectory the selection is not deleted from disk here; the work needs
        // network access and a signed-in user with a customer token and runs in LoadRoutesRunnable
        // on a separate thread.
        if (explorerAdapter.currentFolder.equals(WorkspaceFiles.ignRandoDirectory(this)))
        {
            // Without network the operation stops at an information dialog and nothing is changed.
            if (!CommonUtils.isNetworkAvailable(this))
            {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_TITLE",
                                 this.getResources().getString(
                                         R.string.treks_activity_ign_rando_embark_or_disembark_failed_no_internet_dialog_title));
                bundle.putString("EXTRA_MESSAGE",
                                 this.getResources().getString(
                                         R.string.treks_activity_ign_rando_embark_or_disembark_failed_no_internet_dialog_message));

                ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment();
                buttonDialogFragment.setArguments(bundle);
                buttonDialogFragment.show(getSupportFragmentManager(), null);
            }
            else
            {
                User user = AppPreferences.getSignedInUser(this);

                // A missing user or a missing customer token both lead to the same failure dialog,
                // before any thread is started.
                if (user == null || user.getIgnRandoCustomerToken() == null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_TITLE",
                                     this.getResources().getString(
                                         R.string.treks_activity_ign_rando_embark_or_disembark_failed_dialog_title));
                    bundle.putString("EXTRA_MESSAGE",
                                     this.getResources().getString(
                                         R.string.treks_activity_ign_rando_embark_or_disembark_failed_dialog_message));

                    ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment();
                    buttonDialogFragment.setArguments(bundle);
                    buttonDialogFragment.show(getSupportFragmentManager(), null);
                }
                else
                {
                    // Show progress dialog.
                    MessageDialogFragment progressDialog = MessageDialogFragment.newTitledInstance(
                            this,
                            R.string.treks_activity_ign_rando_delete_or_cut_progress_dialog_title,
                            R.string.treks_activity_ign_rando_delete_or_cut_progress_dialog_message);
                    // The progress dialog is passed to LoadRoutesRunnable together with the user,
                    // so the background work has the dialog it belongs to.
                    progressDialog.show(getSupportFragmentManager(), null);

                    // A plain Thread keeps the work off the UI thread, which would otherwise block
                    // while it runs.
                    new Thread(new LoadRoutesRunnable(this, user, progressDialog)).start();
                }
            }
        }
        else
        {
            // Outside ignRandoDirectory each checked file or folder is removed from the adapter
            // and then deleted with all its contents.
            List<File> checkedFiles = explorerAdapter.checkedFiles;
            for (File file : checkedFiles)
            {
                explorerAdapter.remove(file);
                WorkspaceFiles.deleteRecursively(file);
            }
            // Clearing the selection and refreshing afterwards lets the empty-folder message
            // appear if the last entries were deleted.
            explorerAdapter.clearSelection();
            refreshFolderView();
        }
    }

    @Override
    public void onFolderNameEntered(CreateFolderDialogFragment dialogFragment, String folderName)
    {
        // The new folder path is currentFolder's absolute path, a separator and the typed name;
        // mkdirs returns false when the folder already exists or cannot be created, so a duplicate
        // name ends in the error toast.
        File target = new File(explorerAdapter.currentFolder.getAbsolutePath() + File.separator + folderName);
        if (target.mkdirs())
        {
            explorerAdapter.add(target);
            explorerAdapter.sort(new FileExplorerComparator(this));
            explorerAdapter.notifyDataSetChanged();
            // The list is shown first because the folder may have been displaying only the empty
            // message; refreshFolderView then settles the final visibility.
            trekFilesListView.setVisibility(View.VISIBLE);
            refreshFolderView();
        }
        else
        {
            Toast.makeText(this,
                           R.string.treks_activity_unable_to_create_folder_error,
                           Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onShareIntentChosen(ShareTrekDialog shareTrekDialog, Intent intent)
    {
        // Only the share dialog opened by onOpen is handled; it is dismissed before the chosen
        // action runs.
        if (shareTrekDialog.getTag() != null && shareTrekDialog.getTag().equals("SHARE_TREK_DIALOG"))
        {
            shareTrekDialog.dismiss();

            // The action of the chosen intent selects one of four paths: save as, publish through
            // UploadRouteActivity, publish through PublishTrekToIgnRandoService, or an ordinary
            // share to another app.
            if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.SAF_SAVE_AS"))
            {
                // The file is kept in a field because the copy happens later, when request code 2
                // returns to onActivityResult.
                pendingSaveFile = (File) intent.getSerializableExtra("EXTRA_FILE");
                if (pendingSaveFile != null)
                {
                    // The MIME type comes from the file's extension and the suggested document
                    // name is the file's own name.
                    startActivityForResult(WorkspaceFiles.createDocumentIntent(
                            AppUtils.getMimeType(WorkspaceFiles.fileExtension(pendingSaveFile)),
                            pendingSaveFile.getName()), 2);
                }
            }
            else if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.PUBLISH_TO_PRIRONOR"))
            {
                // When UploadRouteService.canStartUpload is false this branch does nothing
                // further.
                if (UploadRouteService.canStartUpload(this))
                {
                    File trekToPublish = (File) intent.getSerializableExtra("EXTRA_FILE");
                    Intent uploadIntent = new Intent(this, UploadRouteActivity.class);
                    uploadIntent.putExtra("EXTRA_KML_FILE_SOURCE", new FileSource(trekToPublish));
                    startActivity(uploadIntent);
                }
            }
            else if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.PUBLISH_TO_IGN_RANDO"))
            {
                File trekToPublish = (File) intent.getSerializableExtra("EXTRA_FILE");

                // The service does the upload; its result comes back as a broadcast to
                // publishResultReceiver, which closes the progress dialog stored below.
                Intent publishIntent = new Intent(this, PublishTrekToIgnRandoService.class);
                publishIntent.putExtra("EXTRA_TREK_FILE", trekToPublish);
                startService(publishIntent);

                // Show progress dialog.
                publishProgressDialog = MessageDialogFragment.newTitledInstance(
                        this,
                        R.string.treks_activity_publish_trek_to_ign_rando_dialog_title,
                        R.string.treks_activity_publish_trek_to_ign_rando_dialog_message_uploading);
                publishProgressDialog.show(getSupportFragmentManager(), null);
            }
            else
            {
                // For an ordinary share, the receiving package gets read permission on the
                // EXTRA_STREAM URI, and the intent is started without history and in its own task.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                this.grantUriPermission(intent.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Callback from {@link FileExplorerAdapter}.
     *
     * @param filesCut The files being cut and pasted into a new folder.
     */
    @Override
    public void onFilesPasted(ArrayList<File> filesCut) { refreshFolderView(); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {
        // Request code 1 comes from the import menu action (openDocumentIntent); request code 2
        // comes from the save-as path in onShareIntentChosen.
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // requestCode == 1 if we have imported trek.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Uri uri = returnIntent.getData();
                if (uri != null)
                {
                    // The display name becomes the imported file's name, and its ending decides in
                    // importStream whether the data is copied or converted.
                    String displayName = AppUtils.getDisplayName(this, uri);
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = getContentResolver().openInputStream(uri);
                        // importStream does not close the stream, so the finally block below
                        // closes it whether the import worked or not.
                        importStream(inputStream, displayName);
                    }
                    catch (FileNotFoundException exception)
                    {
                        // A URI that cannot be opened is only logged; the user sees no message and
                        // nothing is imported.
                        exception.printStackTrace();
                    }
                    finally
                    {
                        // Close the stream in all cases.
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            }
                            catch (IOException exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        else if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                // Copies pendingSaveFile byte for byte into the document the user created; the
                // toast is shown only when both streams opened and the copy returned normally.
                Uri uri = returnIntent.getData();
                if (uri != null)
                {
                    try
                    {
                        InputStream in = new FileInputStream(pendingSaveFile);
                        OutputStream out = getContentResolver().openOutputStream(uri);

                        WorkspaceFiles.copyStream(in, out);

                        Toast.makeText(this, R.string.treks_activity_file_saved_toast,
                                       Toast.LENGTH_LONG).show();
                    }
                    catch (IOException exception)
                    {
                        // Any failure to open or copy is only logged and no toast is shown.
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    // Runs on UI thread
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Layout, toolbar and view references are set before the adapter and the first
        // refreshFolderView, which reads both the adapter and those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treks);

        // Set up the toolbar.
        Toolbar toolbar = findViewById(R.id.toolBar);
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            // Up navigation is handled in onOptionsItemSelected through android.R.id.home, which
            // finishes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // We're using the toolbar up button.
        }

        trekFilesListView = findViewById(R.id.trekFilesListView);
        emptyFolderMessageContainer = findViewById(R.id.emptyFolderMessageContainer);
        emptyFolderDescriptionTextView = findViewById(R.id.emptyFolderDescriptionTextView);
        breadcrumbContainer = findViewById(R.id.breadcrumbContainer);
        breadcrumbScrollView = findViewById(R.id.breadcrumbScrollView);
        ImageView breadcrumbRootImageView = findViewById(R.id.breadcrumbRootImageView);
        ignRandoSyncRunningContainer = findViewById(R.id.ignRandoSyncRunningContainer);
        ignRandoSyncRunningProgressBar = findViewById(R.id.ignRandoSyncRunningProgressBar);
        ignRandoSyncFinishedContainer = findViewById(R.id.ignRandoSyncFinishedContainer);
        ignRandoSyncFinishedImageView = findViewById(R.id.ignRandoSyncFinishedImageView);
        ignRandoSyncFinishedTitleTextView = findViewById(R.id.ignRandoSyncFinishedTitleTextView);
        ignRandoSyncFinishedMessageTextView = findViewById(R.id.ignRandoSyncFinishedMessageTextView);

        View ignRandoSyncFinishedButton = findViewById(R.id.ignRandoSyncFinishedButton);
        // The finished-sync banner's button is wired to TreksClickListener with this activity.
        ignRandoSyncFinishedButton.setOnClickListener(new TreksClickListener(this));

        ignRandoFolderInfoTextView = findViewById(R.id.ignRandoFolderInfoTextView);
        String htmlText1 = this.getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview);
        String htmlText2 = this.getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview_more_info);
        // The info text is the two strings joined by a space; the second part is then made into a
        // link that opens FolderInfoDialogCallback.
        ignRandoFolderInfoTextView.setText(htmlText1 + " " + htmlText2);

        CommonUtils.highlightLinkText(ignRandoFolderInfoTextView, htmlText2,
            new FolderInfoDialogCallback(this));

        // The treks directory is the adapter's only root and also the folder passed as its start
        // location.
        File treksDirectory = WorkspaceFiles.treksDirectory(this);

        // Setup the list view.
        Integer[] rowLayouts = {R.layout.ui_file_system_explorer_list_item};
        // The single-element arrays give one root with a null title; savedInstanceState is handed
        // to the adapter so it can restore what saveState wrote in onSaveInstanceState.
        explorerAdapter = new FileExplorerAdapter(
                this,
                rowLayouts[0],
                trekFilesListView,
                new File[] {treksDirectory},
                new String[] {null},
                false,
                true,
                true,
                treksDirectory,
                false,
                WorkspaceFiles.SUPPORTED_EXTENSIONS,
                savedInstanceState);
        // Registering this activity as listener routes onFileOpened, rename, delete and paste
        // callbacks here; the adapter itself handles long clicks on its list view.
        explorerAdapter.listener = this;
        explorerAdapter.selectionEnabled = true;
        explorerAdapter.longClickEnabled = true;
        explorerAdapter.listView.setOnItemLongClickListener(explorerAdapter);
        trekFilesListView.setAdapter(explorerAdapter);

        // Show the SD card icon when the workspace is not in the app's external files dir.
        if (!AppPreferences.getWorkspaceLocation(this).equals(this.getExternalFilesDir(null)))
        {
            // The root icon switches to the SD card image whenever the workspace location differs
            // from the app's external files directory.
            breadcrumbRootImageView.setImageResource(R.drawable.ic_sdcard_light);
        }
        // Tapping the root icon passes the treks directory to TreksDirectoryClickListener.
        breadcrumbRootImageView.setOnClickListener(new TreksDirectoryClickListener(this, treksDirectory));

        // First refresh, after the adapter exists, so the breadcrumb and empty message match the
        // restored or starting folder.
        refreshFolderView();

        // Listeners for the dialog results.
        this.getSupportFragmentManager().setFragmentResultListener("IMPORT_NEW_KMZ_FILE_DIALOG", this, new ResultFileImporter(this));
        // Each listener is keyed by a dialog tag; IMPORT_NEW_KMZ_FILE_DIALOG matches the tag used
        // in showImportKmzDialog, and passing this as owner ties the listeners to the activity's
        // lifecycle.
        this.getSupportFragmentManager().setFragmentResultListener("IGN_RANDO_LOGIN_DIALOG", this, new TreksUpdateListener(this));
        this.getSupportFragmentManager().setFragmentResultListener("IGN_RANDO_SESSION_EXPIRED_DIALOG", this, new IgnoreRandoLoginDialogListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Check whether we're viewing the IGN Rando folder.
        if (explorerAdapter.currentFolder.equals(WorkspaceFiles.ignRandoDirectory(this)))
        {
            // The ignRandoDirectory folder gets its own menu; since the choice depends on
            // currentFolder, navigation code calls invalidateOptionsMenu to rebuild it.
            getMenuInflater().inflate(R.menu.treks_activity_menu_ign_rando_folder, menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.treks_activity_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }
        else if (id == R.id.treks_activity_menu_action_import_new_kmz_file)
        {
            // Request code 1 is matched in onActivityResult, which imports the chosen document.
            startActivityForResult(WorkspaceFiles.openDocumentIntent(null), 1);
        }
        else if (id == R.id.treks_activity_menu_action_create_new_folder)
        {
            CreateFolderDialogFragment createFolderDialogFragment = new CreateFolderDialogFragment();
            createFolderDialogFragment.show(this.getSupportFragmentManager(), "NEW_FOLDER_DIALOG");
        }
        else if(id == R.id.treks_activity_menu_action_organize)
        {
            // Entering selection mode also makes navigateTo refuse to change folder until the mode
            // ends.
            explorerAdapter.enterSelectionMode();
            explorerAdapter.updateMenuItems();
        }
        else if(id == R.id.treks_activity_menu_action_ign_rando_sync)
        {
            // The UI update is queued before the service starts; the service's progress and result
            // come back through ignRandoSyncReceiver.
            runOnUiThread(new TreksActivityRunnable(this));
            Intent ignRandoSyncIntent = new Intent(this, IgnRandoSyncService.class);
            startService(ignRandoSyncIntent);
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onPause()
    {
        // Unregistering here pairs with the registration in onResume, so broadcasts only reach the
        // activity while it is in the foreground.
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(publishResultReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ignRandoSyncReceiver);
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String permissions[],
        int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        boolean allPermissionsGranted = true;
        for(int gr : grantResults)
        {
            // One denied permission is enough to treat the whole request as denied.
            if (gr != PackageManager.PERMISSION_GRANTED)
            {
                allPermissionsGranted = false;
                break;
            }
        }
        switch (requestCode)
        {
            // Request code 0 is the only one handled; when granted it opens the file picker dialog
            // for import.
            case 0:
            {
                if (allPermissionsGranted)
                {
                    showImportKmzDialog();
                }
                else
                {
                    // Permission denied... disable functionality that depends on this permission.
                    Toast.makeText(this,
                                   R.string.denied_permission_read_external_storage,
                                   Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restored before the super call, using the same key that onSaveInstanceState writes.
        pendingSaveFile = (File) savedInstanceState.getSerializable("STATE_FILE_TO_SAVE");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Registration happens on every resume because onPause unregisters both receivers each
        // time.
        super.onResume();

        // Listen for the IGN Rando sync and publish results.
        LocalBroadcastManager.getInstance(this).registerReceiver(ignRandoSyncReceiver, new IntentFilter("ign-rando-sync-service-notification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(publishResultReceiver, new IntentFilter("publish-trek-to-ign-rando-service-notification"));
    }

    /**
     * Save the state in case this activity is recycled by the system on low memory.
     *
     * @param savedInstanceState Bundle instance for storing the state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The adapter writes its own navigation and selection state; pendingSaveFile is added so a
        // save-as in progress survives recreation.
        explorerAdapter.saveState(savedInstanceState);
        savedInstanceState.putSerializable("STATE_FILE_TO_SAVE", pendingSaveFile);
        super.onSaveInstanceState(savedInstanceState);
    }

    public final void showImportKmzDialog()
    {
        // These extensions are passed to the picker dialog; the chosen file comes back through the
        // fragment result listener registered for the same tag in onCreate.
        String[] validExtensions = {"kml", "kmz", "rte", "gpx"};
        List<File> rootFilesList = WorkspaceFiles.listStorageRootFiles(this);
        // The root list is copied into an array so it can be stored in the bundle with
        // putSerializable.
        File[] rootFiles = new File[rootFilesList.size()];
        rootFilesList.toArray(rootFiles);
        String[] rootTitles = new String[rootFilesList.size()];
        for (int i = 0; i < rootFilesList.size(); ++i)
        {
            // Title rules: index 0 is main storage; with exactly two roots the second drops " $1"
            // from the SD card string; with three roots indexes 1 and 2 replace "$1" with "1" and
            // "2".
            if (i == 0)
            {
                rootTitles[i] = getString(R.string.common_main_storage);
            }
            else if (i == 1 && rootFilesList.size() == 2)
            {
                rootTitles[i] = getString(R.string.common_sd_card).replace(" $1", "");
            }
            else
            {
                rootTitles[i] = getString(R.string.common_sd_card).replace("$1", "" + i);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE",
                         getResources().getString(R.string.treks_activity_import_new_kmz_file_alert_root_folder_name));
        bundle.putString("EXTRA_MESSAGE",
                         getResources().getString(R.string.treks_activity_import_new_kmz_file_alert_description));
        // Root folders and their titles are passed as parallel arrays, so both must keep the same
        // length and order.
        bundle.putSerializable("EXTRA_ROOT_FOLDERS", rootFiles);
        bundle.putStringArray("EXTRA_ROOT_FOLDERS_TITLES", rootTitles);
        bundle.putBoolean("EXTRA_SHOW_ROOT_FOLDERS_IF_ONLY_ONE", false);
        bundle.putStringArray("EXTRA_VALID_EXTENSIONS", validExtensions);

        FilePickerDialog filePickerDialog = new FilePickerDialog();
        filePickerDialog.setArguments(bundle);
        // The tag must stay equal to the key of the ResultFileImporter listener in onCreate, or
        // the picked file is never delivered.
        filePickerDialog.show(this.getSupportFragmentManager(), "IMPORT_NEW_KMZ_FILE_DIALOG");
    }

    // endregion
    //-----------------------------------------------
    // region Helper methods

    /**
     * Refreshes the breadcrumb, the IGN Rando folder info and the empty folder message
     * for the current folder.
     *
     * Call this method e.g. when navigating within the hierarchy
     */
    public final void refreshFolderView()
    {
        // IGN Rando folder info text.
        ignRandoFolderInfoTextView.setVisibility(explorerAdapter.isAtStorageRoot() ? View.VISIBLE : View.GONE);

        // Update breadcrumb navigation.
        breadcrumbContainer.removeAllViews();
        // A root folder is any element of the adapter's rootFiles; here that is only the treks
        // directory set in onCreate.
        List<File> rootFilesList = Arrays.asList(explorerAdapter.rootFiles);
        // At a root the breadcrumb is a single label with no click target and an 8 dp start
        // margin.
        if (rootFilesList.contains(explorerAdapter.currentFolder))
        {
            TextView rootTextView = createBreadcrumbView(null);
            rootTextView.setText(R.string.treks_activity_breadcrumb_root);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootTextView.getLayoutParams();
            layoutParams.setMarginStart(CommonUtils.dpToPx(this, 8));
            breadcrumbContainer.addView(rootTextView);
        }
        else if (explorerAdapter.isAtStorageRoot())
        {
            // When isAtStorageRoot is true the breadcrumb is a chevron followed by a label for
            // ignRandoDirectory that navigates there when tapped.
            TextView ignRandoTextView = createBreadcrumbView(WorkspaceFiles.ignRandoDirectory(this));
            ignRandoTextView.setText(R.string.common_ign_rando);
            ImageView chevronImageView = new ImageView(this);
            chevronImageView.setImageResource(R.drawable.ic_action_chevron_right_light);
            breadcrumbContainer.addView(chevronImageView);
            breadcrumbContainer.addView(ignRandoTextView);
        }
        else
        {
            // Walks up from currentFolder, putting each folder's label and then a chevron at index
            // 0, until a root or the top of the path is reached; for treks/a/b the result is [>,
            // a, >, b].
            File childFile = explorerAdapter.currentFolder;
            boolean isChild = true;
            if (childFile != null)
            {
                do
                {
                    if (!rootFilesList.contains(childFile))
                    {
                        TextView childTextView = createBreadcrumbView(childFile);
                        // Only the first folder visited, the deepest one, gets the 16 dp end
                        // margin, so spacing is added after the last label.
                        if (isChild)
                        {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childTextView.getLayoutParams();
                            layoutParams.setMarginEnd(CommonUtils.dpToPx(this, 16));
                            isChild = false;
                        }
                        breadcrumbContainer.addView(childTextView, 0);
                        ImageView chevronImageView = new ImageView(this);
                        chevronImageView.setImageResource(R.drawable.ic_action_chevron_right_light);
                        breadcrumbContainer.addView(chevronImageView, 0);
                        childFile = childFile.getParentFile();
                    }
                    else
                    {
                        break;
                    }
                }
                while(childFile != null);
            }
        }
        // Scrolling waits until after the next layout pass, when the new breadcrumb width is
        // known.
        CommonUtils.runAfterPreDraw(breadcrumbScrollView, new ScrollToBottomRunnable(this));

        // While the sync service runs, the running banner wins over the empty-folder check and the
        // list's visibility is left unchanged.
        if (IgnRandoSyncService.isRunning && explorerAdapter.isAtStorageRoot())
        {
            showIgnRandoSyncRunning();
        }
        // Besides the files, the list holds a ".." row, or the home row at a root when home is shown.
        else if (explorerAdapter.getCount() <= (explorerAdapter.showHome || !rootFilesList.contains(explorerAdapter.currentFolder) ? 1 : 0))
        {
            // Example: in a subfolder the limit is 1, so a folder holding only the ".." row counts
            // as empty; at a root without the home row the limit is 0.
            trekFilesListView.setVisibility(View.GONE);
            emptyFolderMessageContainer.setVisibility(View.VISIBLE);

            // Check which folder we're viewing.
            if (Arrays.asList(explorerAdapter.rootFiles).contains(explorerAdapter.currentFolder))
            {
                // Only at a root is the list hidden completely; in the other two cases the list
                // stays visible next to the message, so its remaining row is still shown.
                emptyFolderDescriptionTextView.setText(
                        R.string.treks_activity_empty_folder_message_root_folder);
            }
            else if (explorerAdapter.isAtStorageRoot())
            {
                trekFilesListView.setVisibility(View.VISIBLE);

                emptyFolderDescriptionTextView.setText(
                        R.string.treks_activity_empty_folder_message_ign_rando_folder);
            }
            else
            {
                trekFilesListView.setVisibility(View.VISIBLE);

                emptyFolderDescriptionTextView.setText(
                        R.string.treks_activity_empty_folder_message);
            }
        }
        else
        {
            // A non-empty folder always hides the message, including after a folder was just
            // created or a file imported.
            trekFilesListView.setVisibility(View.VISIBLE);
            emptyFolderMessageContainer.setVisibility(View.GONE);
        }
    }

    public final TextView createBreadcrumbView(File target)
    {
        // Layout params are created here as LinearLayout.LayoutParams, which refreshFolderView
        // relies on when it casts them to adjust margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        TextView breadcrumbTextView = new TextView(this);
        breadcrumbTextView.setTextColor(CommonUtils.getColorCompat(this, R.color.colorPrimaryDark));
        breadcrumbTextView.setPadding(
                CommonUtils.dpToPx(this, 8),
                CommonUtils.dpToPx(this, 4),
                CommonUtils.dpToPx(this, 8),
                CommonUtils.dpToPx(this, 4));
        breadcrumbTextView.setLayoutParams(layoutParams);
        breadcrumbTextView.setLines(1);
        breadcrumbTextView.setBackgroundResource(R.drawable.rounded_grey_background_with_ripple);
        // A null target gives a label without text or click handling; the caller then sets the
        // text itself, as for the root label.
        if (target != null)
        {
            breadcrumbTextView.setText(target.getName());
            breadcrumbTextView.setOnClickListener(new FileClickListener(this, target));
        }

        return breadcrumbTextView;
    }

    public final void showIgnRandoSyncRunning()
    {
        ignRandoSyncRunningContainer.setVisibility(View.VISIBLE);
        ignRandoSyncFinishedContainer.setVisibility(View.GONE);
        // The bar is indeterminate and reset to 0, as the service does not report a percentage
        // here.
        ignRandoSyncRunningProgressBar.setIndeterminate(true);
        ignRandoSyncRunningProgressBar.setProgress(0);
    }

    public final void hideIgnRandoSyncViews()
    {
        // Called when leaving a folder through navigateTo, so a banner from the previous folder
        // does not remain.
        ignRandoSyncRunningContainer.setVisibility(View.GONE);
        ignRandoSyncFinishedContainer.setVisibility(View.GONE);
    }

    /**
     * Imports an input stream as a new file into the current folder.
     *
     * NOTE: it's important that inputStream is not closed by this method.
     *
     * @param inputStream source for the data to copy/import or convert using the gpxToKmz converter.
     * @param fileName name of the new file in the workspace.
     */
    public final void importStream(InputStream inputStream, String fileName)
    {
        // The check is case-insensitive on the end of the name: "Route.GPX" passes, while a name
        // ending in ".txt" only produces the toast and writes nothing.
        if(!fileName.toLowerCase().endsWith("kml") &&
           !fileName.toLowerCase().endsWith("kmz") &&
           !fileName.toLowerCase().endsWith("gpx"))
        {
            Toast.makeText(this,
                           R.string.treks_activity_import_new_kmz_file_unsupported_type_message,
                           Toast.LENGTH_LONG).show();
        }
        else
        {
            boolean importingSucceeded = true;
            File file = null;
            // If it is of GPX type, convert it to KMZ on import.
            if (fileName.toLowerCase().endsWith(".gpx"))
            {
                // "route.gpx" becomes "route.kmz" in currentFolder; an existing file with that
                // name is never overwritten.
                String kmzFileName = WorkspaceFiles.baseName(new File(fileName)) + ".kmz";
                file = new File(explorerAdapter.currentFolder, kmzFileName);
                if (!file.exists())
                {
                    try
                    {
                        // Any parser, XPath, I/O or transform error marks the import as failed, so
                        // the file is not added to the list.
                        KmzImporter.gpxToKmz(inputStream, file);
                    }
                    catch (ParserConfigurationException | XPathExpressionException
                            | IOException | SAXException | TransformerException exception)
                    {
                        exception.printStackTrace();
                        importingSucceeded = false;
                    }
                }
                else
                {
                    Toast.makeText(this,
                                   R.string.treks_activity_import_new_kmz_file_file_already_exists_message,
                                   Toast.LENGTH_LONG).show();
                    importingSucceeded = false;
                }
            } else // Import whatever is not GPX to a file with the same name.
            {
                // getName drops any path part of the display name, so the copy always lands
                // directly in currentFolder.
                file = new File(explorerAdapter.currentFolder, new File(fileName).getName());
                if (!file.exists())
                {
                    OutputStream outputStream = null;
                    try
                    {
                        outputStream = new FileOutputStream(file);
                        // The stream is copied unchanged; an I/O error during opening or copying
                        // marks the import as failed.
                        WorkspaceFiles.copyStream(inputStream, outputStream);
                    }
                    catch (IOException exception)
                    {
                        importingSucceeded = false;
                        exception.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(this,
                                   R.string.treks_activity_import_new_kmz_file_file_already_exists_message,
                                   Toast.LENGTH_LONG).show();
                    importingSucceeded = false;
                }
            }
            // Only a successful import is added to the adapter, sorted into place and reflected in
            // the empty-folder state.
            if (importingSucceeded)
            {
                explorerAdapter.add(file);
                explorerAdapter.sort(new FileExplorerComparator(this));
                explorerAdapter.notifyDataSetChanged();
                refreshFolderView();
            }
        }
    }

    /**
     * Changes folder only when neither paste nor selection mode is active; otherwise the call is
     * ignored.
     */
    public final void navigateTo(File target)
    {
        // Cannot navigate if paste mode is active.
        if (!explorerAdapter.pasteMode && !explorerAdapter.selectionMode)
        {
            explorerAdapter.currentFolder = target;
            // Entries are reloaded for the new folder before refreshFolderView reads the adapter's
            // count.
            explorerAdapter.reloadEntries();
            hideIgnRandoSyncViews();
            refreshFolderView();
            // Rebuilds the menu, since onCreateOptionsMenu picks between two menus based on the
            // new currentFolder.
            invalidateOptionsMenu();
        }
    }

    // endregion
    //-----------------------------------------------
    // region Callbacks

    public final BroadcastReceiver publishResultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The progress dialog is dismissed and cleared first, so a later broadcast finds no
            // dialog to dismiss.
            DialogFragment currentPublishProgressDialog = publishProgressDialog;
            if (currentPublishProgressDialog != null)
            {
                currentPublishProgressDialog.dismiss();
                publishProgressDialog = null;
            }

            // We have started an operation for publishing/syncing, show a dialog at the end to warn the user.
            PublishTrekToIgnRandoService.PublishNotificationType publishNotificationType =
                    (PublishTrekToIgnRandoService.PublishNotificationType) intent.getSerializableExtra("type");

            // Get messages for displaying to the user.
            int titleId = R.string.treks_activity_publish_trek_to_ign_rando_dialog_title;
            int messageId = R.string.treks_activity_publish_trek_to_ign_rando_dialog_message_error;

            // Only SUCCESS selects the "done" message; any other type, or a missing "type" extra,
            // leaves the error message.
            if (publishNotificationType == PublishTrekToIgnRandoService.PublishNotificationType.SUCCESS)
            {
                messageId = R.string.treks_activity_publish_trek_to_ign_rando_dialog_message_done;
            }

            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_TITLE", TreksActivity.this.getResources().getString(titleId));
            bundle.putString("EXTRA_MESSAGE", TreksActivity.this.getResources().getString(messageId));
            bundle.putString("EXTRA_POSITIVE_BUTTON_TITLE", TreksActivity.this.getResources().getString(R.string.common_ok));

            ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment();
            buttonDialogFragment.setArguments(bundle);
            // The result dialog is always shown, whichever message was chosen, with an OK button.
            buttonDialogFragment.show(TreksActivity.this.getSupportFragmentManager(), null);
        }
    };

    /**
     * Callback for IGN Rando sync.
     */
    public final BroadcastReceiver ignRandoSyncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // Broadcasts arriving while isAtStorageRoot is false are dropped; the banner is next
            // shown by refreshFolderView if the service is still running.
            if (explorerAdapter.isAtStorageRoot())
            {
                IgnRandoSyncService.SyncMessageType syncMessageType =
                        (IgnRandoSyncService.SyncMessageType) intent.getSerializableExtra("type");

                // The message type and the whole intent are passed to TreksSyncStatusRunnable,
                // which runs on the UI thread because it works with this activity.
                runOnUiThread(new TreksSyncStatusRunnable(TreksActivity.this, syncMessageType, intent));
            }
        }
    };

    // endregion
}
