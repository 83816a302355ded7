/*
 * Shows a dialog for editing a title and a description, filled from the arguments. An optional
 * maximum title length drives both the input layout's counter and a LengthFilter on the title
 * field. Cancel is wired to a CloseDialogClickListener and OK to a TitleDescriptionOkListener, and
 * both receive this fragment. The private extensions at the end decide which of the binding's two
 * inputs counts as title and which as description.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.view.binding.InputRowBinding
import com.at.prironor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

// ---------------------------------------------------------------------------------------------------------------------

class TitleDescriptionDialogFragment : DialogFragment() {

    /**
     * Set in onCreateDialog; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var ui: InputRowBinding

    // -----------------------------------------------------------------------------------------------------------------

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogTitle = arguments?.getString("EXTRA_DIALOG_TITLE")
        val dialogMessage = arguments?.getString("EXTRA_DIALOG_MESSAGE")
        val title = arguments?.getString("EXTRA_TITLE")
        // The -1 fallback applies only with no arguments. A Bundle lacking the key gives 0, which
        // is not -1, so the capped branch below runs with a limit of 0.
        val titleMaxLength = arguments?.getInt("EXTRA_TITLE_MAX_LENGTH") ?: -1
        val description = arguments?.getString("EXTRA_DESCRIPTION")

        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setTitle(dialogTitle)

        val contentView: ViewGroup = LinearLayout(activity)
        ui = InputRowBinding.inflate(LayoutInflater.from(context), contentView, true)
        builder.setView(contentView)

        ui.dialogMessageTextView.text = dialogMessage
        ui.titleEditText.setText(title)
        ui.descriptionEditText.setText(description)
        // A null or empty message hides the message view with GONE.
        when {
            !dialogMessage.isNullOrEmpty() -> ui.dialogMessageTextView.text = dialogMessage
            else -> ui.dialogMessageTextView.visibility = View.GONE
        }

        when {
            // For example, a limit of 40 makes the counter read against 40, and the filter
            // truncates any insertion that would make the title longer than 40 characters.
            titleMaxLength != -1 -> {
                ui.titleTextInputLayout.counterMaxLength = titleMaxLength
                ui.titleEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(titleMaxLength))
            }
            else -> {
                // A counter maximum of -1 means no maximum, and an empty filter array removes any
                // earlier length limit on the field.
                ui.titleTextInputLayout.counterMaxLength = -1
                ui.titleEditText.filters = arrayOf<InputFilter>()
            }
        }

        builder.setNegativeButton(R.string.common_cancel, CloseDialogClickListener(this))
        // The OK listener receives the fragment rather than the entered strings.
        builder.setPositiveButton(R.string.common_ok, TitleDescriptionOkListener(this))

        return builder.create()
    }

    // -----------------------------------------------------------------------------------------------------------------

    companion object {
    }

    // -----------------------------------------------------------------------------------------------------------------
}

// The binding's generic field names, under the names this dialog uses.
private val InputRowBinding.dialogMessageTextView get() = labelText
/**
 * Title maps to the binding's second input and layout, and description to the first. Swapping
 * these would also move the length cap to the other field.
 */
private val InputRowBinding.titleEditText get() = secondInput
private val InputRowBinding.descriptionEditText get() = firstInput
private val InputRowBinding.titleTextInputLayout get() = secondLayout
