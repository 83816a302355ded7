/*
 * Shows the plugins that can still be installed. On every resume it reads a JSON catalogue from
 * the app assets, keeps the entries whose package is not among those PluginRepository reports as
 * installed, and fills a ListView through PluginListAdapter. The list and empty-text fields are
 * set in onCreateView, so onResume relies on the view having been created first. Clicking an entry
 * opens a dialog whose install button is handled by InstallPluginClickListener, and when nothing
 * is left the list is hidden behind an empty message.
 */
package app.ui.callbacks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.gallery.PluginListAdapter;
import app.mapdb.PluginRepository;
import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the tab fragment for the plugins available in prironor
 */
public class PluginsAvailableFragment extends Fragment
        implements PluginListAdapter.OnPluginClickListener {
    /**
     * List in the layout
     */
    public ListView pluginsList;
    /**
     * Text view in the layout
     */
    public TextView emptyText;

    @Override
    public void onPluginClicked(final PluginInfos pluginInfos) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity(), 0);
        dialogBuilder.setTitle(pluginInfos.getTitle());
        dialogBuilder.setMessage(pluginInfos.getDescription());
        // A null listener still lets the negative button dismiss the dialog, with no further
        // action.
        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
        dialogBuilder.setPositiveButton(
                R.string.deprecated_plugins_activity_available_plugins_tab_install_button,
                new InstallPluginClickListener(this, pluginInfos));
        dialogBuilder.show();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.activity_deprecated_plugins_available_plugins, container, false
        );
        pluginsList = view.findViewById(R.id.listview);
        emptyText = view.findViewById(R.id.all_available_plugins_installed_textview);
        return view;
    }

    @Override
    public void onResume() {
        // The catalogue is rebuilt on every resume, so plugins installed while the screen was in
        // the background drop out when the user returns.
        super.onResume();

        //get all the installed plugins
        PluginRepository pluginRepository = PluginRepository.getInstance(getActivity());
        ArrayList<String> installedPackageNames = pluginRepository.getPluginPackages();

        //get all plugins_available infos
        ArrayList<PluginInfos> plugins = new ArrayList<>();
        try {
            // Use the localized file when it exists in the assets
            String filename = shared.utils.CommonUtils.currentLanguage();
            // With a language value of fr, the localized path becomes
            // plugins_infos-fr/plugins_infos.json: one folder per language, each holding a file of
            // the same name.
            String jsonLocalizedPath = "plugins_infos-" + filename + "/plugins_infos.json";

            // Otherwise take the default file
            if (!shared.utils.CommonUtils.assetExists(getActivity(), jsonLocalizedPath)) {
                jsonLocalizedPath = "plugins_infos/plugins_infos.json";
            }

            // Extract the text
            InputStream is = getActivity().getAssets().open(jsonLocalizedPath);
            String json = new String(shared.utils.CommonUtils.readStreamToBytes(is));

            // The asset must hold a top-level JSON array; anything else throws JSONException, and
            // the list stays empty.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject pluginObject = (JSONObject) array.get(i);
                try {
                    // All six fields are required: a missing one throws JSONException, which is
                    // caught just below and skips only that plugin while keeping the rest.
                    String packageName = pluginObject.getString("packageName");
                    // Filtering by package name alone means an installed plugin never appears
                    // here, whatever the rest of its catalogue entry says.
                    if (!installedPackageNames.contains(packageName)) {
                        String title = pluginObject.getString("title");
                        String shortDescription = pluginObject.getString("shortDescription");
                        String description = pluginObject.getString("description");
                        String author = pluginObject.getString("author");
                        String contact = pluginObject.getString("contact");
                        PluginInfos infos = new PluginInfos(
                                packageName, title, shortDescription, description, author, contact,
                                true
                        );
                        plugins.add(infos);
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        } catch (IOException | JSONException exception) {
            // An unreadable asset or a malformed array ends parsing early, but plugins added
            // before the failure are still shown.
            exception.printStackTrace();
        }

        // A new adapter is built on each resume, and this fragment registers itself to receive
        // item clicks through onPluginClicked.
        if (plugins.size() > 0) {
            //set list view adapter
            PluginListAdapter pluginListAdapter = new PluginListAdapter(
                    getActivity(), pluginsList, plugins, 1
            );
            pluginListAdapter.itemClickListener = this;
            pluginsList.setAdapter(pluginListAdapter);

            pluginsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            pluginsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
