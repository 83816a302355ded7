// Stand-in for MPAndroidChart's Legend (not served: the library is not on Maven Central)
package com.github.mikephil.charting.components;

/** The chart's legend; kept only (the stand-in draws no legend). */
public class Legend extends ComponentBase {
}
