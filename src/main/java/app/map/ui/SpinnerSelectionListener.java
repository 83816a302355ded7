/*
 * Spinner listener that hides an error text view whenever an item is selected.
 */
package app.map.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Choosing another existing offline map in the download dialog clears the error shown under it.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final TextView summaryView;

    public SpinnerSelectionListener(TextView summaryView) {
        this.summaryView = summaryView;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Hidden on every selection event, whichever position is chosen.
        summaryView.setVisibility(View.GONE);
    }

    /**
     * Leaves the summary view as it is when the selection is cleared.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
