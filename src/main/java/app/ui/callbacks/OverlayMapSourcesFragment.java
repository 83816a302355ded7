/*
 * Lists the overlay map sources and lets the user toggle, edit or delete them. onCreateView binds
 * the views, shows only the progress bar, builds an empty MapSourceAdapter that reports to this
 * fragment and starts OverlayMapSourcesLoader on a new thread. Toggles write a visibility
 * preference, and the row menu opens the XYZ or WMS editor depending on the source's protocol. A
 * confirmed delete removes the database row on the calling thread and then reloads the list.
 * Result code 2 is set on the host activity after a change, and a returned 2 from an editor also
 * reloads the list.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;
import com.at.prironor.activity.HandleWMSMapSourceActivity;

import app.map.layers.MapLayerBase;
import app.map.layers.ZIndexedTileSet;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;
import app.ui.dialog.choice.ChoiceDialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the overlay map sources and handles toggling, editing and deleting them. A delete first
 * goes through a confirmation dialog that calls back onPositiveChoice.
 */
public class OverlayMapSourcesFragment extends Fragment implements MapSourceAdapter.MapSourceActionListener, ChoiceDialogFragment.ChoiceListener {
    /**
     * Keyed by adapter position and only read in this fragment, in onItemSelected.
     */
    public Map<Integer, String> mapSourceNames = new HashMap<>();
    /**
     * Set in onCreateView from the same PluginRepository package list that the offline sources
     * fragment reads.
     */
    public List<String> overlayMapSourceIds;
    public RecyclerView mapSourcesRecyclerView;
    public MapSourceAdapter mapSourcesAdapter;
    public TextView noMapSourcesMessageTextView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the offline sources list, so the view ids below are the same as
        // there.
        View view = inflater.inflate(R.layout.activity_maps_map_sources_fragments, container, false);
        this.overlayMapSourceIds = PluginRepository.getInstance(getActivity()).getPluginPackages();
        this.mapSourcesRecyclerView = view.findViewById(R.id.mapSourcesRecyclerView);
        this.noMapSourcesMessageTextView = view.findViewById(R.id.noMapSourcesMessageTextView);
        this.progressBar = view.findViewById(R.id.progressBar);
        // Only the progress bar shows at first. The list and the empty-list message start hidden.
        this.mapSourcesRecyclerView.setVisibility(View.GONE);
        this.noMapSourcesMessageTextView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // Unlike the offline list, the empty message here is plain text with no inline icon.
        this.noMapSourcesMessageTextView.setText(getString(R.string.maps_activity_overlay_map_source_empty_list_textview));
        this.mapSourcesAdapter = new MapSourceAdapter(getActivity(), this.mapSourcesRecyclerView, new ArrayList<>());
        // The listener is set before loadMapSources is called, so the callbacks are wired by the
        // time any row appears.
        this.mapSourcesAdapter.listener = this;
        this.mapSourcesRecyclerView.setAdapter(this.mapSourcesAdapter);
        loadMapSources();
        return view;
    }

    /**
     * Each call starts a new thread. It is called again after a delete and after an edit result,
     * to refresh the list.
     */
    public void loadMapSources() {
        new Thread(new OverlayMapSourcesLoader(this)).start();
    }

    @Override
    public void onItemSelected(MapLayerBase mapSource, int position) {
        // Every handler here does nothing when getActivity() returns null.
        if (getActivity() != null) {
            // mapSourceNames is keyed by adapter position. A position with no entry passes null on
            // as the name.
            String id = (String) this.mapSourceNames.get(Integer.valueOf(position));
            // Throws ClassCastException if the row's layer is not a ZIndexedTileSet.
            AppPreferences.setOverlayMapVisible(getActivity(), ((ZIndexedTileSet) mapSource).id, id, mapSource.displayed);
            // Result code 2 is the same code that onActivityResult forwards to the caller and
            // reloads on.
            getActivity().setResult(2);
        }
    }

    @Override
    public void onItemMenuClicked(MapLayerBase mapSource, int clickedPosition) {
        if (getActivity() != null) {
            // This is the same cast as in onItemSelected. The tile set's protocol then chooses
            // which editor opens.
            ZIndexedTileSet tileSet = (ZIndexedTileSet) mapSource;
            // Switches on the enum ordinal: 0 opens the XYZ editor and 1 opens the WMS editor. Any
            // other type is ignored. Reordering that enum changes which editor opens.
            switch (tileSet.protocol.ordinal()) {
                case 0:
                    Intent editOverlayMapSourceIntent = new Intent(getActivity(), AddOrHandleXYZMapSourceActivity.class);
                    // Only the XYZ editor is sent an ACTION of EDIT. Both editors receive the
                    // source id and the OVERLAY_MAP_SOURCE type.
                    editOverlayMapSourceIntent.putExtra("ACTION", "EDIT");
                    editOverlayMapSourceIntent.putExtra("MAP_SOURCE_ID", mapSource.id);
                    editOverlayMapSourceIntent.putExtra("TYPE", "OVERLAY_MAP_SOURCE");
                    // onActivityResult reacts only to the result code, never to this request
                    // code 4.
                    startActivityForResult(editOverlayMapSourceIntent, 4);
                    return;
                case 1:
                    Intent editOverlayMapSourceIntent2 = new Intent(getActivity(), HandleWMSMapSourceActivity.class);
                    editOverlayMapSourceIntent2.putExtra("MAP_SOURCE_ID", mapSource.id);
                    editOverlayMapSourceIntent2.putExtra("TYPE", "OVERLAY_MAP_SOURCE");
                    // Both editors use request code 4, so a returned result cannot tell which one
                    // sent it.
                    startActivityForResult(editOverlayMapSourceIntent2, 4);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onItemDownloadClicked(MapLayerBase mapSource, int position) {
        if (getActivity() != null) {
            Bundle dialogData = new Bundle();
            // The id travels in the dialog's Bundle so onPositiveChoice knows which source to
            // delete.
            dialogData.putLong("mapId", mapSource.id);
            // The title replaces "$1" in the message. For example, "Delete $1?" with the title
            // "Topo" becomes "Delete Topo?".
            ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newDialogWithData(R.drawable.ic_action_warning_dark, getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_title), getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_message).replace("$1", mapSource.title), getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_positive_button), getString(R.string.common_cancel), dialogData);
            // Because this fragment is the target, a confirmed choice reaches onPositiveClick
            // below.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onPositiveClick(ChoiceDialogFragment choiceDialogFragment) {
        // This reads the id stored by onItemDownloadClicked, and a missing key gives 0.
        long mapId = choiceDialogFragment.extraData.getLong("mapId");
        // The row is deleted by id, then its visibility preference is cleared, then the list is
        // reloaded so it matches the database.
        MapDatabase.getInstance(getActivity()).getWritableDatabase().delete("OVERLAY_MAP_SOURCE", "id_overlay_map_source = ?", new String[]{String.valueOf(mapId)});
        // The preference is written through MapDatabase.appContext with a null name, which marks
        // the deleted id as hidden.
        AppPreferences.setOverlayMapVisible(MapDatabase.appContext, mapId, null, false);
        // Reloading starts a new loader thread, so the list refreshes after this method returns.
        loadMapSources();
    }

    /**
     * Cancelling the dialog leaves the source in place.
     */
    @Override
    public void onNegativeClick(ChoiceDialogFragment choiceDialogFragment) {
    }

    @Override
    public void onNeutralClick(ChoiceDialogFragment choiceDialogFragment) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 0 is Activity.RESULT_CANCELED and changes nothing.
        if (resultCode == 0) {
            return;
        }
        // Only code 2 is forwarded and triggers a reload. Any other non-zero code is ignored, and
        // so is a result that arrives while the fragment has no activity.
        if (resultCode == 2 && getActivity() != null) {
            getActivity().setResult(2);
            loadMapSources();
        }
    }
}
