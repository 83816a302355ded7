package app.gallery;

import android.content.Intent;
import android.location.Location;

import com.at.prironor.ui.HeightProfileChartView;

/**
 * Implementation of {@link f.d.a.a.h.d_2} used to notify registered local receiver that a chart entry has been selected.
 */
public final class ChartSelectionListener implements f.d.a.a.h.d_2 {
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
    public void a(f.d.a.a.d.f_2 entry, f.d.a.a.f.b_2 highlight) {
        if (chartView.getContext() != null) {
            // The entry's value is used as an index into locations.
            int index = (int) entry.d();
            HeightProfileChartView hostView = chartView;

            // Out-of-range indexes are ignored and nothing is broadcast.
            if (hostView.getContext() != null && index >= 0 && index < hostView.locations.size()) {
                Location location = hostView.locations.get(index);

                // This action string must match the local receiver's filter.
                Intent intent = new Intent("additional-info-chart-value-selected");
                intent.putExtra("location", location);
                e.t.a.a.a(hostView.getContext()).c(intent);
            }
        }
    }

    @Override
    public void b() { }
}
