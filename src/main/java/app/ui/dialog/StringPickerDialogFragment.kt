/*
 * Builds a single-line text prompt from argument strings: the title, message, button labels,
 * initial text and hint. A missing message hides its view. The negative button gets a
 * CloseClickListener bound to this fragment. The positive button is created with no listener of
 * its own. Its handling is left to a PositiveButtonBinder, which the dialog's show listener
 * receives together with the fragment and the minimum length.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.view.binding.FormFieldBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

// ---------------------------------------------------------------------------------------------------------------------

class StringPickerDialogFragment : DialogFragment() {

    /**
     * Filled in onCreateDialog; touching it earlier throws.
     */
    lateinit var ui: FormFieldBinding

    // -----------------------------------------------------------------------------------------------------------------

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogTitle = arguments?.getString("EXTRA_DIALOG_TITLE")
        val dialogMessage = arguments?.getString("EXTRA_DIALOG_MESSAGE")
        val negativeButtonText = arguments?.getString("EXTRA_DIALOG_NEGATIVE_BUTTON_TITLE")
        val positiveButtonText = arguments?.getString("EXTRA_DIALOG_POSITIVE_BUTTON_TITLE")
        // Bundle.getInt returns 0 for a missing key, so the fallback of -1 applies only when there
        // are no arguments at all. With arguments but no "EXTRA_MIN_LENGTH", minLength is 0.
        val minLength = arguments?.getInt("EXTRA_MIN_LENGTH") ?: -1
        val inputText = arguments?.getString("EXTRA_STRING")
        val inputHint = arguments?.getString("EXTRA_STRING_HINT")

        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setTitle(dialogTitle)

        val contentView: ViewGroup = LinearLayout(activity)
        ui = FormFieldBinding.inflate(LayoutInflater.from(context), contentView, true)
        builder.setView(contentView)

        ui.dialogMessageTextView.text = dialogMessage
        ui.stringEditText.setText(inputText)
        ui.stringTextInputLayout.hint = inputHint
        // A null or empty message takes the else branch, which removes the message view from
        // layout with GONE rather than leaving a blank line.
        when {
            !dialogMessage.isNullOrEmpty() -> ui.dialogMessageTextView.text = dialogMessage
            else -> ui.dialogMessageTextView.visibility = View.GONE
        }

        builder.setNegativeButton(negativeButtonText, CloseClickListener(this))
        // A null listener here means only the binder installed at show time reacts to the positive
        // button.
        builder.setPositiveButton(positiveButtonText, null)

        return builder.create().apply {
            // The binder is created when the dialog is shown, not when it is built. It gets the
            // dialog, this fragment and minLength.
            this.setOnShowListener(PositiveButtonBinder(this, this@StringPickerDialogFragment, minLength))
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    companion object {
        const val PLACEHOLDER : Int = 0
    }

    // -----------------------------------------------------------------------------------------------------------------
}

// The binding's generic field names, under the names this dialog uses.
private val FormFieldBinding.dialogMessageTextView get() = labelText
private val FormFieldBinding.stringEditText get() = inputField
private val FormFieldBinding.stringTextInputLayout get() = inputLayout
