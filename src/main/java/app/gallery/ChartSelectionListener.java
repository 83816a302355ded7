package app.gallery;

import android.content.Intent;
import android.location.Location;

import com.at.prironor.ui.HeightProfileChartView;

/**
 * Implementation of {@link com.github.mikephil.charting.listener.OnChartValueSelectedListener} used to notify registered local receiver that a chart entry has been selected.
 */
public final class ChartSelectionListener implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {
    public final HeightProfileChartView chartView;

    /**
     * Public constructor, initializing fields.
     * @param chartView HeightProfileChartView that this listener is created for.
     */
    public ChartSelectionListener(HeightProfileChartView chartView) {
        this.chartView = chartView;
    }

    /**
     * Notifies broadcast receiver that corresponding chart entry has been selected.
     * @param entry Chart entry that has been selected.
     * @param highlight Unused.
     */
    @Override
    public void onValueSelected(com.github.mikephil.charting.data.Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
        if (chartView.getContext() != null) {
            // The entry's value is used as an index into locations.
            int index = (int) entry.getX();
            HeightProfileChartView hostView = chartView;

            // Out-of-range indexes are ignored and nothing is broadcast.
            if (hostView.getContext() != null && index >= 0 && index < hostView.getLocations().size()) {
                Location location = hostView.getLocations().get(index);

                // This action string must match the local receiver's filter.
                Intent intent = new Intent("additional-info-chart-value-selected");
                intent.putExtra("location", location);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(hostView.getContext()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNothingSelected() { }
}
