// Stand-in for MPAndroidChart's ValueFormatter (not served: the library is not on Maven Central)
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
