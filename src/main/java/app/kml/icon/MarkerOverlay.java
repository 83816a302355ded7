/*
 * Marker state whose setters store a value and, while handle is non-null, call the matching
 * abstract hook so the subclass can update what it draws. computeAnchorPoint turns an anchor Scale
 * into fractions of the icon size. pixelToLatLng combines those fractions with a controller's
 * screen projection to map an icon-relative point back to a coordinate. Some accessors share a
 * field with another name, as their comments note, so setting one changes what the other reads;
 * for example, setInfoWindowShown changes draggable. setIcon fits the bitmap to a fixed size when
 * one is set.
 */
package app.kml.icon;

import android.graphics.Bitmap;

import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;

import app.doc.element.Scale;
import app.map.overlay2.FeatureTouchController;
import app.enums.EnumLookups;

public abstract class MarkerOverlay extends BaseOverlay {
    public String title = null;
    public String snippet = null;
    public String iconName = null;
    public LatLng position = null;
    public Double rotation = null;
    public Double opacity = null;
    public Integer sortOrder = null;
    public Bitmap icon = null;
    public boolean draggable = false;
    public Integer iconWidth = null;
    public Integer iconHeight = null;
    public int displayMode = 1;

    /**
     * Point of the icon that is placed at the marker's position.
     */
    public Scale anchor = new Scale(0.5D, 0.5D);

    /**
     * Anchor point for the info window.
     */
    public Scale infoWindowAnchor = new Scale(0.5D, 1.0D);

    public Point computeAnchorPoint() {
        return computeAnchorPoint(anchor);
    }

    /** The same fractions for another anchor of this icon, such as the info window's. */
    public Point computeAnchorPoint(Scale anchor) {
        // The 0.5 defaults centre the icon. They are kept whenever anchor, iconWidth or iconHeight
        // is null, even for an anchor already given as fractions, and also for any unit index not
        // matched below.
        double x = 0.5;
        double y = 0.5;
        if (anchor != null && iconWidth != null && iconHeight != null) {
            // Index 0 uses x directly as a fraction, index 1 divides x in pixels by the width, and
            // index 2 measures the pixels from the opposite edge. Example with iconWidth 40 and x
            // 10: index 1 gives 0.25 and index 2 gives 0.75.
            switch (EnumLookups.toIndex(anchor.xUnits)) {
                case 0:
                    x = anchor.x;
                    break;
                case 1:
                    x = anchor.x / iconWidth;
                    break;
                case 2:
                    x = 1 - anchor.x / iconWidth;
                    break;
                default:
                    break;
            }

            // The same rules apply to y against iconHeight, so the two axes may use different
            // units.
            switch (EnumLookups.toIndex(anchor.yUnits)) {
                case 0:
                    y = anchor.y;
                    break;
                case 1:
                    y = anchor.y / iconHeight;
                    break;
                case 2:
                    y = 1 - anchor.y / iconHeight;
                    break;
                default:
                    break;
            }
        }
        return new Point(x, y);
    }

    /**
     * Projects position to the screen, shifts x by W/2 − p.x·W and y by −(H/2 − p.y·H), then
     * unprojects the result through the given controller. Example: with W = 40 and p.x = 0, x
     * shifts by +20. The default anchor (0.5, 0.5) gives no shift, so the result is simply
     * position's round trip through the projection. Returns null if anchor or either icon size is
     * null.
     */
    public LatLng pixelToLatLng(FeatureTouchController x) {
        if (anchor != null && iconWidth != null && iconHeight != null) {
            Point p = computeAnchorPoint();
            Point t = x.toScreenPoint(position);
            return x.toLatLng(
                    new Point(iconWidth / 2.0 - p.x * iconWidth + t.x, t.y -
                            (iconHeight / 2.0 - p.y * iconHeight)));
        }
        return null;
    }

    /** Icon scale, kept in rotation. */
    public Double getIconScale() {
        return rotation;
    }

    public void setIconScale(Double value) {
        this.rotation = value;
    }

    public Scale getIconAnchor() {
        return anchor;
    }

    /**
     * Goes through setAnchor, so onAnchorChanged fires as well.
     */
    public void setIconAnchor(Scale value) {
        setAnchor(value);
    }

    /** The info window is shown while draggable is set (see Marker.onDraggableChanged). */
    public boolean isInfoWindowShown() {
        return draggable;
    }

    public boolean getInfoWindowShown() {
        return draggable;
    }

    /**
     * Goes through setDraggable, so the draggable flag changes and onDraggableChanged fires.
     */
    public void setInfoWindowShown(boolean value) {
        setDraggable(value);
    }

    public void setSnippet(String value) {
        this.snippet = value;
        if (handle != null) {
            onSnippetChanged(value);
        }
    }

    public abstract void onSnippetChanged(String value);

    public void setAnchor(Scale value) {
        this.anchor = value;
        if (handle != null) {
            onAnchorChanged(value);
        }
    }

    public abstract void onAnchorChanged(Scale next);

    public void setIcon(Bitmap value) {
        // When both iconWidth and iconHeight are set and the bitmap differs in either dimension,
        // it is scaled to exactly that size without filtering; for example, a 64×64 bitmap with a
        // 32×32 setting becomes 32×32. If either dimension is null, the bitmap is stored as given.
        if (iconWidth != null && iconHeight != null && (iconWidth != value.getWidth() || iconHeight != value.getHeight())) {
            value = Bitmap.createScaledBitmap(value, iconWidth, iconHeight, false);
        }
        this.icon = value;
        if (handle != null) {
            onIconChanged(value);
        }
    }

    public abstract void onIconChanged(Bitmap value);

    public void setIconName(String value) {
        this.iconName = value;
        if (handle != null) {
            onIconNameChanged(value);
        }
    }

    public abstract void onIconNameChanged(String value);

    /** Sets the rotation, which this class keeps in opacity. */
    public void setRotation(Double value) {
        this.opacity = value;
        if (handle != null) {
            onRotationChanged(value);
        }
    }

    public abstract void onRotationChanged(Double theValue);


    public void setDraggable(boolean value) {
        this.draggable = value;
        if (handle != null) {
            onDraggableChanged(value);
        }
    }

    public abstract void onDraggableChanged(boolean value);

    public void setPosition(LatLng value) {
        this.position = value;
        if (handle != null) {
            onPositionChanged(value);
        }
    }

    public abstract void onPositionChanged(LatLng theValue);

    public void setTitle(String value) {
        this.title = value;
        if (handle != null) {
            onTitleChanged(value);
        }
    }

    public abstract void onTitleChanged(String theValue);

    public void setInfoWindowAnchor(Scale value) {
        this.infoWindowAnchor = value;
        if (handle != null) {
            onInfoAnchorChanged(value);
        }
    }

    public boolean flat = false;

    /** A flat marker lies on the map and turns with it. */
    public void setFlat(boolean value) {
        this.flat = value;
        if (handle != null) {
            onFlatChanged(value);
        }
    }

    /**
     * Empty default rather than abstract, so subclasses need not override it.
     */
    public void onFlatChanged(boolean value) {
    }

    public abstract void onInfoAnchorChanged(Scale anchor);

    public abstract void onClickableChanged(boolean value);
}
