/*
 * Common state for map overlays. Each setter stores its value first and calls the subclass hook
 * only while handle is non-null, so values set before handle exists are kept but trigger no hook.
 * Equality and hashing use id alone, so two overlays with the same id are equal, and so are two
 * overlays whose ids are both null.
 */
package app.kml.icon;

import app.map.overlay2.FeatureTouchController;

import java.util.Objects;

public abstract class BaseOverlay {
    public Object handle;
    public FeatureTouchController map;
    public String label = null;
    public String id;
    public int zIndex = 0;
    public boolean visible = true;
    public boolean clickable = false;

    public abstract void onVisibleChanged(boolean visible);

    public abstract void onZIndexChanged(int zIndex);

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (handle != null) {
            onVisibleChanged(visible);
        }
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        if (handle != null) {
            onZIndexChanged(zIndex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseOverlay)) return false;
        BaseOverlay other = (BaseOverlay) o;
        return Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
