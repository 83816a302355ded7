package app.gallery;

import com.at.prironor.ui.HeightProfileChartView;

import f.d.a.a.d.g_2;

public final class ChartDataRunnable implements Runnable {
    public final HeightProfileChartView chartView;
    public final g_2 chartData;

    public ChartDataRunnable(HeightProfileChartView chartView, g_2 data) {
        this.chartView = chartView;
        this.chartData = data;
    }

    /**
     * Runs on the view's thread through post; it applies the prebuilt data to the chart and
     * redraws.
     */
    @Override
    public final void run() {
        chartView.binding.chart.setData(chartData);
        chartView.binding.chart.invalidate();
    }
}
