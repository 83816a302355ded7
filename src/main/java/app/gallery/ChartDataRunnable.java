/*
 * Applies prepared line data to the height profile chart and calls invalidate() so it redraws.
 * ChartDataBuilder posts it to the view, so it runs on the UI thread.
 */
package app.gallery;

import com.at.prironor.ui.HeightProfileChartView;

import com.github.mikephil.charting.data.LineData;

public final class ChartDataRunnable implements Runnable {
    public final HeightProfileChartView chartView;
    public final LineData chartData;

    public ChartDataRunnable(HeightProfileChartView chartView, LineData data) {
        this.chartView = chartView;
        this.chartData = data;
    }

    @Override
    public final void run() {
        chartView.getBinding().chart.setData(chartData);
        chartView.getBinding().chart.invalidate();
    }
}
