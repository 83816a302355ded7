package app.ui.dialog

import android.view.View

/**
 * Assumes digits is six characters, as ConfirmClickListener reads it.
 */
class BackspaceClickListener(
    private val timePickerFragment: DurationPickerDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Drop the last digit and shift the others to the right
        val currentValue = timePickerFragment.durationDigits.substring(0, 5)

        // For example "012345" becomes "001234".
        timePickerFragment.durationDigits = "0" + currentValue

        timePickerFragment.updateDisplay()
    }
}
