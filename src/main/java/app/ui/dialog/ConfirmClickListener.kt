/*
 * When the dialog is confirmed, splits its six-digit durationDigits into two-digit days, hours and
 * minutes and posts the total in seconds under RESULT_DURATION, keyed by the dialog's tag. Nothing
 * is posted if the tag is null.
 */
package app.ui.dialog

import android.content.DialogInterface
import androidx.core.os.bundleOf

class ConfirmClickListener(
    private val timePickerFragment: DurationPickerDialog
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val resultKey = timePickerFragment.tag
        if (resultKey != null) {
            // For example, "011230" gives 1 day, 12 hours and 30 minutes, which is 86400 + 43200 +
            // 1800 = 131400 seconds.
            val days = timePickerFragment.durationDigits.substring(0, 2).toInt()
            val hours = timePickerFragment.durationDigits.substring(2, 4).toInt()
            val minutes = timePickerFragment.durationDigits.substring(4, 6).toInt()

            timePickerFragment.parentFragmentManager.setFragmentResult(
                resultKey,
                bundleOf(
                    "RESULT_DURATION" to (minutes * 60 + hours * 3600 + days * 86400)
                )
            )
        }
    }
}
