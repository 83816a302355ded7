package app.ui.callbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.gallery.PluginListAdapter;
import app.mapdb.PluginRepository;
import com.at.prironor.R$id;
import com.at.prironor.R$layout;
import com.at.prironor.R$string;
import com.at.prironor.model.entity.PluginInfos;
import e.p.a.m;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the tab fragment for the plugins available in prironor
 */
public class PluginsAvailableFragment extends m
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
    public void showInstallDialog(final PluginInfos pluginInfos) {
        f.e.b.b.m.b_2 dialogBuilder = new f.e.b.b.m.b_2(s0(), 0);
        dialogBuilder.a_4.e = pluginInfos.getTitle();
        dialogBuilder.a_4.g = pluginInfos.getDescription();
        dialogBuilder.j(R$string.common_cancel, null);
        dialogBuilder.l(
                R$string.deprecated_plugins_activity_available_plugins_tab_install_button,
                new InstallPluginClickListener(this, pluginInfos));
        dialogBuilder.h();
    }

    @Override
    public View e1(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R$layout.activity_deprecated_plugins_available_plugins, container, false
        );
        pluginsList = (ListView) view.findViewById(R$id.listview);
        emptyText = (TextView) view.findViewById(R$id.all_available_plugins_installed_textview);
        return view;
    }

    @Override
    public void r1() {
        super.r1();

        //get all the installed plugins
        PluginRepository pluginRepository = PluginRepository.getInstance(s0());
        ArrayList<String> installedPackageNames = pluginRepository.getPluginPackages();

        //get all plugins_available infos
        ArrayList<PluginInfos> plugins = new ArrayList<>();
        try {
            // Use the localized file when it exists in the assets
            String filename = e.b0.s.p();
            String jsonLocalizedPath = "plugins_infos-" + filename + "/plugins_infos.json";

            // Otherwise take the default file
            if (!e.b0.s.c(s0(), jsonLocalizedPath)) {
                jsonLocalizedPath = "plugins_infos/plugins_infos.json";
            }

            // Extract the text
            InputStream is = s0().getAssets().open(jsonLocalizedPath);
            String json = new String(e.b0.s.n(is));

            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject pluginObject = (JSONObject) array.get(i);
                try {
                    String packageName = pluginObject.getString("packageName");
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
            exception.printStackTrace();
        }

        if (plugins.size() > 0) {
            //set list view adapter
            PluginListAdapter pluginListAdapter = new PluginListAdapter(
                    s0(), pluginsList, plugins, 1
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
