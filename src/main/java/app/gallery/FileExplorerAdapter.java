package app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.at.prironor.R;
import com.at.prironor.model.entity.User;

import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter that supplies content to {@link ListView}s used as file explorers.
 * Instances of this class keep tracks of selected files and current directory, and can operate on files such as copying and moving them.
 */
public class FileExplorerAdapter extends ArrayAdapter<File> implements ListView.OnItemClickListener, ListView.OnItemLongClickListener {

    /**
     * checkedFiles holds the selection while in selection mode. cutFiles and copiedFiles hold the
     * sources waiting for a paste. clearSelection and the callback's onDestroyActionMode() empty
     * all three.
     */
    public final ArrayList<File> checkedFiles = new ArrayList<>();
    public final ArrayList<File> cutFiles = new ArrayList<>();
    public final ArrayList<File> copiedFiles = new ArrayList<>();

    public androidx.appcompat.view.ActionMode actionMode;
    public Menu menu;
    public final ListView listView;
    public final File[] rootFiles;
    public final String[] rootLabels;
    public final boolean showSingleRoot;
    public boolean showHome;
    public final boolean restrictHome;
    /**
     * A null value, or a value equal to one of rootFiles, means the list shows the root level.
     */
    public File currentFolder;
    public final File homeFolder;
    public final boolean showHiddenFiles;
    public final String[] extensionFilter;
    public final String[] dimmedExtensions;

    public final int layoutResId;

    public boolean longClickEnabled;
    public boolean selectionEnabled;
    public boolean selectionMode;
    public boolean pasteMode;

    /**
     * Constructor without dimmed extensions.
     */
    @SuppressWarnings("unused")
    public FileExplorerAdapter(Context context, int layoutResId, ListView listView, File[] rootFiles, String[] rootLabels, boolean showSingleRoot,
                               boolean showHome, boolean restrictHome, File currentFolder, boolean showHiddenFiles, String[] extensionFilter, Bundle savedInstanceState) {
        // With null dimmedExtensions no file is dimmed, and every file click is reported to the
        // listener.
        this(context, layoutResId, listView, rootFiles, rootLabels, showSingleRoot, showHome, restrictHome, currentFolder, showHiddenFiles, extensionFilter, null, savedInstanceState);
    }

    /**
     * @param context Context used for ArrayAdapter.
     * @param layoutResId Layout used to display file labels & icons.
     * @param listView ListView instance where adapter should supply contents.
     * @param rootFiles Root entries: several roots are listed themselves, a single root is listed itself or by its contents depending on showSingleRoot.
     * @param rootLabels An array (of same length as rootFiles) where each element describes the corresponding root element in rootFiles.
     * @param showSingleRoot Should a single root be listed itself rather than by its contents.
     * @param showHome Should home directory be displayed (if relevant).
     * @param restrictHome Should home directory be enabled outside selection and paste modes; otherwise it is shown with reduced alpha.
     * @param currentFolder File that should be considered as current folder at instantiation.
     * @param showHiddenFiles Flag passed to file listing.
     * @param extensionFilter Filter passed to file listing.
     * @param dimmedExtensions If not null, extensions of files that are shown with reduced alpha and not opened.
     */
    public FileExplorerAdapter(Context context, int layoutResId, ListView listView, File[] rootFiles, String[] rootLabels, boolean showSingleRoot,
                               boolean showHome, boolean restrictHome, File currentFolder, boolean showHiddenFiles, String[] extensionFilter, String[] dimmedExtensions, Bundle savedInstanceState) {
        super(context, layoutResId, new ArrayList<>());

        this.layoutResId = layoutResId;
        this.listView = listView;
        this.rootFiles = rootFiles;
        this.rootLabels = rootLabels;
        this.showSingleRoot = showSingleRoot;
        this.showHome = showHome;
        this.restrictHome = restrictHome;
        this.currentFolder = currentFolder;
        this.showHiddenFiles = showHiddenFiles;
        this.extensionFilter = extensionFilter;
        this.dimmedExtensions = dimmedExtensions;
        longClickEnabled = false;
        selectionEnabled = false;
        selectionMode = false;

        // Don't show home directory if no stored user has an IGN Rando customer token.
        User user = AppPreferences.getSignedInUser(context);
        // This overrides the showHome argument: home is hidden when nobody is signed in or the
        // user has no customer token.
        if (user == null || user.getIgnRandoCustomerToken() == null) {
            this.showHome = false;
        }

        // homeFolder is set even when home is hidden, because getView and the click handlers
        // compare entries against it.
        homeFolder = WorkspaceFiles.ignRandoDirectory(context);
        if (savedInstanceState != null) {
            // selectionEnabled must be restored before the mode flags below, because both
            // enter*Mode methods return early while it is false.
            longClickEnabled = savedInstanceState.getBoolean("long-click-enabled");
            selectionEnabled = savedInstanceState.getBoolean("selection-enabled");
            // The restored folder replaces the constructor argument and may be null, which means
            // root level.
            this.currentFolder = (File) savedInstanceState.getSerializable("current-folder");

            if (savedInstanceState.getBoolean("selection-mode-active")) {
                // enterSelectionMode clears all three file lists, so checked files can only be
                // restored after it runs.
                enterSelectionMode();

                ArrayList<String> fileNames = savedInstanceState.getStringArrayList("checked-files");
                if (fileNames != null)
                    for (String fileName : fileNames)
                        checkedFiles.add(new File(fileName));
            } else {
                // Only one mode is restored. saveState writes both flags, but the enter*Mode
                // methods never leave both true.
                if (savedInstanceState.getBoolean("paste-mode-active")) {
                    // enterPasteMode does not clear the lists, so the cut and copied files
                    // restored next are kept.
                    enterPasteMode();

                    ArrayList<String> fileNames = savedInstanceState.getStringArrayList("cut-files");
                    if (fileNames != null)
                        for (String fileName : fileNames)
                            cutFiles.add(new File(fileName));

                    fileNames = savedInstanceState.getStringArrayList("copied-files");
                    if (fileNames != null)
                        for (String fileName : fileNames)
                            copiedFiles.add(new File(fileName));
                }
            }
        }

        reloadEntries();

        // Only item clicks are wired here. The long-click listener is attached by clearSelection,
        // enterPasteMode or the callback's onDestroyActionMode().
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Populates internal files list with details of all files present in current adapter directory, following provided filters.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void reloadEntries() {
        clear();

        // rootFiles must not be empty, or rootFiles[0] below throws. At root level the list holds
        // home first, if shown, then either the roots themselves or the contents of a single
        // unlisted root.
        if (currentFolder == null || Arrays.asList(rootFiles).contains(currentFolder)) {
            if (showHome)
                add(homeFolder);

            if ((rootFiles.length == 1 && showSingleRoot) || rootFiles.length > 1)
                addAll(Arrays.asList(rootFiles));
            else
                addAll(WorkspaceFiles.listFilesFiltered(getContext(), rootFiles[0], showHiddenFiles, extensionFilter));
        } else {
            // This relative ".." entry is a placeholder, recognised by its name in getView,
            // onItemClick and onItemLongClick.
            add(new File(".."));
            addAll(WorkspaceFiles.listFilesFiltered(getContext(), currentFolder, showHiddenFiles, extensionFilter));
        }
    }

    public boolean isAtStorageRoot() {
        // This is the same directory as homeFolder, but it is looked up again here.
        return currentFolder != null && currentFolder.equals(WorkspaceFiles.ignRandoDirectory(getContext()));
    }

    public void saveState(Bundle savedInstanceState) {
        // Keys and formats here must match what the constructor reads back. Files are stored as
        // absolute path strings.
        savedInstanceState.putSerializable("current-folder", currentFolder);
        savedInstanceState.putBoolean("selection-mode-active", selectionMode);
        savedInstanceState.putBoolean("paste-mode-active", pasteMode);
        savedInstanceState.putBoolean("selection-enabled", selectionEnabled);
        savedInstanceState.putBoolean("long-click-enabled", longClickEnabled);

        ArrayList<String> fileNames = new ArrayList<>();

        for (File file : checkedFiles)
            fileNames.add(file.getAbsolutePath());

        savedInstanceState.putStringArrayList("checked-files", fileNames);

        fileNames = new ArrayList<>();

        for (File file : cutFiles)
            fileNames.add(file.getAbsolutePath());
        savedInstanceState.putStringArrayList("cut-files", fileNames);

        fileNames = new ArrayList<>();

        for (File file : copiedFiles) {
            fileNames.add(file.getAbsolutePath());
        }
        savedInstanceState.putStringArrayList("copied-files", fileNames);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is reloaded or sorted.
        return position;
    }

    public final void setItemEnabled(MenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        // mutate() gives this icon its own drawable state, so dimming it does not change other
        // users of the same drawable. An alpha of 130 of 255 is about half opacity.
        item.getIcon().mutate().setAlpha(enabled ? 255 : 130);
    }

    /**
     * This requires actionMode to be set. It resets the same state as the callback's
     * onDestroyActionMode(), so keep the two in step.
     */
    public void clearSelection() {
        actionMode.finish();
        checkedFiles.clear();
        cutFiles.clear();
        copiedFiles.clear();
        // Long clicks come back because enterSelectionMode switched them off.
        listView.setOnItemLongClickListener(this);
        listView.setLongClickable(true);
        selectionMode = false;
        pasteMode = false;
        notifyDataSetChanged();
    }

    /**
     * Implement this interface in order to be notified of certain events.
     */
    public interface FileActionListener {

        /**
         * Called after adapter has opened a folder or user clicked on a file that may be opened.
         * @param file Opened folder or clicked file.
         */
        void onFileOpened(File file);

        /**
         * Called after adapter has been requested to rename an item.
         * @param file File requested for rename.
         */
        void onRenameRequested(File file);

        /**
         * Called when user requested deletion of selected items.
         */
        void onDeleteRequested();

        /**
         * Called when user pressed and hold on a file.
         * @param file File that was long-pressed.
         */
        void onItemLongPressed(File file);

        /**
         * Called when user selected or unselected file.
         * @param file File that changed selection state.
         * @param selected New selection state.
         */
        void onSelectionChanged(File file, boolean selected);

        /**
         * Called when user finished pasting files.
         * @param files Files that were pasted.
         */
        void onFilesPasted(ArrayList<File> files);
    }

    /**
     * May be null; every call site checks for it first.
     */
    public FileActionListener listener; // Implementation of interface that will receive calls

    @SuppressLint("NonConstantResourceId")
    public final androidx.appcompat.view.ActionMode.Callback actionModeCallback = new androidx.appcompat.view.ActionMode.Callback() {

        /**
         * Stores the started action mode and its menu.
         */
        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // enterPasteMode and enterSelectionMode clear and inflate into this menu, so they rely
            // on this having run.
            actionMode = mode;
            FileExplorerAdapter.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Resets selection and paste state.
         */
        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            checkedFiles.clear();
            cutFiles.clear();
            copiedFiles.clear();
            listView.setOnItemLongClickListener(FileExplorerAdapter.this);
            listView.setLongClickable(true);
            selectionMode = false;
            pasteMode = false;
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.ui_file_system_explorer_list_adapter_menu_action_copy) {
                // checkedFiles is not cleared here, and copy and cut both append to their lists.
                copiedFiles.addAll(checkedFiles);
                enterPasteMode();
                return true;
            } else if (itemId == R.id.ui_file_system_explorer_list_adapter_menu_action_cut) {
                cutFiles.addAll(checkedFiles);
                enterPasteMode();
                return true;
            } else if (itemId == R.id.ui_file_system_explorer_list_adapter_menu_action_paste) {
                // Files successfully pasted, reported to listener
                ArrayList<File> pasted = new ArrayList<>();

                // A move is skipped if the target already exists, or if the target lies inside the
                // source. For example, moving /a/b into /a/b/c gives /a/b/c/b, which starts with
                // "/a/b/". The appended separator keeps /a/bc from counting as inside /a/b.
                for (File oldFile : cutFiles) {
                    File newFile = new File(currentFolder, oldFile.getName());
                    if (!newFile.exists() && !newFile.getAbsolutePath().startsWith(oldFile.getAbsolutePath() + File.separator) && oldFile.renameTo(newFile)) {
                        // Entries are added straight to the list, then put in order by the sort
                        // below.
                        add(newFile);
                        pasted.add(newFile);
                    }
                }

                for (File oldFile : copiedFiles) {
                    File newFile = new File(currentFolder, oldFile.getName());
                    if (!newFile.exists() && !newFile.getAbsolutePath().startsWith(oldFile.getAbsolutePath() + File.separator)) {
                        WorkspaceFiles.copyWithProgress(oldFile, newFile, 50000000, null);
                        add(newFile);
                        pasted.add(newFile);
                    }
                }

                // clearSelection empties cutFiles and copiedFiles, so the pasted list has to be
                // built before this call.
                clearSelection();
                sort(new FileExplorerComparator(getContext()));

                if (listener != null)
                    listener.onFilesPasted(pasted);

                return true;
            } else if (itemId == R.id.ui_file_system_explorer_list_adapter_menu_action_delete) {
                if (listener != null)
                    listener.onDeleteRequested();

                return true;
            } else if (itemId == R.id.ui_file_system_explorer_list_adapter_menu_action_rename) {
                // updateMenuItems enables rename only when exactly one file is checked, so index 0
                // is the only entry.
                if (listener != null)
                    listener.onRenameRequested(checkedFiles.get(0));

                return true;
            }
            return false;
        }
    };

    /**
     * Enters paste mode: starts action mode if needed, then shows paste mode actionbar menu.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void enterPasteMode() {
        // This does nothing when selection is disabled, not even a state change.
        if (!selectionEnabled)
            return;

        // An action mode is started only when none exists. Its onCreateActionMode() must have
        // stored menu before menu.clear() below.
        if (actionMode == null)
            ((androidx.appcompat.app.AppCompatActivity) getContext()).startSupportActionMode(actionModeCallback);

        // The two modes exclude each other.
        selectionMode = false;
        pasteMode = true;
        menu.clear();
        ((Activity) getContext()).getMenuInflater().inflate(R.menu.ui_file_system_explorer_list_adapter_menu_paste_mode, menu);

        // Long clicks stay on in paste mode, so a long press can start a new selection.
        listView.setOnItemLongClickListener(this);
        listView.setLongClickable(true);

        notifyDataSetChanged();
    }

    /**
     * Enters in selection mode: shows selection mode actionbar menu, clears lists used to display selected items, then switches to selection mode.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void enterSelectionMode() {
        if (!selectionEnabled)
            return;

        ((androidx.appcompat.app.AppCompatActivity) getContext()).startSupportActionMode(actionModeCallback);

        selectionMode = true;
        pasteMode = false;
        // Starting a selection drops any pending cut or copy.
        checkedFiles.clear();
        cutFiles.clear();
        copiedFiles.clear();
        menu.clear();
        ((Activity) getContext()).getMenuInflater().inflate(R.menu.ui_file_system_explorer_list_adapter_menu_selection_mode, menu);

        // While selecting, taps toggle items and long clicks are off.
        listView.setOnItemLongClickListener(null);
        listView.setLongClickable(false);
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutResId, parent, false);

        File fileDescriptor = getItem(position);

        int iconResource;

        // The ".." name is tested first, and home before other folders, so those two get their own
        // icons.
        if (fileDescriptor.getName().equals(".."))
            iconResource = R.drawable.ic_action_back_dark;
        else if (fileDescriptor.isDirectory() && fileDescriptor.equals(homeFolder))
            iconResource = R.drawable.ic_folder_sync_dark;
        else if (fileDescriptor.isDirectory())
            iconResource = R.drawable.ic_folder_dark;
        else if (fileDescriptor.getName().endsWith(".rte"))
            iconResource = R.drawable.ic_routes_dark;
        else
            iconResource = R.drawable.ic_file_marker_dark;

        TextView fileNameTextView = convertView.findViewById(R.id.file_name_textview);
        CheckedTextView fileNameCheckedTextView = convertView.findViewById(R.id.file_name_checkedtextview);

        boolean isHome = fileDescriptor.equals(homeFolder);

        // The checked view is used only in selection mode, and never for home or "..", which
        // cannot be checked.
        if (!selectionMode || isHome || fileDescriptor.getName().equals("..")) {
            fileNameTextView.setVisibility(View.VISIBLE);
            fileNameCheckedTextView.setVisibility(View.GONE);

            if (Arrays.asList(rootFiles).contains(fileDescriptor))
                fileNameTextView.setText(rootLabels[Arrays.asList(rootFiles).indexOf(fileDescriptor)]);
            else if (isHome)
                fileNameTextView.setText(R.string.common_ign_rando);
            else
                fileNameTextView.setText(fileDescriptor.getName());

            // This local shadows the field. Home is dimmed to 0.4 in selection or paste mode, or
            // when restrictHome is false. This is the same condition under which onItemClick
            // ignores home.
            boolean showHome = !(isHome && (selectionMode || pasteMode || !restrictHome));
            // Alpha is set on every bind, so a recycled row never keeps a stale dimming.
            fileNameTextView.setAlpha(showHome ? 1f : 0.4f);
            fileNameTextView.setCompoundDrawablesWithIntrinsicBounds(iconResource,0,0,0);

            // For files, the dimmed-extension test replaces the alpha set just above.
            if (fileDescriptor.isFile() && dimmedExtensions != null && dimmedExtensions.length > 0)
                fileNameTextView.setAlpha(Arrays.asList(dimmedExtensions).contains(WorkspaceFiles.fileExtension(fileDescriptor)) ? 0.4f : 1f);
        } else {
            fileNameTextView.setVisibility(View.GONE);
            fileNameCheckedTextView.setVisibility(View.VISIBLE);
            fileNameCheckedTextView.setText(fileDescriptor.getName());
            fileNameCheckedTextView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
            // The checked state is read again from checkedFiles, because rows are recycled.
            fileNameCheckedTextView.setChecked(checkedFiles.contains(fileDescriptor));
        }

        return convertView;
    }

    /**
     * Activates menu items based on number of files selected by user.
     */
    public void updateMenuItems() {
        // Zero checked disables everything, one enables everything, and more than one disables
        // only rename. menu must hold the selection-mode items, or findItem gives null.
        if (checkedFiles.size() == 0) {
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_copy), false);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_cut), false);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_rename), false);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_delete), false);
        } else if (checkedFiles.size() == 1) {
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_copy), true);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_cut), true);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_rename), true);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_delete), true);
        } else {
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_copy), true);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_cut), true);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_rename), false);
            setItemEnabled(menu.findItem(R.id.ui_file_system_explorer_list_adapter_menu_action_delete), true);
        }
    }

    /**
     * Handles click on file item: if this directory, then lists directory contents; if file, then simply notifies listener but without performing any operation.
     * @param parent ListView instance that contains clicked file item.
     * @param view View instance of clicked file item.
     * @param position Position of clicked file item in ListView and internal files list.
     * @param idInView Unused
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long idInView) {
        File fileDescriptor = getItem(position);

        // Home clicks are ignored under the same condition that dims home in getView.
        if (homeFolder.equals(fileDescriptor) && (selectionMode || pasteMode || !restrictHome))
            return;

        // In selection mode, toggle "checked" state and add to list if not already listed.
        if (selectionMode) {
            if (fileDescriptor.getName().equals(".."))
                return;

            boolean isChecked = false;

            if (!checkedFiles.contains(fileDescriptor)) {
                checkedFiles.add(fileDescriptor);
                isChecked = true;
            } else
                checkedFiles.remove(fileDescriptor);

            updateMenuItems();
            notifyDataSetChanged();

            if (listener != null)
                listener.onSelectionChanged(fileDescriptor, isChecked);
        } else if (fileDescriptor != null) {
            // In view mode, open clicked folder or file
            if (fileDescriptor.isDirectory()) {
                // The list and any selection are dropped before navigating.
                clear();
                checkedFiles.clear();

                File nextFolder = null;
                // This is computed from the folder being left, before currentFolder changes.
                boolean currentOneOfRoots = Arrays.asList(rootFiles).contains(currentFolder);

                if (fileDescriptor.getName().equals("..")) {
                    // Going up: from home folder to the treks directory, otherwise to the parent unless already at a root
                    if (currentFolder.equals(homeFolder)) {
                        nextFolder = WorkspaceFiles.treksDirectory(getContext());
                    } else if (!currentOneOfRoots) {
                        nextFolder = currentFolder.getParentFile();
                    }
                } else
                    nextFolder = fileDescriptor;

                boolean nextOneOfRoots = Arrays.asList(rootFiles).contains(nextFolder);

                if (fileDescriptor.getName().equals("..")) {
                    if (currentOneOfRoots) {

                        // Back at the roots: list them, or the contents of a single root that is not listed itself.
                        if ((rootFiles.length == 1 && showSingleRoot) || rootFiles.length > 1)
                            addAll(Arrays.asList(rootFiles));
                        else {
                            addAll(WorkspaceFiles.listFilesFiltered(getContext(), rootFiles[0], showHiddenFiles, extensionFilter));
                        }

                    } else {
                        // When the parent is a single root that is not listed itself, there is no
                        // level above. So home, if shown, takes the place of "..".
                        if (nextOneOfRoots && !((rootFiles.length == 1 && showSingleRoot) || rootFiles.length > 1)) {
                            if (showHome)
                                add(homeFolder);
                        } else
                            add(new File(".."));

                        addAll(WorkspaceFiles.listFilesFiltered(getContext(), nextFolder, showHiddenFiles, extensionFilter));
                    }
                } else {
                    // When navigating to a child folder, always keep a link to go back to parent
                    add(new File(".."));
                    addAll(WorkspaceFiles.listFilesFiltered(getContext(), nextFolder, showHiddenFiles, extensionFilter));
                }

                // May become null when leaving a root, and onFileOpened then receives null.
                currentFolder = nextFolder;
                notifyDataSetChanged();
                // Scrolls back to the top of the new listing.
                parent.setSelection(0);

                if (listener != null)
                    listener.onFileOpened(currentFolder);
            } else {
                boolean openEnabled = true;
                String requestedExtension = WorkspaceFiles.fileExtension(fileDescriptor);

                // Files with a dimmed extension are not reported to the listener.
                if (dimmedExtensions != null && dimmedExtensions.length > 0 && Arrays.asList(dimmedExtensions).contains(requestedExtension))
                    openEnabled = false;

                if (openEnabled && listener != null)
                    listener.onFileOpened(fileDescriptor);
            }
        }
    }

    /**
     * Handles long (press) click on file item: enters in selection mode if selection is enabled.
     * @param parent ListView instance that contains the file item.
     * @param view View instance of file item.
     * @param position Position of file item in ListView and internal files list.
     * @param idInView Unused.
     * @return Always returns true as we always handle the callback.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idInView) {
        File fileDescriptor = getItem(position);
        // ".." and home can never start a selection.
        if (selectionEnabled && !fileDescriptor.getName().equals("..") && !fileDescriptor.equals(homeFolder)) {
            enterSelectionMode();
            // Added after enterSelectionMode, because that call clears checkedFiles.
            checkedFiles.add(fileDescriptor);
            updateMenuItems();

            if (listener != null)
                listener.onItemLongPressed(fileDescriptor);
        }
        // Returns true even when nothing happened, so the long press is always consumed.
        return true;
    }
}
