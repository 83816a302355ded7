/*
 * Fragment listing the installed plugins known to the plugin repository. Views are looked up once
 * in onCreateView and reused. onResume rebuilds the adapter from the repository each time the
 * fragment comes back to the foreground, so the list follows plugin changes made elsewhere. A
 * click on a plugin row comes back here through the adapter's listener and starts that plugin's
 * launch activity.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.gallery.PluginListAdapter;
import app.mapdb.PluginRepository;
import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;

import java.util.ArrayList;

public class InstalledPluginsFragment extends Fragment implements PluginListAdapter.OnPluginClickListener {
  public ListView listView;
  
  public TextView emptyView;
  
  @Override
  public void onPluginClicked(PluginInfos pluginInfos) {
    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pluginInfos.getPackageName());
    // The launch intent gets a flag and a boolean extra that marks the launch as coming from this
    // list.
    intent.setFlags(67108864);
    intent.putExtra("started-from-prironor", true);
    startActivity(intent);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_deprecated_plugins_installed_plugins, container, false);
    this.listView = view.findViewById(R.id.listview);
    this.emptyView = view.findViewById(R.id.no_installed_plugin_textview);
    return view;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    ArrayList<PluginInfos> installedPlugins = PluginRepository.getInstance(getActivity()).getPluginInfos();
    // With no plugins, the list is hidden and the empty-state text is shown; the two views are
    // always toggled together.
    if (installedPlugins.size() > 0) {
      PluginListAdapter pluginListAdapter = new PluginListAdapter(getActivity(), this.listView, installedPlugins, 2);
      // The fragment registers itself so row clicks reach onPluginClicked.
      pluginListAdapter.itemClickListener = this;
      this.listView.setAdapter(pluginListAdapter);
      this.listView.setVisibility(View.VISIBLE);
      this.emptyView.setVisibility(View.GONE);
    } else {
      this.listView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
    } 
  }
}
