/*
 * Builds the last page of the route upload flow, which reviews the route before upload. Each time
 * it resumes, it reads the route from the activity's uploadViewModel and checks the title,
 * description, category, duration, details, photos and steps. Each result becomes one
 * icon-and-text row in the valid, warning or error container. The child counts of those containers
 * then decide which containers are visible, which intro text is shown and whether the upload chip
 * is enabled. onPause removes every row and shows the progress bar, so each resume rebuilds the
 * list from scratch instead of adding to old rows.
 */
package app.ui.callbacks

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.at.prironor.R
import com.at.prironor.activity.UploadRouteActivity
import com.google.android.material.chip.Chip
import androidx.core.widget.ImageViewCompat
import shared.utils.CommonUtils

class RouteUploadFragment : UploadRouteActivity.BaseRouteTabFragment(2) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    // Views
    lateinit var recapContainer: LinearLayout
    /**
     * These lateinit views are assigned in onViewCreated, so reading them before that throws; the
     * ones without private stay reachable from outside the fragment.
     */
    lateinit var loadingProgressBar: ProgressBar
    private lateinit var recapTextView: TextView

    // Message Containers
    private lateinit var validMessagesContainer: LinearLayout
    private lateinit var warningMessagesContainer: LinearLayout
    private lateinit var errorMessagesContainer: LinearLayout

    // Inputs
    lateinit var sendAsDraftCheckBox: CheckBox

    // Actions
    private lateinit var uploadButton: Chip

    // --- Helpers & Type definitions ---

    enum class MessageType {
        VALID, WARNING, ERROR
    }

    /**
     * Each add* helper only appends a row; hasErrors and hasWarnings see it at once because they
     * count container children.
     */
    fun addValidPlural(resId: Int, count: Int?, vararg args: String) {
        validMessagesContainer.addView(createMessageView(MessageType.VALID, resId, count, *args))
    }

    fun addValid(resId: Int, vararg args: String) {
        validMessagesContainer.addView(createMessageView(MessageType.VALID, resId, null, *args))
    }

    fun addWarning(resId: Int, vararg args: String) {
        warningMessagesContainer.addView(createMessageView(MessageType.WARNING, resId, null, *args))
    }

    fun addErrorPlural(resId: Int, count: Int?, vararg args: String) {
        errorMessagesContainer.addView(createMessageView(MessageType.ERROR, resId, count, *args))
    }

    fun addError(resId: Int, vararg args: String) {
        errorMessagesContainer.addView(createMessageView(MessageType.ERROR, resId, null, *args))
    }

    /**
     * Valid only after onResume has finished adding rows, since the answer is the current child
     * count of the container.
     */
    fun hasErrors(): Boolean = errorMessagesContainer.childCount > 0

    fun hasWarnings(): Boolean = warningMessagesContainer.childCount > 0

    fun setUploadEnabled(enabled: Boolean) {
        uploadButton.isEnabled = enabled
        // A disabled chip also turns light grey, while an enabled one uses the accent colour.
        uploadButton.setChipBackgroundColorResource(if (enabled) R.color.colorAccent else R.color.lightGrey)
    }

    /**
     * Builds one horizontal row: a 16dp tinted icon chosen by type, then a 14sp label. A null
     * count formats the plain string resource; a non-null count selects a plural form.
     */
    fun createMessageView(type: MessageType, resId: Int, count: Int?, vararg args: String): LinearLayout {
        val iconSize = CommonUtils.dpToPx(activity, 16)
        val margin = CommonUtils.dpToPx(activity, 8)

        val layout = LinearLayout(activity)
            .apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
            }

        val imageView = ImageView(activity)
            .apply {
                // The icon is square and vertically centred against the text, however many lines
                // the text wraps to.
                layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }

        when (type) {
            MessageType.VALID -> {
                imageView.setImageResource(R.drawable.ic_check_circle_light)
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(CommonUtils.getColorCompat(activity, R.color.darkGreen)))
            }
            MessageType.WARNING -> {
                imageView.setImageResource(R.drawable.ic_action_warning_round_light)
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(CommonUtils.getColorCompat(activity, R.color.colorAccent)))
            }
            MessageType.ERROR -> {
                imageView.setImageResource(R.drawable.ic_action_warning_decagram_light)
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(CommonUtils.getColorCompat(activity, R.color.red)))
            }
        }

        val textView = TextView(activity)
            .apply {
                // A width of 0 with weight 1 lets the label take all the row width left after the
                // icon, 8dp away from it.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    weight = 1.0f
                    marginStart = margin
                }
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }

        textView.text = if (count == null) {
            resources.getString(resId, *args)
        } else {
            // count is passed twice: once to pick the plural form and once as the first format
            // argument, so args follow it. For example, a count of 3 gives the "3" form formatted
            // with 3.
            resources.getQuantityString(resId, count, count, *args)
        }

        layout.addView(imageView)
        layout.addView(textView)

        return layout
    }

    // --- Lifecycle ---

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_upload_route_page_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recapContainer = view.findViewById(R.id.recapContainer)
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar)
        recapTextView = view.findViewById(R.id.recapTextView)
// Message containers
        validMessagesContainer = view.findViewById(R.id.validMessagesContainer)
        warningMessagesContainer = view.findViewById(R.id.warningMessagesContainer)
        errorMessagesContainer = view.findViewById(R.id.errorMessagesContainer)
// Inputs
        sendAsDraftCheckBox = view.findViewById(R.id.sendAsDraftCheckBox)
// Actions
        uploadButton = view.findViewById(R.id.uploadButton)
        val sendAsDraftInfoImageView = view.findViewById<ImageView>(R.id.sendAsDraftInfoImageView)
        // Each listener is given this fragment, so it can reach the fragment's views and helpers.
        sendAsDraftInfoImageView.setOnClickListener(DraftInfoClickListener(this))
        sendAsDraftCheckBox.setOnCheckedChangeListener(DraftCheckedChangeListener(this))
        uploadButton.setOnClickListener(UploadButtonClickListener(this))
    }

    // --- Overrides ---

    override fun onSetupUi() {
        // Checkbox listener setup is done in onViewCreated()
    }

    override fun onPause() {
        super.onPause()
// Prepare UI for loading
        recapContainer.visibility = View.GONE
        loadingProgressBar.visibility = View.VISIBLE
// Cleanup previous messages
        validMessagesContainer.removeAllViews()
        warningMessagesContainer.removeAllViews()
        errorMessagesContainer.removeAllViews()
    }

    override fun onResume() {
        super.onResume()
        // Outside an UploadRouteActivity no checks run, and the containers stay as onPause left
        // them.
        val activity = activity as? UploadRouteActivity ?: return
        val route = activity.uploadViewModel.route
// 1. Gather Raw Data
        val title = route.title ?: ""
        val description = route.description ?: ""
        val category = route.activityCategory
        val duration = route.duration

        // 2. Count nested items
        var photosCount = route.photosUrls.size
        val stepsCount = route.steps.size
        var stepsWithoutTitles = 0

        // Photos are counted on the route and on every step. For example, 2 route photos plus
        // steps with 1 and 3 photos give 6. A null title counts the same as an empty one.
        for (step in route.steps) {
            photosCount += step.photosUrls.size
            if ((step.title ?: "").isEmpty()) {
                stepsWithoutTitles++
            }
        }

        val detailsWithoutTitles = route.details.count { it.title.isEmpty() }

        // 3. Run Validation Checks

        // Title Check
        if (title.isEmpty()) {
            addError(R.string.upload_route_activity_page_3_error_empty_title)
        } else if (title.isNotEmpty() && title.length <= 70) {
            addValid(R.string.upload_route_activity_page_3_valid_title, title)
        } else {
            addError(R.string.upload_route_activity_page_3_error_too_long_title)
        }

        // Description Check
        if (description.isEmpty()) {
            addError(R.string.upload_route_activity_page_3_error_empty_description)
        } else if (description.isNotEmpty() && description.length < 100) {
            addWarning(R.string.upload_route_activity_page_3_warning_short_description)
        } else {
            addValid(R.string.upload_route_activity_page_3_valid_description)
        }

        // Activity Category Check
        if (category == null) {
            addError(R.string.upload_route_activity_page_3_error_no_activity_category)
        } else {
            addValid(R.string.upload_route_activity_page_3_valid_activity_category, activity.getString(category.stringResourceId))
        }

        // A null duration is formatted as 0.0, so the text is ready before the null check runs.
        val durationDisplay = CommonUtils.formatDuration(activity, duration?.toDouble() ?: 0.0, false, 2)
        // Duration Checks
        if (duration == null) {
            addError(R.string.upload_route_activity_page_3_error_null_duration)
        } else if (duration == 0) {
            addWarning(R.string.upload_route_activity_page_3_warning_zero_duration)
        } else if (duration in 1 until 600) {
            addWarning(R.string.upload_route_activity_page_3_warning_short_duration, durationDisplay)
        } else {
            addValid(R.string.upload_route_activity_page_3_valid_duration, durationDisplay)
        }

        // Details Checks
        if (detailsWithoutTitles > 0) {
            // The count selects the plural form and is also given as text after it.
            addErrorPlural(R.plurals.upload_route_activity_page_3_error_details_with_no_title, detailsWithoutTitles, detailsWithoutTitles.toString())
        }

        // Photos Checks
        if (photosCount == 0) {
            addWarning(R.string.upload_route_activity_page_3_warning_no_pictures)
        } else {
            addValidPlural(R.plurals.upload_route_activity_page_3_valid_photos, photosCount)
        }

        // Steps Checks
        if (stepsCount == 0) {
            addWarning(R.string.upload_route_activity_page_3_warning_no_steps)
        } else {
            addValidPlural(R.plurals.upload_route_activity_page_3_valid_steps, stepsCount)
        }

        if (stepsWithoutTitles > 0) {
            addErrorPlural(R.plurals.upload_route_activity_page_3_error_steps_with_no_title, stepsWithoutTitles, stepsWithoutTitles.toString())
        }

        // 4. Update UI based on validation results

        // Update Recap Text
        recapTextView.text = if (hasWarnings()) {
            activity.getString(R.string.upload_route_activity_page_3_intro_text_with_warnings)
        } else if (hasWarnings()) {
            activity.getString(R.string.upload_route_activity_page_3_intro_text_with_errors)
        } else {
            activity.getString(R.string.upload_route_activity_page_3_intro_text)
        }
        // Containers with no rows are set to GONE, so an empty section takes no space.
        warningMessagesContainer.visibility = if (hasWarnings()) View.VISIBLE else View.GONE
        errorMessagesContainer.visibility = if (hasErrors()) View.VISIBLE else View.GONE
        validMessagesContainer.visibility = if (validMessagesContainer.childCount > 0) View.VISIBLE else View.GONE
        // This assignment runs last and sets the intro text that is shown. Errors and warnings
        // together select the combined message; otherwise errors take precedence over warnings.
        recapTextView.text = if (hasErrors() && hasWarnings()) {
            activity.getString(R.string.upload_route_activity_page_3_intro_text_with_errors_and_warnings)
        } else if (hasErrors()) {
            activity.getString(R.string.upload_route_activity_page_3_intro_text_with_errors)
        } else if (hasWarnings()) {
            activity.getString(R.string.upload_route_activity_page_3_intro_text_with_warnings)
        } else {
            activity.getString(R.string.upload_route_activity_page_3_intro_text)
        }

        // Handle Upload Button State
        val isSafeToUpload = sendAsDraftCheckBox.isChecked || !hasErrors()
        setUploadEnabled(isSafeToUpload)

        // Posts a RecapVisibilityRunnable for this fragment with a delay of 300.
        CommonUtils.postDelayed2(300, RecapVisibilityRunnable(this))
    }
}
