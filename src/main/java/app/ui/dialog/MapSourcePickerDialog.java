/*
 * Dialog fragment that lets the user pick a map source and hands the choice back to the parent
 * fragment manager. onCreateDialog reads the title, the negative button label and an extra bundle
 * from the arguments, inflates the picker layout, and builds a MapSourceAdapter that starts empty.
 * It then starts a background thread running LoadMapSourcesRunnable, which gets this fragment. A
 * tap on an item reaches onItemSelected, which posts the plugin package stored for that position,
 * the source id and the extra bundle as a fragment result keyed by the tag, then dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.layers.MapLayerBase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;
import shared.utils.CommonUtils;

public class MapSourcePickerDialog extends DialogFragment implements MapSourceAdapter.MapSourceActionListener {
	public MapSourceAdapter sourceAdapter;
	public RecyclerView sourcesRecyclerView;
	public ProgressBar progressBar;
	/**
	 * Package names from PluginRepository, fetched in onCreateDialog before the load thread
	 * starts.
	 */
	public List<String> sourceNames;
	/**
	 * Adapter position to plugin package name, read by onItemSelected; a position with no entry
	 * puts a null RESULT_PLUGIN in the result.
	 */
	public final Map<Integer, String> pluginsByPosition = new HashMap<>();
	/**
	 * Bundle from the caller's arguments, returned unchanged under RESULT_EXTRA_ARGUMENTS; null
	 * when the arguments lack it or are absent.
	 */
	public Bundle extraArguments;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = null;
		String dismissButtonTitle = null;
		final Bundle arguments = getArguments();
		if (arguments != null) {
			title = arguments.getString("EXTRA_TITLE");
			dismissButtonTitle = arguments.getString("EXTRA_NEGATIVE_BUTTON_TITLE");
			extraArguments = arguments.getBundle("EXTRA_EXTRA_ARGUMENTS");
		}

		MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity(), 0);
		dialogBuilder.setTitle(title);
		// With a null listener the negative button only closes the dialog and publishes nothing.
		dialogBuilder.setNegativeButton(dismissButtonTitle, null);

		// Add custom view to dialog
		LinearLayout layout = new LinearLayout(getActivity());
		getActivity().getLayoutInflater()
				.inflate(R.layout.ui_dialog_map_source_picker_dialog, layout);
		MaterialAlertDialogBuilder alertParams = dialogBuilder;
		alertParams.setView(layout);

		// Fetch views
		sourcesRecyclerView = layout.findViewById(R.id.mapSourcesRecyclerView);
		progressBar = layout.findViewById(R.id.progressBar);
		// Map sources
		sourceNames = PluginRepository.getInstance(getActivity()).getPluginPackages();
		// The adapter starts with an empty list rather than sourceNames; both size arguments are
		// 24 dp converted to pixels for this screen.
		sourceAdapter = new MapSourceAdapter(getActivity(), sourcesRecyclerView, new ArrayList<>(), false,
				false, CommonUtils.dpToPx(getActivity(), 24), CommonUtils.dpToPx(getActivity(), 24));
		// Routes item, menu and download taps from the adapter back to this fragment.
		sourceAdapter.listener = this;
		sourcesRecyclerView.setAdapter(sourceAdapter);
		sourcesRecyclerView.setPadding(0, 0, 0, 0);

		// Load sources
		new Thread(new LoadMapSourcesRunnable(this)).start();

		return dialogBuilder.create();
	}

	@Override
	public void onItemSelected(MapLayerBase source, int position) {
		// Publish result
		String templatePackageName = pluginsByPosition.get(position);
		// The result is published only when getTag() is set. The dialog closes either way.
		if (getTag() != null) {
			Bundle result = new Bundle();
			result.putString("RESULT_PLUGIN", templatePackageName);
			result.putLong("RESULT_SOURCE_ID", source.id);
			result.putBundle("RESULT_EXTRA_ARGUMENTS", extraArguments);
			// The tag given when the dialog was shown is the result key, so the parent must
			// register its result listener under that same tag.
			getParentFragmentManager().setFragmentResult(getTag(), result);
		}

		// Hide dialog
		dismiss();
	}

	/**
	 * Menu and download actions have no effect in this picker; only plain selection produces a
	 * result.
	 */
	@Override
	public void onItemMenuClicked(MapLayerBase source, int position) {}

	@Override
	public void onItemDownloadClicked(MapLayerBase source, int position) {}
}
