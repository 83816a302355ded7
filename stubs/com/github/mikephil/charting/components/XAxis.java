// Stand-in for MPAndroidChart's XAxis (not served: the library is not on Maven Central)
package com.github.mikephil.charting.components;

/** The horizontal axis; kept only (the stand-in draws no x-axis). */
public class XAxis extends AxisBase {
}
