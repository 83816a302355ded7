// Stand-in for MPAndroidChart's ComponentBase (not served: the library is not on Maven Central)
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A chart part that can be switched off and has a text colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
