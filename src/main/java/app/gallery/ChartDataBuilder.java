package app.gallery;

import android.location.Location;

import app.util.Utilities;

import com.at.prironor.R;
import com.at.prironor.ui.HeightProfileChartView;

import f.d.a.a.c.i;
import f.d.a.a.d.f_2;
import f.d.a.a.d.g_2;
import f.d.a.a.d.h_2;

import java.util.ArrayList;

public final class ChartDataBuilder implements Runnable {

    public final HeightProfileChartView chartView;

    public ChartDataBuilder(HeightProfileChartView chartView) {
        this.chartView = chartView;
    }

    @Override
    public final void run() {
        ArrayList<f_2> altitudeEntries = new ArrayList<>();
        ArrayList<f_2> speedEntries = new ArrayList<>();

        boolean speedMissing = true;
        for (int i = 0; i < this.chartView.getLocations().size(); i++) {
            Location location = this.chartView.getLocations().get(i);
            // The x value is the point index, not the distance. A missing altitude or speed plots
            // as 0.
            altitudeEntries.add(new f_2(i, (float) (location.hasAltitude() ? location.getAltitude() : 0)));
            speedEntries.add(new f_2(i, location.hasSpeed() ? location.getSpeed() : 0));
            // Stays true only when no location has a speed; a single point with speed clears it.
            speedMissing = speedMissing && !location.hasSpeed();
        }

        h_2 altitudeDataSet = new h_2(altitudeEntries, "");
        altitudeDataSet.f0(chartView.getAltitudeLineColor());
        altitudeDataSet.i0(1.8F);
        altitudeDataSet.H = false;
        altitudeDataSet.j = false;
        altitudeDataSet.t = Utilities.resolveColor(chartView.getContext(), R.color.darkGrey);
        altitudeDataSet.v = false;
        altitudeDataSet.d = i.a.LEFT;

        g_2 lineData;

        // The speed line needs at least one point with speed and getShowSpeedLine() true.
        // Otherwise the right axis is hidden and the right padding is 0 instead of 50 dp.
        if (speedMissing || !chartView.getShowSpeedLine()) {
            // Only altitude
            chartView.binding.chart.getAxisRight().t = false;
            chartView.binding.chart.p(Utilities.dpToPixels(chartView.getContext(), 50),
                    Utilities.dpToPixels(chartView.getContext(), 15), 0, Utilities.dpToPixels(chartView.getContext(), 10));

            lineData = new g_2(altitudeDataSet);
        } else {
            // Both altitude and speed
            chartView.binding.chart.getAxisRight().t = true;
            chartView.binding.chart.p(Utilities.dpToPixels(chartView.getContext(), 50),
                    Utilities.dpToPixels(chartView.getContext(), 15),
                    Utilities.dpToPixels(chartView.getContext(), 50),
                    Utilities.dpToPixels(chartView.getContext(), 10));

            h_2 speedDataSet = new h_2(speedEntries, "");
            speedDataSet.f0(chartView.getSpeedLineColor());
            speedDataSet.i0(0.8F);
            speedDataSet.H = false;
            speedDataSet.j = false;
            speedDataSet.t = Utilities.resolveColor(chartView.getContext(), R.color.darkGrey);
            speedDataSet.v = false;
            speedDataSet.d = i.a.RIGHT;

            lineData = new g_2(speedDataSet, altitudeDataSet);
        }

        // setData happens on the view's thread, not on this builder's thread.
        chartView.post(new ChartDataRunnable(chartView, lineData));
    }
}
