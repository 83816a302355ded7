/*
 * Shows a dialog of ways to share a trek file. The trek is copied into the internal temp directory
 * on a background thread, and that copy is what the share intents point to. gpxShareIntents
 * converts the copy to GPX on first use, caches the result in gpxFile and builds a list around it,
 * while trekShareIntents builds the same kinds of options around the copy itself. Both lists put
 * save-as first, then the publish actions, plugin services and external apps. The adapter hands
 * selections to an AppSelectionHandler that holds the ShareCallback found on the activity or the
 * parent fragment. gpxFile and the checkbox state are kept in the saved instance state.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.doc.KmlParser;
import app.prironor.api.KmzImporter;
import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;
import app.mapdb.PluginRepository;
import app.mapdb.WorkspaceFiles;

import com.at.prironor.R;
import com.at.prironor.model.entity.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class ShareTrekDialog extends androidx.fragment.app.DialogFragment {

    //////////////////////////////
    ///// DIALOG CALLBACKS
    /////////////////////////////
    public interface ShareCallback {
        /** user chose an application for sharing the trek */
        void onShareIntentChosen(ShareTrekDialog dialog, Intent shareIntent);
    }

    //////////////////////////////
    /// MEMBERS
    /////////////////////////////
    public CheckBox convertCheckbox;
    /**
     * These views are assigned in onCreateDialog and stay null until it runs.
     */
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public AppListAdapter adapter;

    /**
     * Copy of the trek in the internal temp directory, with the same name as the source. It is
     * assigned before the copy thread starts and is the input for the GPX conversion and for the
     * publish and plugin intents.
     */
    public File sharedFile;
    /**
     * Cached GPX conversion of sharedFile. It is null until gpxShareIntents builds it and goes
     * back to null when a conversion fails. It is restored from saved state, so a recreated dialog
     * can reuse it for as long as the file still exists.
     */
    public File gpxFile;
    private static final String STATE_TREK_CONVERTED_IN_GPX = "STATE_TREK_CONVERTED_IN_GPX";
    private static final String STATE_CONVERT_TO_GPX_CHECKBOX_CHECKED = "STATE_CONVERT_TO_GPX_CHECKBOX_CHECKED";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // fetch arguments
        final String title = requireArguments().getString("EXTRA_TITLE");
        // getSerializable returns null when the key is missing, and the check below turns that
        // into a RuntimeException.
        final File trekFile = (File) requireArguments().getSerializable("EXTRA_TREK");

        // sanity check
        //noinspection ConstantConditions
        if (trekFile == null) throw new RuntimeException("ShareTrekDialog needs a file");

        //////////////////
        /// FIND CALLBACK
        /////////////////
        ShareCallback callback;
        // The callback is looked up on getActivity() first, then on getParentFragment(). It may end
        // up null.
        if (getActivity() instanceof ShareCallback)
            callback = (ShareCallback) getActivity();
        else if (getParentFragment() instanceof ShareCallback)
            callback = (ShareCallback) getParentFragment();
        else
            callback = null;

        //////////////////
        /// BUILD THE DIALOG
        /////////////////
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext(), 0);
        builder.setTitle(title);

        // cancel button
        builder.setNegativeButton(R.string.common_cancel, null);

        // create dialog
        androidx.fragment.app.FragmentActivity activity = getActivity();
        LinearLayout dialogView = new LinearLayout(activity);
        requireActivity().getLayoutInflater().inflate(R.layout.ui_dialog_share_trek, dialogView);
        builder.setView(dialogView);
        convertCheckbox = dialogView.findViewById(R.id.convertToGpxCheckbox);
        recyclerView = dialogView.findViewById(R.id.recyclerView);
        progressBar = dialogView.findViewById(R.id.progressBar);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // On recreation, restores the cached GPX file and the checkbox. getBoolean falls back to
        // false when the key is missing.
        if (savedInstanceState != null) {
            gpxFile = (File) savedInstanceState.getSerializable(STATE_TREK_CONVERTED_IN_GPX);
            convertCheckbox.setChecked(savedInstanceState.getBoolean(STATE_CONVERT_TO_GPX_CHECKBOX_CHECKED, false));
        }

        //////////////////
        /// BUILD SHARED INTENT
        /////////////////
        // first, copy trek file to a temporary location
        sharedFile = new File(WorkspaceFiles.internalTempDirectory(requireActivity()), trekFile.getName());
        // The copy runs on its own thread so the dialog can be returned at once. Nothing here
        // waits for it, so the copy may still be in progress when the dialog first appears.
        new Thread(new TrekFileCopyTask(this, trekFile)).start();

        // build the list of options
        adapter = new AppListAdapter(requireActivity(), new ArrayList<>(), new AppSelectionHandler(this, callback));
        // The adapter starts with an empty list. Selections go to an AppSelectionHandler built
        // with this dialog and a callback that may be null.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        convertCheckbox.setOnClickListener(new DownloadToggleClickListener(this));
        // Only a Cancel button is added. Its listener is null, so AlertDialog simply closes the
        // dialog when it is pressed.
        return builder.create();
    }

    //////////////////////////////
    ///// INTENTS
    /////////////////////////////
    public final ArrayList<Intent> gpxShareIntents() {
        // Converts sharedFile to GPX unless a cached file still exists. It then lists save-as for
        // the GPX, the publish actions for the original trek, the plugin intents, and external
        // apps for the GPX. A failed conversion returns an empty list, so the caller gets no
        // options at all.
        try {
            //////////////////
            /// CREATE GPX FILE IF NEEDED
            /////////////////
            if (gpxFile == null || !gpxFile.exists()) {
                String gpxFileName = WorkspaceFiles.baseName(sharedFile) + ".gpx";
                gpxFile = new File(WorkspaceFiles.internalTempDirectory(requireContext()), gpxFileName);
                // A leftover file at that path is removed before converting. A failed delete is
                // only logged, and the conversion still goes ahead.
                if (gpxFile.exists()) {
                    if (!gpxFile.delete())
                        Log.e(getClass().getName(), "Unable to delete: " + gpxFile.getAbsolutePath());
                }
                KmzImporter.convertToGpx(requireContext(), sharedFile, gpxFile);
            }
        } catch (KmlParser.InvalidKmlException | ParserConfigurationException | SAXException | TransformerException | IOException e) {
            // On failure, any file at the GPX path is removed and the cache is cleared, so the
            // next call tries the conversion again.
            e.printStackTrace();
            if (gpxFile != null && gpxFile.exists() && !gpxFile.delete())
                Log.e(getClass().getName(), "Unable to delete: " + gpxFile.getAbsolutePath());
            gpxFile = null;
            return new ArrayList<>();
        }

        //////////////////
        /// COLLECT INTENTS
        /////////////////
        ArrayList<Intent> shareOptions = new ArrayList<>();
        // When getContext() is null, the built-in actions are skipped, but plugin and external
        // options are still added.
        if (getContext() != null) {
            // first add generic operations
            shareOptions.add(safSaveAsIntent(getContext(), gpxFile));
            // Files ending in .rte get only save-as from the built-in actions, with no publish
            // entries.
            if (!sharedFile.getName().endsWith(".rte")) {
                // The publish actions take the original trek copy, not the GPX, even in this GPX
                // list.
                shareOptions.add(publishToPrironorIntent(getContext(), sharedFile));

                User user = AppPreferences.getSignedInUser(getContext());
                // The last publish action is offered only when a user is signed in and that user
                // has a customer token.
                if (user != null && user.getIgnRandoCustomerToken() != null) {
                    shareOptions.add(publishToIgnRandoIntent(getContext(), sharedFile));
                }
            }
        }

        // then add plugin provided services
        shareOptions.addAll(pluginShareIntents());

        // then add external share options
        shareOptions.addAll(AppUtils.getShareFileIntents(getActivity(), gpxFile, "application/gpx+xml"));
        return shareOptions;
    }
    /**
     * Uses the same order as gpxShareIntents (save-as, publish actions, plugins, external apps),
     * but every entry carries the trek copy itself. External apps are matched with a wildcard MIME
     * type. No conversion happens here, so this list cannot be emptied by a conversion failure.
     */
    public final ArrayList<Intent> trekShareIntents() {
        //////////////////
        /// COLLECT INTENTS
        /////////////////
        ArrayList<Intent> shareOptions = new ArrayList<>();
        // Without a context the built-in actions are skipped, but plugin and external options are
        // still added.
        if (getContext() != null) {
            // first add generic operations
            shareOptions.add(safSaveAsIntent(getContext(), sharedFile));
            if (!sharedFile.getName().endsWith(".rte")) {
                shareOptions.add(publishToPrironorIntent(getContext(), sharedFile));

                User user = AppPreferences.getSignedInUser(getContext());
                if (user != null && user.getIgnRandoCustomerToken() != null) {
                    shareOptions.add(publishToIgnRandoIntent(getContext(), sharedFile));
                }
            }
        }

        // then add plugin provided services
        shareOptions.addAll(pluginShareIntents());

        // then add external share options
        shareOptions.addAll(AppUtils.getShareFileIntents(getActivity(), sharedFile, "application/vnd.google-earth.*"));
        return shareOptions;
    }
    /**
     * Builds one SHARE_TREK intent for each enabled plugin package that exposes a content provider
     * and declares every capability in requiredCapabilities. Each intent targets that package and
     * carries sharedFile both as a File extra and as a FileProvider content URI.
     */
    public final ArrayList<Intent> pluginShareIntents() {
        ArrayList<Intent> intents = new ArrayList<>();
        PluginRepository repository = PluginRepository.getInstance(getActivity());
        PluginRepository.Capability[] requiredCapabilities = {PluginRepository.Capability.SHARE_TREK};

        // collect installed plugins offering all required capabilities
        ArrayList<String> packageNames = new ArrayList<>();
        try {
            // Passing a null process name queries providers from every package. The contains check
            // below keeps a package that has several providers from being added more than once.
            List<ProviderInfo> providers = PluginRepository.ctx.getPackageManager().queryContentProviders(null, 0, 0);
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    if (info.packageName.startsWith("com.at.prironor.plugin.") && repository.isEnabled(info.packageName)
                            && !packageNames.contains(info.packageName)) {
                        ArrayList<PluginRepository.Capability> capabilities = repository.getCapabilities(info.packageName);
                        boolean hasAllCapabilities = true;
                        // A plugin must offer every listed capability. With a single required
                        // capability this comes down to one contains check.
                        for (PluginRepository.Capability capability : requiredCapabilities) {
                            if (!capabilities.contains(capability)) {
                                hasAllCapabilities = false;
                                break;
                            }
                        }
                        if (hasAllCapabilities) {
                            packageNames.add(info.packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (String packageName : packageNames) {
            // Only plugins whose menu item is a two-element array holding a String label and a
            // byte[] get an intent. Any other plugin is skipped.
            Object[] item = PluginRepository.getInstance(getActivity()).getPickTrekMenuItem(packageName);
            if (item != null && item.length == 2 && item[0] instanceof String && item[1] instanceof byte[]) {
                if (packageName.equals("com.at.prironor.plugin.ign") && item[0].equals("IGNrando'")) {
                    continue;
                }

                Intent intent = new Intent("com.at.prironor.SHARE_TREK");
                intent.setPackage(packageName);
                intent.putExtra("started-from-prironor", true);
                intent.putExtra("trek-file", sharedFile);
                // The authority is this app's package name plus .fileprovider, so that provider
                // must be declared and must cover the temp directory. Otherwise getUriForFile
                // throws IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".fileprovider", sharedFile));
                intents.add(intent);
            }
        }
        return intents;
    }
    /**
     * Each built-in action is an intent limited to this app's own package, with the file in a
     * Serializable EXTRA_FILE extra, so only a handler inside this app can receive it.
     */
    public final Intent publishToPrironorIntent(Context context, File input) {
        Intent intent = new Intent("com.at.prironor.PUBLISH_TO_PRIRONOR");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("EXTRA_FILE", input);
        return intent;
    }
    public final Intent publishToIgnRandoIntent(Context context, File input) {
        Intent intent = new Intent("com.at.prironor.PUBLISH_TO_IGN_RANDO");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("EXTRA_FILE", input);
        return intent;
    }
    public final Intent safSaveAsIntent(Context context, File input) {
        Intent intent = new Intent("com.at.prironor.SAF_SAVE_AS");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("EXTRA_FILE", input);
        return intent;
    }

    //////////////////////////////
    /// ACTIVITY LIFECYCLE
    /////////////////////////////
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreateDialog when the dialog is recreated.
        outState.putSerializable(STATE_TREK_CONVERTED_IN_GPX, gpxFile);
        outState.putSerializable(STATE_CONVERT_TO_GPX_CHECKBOX_CHECKED, convertCheckbox.isChecked());
        super.onSaveInstanceState(outState);
    }
}
