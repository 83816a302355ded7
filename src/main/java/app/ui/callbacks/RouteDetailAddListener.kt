/*
 * Appends a RouteDetail built from the dialog's title and description to the upload route held by
 * the hosting UploadRouteActivity's view model, refreshes the list and hides the keyboard.
 */
package app.ui.callbacks

import android.os.Bundle
import com.at.prironor.activity.UploadRouteActivity
import com.at.prironor.model.entity.RouteDetail
import shared.utils.CommonUtils
import androidx.fragment.app.FragmentResultListener

/**
 * Called when adding a new RouteDetail.
 */
class RouteDetailAddListener(private val fragment: RouteListFragment) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val title = bundle.getString("RESULT_TITLE") ?: ""
        val description = bundle.getString("RESULT_DESCRIPTION") ?: ""

        val activity = fragment.activity as UploadRouteActivity
        // The last argument is the list size before adding, which is the new item's index: with
        // three details it gets 3.
        activity.uploadViewModel.route.details
            .add(
                RouteDetail(
                    null,
                    title,
                    description,
                    activity.uploadViewModel.route.details.size
                )
            )
        fragment.routeDetailsAdapter.notifyDataSetChanged()
        CommonUtils.hideKeyboard(activity)
    }
}
