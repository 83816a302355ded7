/*
 * Writes the dialog's title and description into the existing route detail at the position passed
 * in the extra arguments bundle, updating it in place, then refreshes the list and hides the
 * keyboard.
 */
package app.ui.callbacks

import android.os.Bundle
import com.at.prironor.activity.UploadRouteActivity
import shared.utils.CommonUtils
import androidx.fragment.app.FragmentResultListener

/**
 * Called when editing a RouteDetail.
 */
class RouteDetailEditListener(private val fragment: RouteListFragment) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // A missing title or description is stored as an empty string, replacing the old text.
        val title = bundle.getString("RESULT_TITLE") ?: ""
        val description = bundle.getString("RESULT_DESCRIPTION") ?: ""
        bundle.getBundle("RESULT_EXTRA_ARGUMENTS")?.let {
            (it["route-detail-position"] as? Int)?.let { position ->
                val routeDetail =
                    (fragment.activity as UploadRouteActivity).uploadViewModel.route.details[position]
                routeDetail.title = title
                routeDetail.description = description
                fragment.routeDetailsAdapter.notifyDataSetChanged()
            }
        }
        CommonUtils.hideKeyboard(fragment.activity)
    }
}
