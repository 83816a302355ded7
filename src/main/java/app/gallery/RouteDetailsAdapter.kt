/*
 * Shows route details as rows that the user can drag into a new order, with the rows bound from
 * `details` in list order. The `ItemTouchHelper` attached in `init` handles each drag step in
 * `onMove`, which reorders `details`, renumbers every `RouteDetail.position` and refreshes the
 * `itemPosition` kept by each attached holder. The menu button reads that `itemPosition` when
 * clicked, so the index passed to `RouteDetailListener` follows drags that happened after binding.
 * Each holder also forwards gallery callbacks to `GalleryEvents`, passing itself along.
 */
package app.gallery

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.view.binding.ListRowBinding
import com.at.prironor.R
import com.at.prironor.model.entity.RouteDetail
import shared.utils.CommonUtils.getColorCompat

// Route details list adapter
class RouteDetailsAdapter(@JvmField val activity: Activity, recyclerView: RecyclerView, @JvmField val listener: RouteDetailListener) :
		RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	interface RouteDetailListener
	{
		fun onDetailClick(position: Int)
		fun onDetailMenuClick(position: Int)
	}

	/**
	 * `itemPosition` is needed because `notifyItemMoved` does not rebind rows, so a click listener
	 * set up in `onBindViewHolder` cannot rely on the index it was bound with.
	 */
	class DetailViewHolder(@JvmField val ui: ListRowBinding) : RecyclerView.ViewHolder(ui.container), PhotoGalleryAdapter.PhotoGalleryListener
	{
		// Stays -1 until the holder is first bound.
		@JvmField
		var itemPosition: Int = -1

		override fun onItemRemoved(position: Int)
		{
			GalleryEvents.onGalleryItemChanged(this, position)
		}

		override fun onItemMoved(fromPosition: Int, toPosition: Int)
		{
			GalleryEvents.onGalleryItemRangeChanged(this, fromPosition, toPosition)
		}

		override fun onAddClicked()
		{
			GalleryEvents.onGalleryReset(this)
		}
	}

	/**
	 * List order is display order, and a drag rewrites each element's `position` to match its
	 * index.
	 */
	var details = ArrayList<RouteDetail>()

	init
	{
		// Drag in all directions, swiping disabled
		val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(
				ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0)
		{
			// For example, with [A,B,C,D,E] and a drag from 1 to 3, `removeAt(1)` leaves [A,C,D,E]
			// and `add(3, B)` gives [A,C,D,B,E]. C and D shift up by one, which is why the loop
			// below refreshes every visible holder and not just the two that were swapped.
			override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean
			{
				val fromPosition = viewHolder.adapterPosition
				val toPosition = target.adapterPosition

				// Swap the positions remembered by both holders
				(viewHolder as DetailViewHolder).itemPosition = toPosition
				(target as DetailViewHolder).itemPosition = fromPosition

				// Reorder local collection
				val detail = details.removeAt(fromPosition)
				details.add(toPosition, detail)

				// Update all positions
				var i = 0
				// Renumbers the whole list, not just the moved range, so every position equals its
				// index after each step.
				for (d in details)
				{
					d.position = i
					i++
				}

				// Notify of the reordering between start and end positions only
				this@RouteDetailsAdapter.notifyItemMoved(fromPosition, toPosition)

				// Refresh the positions remembered by every attached holder, including rows shifted in between
				for (j in 0 until recyclerView.childCount)
				{
					// Skips any child whose holder is not a `DetailViewHolder`.
					val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(j)) as? DetailViewHolder ?: continue
					// While adapter updates are pending, the position can be `NO_POSITION`, and in
					// that case the old value is kept.
					if (holder.adapterPosition != RecyclerView.NO_POSITION) holder.itemPosition = holder.adapterPosition
				}

				// Returning true tells `ItemTouchHelper` that the move was applied.
				return true
			}

			// Swipe directions are 0, so this is never triggered.
			override fun onSwiped(viewHolder: RecyclerView.ViewHolder, position: Int)
			{
				// Do nothing here...
			}
		}

		ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView)
	}

	override fun getItemCount(): Int
	{
		return details.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val viewHolder = holder as DetailViewHolder
		val detail = details[position]

		// Remember the bound position
		viewHolder.itemPosition = position

		// An empty title stays empty here and is replaced by the error text below.
		viewHolder.ui.subtitleText.text = detail.title.replaceFirstChar { it.uppercase() }
		viewHolder.ui.titleText.text = detail.description?.replaceFirstChar { it.uppercase() }

		val context = viewHolder.ui.subtitleText.context

		// A title with no characters turns the subtitle red and shows an error message in its
		// place.
		if (detail.title.length > 0)
		{
			viewHolder.ui.subtitleText.setTextColor(getColorCompat(context, R.color.darkGrey))
		}
		else
		{
			viewHolder.ui.subtitleText.setTextColor(getColorCompat(context, R.color.red))
			viewHolder.ui.subtitleText.text = context.getString(R.string.ui_route_step_adapter_empty_title_error)
		}

		// A null or empty description hides the title line entirely.
		viewHolder.ui.titleText.visibility =
				if (detail.description?.isNotEmpty() == true)
				{
					View.VISIBLE
				}
				else
				{
					View.GONE
				}

		// The position is read when the click happens, not captured at bind time, so drags are
		// reflected.
		viewHolder.ui.actionButton.setOnClickListener {
			listener.onDetailMenuClick(viewHolder.itemPosition)
		}

		val params = viewHolder.ui.container.layoutParams as RecyclerView.LayoutParams

		viewHolder.ui.container.layoutParams = params
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
	{
		// `attachToRoot` is false because `RecyclerView` adds the row itself.
		val ui = ListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return DetailViewHolder(ui)
	}
}
