/*
 * Builds a Material alert dialog entirely from the fragment's arguments: a title, a message, one
 * to three checkboxes with their labels and starting states, and the titles of the two buttons.
 * The checkbox layout is inflated, wrapped in a LinearLayout container and bound into `binding`.
 * The positive button passes this fragment and the extra-arguments bundle to
 * CheckboxResultListener, and the negative button has no listener, so it only dismisses the
 * dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.view.binding.FilterOptionsBinding
import com.at.prironor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SignOutDialogFragment : DialogFragment() {

    /**
     * Assigned only in onCreateDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FilterOptionsBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment has no arguments. Missing string keys give null,
        // and a missing count gives 0.
        val dialogTitle = requireArguments().getString("EXTRA_DIALOG_TITLE")
        val dialogMessage = requireArguments().getString("EXTRA_DIALOG_MESSAGE")
        val positiveButtonTitle = requireArguments().getString("EXTRA_POSITIVE_BUTTON_TITLE")
        val negativeButtonTitle = requireArguments().getString("EXTRA_NEGATIVE_BUTTON_TITLE")
        val numberOfCheckboxes = requireArguments().getInt("EXTRA_CHECKBOX_COUNT")
        val checkbox1Message = requireArguments().getString("EXTRA_CHECKBOX_1_MESSAGE", null)
        val checkbox2Message = requireArguments().getString("EXTRA_CHECKBOX_2_MESSAGE", null)
        val checkbox3Message = requireArguments().getString("EXTRA_CHECKBOX_3_MESSAGE", null)
        val isCheckBox1Checked = requireArguments().getBoolean("EXTRA_IS_CHECKBOX_1_CHECKED", false)
        val isCheckBox2Checked = requireArguments().getBoolean("EXTRA_IS_CHECKBOX_2_CHECKED", false)
        val isCheckBox3Checked = requireArguments().getBoolean("EXTRA_IS_CHECKBOX_3_CHECKED", false)
        val extraArguments = requireArguments().getBundle("EXTRA_EXTRA_ARGUMENTS")

        // Clamps the count into the range 1..3: 0 becomes 1, 5 becomes 3 and 2 stays 2.
        val finalNumberOfCheckBoxes = when {
            numberOfCheckboxes < 1 -> 1
            numberOfCheckboxes > 3 -> 3
            else -> numberOfCheckboxes
        }

        // Use the Builder class for convenient dialog construction
        val builder = MaterialAlertDialogBuilder(requireContext())
        with(builder) {
            // Simple title
            setTitle(dialogTitle)

            // Inflate the layout from XML into a container view
            val container = LinearLayout(activity)
            val view = LayoutInflater.from(this@SignOutDialogFragment.context).inflate(R.layout.ui_dialog_checkbox, container, false)
            container.addView(view)

            // Fails when the layout lacks one of the bound views
            fun <T : View> requireView(id: Int): T =
                view.findViewById<T>(id)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

            // The root of the inflated layout must be a LinearLayout, or this cast throws.
            binding = FilterOptionsBinding(
                view as LinearLayout,
                requireView(R.id.checkBox1),
                requireView(R.id.checkBox2),
                requireView(R.id.checkBox3),
                requireView(R.id.dialogMessageTextView),
            )

            // Set the inflated view on the dialog
            setView(container)

            // Set the text for the message and the check boxes
            binding.labelText.text = dialogMessage
            // Text and checked state are set on all three boxes, including the ones hidden below.
            binding.checkFirst.text = checkbox1Message
            binding.checkFirst.isChecked = isCheckBox1Checked

            binding.checkSecond.text = checkbox2Message
            binding.checkSecond.isChecked = isCheckBox2Checked

            binding.checkThird.text = checkbox3Message
            binding.checkThird.isChecked = isCheckBox3Checked

            // The first checkbox is never hidden, so at least one box is always shown.
            binding.checkSecond.visibility = if (finalNumberOfCheckBoxes >= 2) View.VISIBLE else View.GONE
            binding.checkThird.visibility = if (finalNumberOfCheckBoxes == 3) View.VISIBLE else View.GONE

            // Cancel
            setNegativeButton(negativeButtonTitle, null)

            // Add action buttons
            setPositiveButton(positiveButtonTitle, CheckboxResultListener(this@SignOutDialogFragment, extraArguments))
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
