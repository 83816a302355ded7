/*
 * Builds the list of base map sources shown by the map sources fragment and hands it to the UI
 * thread. The list starts with the default source, then a header and the cached core sources, then
 * a header and the user's sources if any, then one header per qualifying plugin followed by its
 * sources. While adding plugin items it records in fragment.menuIdsByPosition which plugin owns
 * each list position, and the finished list goes to ShowBaseMapsRunnable through runOnUiThread.
 */
package app.ui.callbacks;

import app.map.layers.TileSetConfig;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.trek.dialog.MapSourceAdapter;
import com.at.prironor.R;

import java.util.ArrayList;

public final class LoadBaseMapSourcesRunnable implements Runnable {
    public final MapSourcesFragment fragment;

    public LoadBaseMapSourcesRunnable( MapSourcesFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // If the list view is gone or fragment.getActivity() is null, nothing is built and nothing
        // is posted.
        if ( fragment.mapSourcesRecyclerView != null && fragment.getActivity() != null ) {
            // Raw list mixing HeaderItem and OverlayMapSourceItem entries; the order of adds is
            // the display order.
            ArrayList items = new ArrayList<>();
            MapDatabase database = MapDatabase.getInstance( fragment.getActivity() );
            shared.utils.CommonUtils.markSelectedBaseMap( MapDatabase.appContext, database.defaultBaseMapSource, null );
            TileSetConfig defaultSource = database.defaultBaseMapSource;
            ArrayList<TileSetConfig> coreSources = MapDatabase.getInstance( fragment.getActivity() ).getCachedBaseMapSources();
            ArrayList<TileSetConfig> userSources = MapDatabase.getInstance( fragment.getActivity() ).getBaseMapSources();
            items.add( new MapSourceAdapter.OverlayMapSourceItem( defaultSource, null ) );
            items.add( new MapSourceAdapter.HeaderItem( fragment.getString( R.string.maps_activity_core_base_maps_header ) ) );
            for ( TileSetConfig source : coreSources ) {
                items.add( new MapSourceAdapter.OverlayMapSourceItem( source, null ) );
            }
            // The user header is added only when there is at least one user source, so an empty
            // list leaves no bare header.
            if ( !userSources.isEmpty() ) {
                items.add( new MapSourceAdapter.HeaderItem( fragment.getString( R.string.maps_activity_user_base_maps_header ) ) );
                for ( TileSetConfig source : userSources ) {
                    items.add( new MapSourceAdapter.OverlayMapSourceItem( source, null ) );
                }
            }
            // Cleared before refilling so positions from an earlier build do not linger.
            fragment.menuIdsByPosition.clear();
            try {
                // Add the base maps provided by enabled plugins, each under its own header
                for ( String pluginId : fragment.mapSourceIds ) {
                    // A plugin qualifies only if it declares PROVIDE_BASE_MAP_SOURCES and is
                    // enabled; one without a non-empty title or without sources adds nothing.
                    if ( PluginRepository.getInstance( fragment.getActivity() ).getCapabilities( pluginId )
                                         .contains( PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES )
                            && PluginRepository.getInstance( fragment.getActivity() ).isEnabled( pluginId ) ) {
                        String title = PluginRepository.getInstance( fragment.getActivity() ).getPluginInfo( pluginId, "title" );
                        if ( title != null && !title.isEmpty() ) {
                            ArrayList<TileSetConfig> pluginSources = PluginRepository.getInstance( fragment.getActivity() )
                                                                                     .getBaseMapSources( pluginId );
                            if ( !pluginSources.isEmpty() ) {
                                items.add( new MapSourceAdapter.HeaderItem(
                                        fragment.getString( R.string.maps_activity_plugin_base_maps_header ).replace( "$1", title ) ) );
                                for ( TileSetConfig source : pluginSources ) {
                                    // The key is items.size() before the add, which is the index
                                    // this item takes. Example: with three core sources and no
                                    // user sources the list holds five entries, the plugin header
                                    // lands at 5 and its first source is mapped at 6.
                                    fragment.menuIdsByPosition.put( items.size(), pluginId );
                                    items.add( new MapSourceAdapter.OverlayMapSourceItem( source, pluginId ) );
                                }
                            }
                        }
                    }
                }
            } catch ( Exception ex ) {
                // A failure in the plugin loop stops it there, but the items already added are
                // still posted below.
                ex.printStackTrace();
            }
            fragment.getActivity().runOnUiThread( new ShowBaseMapsRunnable( fragment, items ) );
        }
    }
}
