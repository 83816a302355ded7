/*
 * Shows the installed offline map sources in a list and handles what the user does with each row.
 * onCreateView binds the views, shows only the progress bar, builds an empty MapSourceAdapter that
 * reports to this fragment and starts OfflineMapListLoader on a background thread. The row menu
 * opens HandleOfflineMapSourceActivity. The row's download button asks for a delete confirmation,
 * carrying the map id and plugin package in the dialog's Bundle, and a confirmed delete runs
 * PluginOfflineMapRemovalTask on a new thread with a progress dialog. After a toggle or a returned
 * change, result code 2 is set on the host activity, and a returned 2 also reloads the list.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.activity.HandleOfflineMapSourceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.mapdb.AppPreferences;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;
import app.trek.dialog.MessageDialogFragment;
import app.ui.dialog.choice.ChoiceDialogFragment;

/**
 * this class lists the offline map sources
 *
 */

public class OfflineMapSourcesFragment extends Fragment
        implements MapSourceAdapter.MapSourceActionListener, ChoiceDialogFragment.ChoiceListener {
    /**
     * The progress bar, list and empty message are all null until onCreateView binds them.
     */
    public ProgressBar progressBar;
    public RecyclerView mapSourcesRecyclerView;
    public TextView noMapSourcesMessageView;

    /**
     * Set from PluginRepository in onCreateView, before the first reload is started.
     */
    public List<String> mapSourceIds;
    /**
     * Keyed by adapter position. A position with no entry yields a null package name in the
     * handlers below.
     */
    public Map<Integer, String> pluginPackageNames = new HashMap<>();
    /**
     * Created empty in onCreateView, with this fragment as its listener, so the item callbacks
     * below come from its rows.
     */
    public MapSourceAdapter mapSourcesAdapter;

    /**
     * The system recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public OfflineMapSourcesFragment() {
    }

    /**
     * Load all offline map sources asynchronously
     */
    public void reloadMapSources() {
        // load the map sources in a background thread
        new Thread(new OfflineMapListLoader(this)).start();
    }

    /**
     * Creates the fragment view
     *
     * @param inflater           LayoutInflater
     * @param container          View Container
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate current layout
        View rootView = inflater.inflate(R.layout.activity_maps_map_sources_fragments, container, false);

        // get installed plugin IDs
        mapSourceIds = PluginRepository.getInstance(getActivity()).getPluginPackages();

        // init RecyclerView
        mapSourcesRecyclerView = rootView.findViewById(R.id.mapSourcesRecyclerView);
        noMapSourcesMessageView =  rootView.findViewById(R.id.noMapSourcesMessageTextView);
        progressBar = rootView.findViewById(R.id.progressBar);

        // The list and empty message stay hidden, with the progress bar shown, until the loader
        // fills the adapter.
        mapSourcesRecyclerView.setVisibility(View.GONE);
        noMapSourcesMessageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String message = getString(R.string.maps_activity_offline_map_source_empty_list_textview);
        Drawable d = getResources().getDrawable(R.drawable.ic_action_download_dark);
        // If the drawable is null, the text view keeps its layout text and no icon is shown.
        if (d != null) {
            // The icon is a square one text line high, so it sits inline with the message.
            d.setBounds(0, 0, noMapSourcesMessageView.getLineHeight(), noMapSourcesMessageView.getLineHeight());
            // ImageSpan draws the drawable at the bounds set above, in place of the characters it
            // spans.
            ImageSpan span = new ImageSpan(d);
            SpannableStringBuilder sb = new SpannableStringBuilder(message);
            // The two characters of "$1" are drawn as the icon. If the string has no "$1", start
            // is -1 and setSpan throws IndexOutOfBoundsException.
            int start = message.indexOf("$1");
            // For example, if "$1" starts at index 10, the span covers indexes 10 and 11, and the
            // exclusive end is 12.
            int end = start + 2;
            sb.setSpan(span, start,end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The spanned text replaces whatever text the layout gave the view.
            noMapSourcesMessageView.setText(sb);
        }

        // The adapter starts empty; reloadMapSources fills it later.
        mapSourcesAdapter =  new MapSourceAdapter(getActivity(), mapSourcesRecyclerView, new ArrayList<>());
        mapSourcesAdapter.listener = this;
        mapSourcesRecyclerView.setAdapter(mapSourcesAdapter);

        // Loading starts only after the adapter and its listener are in place.
        reloadMapSources();
        // The loader thread may still be running when the view is returned, so the list can fill
        // in after this point.
        return rootView;
    }

    /**
     * opens HandleOfflineMapSourceActivity for the selected map source
     *
     * @param data MapLayerBase MapLayerBase
     * @param position int Adapter position
     */
    @Override
    public void onItemMenuClicked(MapLayerBase data, int position) {
        // call activity
        if (getActivity() == null) {
            // Without an activity there is no context for the Intent, so the tap is dropped.
            return;
        }
        // May be null when no package name was stored for this position.
        String pluginPackageName = pluginPackageNames.get(position);
        Intent intent = new Intent(getActivity(), HandleOfflineMapSourceActivity.class);
        // Both extras use fixed keys, so renaming either key also means changing where
        // HandleOfflineMapSourceActivity reads it.
        intent.putExtra("MAP_SOURCE_ID", data.id);
        intent.putExtra("MAP_SOURCE_PLUGIN_PACKAGE_NAME", pluginPackageName);
        // Request code 5 is not checked in onActivityResult; only the result code matters there.
        startActivityForResult(intent, 5);
    }

    /**
     * The row's download button leads to a delete. It shows a confirmation dialog whose choices
     * come back to onPositiveClick, and nothing happens when the fragment has no activity.
     */
    @Override
    public void onItemDownloadClicked(MapLayerBase data, int position) {
        // ask for delete confirmation
        if (getActivity() != null) {
            Bundle mapDataBundle = new Bundle();
            // These keys must match the ones read back from dialog.extraData in onPositiveClick.
            mapDataBundle.putLong("mapId", data.id);
            mapDataBundle.putString("pluginPackageName", pluginPackageNames.get(position));
            // The title replaces "$1" in the message. For example, a message of "Delete $1?" with
            // the title "Alps" becomes "Delete Alps?".
            ChoiceDialogFragment choiceDialog = ChoiceDialogFragment.newDialogWithData(
                    R.drawable.ic_action_warning_dark,
                    getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_title),
                    getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_message).replace("$1", data.title),
                    getString(R.string.maps_activity_handle_map_action_delete_confirmation_popup_positive_button),
                    getString(R.string.common_cancel), mapDataBundle);
            // The target fragment routes the dialog's choice callbacks back to this fragment.
            choiceDialog.setTargetFragment(this, 0);
            // The dialog is shown on the activity's fragment manager with no tag, so it is reached
            // only through the callbacks.
            choiceDialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onPositiveClick(ChoiceDialogFragment dialog) {
        // These keys are the ones onItemDownloadClicked stored. A missing key gives 0 from getLong
        // and null from getString.
        long mapId = dialog.extraData.getLong("mapId");
        String pluginPackageName = dialog.extraData.getString("pluginPackageName");
        // The extras are read before this check, but nothing is removed once the fragment has lost
        // its activity.
        if (getActivity() != null) {
            // The progress dialog is shown before the thread starts, so it is already on screen
            // when removal begins.
            MessageDialogFragment msg = MessageDialogFragment.newMessageInstance(getActivity(), R.string.handle_offline_map_source_activity_delete_progress_dialog_message);
            msg.show(getActivity().getSupportFragmentManager(), null);
            // Removal runs on a new thread and is handed the progress dialog it belongs with.
            Runnable myRunnable = new PluginOfflineMapRemovalTask(this, pluginPackageName, mapId, msg);
            Thread myThread = new Thread(myRunnable);
            myThread.start();
        }
    }

    /**
     * Cancel keeps the map; nothing to do.
     */
    @Override
    public void onNegativeClick(ChoiceDialogFragment dialog) {

    }

    /**
     * The ChoiceListener interface requires this method, and a neutral choice changes nothing
     * here.
     */
    @Override
    public void onNeutralClick(ChoiceDialogFragment dialog) {

    }

    /**
     * handle result from HandleOfflineMapSourceActivity
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED does nothing. Result 2 is passed on to the host activity and reloads the
        // list. Any other code is ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            // user cancelled the action
        } else if (resultCode == 2) {
            // A result that arrives after the fragment has detached is dropped, with no forwarding
            // and no reload.
            if (getActivity() != null) {
                getActivity().setResult(2);
                reloadMapSources();
            }
        }
    }

    /**
     * Update the map source displayed status if required
     *
     * @param mapSource MapSourceConfig map source object
     * @param position int position in adapter
     */
    @Override
    public void onItemSelected(MapLayerBase mapSource, int position) {
        // Throws ClassCastException if the item is not a MapSourceConfig. Result 2 tells the host
        // activity that map sources changed.
        if (getActivity() != null) {
            // This uses the same position-keyed lookup as the other handlers, so a missing entry
            // stores the preference with a null package name.
            String pluginPackageName = pluginPackageNames.get(position);
            // The preference is keyed by source id and package name and stores the row's displayed
            // flag as it is at this moment.
            AppPreferences.setOfflineMapVisible(getActivity(),
                    mapSource.id, pluginPackageName, mapSource.displayed);
            // Each toggle sets 2, so the host's result stays 2 even if a later toggle puts back
            // the first state.
            getActivity().setResult(2);
        }
    }
}
