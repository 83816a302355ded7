package app.map.convert;


import app.kml.icon.Tile;
import app.kml.icon.TweenState;

/**
 * Delegates kml overlay as a google tile overlay with its provider.
 */

public final class TileAdapter implements com.google.android.gms.maps.model.TileProvider {
    public final TweenState source;

    @Override
    public final com.google.android.gms.maps.model.Tile getTile(int x, int y, int zoom) {
        // Each map tile request goes to the overlay's provider. The tile's size and data become
        // the map's tile value.
        Tile tile = source.provider.createTile(x, y, zoom);
        if (tile == null) {
            // a hi-dpi tile whose four children are all missing
            return NO_TILE;
        }
        return new com.google.android.gms.maps.model.Tile(tile.width, tile.height, tile.data);
    }

    public TileAdapter(TweenState source) {
        super();
        this.source = source;
    }
}
