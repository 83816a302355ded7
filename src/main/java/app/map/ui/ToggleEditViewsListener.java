package app.map.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A View.OnClickListener that hides the edit field and both text views and shows the spinner.
 */
public final class ToggleEditViewsListener implements View.OnClickListener {
    public final EditText editText;
    public final Spinner spinner;
    public final TextView titleView;
    public final TextView subtitleView;

    public ToggleEditViewsListener(EditText editText, Spinner spinner, TextView textView, TextView textView2) {
        this.editText = editText;
        this.spinner = spinner;
        this.titleView = textView;
        this.subtitleView = textView2;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = this.editText;
        Spinner spinner = this.spinner;
        TextView textView = this.titleView;
        TextView textView2 = this.subtitleView;
        // Gone, so the edit field and both text views give up
        // their space to the spinner. Nothing in this listener switches back, and the clicked view
        // is ignored.
        editText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
    }
}
