/*
 * Handles the result of the file chooser for saving a trek. It stores the chosen file on the
 * presenter and shows a "saving" dialog. It then broadcasts a stop request to the tracking service
 * and greys out the location button.
 */
package app.map.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.trek.dialog.MessageDialogFragment
import com.at.prironor.R
import java.io.File

/**
 * Receives the file chosen for saving, shows the saving dialog and asks the tracking service to stop
 */
internal class SaveFileResultListener(private val owner: MapPresenter) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // The bundle must hold a File under "RESULT_FILE", or the cast fails.
        val result =
            bundle.getSerializable("RESULT_FILE") as File
        // The dialog is kept on the presenter so it can be dismissed later, after saving finishes.
        owner.savingDialog = MessageDialogFragment.newTitledInstance(
            owner.activity, R.string.tracking_service_saving_dialog_title, R.string.tracking_service_saving_dialog_message
        )
        owner.savingDialog?.show(owner.activity.supportFragmentManager, null)
        // The file is stored before the stop broadcast, so the presenter already knows the target
        // when the service stops.
        owner.trekFile = result
        owner.saveInNewTrekFile = false
        // This is an implicit broadcast that carries only an action string. Any registered
        // receiver for that action gets it.
        owner.activity.sendBroadcast(Intent("STOP_SERVICE_REQUEST"))
        owner.hideLocationButton(R.drawable.ic_action_rec_grey)
    }
}
