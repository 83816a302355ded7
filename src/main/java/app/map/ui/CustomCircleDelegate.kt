/*
 * Controls the custom circle panel on the main activity, showing it or hiding it and placing it
 * above the bottom controls. It is created with the activity and reads the panel binding from the
 * activity's UI as soon as it is built. When it is created, it registers listeners for the setup
 * and radius dialog results on the activity's fragment manager. The setup dialog is then shown
 * under the same request key, so its result comes back through those listeners.
 */
package app.map.ui

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.dialog.report.ButtonDialogFragment
import shared.utils.CommonUtils
import app.view.binding.ContentPanelBinding
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2

/**
 * Show/hide custom circle and place its panel
 */
class CustomCircleDelegate(@JvmField val activity: MainActivity2) : BaseFragment() {

    /**
     * Read once at construction, so the activity's UI binding must already exist when this
     * delegate is built.
     */
    @JvmField val customCircleView: ContentPanelBinding = activity.ui.customCircle

    /**
     * The keys here must match the tag used in showSetupDialog and the keys the dialogs report
     * back with. The activity is passed as the lifecycle owner, so the listeners stay active while
     * the activity lives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        activity.supportFragmentManager.setFragmentResultListener(
            "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_DIALOG", activity, GpsResultListener(this)
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_RADIUS_DIALOG", activity, CircleRadiusResultListener(this)
        )
    }

    override fun onResume() {
        val params = customCircleView.content.layoutParams as ConstraintLayout.LayoutParams
        // The bottom margin is 78 + 60 = 138 dp, converted to pixels for the screen density. The
        // params are reassigned below so the layout picks up the change.
        params.bottomMargin = CommonUtils.dpToPx(activity, 78 + 60)
        customCircleView.content.layoutParams = params
    }

    /**
     * Show or hide the panel
     * @param visible True if the panel should be displayed
     */
    fun setCustomCircleVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden panel takes up no layout space.
        customCircleView.content.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Show the dialog to set up the custom circle
     */
    fun showSetupDialog() {
        // The dialog reads its title, message and button labels from these argument keys.
        val bundle = Bundle()
        bundle.putString(
            "EXTRA_TITLE",
            activity.resources.getString(R.string.main_activity_custom_circle_setup_popup_title)
        )
        bundle.putString(
            "EXTRA_MESSAGE",
            activity.resources.getString(R.string.main_activity_custom_circle_setup_popup_description)
        )
        bundle.putString(
            "EXTRA_POSITIVE_BUTTON_TITLE",
            activity.resources.getString(R.string.main_activity_custom_circle_setup_popup_setup_button)
        )
        bundle.putString("EXTRA_NEGATIVE_BUTTON_TITLE", activity.resources.getString(R.string.common_cancel))
        ButtonDialogFragment().apply {
            arguments = bundle
            // The dialog is shown under the same key that GpsResultListener is registered for in
            // onCreate.
            show(this@CustomCircleDelegate.activity.supportFragmentManager, "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_DIALOG")
        }
    }
}
