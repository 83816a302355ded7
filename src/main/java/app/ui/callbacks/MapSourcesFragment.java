/*
 * Fragment that lists the base map sources in a RecyclerView. It also handles their selection,
 * editing and deletion. onCreateView starts in a loading state and calls reloadMapSources, which
 * loads the list on a new thread through LoadBaseMapSourcesRunnable. Selecting an item stores it
 * as the base map preference. The item menu opens the XYZ or WMS editor for a result. The download
 * action asks for delete confirmation, and this fragment receives the dialog's clicks. Any change
 * sets activity result 2 so the host can tell that sources changed.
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

import app.ui.dialog.choice.ChoiceDialogFragment;
import app.map.layers.MapLayerBase;
import app.map.layers.TileSetConfig;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;

import com.at.prironor.R;
import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;
import com.at.prironor.activity.HandleWMSMapSourceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapSourcesFragment extends androidx.fragment.app.Fragment implements ChoiceDialogFragment.ChoiceListener, MapSourceAdapter.MapSourceActionListener {
    public RecyclerView mapSourcesRecyclerView;
    public TextView emptyMessageView;
    public ProgressBar loadingIndicator;
    public MapSourceAdapter mapSourcesAdapter;
    public List<String> mapSourceIds;
    /**
     * Maps adapter position to the menu id stored with the chosen source in onItemSelected. A
     * position with no entry yields null.
     */
    public final Map<Integer, String> menuIdsByPosition = new HashMap();

    @Override
    public void onPositiveClick(ChoiceDialogFragment choiceDialogFragment) {
        // The id travels in the dialog's extra bundle, filled in onItemDownloadClicked. A missing
        // key reads as 0.
        long mapId = choiceDialogFragment.extraData.getLong("mapId");
        // The delete runs on the calling thread. Only the reload that follows runs in the
        // background.
        MapDatabase.getInstance(getActivity()).deleteBaseMapSource(mapId);
        reloadMapSources();
    }

    /**
     * Starts a new thread each time it is called, so calls made in quick succession can overlap.
     */
    public void reloadMapSources() {
        new Thread(new LoadBaseMapSourcesRunnable(this)).start();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only result code 2 from an editor matters. It is passed on to the host activity and the
        // list is reloaded, so edits show up. Other result codes, including 0, leave everything
        // unchanged.
        if (i2 != 0 && i2 == 2 && getActivity() != null) {
            getActivity().setResult(2);
            reloadMapSources();
        }
    }

    @Override
    public void onItemSelected(MapLayerBase mapLayerBase, int i) {
        if (getActivity() != null) {
            String menuId = this.menuIdsByPosition.get(i);
            // The item is cast to TileSetConfig. A different MapLayerBase subtype would throw a
            // ClassCastException here.
            AppPreferences.setBaseMapSource(getActivity(), (TileSetConfig) mapLayerBase, menuId);
            getActivity().setResult(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.activity_maps_map_sources_fragments, viewGroup, false);
        this.mapSourceIds = PluginRepository.getInstance(getActivity()).getPluginPackages();
        this.mapSourcesRecyclerView = inflate.findViewById(R.id.mapSourcesRecyclerView);
        this.emptyMessageView = inflate.findViewById(R.id.noMapSourcesMessageTextView);
        this.loadingIndicator = inflate.findViewById(R.id.progressBar);
        // The list and the empty message stay hidden and the progress bar stays visible until the
        // background load updates them.
        this.mapSourcesRecyclerView.setVisibility(View.GONE);
        this.emptyMessageView.setVisibility(View.GONE);
        this.loadingIndicator.setVisibility(View.VISIBLE);
        // The adapter starts with an empty list and is filled by the background load. Setting the
        // listener routes item selection, menu and download clicks back to this fragment.
        this.mapSourcesAdapter = new MapSourceAdapter(getActivity(), this.mapSourcesRecyclerView, new ArrayList());
        MapSourceAdapter mapSourceAdapter = this.mapSourcesAdapter;
        mapSourceAdapter.listener = this;
        this.mapSourcesRecyclerView.setAdapter(mapSourceAdapter);
        RecyclerView recyclerView = this.mapSourcesRecyclerView;
        // Only the top padding changes, to 16 dp converted to pixels for the current display. The
        // other sides keep their layout values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), shared.utils.CommonUtils.dpToPx(inflate.getContext(), 16), this.mapSourcesRecyclerView.getPaddingRight(), this.mapSourcesRecyclerView.getPaddingBottom());
        reloadMapSources();
        return inflate;
    }

    @Override
    public void onItemMenuClicked(MapLayerBase mapLayerBase, int i) {
        if (getActivity() != null) {
            // Ordinal 0 opens the XYZ editor and ordinal 1 the WMS editor. Other types have no
            // menu action. Both editors use request code 3, which is checked in onActivityResult.
            int ordinal = ((TileSetConfig) mapLayerBase).protocol.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HandleWMSMapSourceActivity.class);
                intent.putExtra("MAP_SOURCE_ID", mapLayerBase.id);
                intent.putExtra("TYPE", "BASE_MAP_SOURCE");
                startActivityForResult(intent, 3);
                return;
            }
            Intent intent2 = new Intent(getActivity(), AddOrHandleXYZMapSourceActivity.class);
            intent2.putExtra("ACTION", "EDIT");
            intent2.putExtra("MAP_SOURCE_ID", mapLayerBase.id);
            intent2.putExtra("TYPE", "BASE_MAP_SOURCE");
            startActivityForResult(intent2, 3);
        }
    }

    @Override
    public void onItemDownloadClicked(MapLayerBase mapLayerBase, int i) {
        if (getActivity() != null) {
            // The source id is stored in the dialog's bundle so onPositiveClick knows which source
            // to delete after confirmation.
            Bundle bundle = new Bundle();
            bundle.putLong("mapId", mapLayerBase.id);
            // The "$1" placeholder in the message text is replaced with the source title.
            ChoiceDialogFragment newDialogWithData = ChoiceDialogFragment.newDialogWithData(R.drawable.ic_action_warning_dark, getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_title), getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_message).replace("$1", mapLayerBase.title), getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_positive_button), getString(R.string.common_cancel), bundle);
            // The target fragment makes the dialog call back into this fragment's ChoiceListener
            // methods.
            newDialogWithData.setTargetFragment(this, 0);
            newDialogWithData.show(getActivity().getSupportFragmentManager(), (String) null);
        }
    }

    @Override
    public void onNeutralClick(ChoiceDialogFragment choiceDialogFragment) {
    }

    @Override
    public void onNegativeClick(ChoiceDialogFragment choiceDialogFragment) {
    }
}
