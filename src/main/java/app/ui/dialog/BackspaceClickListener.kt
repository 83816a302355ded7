package app.ui.dialog

import android.view.View
import app.ui.dialog.DurationPickerDialog as DurationPickerFragment

/**
 * Assumes digits is six characters, as ConfirmClickListener reads it.
 */
class BackspaceClickListener(
    private val timePickerFragment: DurationPickerFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Drop the last digit and shift the others to the right
        val currentValue = timePickerFragment.durationDigits.substring(0, 5)

        // For example "012345" becomes "001234".
        timePickerFragment.durationDigits = "0" + currentValue

        timePickerFragment.updateDisplay()
    }
}
