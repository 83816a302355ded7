/*
 * Shows a Material alert dialog that lists the route search results passed in the arguments under
 * "EXTRA_SEARCH_RESULTS". The fragment is the adapter's listener, so a tapped row comes back
 * through onRouteSelected. That method posts the chosen result to the parent fragment manager,
 * using this fragment's tag as the request key, and then closes the dialog. Callers must show the
 * fragment with a tag to receive anything.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.RouteSearchResultsAdapter
import app.view.binding.SectionBinding
import com.at.prironor.R
import com.at.prironor.model.entity.RouteSearchResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

// ---------------------------------------------------------------------------------------------------------------------

class RouteSearchResultPickerDialogFragment : DialogFragment(), RouteSearchResultsAdapter.RouteSearchListener {

    /**
     * Assigned only in onCreateDialog, so reading it before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ui : SectionBinding

    // -----------------------------------------------------------------------------------------------------------------

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())

        builder.setTitle(R.string.ui_alertdialog_route_search_result_picker_title)
        val contentView: ViewGroup = LinearLayout(activity)
        // Passing true attaches the inflated layout to the LinearLayout, and that LinearLayout is
        // what the builder uses as the dialog's custom view.
        ui = SectionBinding.inflate(LayoutInflater.from(context), contentView, true)
        builder.setView(contentView)

        ui.titleText.setText(R.string.ui_alertdialog_route_search_result_picker_description)
        val adapter = RouteSearchResultsAdapter(requireActivity(), this)
        // If the list is absent, adapter.results is left as the adapter set it.
        requireArguments().getParcelableArrayList<RouteSearchResult>("EXTRA_SEARCH_RESULTS")?.let { adapter.results = it }
        ui.itemList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        ui.itemList.adapter = adapter

        return builder.create()
    }

    // ---------------------------------------------------

    override fun onRouteSelected(searchResult: RouteSearchResult) {
        // The tag is the request key and the payload key is "RESULT_SEARCH_RESULT". With a null
        // tag nothing is posted, but the dialog is still dismissed.
        tag?.let { parentFragmentManager.setFragmentResult(it, bundleOf(Pair("RESULT_SEARCH_RESULT", searchResult))) }
        dismiss()
    }

    // -----------------------------------------------------------------------------------------------------------------
}
