/*
 * Builds a plain list dialog whose title and rows come from the EXTRA_TITLE and EXTRA_ITEMS
 * arguments, with row taps going to a ListItemClickListener that holds this dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ListPickerDialog : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        // Without arguments, or without either key, the dialog opens with an empty title or no
        // rows.
        val title = arguments?.getString("EXTRA_TITLE") ?: ""
        val items = arguments?.getStringArray("EXTRA_ITEMS") ?: arrayOf<String>()

        val builder = MaterialAlertDialogBuilder(requireActivity())
            .setTitle(title)
            .setItems(items, ListItemClickListener(this))
        return builder.create()
    }

}
