// Stand-in for the Google Maps SDK's TileOverlayOptions (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import java.util.Objects;

/** Properties of a tile overlay: its tile provider, z-index, visibility and transparency. */
public final class TileOverlayOptions {
    TileProvider tileProvider;
    float zIndex;
    boolean visible = true;
    float transparency;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = Objects.requireNonNull(tileProvider, "tileProvider must not be null.");
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** 0 = opaque, 1 = invisible. */
    public TileOverlayOptions transparency(float transparency) {
        if (transparency < 0.0f || transparency > 1.0f) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
        return this;
    }
}
