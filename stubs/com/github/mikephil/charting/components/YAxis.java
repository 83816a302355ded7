// Stand-in for MPAndroidChart's YAxis (not served: the library is not on Maven Central)
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or right side of the chart. */
public class YAxis extends AxisBase {
    private final AxisDependency axisDependency;

    public YAxis(AxisDependency position) {
        axisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
