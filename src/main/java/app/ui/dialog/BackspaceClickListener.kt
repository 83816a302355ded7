package app.ui.dialog

import android.view.View

/**
 * Assumes digits is six characters, as ConfirmClickListener reads it.
 */
class BackspaceClickListener(
    private val timePickerFragment: DurationPickerFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Drop the last digit and shift the others to the right
        val currentValue = timePickerFragment.digits.substring(0, 5)

        // For example "012345" becomes "001234".
        timePickerFragment.digits = "0" + currentValue

        timePickerFragment.updateDisplay()
    }
}
