/*
 * Wraps one LineChart, passed to the constructor, in a final field for callers to use directly.
 */
package app.view.binding;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.LineChart;

public final class ChartBinding {
  @NonNull
  public final LineChart chart;

  public ChartBinding(@NonNull LineChart rootView, @NonNull LineChart chart) {
    this.chart = chart;
  }

}
