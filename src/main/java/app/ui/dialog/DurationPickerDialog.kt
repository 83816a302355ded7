/*
 * Shows a keypad dialog for entering a duration as six digits, two each for days, hours and
 * minutes. Each key button gets a listener object holding this dialog. appendDigit shifts new
 * digits in from the right of the shared durationDigits string, and updateDisplay splits that
 * string across three text views. An optional EXTRA_DURATION argument, in seconds, seeds the
 * digits while the dialog is built. updateDisplay needs the binding that onCreateDialog sets, so
 * it cannot run before that.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.view.binding.DurationPickerBinding
import com.at.prironor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.floor

class DurationPickerDialog : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Read as DDHHMM in fixed positions, so updateDisplay needs at least six characters here.
     */
    var durationDigits = "000000"
    lateinit var binding: DurationPickerBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        val customView = LinearLayout(activity)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.ui_dialog_duration_picker, customView, false)
        binding = DurationPickerBinding.bind(dialogView)
        customView.addView(dialogView)
        builder.setView(customView)

        binding.number1.setOnClickListener(Choice1ClickListener(this))

        binding.number2.setOnClickListener(Key2Listener(this))

        binding.number3.setOnClickListener(Choice3ClickListener(this))

        binding.number4.setOnClickListener(Choice4ClickListener(this))

        binding.number5.setOnClickListener(Key5Listener(this))

        binding.number6.setOnClickListener(Key6Listener(this))

        binding.number7.setOnClickListener(Choice7ClickListener(this))

        binding.number8.setOnClickListener(Key8Listener(this))

        binding.number9.setOnClickListener(Key9Listener(this))

        binding.number0.setOnClickListener(Key0Listener(this))

        binding.number00.setOnClickListener(Key00Listener(this))

        binding.backspaceButton.setOnClickListener(BackspaceClickListener(this))

        builder.setNegativeButton(R.string.common_cancel, null)
        builder.setPositiveButton(R.string.common_ok, ConfirmClickListener(this))

        if (arguments != null) {
            // A missing key gives 0. Example: 90061 seconds gives 1 day, the remaining 3661 give 1
            // hour and the remaining 61 give 1 minute, so the digits become 010101 and the
            // leftover second is dropped.
            val duration = requireArguments().getInt("EXTRA_DURATION")
            println("test: $duration")
            val days = floor(duration / 86400.0).toInt()
            val hours = floor((duration - 86400 * days) / 3600.0).toInt()
            val minutes = floor((duration - 86400 * days - 3600 * hours) / 60.0).toInt()

            durationDigits = (if (days<10) "0$days" else "$days") + (if (hours<10) "0$hours" else "$hours") + if (minutes<10) "0$minutes" else "$minutes"
            updateDisplay()
        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)

        return alertDialog
    }

    /**
     * Ajoute des chiffres à droite s'il reste assez de zéros en tête
     */
    fun appendDigit(digit: String) {
        // Counts the leading zeros, so a shift only happens when the characters pushed off the
        // left are all zeros and a full entry is not overwritten. Example: 000123 plus 00 has
        // three zeros and becomes 012300, while 123456 plus 7 stays unchanged.
        var firstChars = 0
        for (char in durationDigits) {
            if (char != '0')
                break
            firstChars++
        }
        if (firstChars>=digit.length)
            durationDigits = durationDigits.substring(digit.length) + digit
        updateDisplay()
    }

    fun updateDisplay() {
        binding.daysTextView.text = durationDigits.substring(0, 2)
        binding.hoursTextView.text = durationDigits.substring(2, 4)
        binding.minutesTextView.text = durationDigits.substring(4, 6)
    }
}
