package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.mapdb.AppPreferences
import app.view.binding.RouteFilterBinding
import com.at.prironor.R
import com.at.prironor.model.entity.Route
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.RangeSlider

/**
 * This class corresponds to the route filtering dialog.
 */
class FilterRoutesDialogFragment : DialogFragment() {
    /** Contains all references to UI elements. Set at dialog creation. */
    lateinit var ui: RouteFilterBinding

    /**
     * Builds a simple "AlertDialog" style without content (icons, message, etc.), but with:
     * - a title;
     * - a custom view;
     * - "Cancel" and "OK" buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())
        // Set the dialog title (the text to display in the white header bar):
        dialogBuilder.setTitle(R.string.main_activity_filter_routes_dialog_title)

        // Inflate the dialog content:
        val inflater = LayoutInflater.from(requireContext())
        val viewRoot = LinearLayout(requireContext())
        // Passing the wrapper as parent with attachToRoot false lets the layout's root attributes
        // resolve to LinearLayout params. The view is attached explicitly on the next line.
        val dialogFilterRoutesView = inflater.inflate(R.layout.ui_dialog_filter_routes, viewRoot, false)
        viewRoot.addView(dialogFilterRoutesView)
        // Retrieve the different components via the binding:
        ui = RouteFilterBinding.bind(dialogFilterRoutesView)
        // The wrapper, not the inflated layout, becomes the dialog content.
        dialogBuilder.setView(viewRoot)

        // Update the height difference filtering warning when the IGN-RANDO source is toggled:
        ui.useIgnRandoCheckBox.setOnCheckedChangeListener { _, _ ->
            updateWarningVisibility()
        }

        // Set up the distance (min & max) filter:
        setupRangeFilter(101000f, "km", ui.distanceCheckBox, ui.distanceRangeSlider,
            ui.distanceValueTextView, ui.distanceMinMinusOneButton, ui.distanceMinPlusOneButton,
            ui.distanceMaxMinusOneButton, ui.distanceMaxPlusOneButton, 1000, null)

        // Set up the height difference (min & max) filter:
        setupRangeFilter(2050f, "m", ui.heightDifferenceCheckBox, ui.heightDifferenceRangeSlider,
            ui.heightDifferenceValueTextView, ui.heightDifferenceMinMinusOneButton,
            ui.heightDifferenceMinPlusOneButton, ui.heightDifferenceMaxMinusOneButton,
            ui.heightDifferenceMaxPlusOneButton, 1, object : FilterChangeListener {
                override fun onRangeChanged(minValue: Float, maxValue: Float) {
                    updateWarningVisibility()
                }
                override fun onCheckedChanged(isChecked: Boolean) {
                    updateWarningVisibility()
                }
            })
        // The listeners above only react to later changes, so the initial visibility is computed
        // here. Restoring the checkboxes below updates it again whenever a restored state differs.
        updateWarningVisibility()

        // Restore the state of the filter's input widgets (e.g. checkboxes) from the saved
        // preferences:
        var sources = AppPreferences.getRouteSources(requireContext())
        ui.useIgnRandoCheckBox.isChecked = sources.contains(Route.Source.IGN_RANDO)
        // The key must match the one this preference is written under. It reads false when the
        // preference is unset.
        ui.mustHavePhotosCheckBox.isChecked = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getBoolean("ROUTES.MUST_HAVE_PHOTOS", false)

        // Restore the moderation mode preference, and the associated option visibility:
        ui.moderationModeCheckBox.isChecked = AppPreferences.isModerationMode(requireContext())

        // Set the moderation mode CheckBox' visibility according to the user's account role:
        val signedInUser = AppPreferences.getSignedInUser(requireContext())
        // The checked state restored above is kept even when the box is hidden. It is hidden when
        // nobody is signed in or the role cannot moderate.
        if (signedInUser == null || !signedInUser.role.isStaff)
            ui.moderationModeCheckBox.visibility = View.GONE

        // Restore the state of the filter activity categories input CheckBox' from the saved
        // preferences:
        val ac = AppPreferences.getActivityCategories(requireContext())
        ui.activityPedestrian.isChecked = ac.contains(Route.ActivityCategory.PEDESTRIAN)
        ui.activityCycling.isChecked = ac.contains(Route.ActivityCategory.CYCLING)
        ui.activityEquestrian.isChecked = ac.contains(Route.ActivityCategory.EQUESTRIAN)
        ui.activityWinterSports.isChecked = ac.contains(Route.ActivityCategory.WINTER_SPORTS)
        ui.activityNautical.isChecked = ac.contains(Route.ActivityCategory.NAUTICAL)
        ui.activityAerial.isChecked = ac.contains(Route.ActivityCategory.AERIAL)
        ui.activityMotorisedVehicle.isChecked = ac.contains(Route.ActivityCategory.MOTORISED_VEHICLE)
        ui.activityTravelRoadTrip.isChecked = ac.contains(Route.ActivityCategory.TRAVEL_ROAD_TRIP)
        ui.activityOther.isChecked = ac.contains(Route.ActivityCategory.OTHER)

        // Restore the state of the distance (min & max) filter input widgets if they have been
        // previously set:
        val minDistance = AppPreferences.getRoutesMinDistance(requireContext()) ?: 0f
        // The default must match the logicalMax given to setupRangeFilter (101000), so that an
        // unsaved maximum means "no upper limit".
        val maxDistance = AppPreferences.getRoutesMaxDistance(requireContext()) ?: 101000f
        ui.distanceCheckBox.isChecked = AppPreferences.isMustFilterByDistance(requireContext())
        // This check relies on setupRangeFilter having already set valueTo, so it must stay after
        // that call.
        if (minDistance < ui.distanceRangeSlider.valueFrom          // If the saved values are out of
            || maxDistance > ui.distanceRangeSlider.valueTo         // the slider's bounds, or are not
            || minDistance % 1f != 0f || maxDistance % 1f != 0f     // whole numbers:
        ) {
            // Fall back to the whole slider range:
            ui.distanceRangeSlider.values = listOf(ui.distanceRangeSlider.valueFrom, ui.distanceRangeSlider.valueTo)
        } else { // Else we can simply display the old filter values:
            ui.distanceRangeSlider.values = listOf(minDistance, maxDistance)
        }

        // Restore the state of the height difference (min & max) filter input widgets if they have
        // been previously set:
        val minHeightDifference = AppPreferences.getRoutesMinHeightDifference(requireContext()) ?: 0f
        // The default must match the logicalMax given to setupRangeFilter (2050), so that an
        // unsaved maximum means "no upper limit".
        val maxHeightDifference = AppPreferences.getRoutesMaxHeightDifference(requireContext()) ?: 2050f
        ui.heightDifferenceCheckBox.isChecked = AppPreferences.isMustFilterByHeightDifference(requireContext())
        if (minHeightDifference < ui.heightDifferenceRangeSlider.valueFrom                  // If the saved values are out of
            || maxHeightDifference > ui.heightDifferenceRangeSlider.valueTo                 // the slider's bounds, or are not
            || minHeightDifference % 1f != 0f || maxHeightDifference % 1f != 0f             // whole numbers:
        ) {
            // Fall back to the whole slider range:
            ui.heightDifferenceRangeSlider.values = listOf(ui.heightDifferenceRangeSlider.valueFrom,
                ui.heightDifferenceRangeSlider.valueTo)
        } else { // Else we can simply display the old filter values:
            ui.heightDifferenceRangeSlider.values = listOf(minHeightDifference,
                maxHeightDifference)
        }

        // Set the "Cancel" button:
        dialogBuilder.setNegativeButton(R.string.common_cancel, null)

        // Set the "OK" button and its click listener:
        dialogBuilder.setPositiveButton(R.string.common_ok, SaveFilterClickListener(this))

        // Make sure the dialog does not disappear when the user taps the screen outside of the
        // dialog:
        val dialog = dialogBuilder.create()
        // Only outside taps are blocked here. Back and "Cancel" still dismiss the dialog without
        // saving.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Returns the text describing the current state of a range filter.
     */
    fun formatRangeLabel(unit: String, multiplicativeFactor: Int, filterRangeSlider: RangeSlider,
                         filterCheckBox: CheckBox): String {
        // Index 0 is the lower thumb and index 1 the upper thumb. The restored values are whole
        // numbers, so toInt loses nothing.
        val min = filterRangeSlider.values[0].toInt()
        val max = filterRangeSlider.values[1].toInt()
        // The lower bound is compared with 0 rather than valueFrom, so this assumes the slider
        // starts at 0. An unchecked filter always reads as "no filter", whatever the thumbs show.
        return if ((min == 0 && max == filterRangeSlider.valueTo.toInt()) // No filter case.
            || !filterCheckBox.isChecked) // Disabled filter case.
        {
            requireActivity().getString(R.string.main_activity_filter_routes_dialog_range_filter_no_filter)
        } else {
            // Integer division truncates the label. For example, distance 5500..101000 with factor
            // 1000 gives min 5 and max equal to valueTo, so the "or more" text shows "5 km".
            if (min == 0) { // "Max" case.
                // Placeholders are replaced as plain text. "$1" is not a Kotlin template, because
                // an identifier cannot start with a digit.
                requireActivity().getString(R.string.main_activity_filter_routes_dialog_range_filter_up_to)
                    .replace("$1", "${max/multiplicativeFactor}")
                    .replace("$2", unit)
            } else {
                if (max == filterRangeSlider.valueTo.toInt()) { // "Min" case.
                    requireActivity().getString(R.string.main_activity_filter_routes_dialog_range_filter_or_more)
                        .replace("$1", "${min/multiplicativeFactor}")
                        .replace("$2", unit)
                } else { // Classic filter case (min, max).
                    requireActivity().getString(R.string.main_activity_filter_routes_dialog_range_filter_from_to)
                        .replace("$1", "${min/multiplicativeFactor}")
                        .replace("$2", "${max/multiplicativeFactor}")
                        .replace("$3", unit)
                }
            }
        }
    }

    /**
     * Sets up a range sliding bar to manage the user input filtering. This is useful for
     * factoring the code.
     */
    fun setupRangeFilter(logicalMax: Float, unit: String, filterCheckBox: CheckBox,
                         filterRangeSlider: RangeSlider, rangeSliderValueTextView: TextView,
                         minMinusOneButton: ImageButton, minPlusOneButton: ImageButton,
                         maxMinusOneButton: ImageButton, maxPlusOneButton: ImageButton,
                         multiplicativeFactor: Int, filterChangeListener: FilterChangeListener?) {
        // Set the range filter values:
        filterRangeSlider.values = listOf(0f, logicalMax) // Initial values.
        // valueTo must equal logicalMax by the time the slider is drawn, or the initial max value
        // set above lies outside the slider's range.
        filterRangeSlider.valueTo = logicalMax // Maximum possible value.

        // Enable / disable the range filter on the user request:
        val rangeEnableListener = RangeEnableListener(filterRangeSlider, minMinusOneButton,
            minPlusOneButton, maxMinusOneButton, maxPlusOneButton, rangeSliderValueTextView, this,
            unit, multiplicativeFactor, filterCheckBox, filterChangeListener)
        filterCheckBox.setOnCheckedChangeListener(rangeEnableListener)

        // Manage the display of the slider range's values:
        val rangeSliderListener = RangeSliderListener(rangeSliderValueTextView, this, unit,
            multiplicativeFactor, filterRangeSlider, filterCheckBox, filterChangeListener)
        // Called when the slider range is updated:
        filterRangeSlider.addOnChangeListener(rangeSliderListener)
        // The change listener only fires on later slider moves, so the first label is set here.
        rangeSliderValueTextView.text = formatRangeLabel(unit, multiplicativeFactor,
            filterRangeSlider, filterCheckBox)

        // Manage the minus/plus buttons:
        minMinusOneButton.setOnClickListener(RangeSliderDecrementListener(filterRangeSlider, multiplicativeFactor))
        minPlusOneButton.setOnClickListener(RangeSliderStepListener(filterRangeSlider, multiplicativeFactor))
        maxMinusOneButton.setOnClickListener(RangeSliderClickListener(filterRangeSlider, logicalMax, multiplicativeFactor))
        maxPlusOneButton.setOnClickListener(RangeStepClickListener(filterRangeSlider, logicalMax, multiplicativeFactor))
    }

    /**
     * This lets a caller react to range or checkbox changes. The distance filter passes null,
     * while the height difference filter uses it to refresh the warning.
     */
    interface FilterChangeListener {
        fun onRangeChanged(minValue: Float, maxValue: Float)
        fun onCheckedChanged(isChecked: Boolean)
    }

    /**
     * Shows the warning that IGN-RANDO does not support height difference filtering only when
     * both that source and an effective height difference filter are selected.
     */
    fun updateWarningVisibility() {
        val useIgnRando = ui.useIgnRandoCheckBox.isChecked
        // A filter that is checked but covers the whole 0..valueTo range does not count, which
        // matches the "no filter" rule in formatRangeLabel.
        val hasHeightFilter = ui.heightDifferenceCheckBox.isChecked &&
                (ui.heightDifferenceRangeSlider.values[0] > 0f ||
                        ui.heightDifferenceRangeSlider.values[1] < ui.heightDifferenceRangeSlider.valueTo)

        ui.ignRandoUnsupportedHeightDifferenceFilteringWarning.visibility =
            if (useIgnRando && hasHeightFilter) View.VISIBLE else View.GONE
    }

}
