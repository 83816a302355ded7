/*
 * Removes a route detail from the upload route once the confirmation dialog reports the positive
 * button, then refreshes the list; the keyboard is hidden for every result.
 */
package app.ui.callbacks

import android.os.Bundle
import app.ui.dialog.report.ButtonDialogFragment
import com.at.prironor.activity.UploadRouteActivity
import shared.utils.CommonUtils
import androidx.fragment.app.FragmentResultListener

/**
 * Called when deleting a RouteDetail.
 */
class RouteDetailDeleteListener(private val fragment: RouteListFragment) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val clickedButton = bundle.getSerializable("RESULT_CLICKED_BUTTON") as ButtonDialogFragment.ButtonType
        val extraData = bundle.getBundle("RESULT_EXTRA_DATA")
        if (clickedButton == ButtonDialogFragment.ButtonType.POSITIVE) {
            // The position comes from the extra bundle as an Int; if that bundle or key is missing
            // or holds another type, nothing is removed.
            extraData?.let {
                (it["route-detail-position"] as? Int)?.let { position ->
                    (fragment.activity as UploadRouteActivity).uploadViewModel.route.details
                        .removeAt(position)
                    fragment.routeDetailsAdapter.notifyDataSetChanged()
                }
            }
        }
        CommonUtils.hideKeyboard(fragment.activity)
    }
}
