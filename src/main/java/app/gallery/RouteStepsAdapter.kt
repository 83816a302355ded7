/*
 * Shows a list of route steps in a RecyclerView, with each row holding a title, an optional
 * description, a menu button and a nested photo list run by its own PhotoGalleryAdapter. The rows
 * read from the mutable `steps` list, which the caller fills and then notifies. Each holder
 * remembers the step index it was last bound to and uses it to forward photo events from the
 * nested adapter to the StepListener. `selectedPosition` picks the one row whose indicator is
 * drawn as focused, and setSelectedPosition rebinds both the old and the new row.
 */
package app.gallery

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.kml.source.StreamSource
import app.view.binding.RecyclerListBinding
import com.at.prironor.R
import com.at.prironor.model.entity.RouteStep
import shared.utils.CommonUtils

class RouteStepsAdapter(
    @JvmField val activity: Activity,
    val recyclerView: RecyclerView,
    @JvmField val listener: StepListener,
    var imageLoader: StreamSource?,
    private val showRemoveButton: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by getItemCount and onBindViewHolder, and changed in place by
     * RouteStepHolder.onItemMoved, so the caller must notify the adapter after replacing or
     * editing it.
     */
    @JvmField
    var steps = ArrayList<RouteStep>()
    /**
     * Stays null until setSelectedPosition is first called, which is the only place it is written.
     */
    var selectedPosition: Int? = null
        private set


    /**
     * Each holder owns one nested photo adapter for as long as it lives and reuses it across
     * rebinds.
     */
    class RouteStepHolder(@JvmField val binding: RecyclerListBinding, private val adapter: RouteStepsAdapter, showRemoveButton: Boolean) :
        RecyclerView.ViewHolder(binding.root), PhotoGalleryAdapter.PhotoGalleryListener {

        /**
         * Holds NO_POSITION until the first bind, then the position from the latest
         * onBindViewHolder call.
         */
        var routeStepIndex = RecyclerView.NO_POSITION
        /**
         * Starts with an empty list; onBindViewHolder fills it with a copy of the step's photos.
         */
        var photosAdapter = PhotoGalleryAdapter(
            binding.itemList,
            ArrayList(),
            72,
            72,
            8,
            adapter.imageLoader,
            showRemoveButton,
            showRemoveButton,
            showRemoveButton,
            10,
            2,
        )

        init {
            binding.itemList.adapter = photosAdapter
            photosAdapter.listener = this
        }

        override fun onAddClicked() {
            adapter.listener.onStepRemoveRequested(routeStepIndex)
        }

        override fun onItemMoved(fromPosition: Int, toPosition: Int) {
            // Keep the step's photo order in sync with the move
            val item = adapter.steps[routeStepIndex].photosUrls.removeAt(fromPosition)
            adapter.steps[routeStepIndex].photosUrls.add(toPosition, item)

            adapter.listener.onPhotoMoved(routeStepIndex, fromPosition, toPosition)
        }

        override fun onItemRemoved(itemPosition: Int) {
            adapter.listener.onPhotoDeleted(routeStepIndex, itemPosition)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderPhoto = (holder as RouteStepHolder)

        val step = steps[position]
        holderPhoto.routeStepIndex = position

        with(holderPhoto.binding) {
            // Title
            footerText.text = step.title?.replaceFirstChar { it.uppercase() }

            val context = footerText.context
            // A null or empty title replaces the text with an error string shown in red.
            if (step.title.isNullOrEmpty()) {
                footerText.setTextColor(CommonUtils.getColorCompat(context, R.color.red))
                footerText.text = context.getString(R.string.ui_route_step_adapter_empty_title_error)
            } else {
                footerText.setTextColor(CommonUtils.getColorCompat(context, R.color.darkGrey))
            }

            // Details
            headerText.text = step.description?.replaceFirstChar { it.uppercase() }
            headerText.visibility = if (step.description.isNullOrEmpty()) View.GONE else View.VISIBLE

            menuButton.visibility = if (showRemoveButton) View.VISIBLE else View.GONE

            // Photos
            if (step.photosUrls.isEmpty() && !showRemoveButton) {
                itemList.visibility = View.GONE
            } else {
                itemList.visibility = View.VISIBLE

                // Check for changes
                val oldList = ArrayList(step.photosUrls)
                holderPhoto.photosAdapter.let { adapter ->
                    if (adapter.photoUrls.size != oldList.size || oldList.indices.any { oldList[it] != adapter.photoUrls[it] }) {
                        adapter.photoUrls = oldList
                        adapter.notifyDataSetChanged()
                        adapter.attachTouchHelper()
                    }
                }
            }

            // New click listeners are created on every bind so that they capture this bind's
            // position.
            footerPanel.setOnClickListener(RouteStepRemoveListener(this@RouteStepsAdapter, position))

            menuButton.setOnClickListener(RouteStepMenuClickListener(this@RouteStepsAdapter, holderPhoto, position))

            // Reset default top margin to the item
            val layoutParams = footerPanel.layoutParams as ConstraintLayout.LayoutParams
            // The branches are checked in order, so with a single step, position 0 takes the first
            // branch and keeps its top divider.
            when (position) {
                0 -> {
                    layoutParams.topMargin = 0
                    separator.visibility = View.GONE
                    topDivider.visibility = View.VISIBLE
                }
                steps.size - 1 -> {
                    layoutParams.topMargin = CommonUtils.dpToPx(activity, 16)
                    separator.visibility = View.VISIBLE
                    topDivider.visibility = View.GONE
                }
                else -> {
                    layoutParams.topMargin = CommonUtils.dpToPx(activity, 16)
                    separator.visibility = View.VISIBLE
                    topDivider.visibility = View.VISIBLE
                }
            }

            // Setting the params again is what applies the new top margin to the view.
            footerPanel.layoutParams = layoutParams

            // Indicator
            bottomDivider.setBackgroundResource(
                if (selectedPosition == position) R.drawable.route_step_indicator_background_focused
                else R.drawable.route_step_indicator_background
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.ui_route_steps_adapter_item, parent, false)

        // Fails when the layout lacks one of the bound views
        fun <T : View> requireView(id: Int): T =
            inflater.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + inflater.resources.getResourceName(id))

        // The arguments follow the binding constructor's order. The layout root must be a
        // ConstraintLayout, or the cast throws.
        val binding = RecyclerListBinding(
            inflater as ConstraintLayout,
            requireView(R.id.descriptionTextView),
            requireView(R.id.endLine),
            requireView(R.id.indicator),
            requireView(R.id.menuButton),
            requireView(R.id.picturesRecyclerView),
            requireView(R.id.startLine),
            requireView(R.id.titleDescriptionContainer),
            requireView(R.id.titleTextView),
        )
        return RouteStepHolder(binding, this, showRemoveButton)
    }

    /**
     * Both rows are rebound, so the old indicator returns to its normal background and the new one
     * gets the focused one.
     */
    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition ?: RecyclerView.INVALID_TYPE

        selectedPosition = position

        notifyItemRangeChanged(position, 1, null)
        notifyItemChanged(oldPosition)
    }

    override fun getItemCount(): Int = steps.size

    interface StepListener {
        fun onStepClicked(position: Int)
        fun onStepRemoveRequested(position: Int)
        fun onPhotoMoved(adapterPosition: Int, fromPosition: Int, toPosition: Int)
        fun onPhotoDeleted(adapterPosition: Int, itemPosition: Int)
        fun onStepEdited(adapterPosition: Int)
        fun onStepSelected(adapterPosition: Int)
    }
}
