/*
 * Click listener bound to one File and one TreksActivity, both fixed at construction. Every click
 * hands that same file to navigateTo, so the outcome depends only on what the activity does with
 * it.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.TreksActivity;

import java.io.File;

public final class FileClickListener implements View.OnClickListener {

    // -------------------------------------------------------------------------
    // Constructor(s)
    // -------------------------------------------------------------------------

    public FileClickListener(final TreksActivity activity, final File file) {
        this.activity = activity;
        this.file = file;
    }

    // -------------------------------------------------------------------------
    // Implementation of OnClickListener
    // -------------------------------------------------------------------------

    @Override
    public final void onClick(final View view) {
        // The file is passed exactly as given to the constructor; no null or existence check is
        // made here.
        activity.navigateTo(file);
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    public final TreksActivity activity;
    public final File file;

}
