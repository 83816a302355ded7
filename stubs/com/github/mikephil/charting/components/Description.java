// Stand-in for MPAndroidChart's Description (not served: the library is not on Maven Central)
package com.github.mikephil.charting.components;

/** The chart's description text; kept only (the stand-in draws no description). */
public class Description extends ComponentBase {
}
