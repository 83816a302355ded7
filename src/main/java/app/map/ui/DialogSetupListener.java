/*
 * Wires up a bulk-download dialog once it appears on screen. The constructor only stores the
 * dialog, its radio buttons, spinners, input field and text views, plus the tile bounds and level.
 * onShow then gives each control a listener built from those stored values. The positive button
 * gets a BulkDownloadClickListener that carries the whole setup, including the dialog itself. The
 * other listeners share the same input, mode spinner and text views.
 */
package app.map.ui;

import android.content.DialogInterface;
import android.graphics.Point;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public final class DialogSetupListener implements DialogInterface.OnShowListener {
    public final RadioButton firstRadio;
    public final RadioButton secondRadio;
    public final Spinner modeSpinner;
    public final androidx.appcompat.app.AlertDialog alertDialog;
    public final EditText input;
    public final TextView titleView;
    public final TextView summaryView;
    public final Spinner sizeSpinner;
    public final BulkDownloadDelegate tileMapScreen;
    public final Point topLeftTile;
    public final Point bottomRightTile;
    public final int level;

    /**
     * Every argument is kept as given with no null check. onShow dereferences the radios, the mode
     * spinner and the dialog, so a null in any of these fails there.
     */
    public DialogSetupListener(RadioButton firstRadio,
                        RadioButton secondRadio,
                        Spinner modeSpinner,
                        androidx.appcompat.app.AlertDialog alertDialog,
                        EditText input,
                        TextView titleView,
                        TextView summaryView,
                        Spinner sizeSpinner,
                        BulkDownloadDelegate tileMapScreen,
                        Point topLeftTile,
                        Point bottomRightTile,
                        int level) {
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.modeSpinner = modeSpinner;
        this.alertDialog = alertDialog;
        this.input = input;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.sizeSpinner = sizeSpinner;
        this.tileMapScreen = tileMapScreen;
        this.topLeftTile = topLeftTile;
        this.bottomRightTile = bottomRightTile;
        this.level = level;
    }

    /**
     * This runs at show time because AlertDialog.getButton returns null until the dialog has been
     * shown and its buttons exist.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        RadioButton firstRadio = this.firstRadio;
        RadioButton secondRadio = this.secondRadio;
        Spinner modeSpinner = this.modeSpinner;
        androidx.appcompat.app.AlertDialog alertDialog = this.alertDialog;
        EditText input = this.input;
        TextView titleView = this.titleView;
        TextView summaryView = this.summaryView;
        Spinner sizeSpinner = this.sizeSpinner;
        BulkDownloadDelegate tileMapScreen = this.tileMapScreen;
        Point topLeftTile = this.topLeftTile;
        Point bottomRightTile = this.bottomRightTile;
        int level = this.level;
        // The two radios get different listener types built from the same four views, so both act
        // on the same input, spinner and labels.
        firstRadio.setOnClickListener(new SearchModeClickListener(input, modeSpinner, titleView, summaryView));
        secondRadio.setOnClickListener(new ToggleEditViewsListener(input, modeSpinner, titleView, summaryView));
        // Only the summary view is handed to the spinner's selection listener.
        modeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(summaryView));
        // -1 selects the dialog's positive button
        alertDialog.getButton(-1).setOnClickListener(new BulkDownloadClickListener(sizeSpinner, tileMapScreen, topLeftTile, bottomRightTile, level, input, secondRadio, modeSpinner, titleView, summaryView,
                alertDialog));
    }
}
