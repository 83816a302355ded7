/*
 * Starts a route upload from a button tap. It builds the confirmation step for the hosting
 * UploadRouteActivity and runs MaintenanceCheckRunnable with it on a new thread.
 */
package app.ui.callbacks

import android.view.View
import com.at.prironor.activity.UploadRouteActivity

/**
 * Click listener starting the route upload on a background thread.
 */
class UploadButtonClickListener(private val fragment: RouteUploadFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws if the fragment is detached, with a null activity, or if it is hosted by another
        // activity type.
        val activity = fragment.activity as UploadRouteActivity
        val confirmationRunnable = UploadConfirmationRunnable(activity)
        // The maintenance check runs off the main thread, and the confirmation runnable is passed
        // on to it.
        Thread(MaintenanceCheckRunnable(activity, confirmationRunnable)).start()
    }
}
