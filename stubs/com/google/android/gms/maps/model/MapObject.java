// Part of the Google Maps SDK stand-in (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** What every object the map keeps has: a z-index, a visibility, a tag, and its removal from the map. */
public abstract class MapObject {
    final GoogleMap map;
    float zIndex;
    boolean visible;
    private Object tag;

    MapObject(GoogleMap map, float zIndex, boolean visible) {
        this.map = map;
        this.zIndex = zIndex;
        this.visible = visible;
    }

    public void remove() {
        map.getObjects().remove(this);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
