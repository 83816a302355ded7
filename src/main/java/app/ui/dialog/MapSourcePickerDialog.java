package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertController;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.layers.MapLayerBase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;

/**
 * Lets the user pick a map source from the installed plugin packages. The choice goes back as a
 * fragment result holding the plugin package, the source id and the caller's extra arguments.
 */
public class MapSourcePickerDialog extends e.p.a.l implements MapSourceAdapter.MapSourceActionListener {
	public MapSourceAdapter sourceAdapter;
	public RecyclerView sourcesRecyclerView;
	public ProgressBar progressBar;
	public List<String> sourceNames;
	/**
	 * Read in onSourceSelected. A position with no entry yields a null plugin package in the
	 * result.
	 */
	public final Map<Integer, String> pluginsByPosition = new HashMap<>();
	public Bundle extraArguments;

	@Override
	public Dialog W1(Bundle savedInstanceState) {
		String title = null;
		String dismissButtonTitle = null;
		// All arguments are optional. Without them the title, button label and extra arguments
		// stay null.
		if (p_2 != null) {
			title = p_2.getString("EXTRA_TITLE");
			dismissButtonTitle = p_2.getString("EXTRA_NEGATIVE_BUTTON_TITLE");
			extraArguments = p_2.getBundle("EXTRA_EXTRA_ARGUMENTS");
		}

		f.e.b.b.m.b_2 dialogBuilder = new f.e.b.b.m.b_2(s0(), 0);
		dialogBuilder.a_4.e = title;
		dialogBuilder.k(dismissButtonTitle, null);

		// Add custom view to dialog
		LinearLayout layout = new LinearLayout(s0());
		s0().getLayoutInflater()
				.inflate(R.layout.ui_dialog_map_source_picker_dialog, layout);
		AlertController.b_2 alertParams = dialogBuilder.a_4;
		alertParams.u = layout;
		alertParams.t = 0;

		// Fetch views
		sourcesRecyclerView = layout.findViewById(R.id.mapSourcesRecyclerView);
		progressBar = layout.findViewById(R.id.progressBar);
		// Map sources
		sourceNames = PluginRepository.getInstance(s0()).getPluginPackages();
		// The adapter starts empty. The background thread started below fills it, so the list is
		// empty until loading ends.
		sourceAdapter = new MapSourceAdapter(s0(), sourcesRecyclerView, new ArrayList<>(), false,
				false, e.b0.s.i(s0(), 24), e.b0.s.i(s0(), 24));
		sourceAdapter.listener = this;
		sourcesRecyclerView.setAdapter(sourceAdapter);
		sourcesRecyclerView.setPadding(0, 0, 0, 0);

		// Load sources
		new Thread(new LoadMapSourcesRunnable(this)).start();

		return dialogBuilder.a();
	}

	@Override
	public void onSourceSelected(MapLayerBase source, int position) {
		// Publish result
		String templatePackageName = pluginsByPosition.get(position);
		// The result is published only when H is set. The dialog closes either way.
		if (H != null) {
			Bundle result = new Bundle();
			result.putString("RESULT_PLUGIN", templatePackageName);
			result.putLong("RESULT_SOURCE_ID", source.id);
			result.putBundle("RESULT_EXTRA_ARGUMENTS", extraArguments);
			F0().h0(H, result);
		}

		// Hide dialog
		V1(false, false);
	}

	/**
	 * Highlighting and dismissing a source need no action in this dialog.
	 */
	@Override
	public void onSourceHighlighted(MapLayerBase source, int position) {}

	@Override
	public void onSourceDismissed(MapLayerBase source, int position) {}
}
