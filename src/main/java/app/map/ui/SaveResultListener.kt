/*
 * Handles the chosen save destination: it shows a saving dialog, records the file and a new-file
 * flag on the presenter, broadcasts a stop request for the service and greys out the location
 * button.
 */
package app.map.ui

import android.content.Intent
import android.os.Bundle
import app.trek.dialog.MessageDialogFragment
import com.at.prironor.R
import androidx.fragment.app.FragmentResultListener
import java.io.File

class SaveResultListener (
        private val owner: MapPresenter
) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle){
        // Throws if the result holds no File under this key.
        val destination = result.getSerializable("RESULT_DESTINATION") as File
        owner.savingDialog = MessageDialogFragment.newTitledInstance(owner.activity, R.string.tracking_service_saving_dialog_title, R.string.tracking_service_saving_dialog_message)
        owner.savingDialog!!.show(owner.activity.supportFragmentManager, null)
        owner.trekFile = destination
        owner.saveInNewTrekFile = true
        val intent = Intent("STOP_SERVICE_REQUEST")
        owner.activity.sendBroadcast(intent)
        owner.hideLocationButton(R.drawable.ic_action_rec_grey)
    }

}
