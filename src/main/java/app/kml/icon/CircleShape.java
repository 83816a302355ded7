/*
 * Circle overlay data; each setter stores its value and, while handle is non-null, calls a change
 * hook. Centre, radius and stroke width notify through their own hooks, and setStrokeColor
 * notifies through onFillColorChanged. setFillColor only stores its value and calls no hook at
 * all.
 */
package app.kml.icon;

import com.at.msa.utils.LatLng;

public abstract class CircleShape extends BaseOverlay {
    public LatLng center = null;
    /**
     * These fields are boxed so that null means unset, and the hooks receive null exactly as it
     * was passed.
     */
    public Double radius = null;
    public Double strokeWidth = null;
    public Integer fillColor = null;
    public Integer strokeColor = null;

    public abstract void onRadiusChanged(Double radius);
    public abstract void onCenterChanged(LatLng center);
    public abstract void onStrokeWidthChanged(Double strokeWidth);
    public abstract void onFillColorChanged(Integer fillColor);

    public void setCenter(LatLng center) {
        this.center = center;
        if (handle != null) {
            onCenterChanged(center);
        }
    }

    public void setStrokeWidth(Double strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (handle != null) {
            onStrokeWidthChanged(strokeWidth);
        }
    }

    /** The outline colour is kept in fillColor. */
    public void setStrokeColor(Integer color) {
        this.fillColor = color;
        if (handle != null) {
            onFillColorChanged(color);
        }
    }

    /** The fill colour is kept in strokeColor. */
    public void setFillColor(Integer color) {
        this.strokeColor = color;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
        if (handle != null) {
            onRadiusChanged(radius);
        }
    }
}
