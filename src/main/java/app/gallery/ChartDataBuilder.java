/*
 * Turns the locations held by a HeightProfileChartView into MPAndroidChart line data, then posts a
 * ChartDataRunnable to the view so the data is applied on the view's UI thread. The altitude line
 * goes on the left axis. A thinner speed line on the right axis is added only when the view asks
 * for it and at least one location carries a speed. Line colors are read from the view, and the
 * right axis labels and viewport offsets are set on the chart before posting.
 */
package app.gallery;

import android.location.Location;

import shared.utils.CommonUtils;

import com.at.prironor.R;
import com.at.prironor.ui.HeightProfileChartView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public final class ChartDataBuilder implements Runnable {

    public final HeightProfileChartView chartView;

    public ChartDataBuilder(HeightProfileChartView chartView) {
        this.chartView = chartView;
    }

    @Override
    public final void run() {
        ArrayList<Entry> altitudeEntries = new ArrayList<>();
        ArrayList<Entry> speedEntries = new ArrayList<>();

        boolean speedMissing = true;
        // Entries use the list index as x, so both lines share the same x positions, and a
        // location without altitude or speed is plotted at 0. Example: with three points where
        // only the second has a speed, the speed entries are 0, s, 0 and speedMissing ends up
        // false.
        for (int i = 0; i < this.chartView.getLocations().size(); i++) {
            Location location = this.chartView.getLocations().get(i);
            altitudeEntries.add(new Entry(i, (float) (location.hasAltitude() ? location.getAltitude() : 0)));
            speedEntries.add(new Entry(i, location.hasSpeed() ? location.getSpeed() : 0));
            speedMissing = speedMissing && !location.hasSpeed();
        }

        LineDataSet altitudeDataSet = new LineDataSet(altitudeEntries, "");
        altitudeDataSet.setColor(chartView.getAltitudeLineColor());
        altitudeDataSet.setLineWidth(1.8F);
        altitudeDataSet.setDrawCircles(false);
        altitudeDataSet.setDrawValues(false);
        altitudeDataSet.setHighLightColor(CommonUtils.getColorCompat(chartView.getContext(), R.color.darkGrey));
        altitudeDataSet.setDrawHorizontalHighlightIndicator(false);
        altitudeDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData lineData;

        // Without a speed line the right axis labels are hidden and the right offset is 0 instead
        // of 50 dp. The left 50, top 15 and bottom 10 dp offsets are the same in both branches.
        if (speedMissing || !chartView.getShowSpeedLine()) {
            // Only altitude
            chartView.getBinding().chart.getAxisRight().setDrawLabels(false);
            chartView.getBinding().chart.setViewPortOffsets(CommonUtils.dpToPx(chartView.getContext(), 50),
                    CommonUtils.dpToPx(chartView.getContext(), 15), 0, CommonUtils.dpToPx(chartView.getContext(), 10));

            lineData = new LineData(altitudeDataSet);
        } else {
            // Both altitude and speed
            chartView.getBinding().chart.getAxisRight().setDrawLabels(true);
            chartView.getBinding().chart.setViewPortOffsets(CommonUtils.dpToPx(chartView.getContext(), 50),
                    CommonUtils.dpToPx(chartView.getContext(), 15),
                    CommonUtils.dpToPx(chartView.getContext(), 50),
                    CommonUtils.dpToPx(chartView.getContext(), 10));

            LineDataSet speedDataSet = new LineDataSet(speedEntries, "");
            speedDataSet.setColor(chartView.getSpeedLineColor());
            speedDataSet.setLineWidth(0.8F);
            speedDataSet.setDrawCircles(false);
            speedDataSet.setDrawValues(false);
            speedDataSet.setHighLightColor(CommonUtils.getColorCompat(chartView.getContext(), R.color.darkGrey));
            speedDataSet.setDrawHorizontalHighlightIndicator(false);
            speedDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

            lineData = new LineData(speedDataSet, altitudeDataSet);
        }

        chartView.post(new ChartDataRunnable(chartView, lineData));
    }
}
