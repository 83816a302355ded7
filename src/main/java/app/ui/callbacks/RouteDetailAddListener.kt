package app.ui.callbacks

import android.os.Bundle
import com.at.prironor.activity.UploadRouteActivity
import com.at.prironor.model.entity.RouteDetail
import shared.utils.s
import e.p.a.j0

/**
 * Called when adding a new RouteDetail.
 */
class RouteDetailAddListener(private val fragment: RouteListFragment) : j0 {

    override fun a(requestKey: String, bundle: Bundle) {
        // A missing title or description becomes an empty string.
        val title = bundle.getString("RESULT_TITLE") ?: ""
        val description = bundle.getString("RESULT_DESCRIPTION") ?: ""

        val activity = fragment.s0() as UploadRouteActivity
        // The last argument is the list size before adding, e.g. 3 existing details give 3, the
        // index the new one gets.
        activity.model.route.details
            .add(
                RouteDetail(
                    null,
                    title,
                    description,
                    activity.model.route.details.size
                )
            )
        fragment.routeDetailsAdapter.i_3.b()
        s.z(activity)
    }
}
