package app.map.convert;

import f.e.b.a.h.i.p;
import f.e.b.a.h.i.s;

import app.kml.icon.Tile;
import app.kml.icon.TweenState;

/**
 * Delegates kml overlay as a google tile overlay with its provider.
 */

public final class TileAdapter implements s {
    public final TweenState source;

    @Override
    public final p a(int x, int y, int zoom) {
        // Each map tile request goes to the overlay's provider. The tile's size and data become
        // the map's tile value.
        Tile tile = source.provider.getTile(x, y, zoom);
        return new p(tile.width, tile.height, tile.data);
    }

    public TileAdapter(TweenState source) {
        super();
        this.source = source;
    }
}
