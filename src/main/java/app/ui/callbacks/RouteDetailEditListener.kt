package app.ui.callbacks

import android.os.Bundle
import com.at.prironor.activity.UploadRouteActivity
import shared.utils.s
import e.p.a.j0

/**
 * Called when editing a RouteDetail.
 */
class RouteDetailEditListener(private val fragment: RouteListFragment) : j0 {

    override fun a(requestKey: String, bundle: Bundle) {
        val title = bundle.getString("RESULT_TITLE") ?: ""
        val description = bundle.getString("RESULT_DESCRIPTION") ?: ""
        // Nothing changes unless the extra arguments hold an Int under route-detail-position;
        // other types fall through the safe cast.
        bundle.getBundle("RESULT_EXTRA_ARGUMENTS")?.let {
            (it["route-detail-position"] as? Int)?.let { position ->
                val routeDetail =
                    (fragment.s0() as UploadRouteActivity).model.route.details[position]
                routeDetail.setTitle(title)
                routeDetail.setDescription(description)
                fragment.routeDetailsAdapter.i_3.b()
            }
        }
        // Runs even when no detail was edited.
        s.z(fragment.s0())
    }
}
