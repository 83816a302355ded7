/*
 * Lists route search results as rows with an avatar, showing each result's title or a fallback
 * string if the title is blank. A tap on a row goes to a `ResultClickListener`, which receives the
 * adapter and the position. The photo is bound through a `RoutePhotoBindTask` passed to
 * `runAfterPreDraw`. Each holder rounds its avatar's corners once, when it is created.
 */
package app.gallery

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.view.binding.AvatarItemBinding
import com.at.prironor.R
import com.at.prironor.model.entity.RouteSearchResult
import com.google.android.material.shape.CornerFamily
import shared.utils.CommonUtils.runAfterPreDraw

class RouteSearchResultsAdapter(@JvmField val activity: Activity, @JvmField var listener: RouteSearchListener) :
		RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	interface RouteSearchListener
	{
		fun onRouteSelected(result: RouteSearchResult)
	}

	class SearchResultViewHolder(@JvmField val ui: AvatarItemBinding) : RecyclerView.ViewHolder(ui.container)
	{
		/**
		 * 8dp is turned into pixels through the screen density, so a density of 2.0 gives a 16px
		 * radius. Doing this in the holder means rebinding does not rebuild the shape.
		 */
		init
		{
			// Manually patch shape appearance at runtime, with an 8dp rounded corner
			ui.avatarImage.shapeAppearanceModel = ui.avatarImage.shapeAppearanceModel.toBuilder()
					.setAllCorners(CornerFamily.ROUNDED, ui.avatarImage.context.resources.displayMetrics.density * 8f)
					.build()
		}
	}

	@JvmField
	var results = ArrayList<RouteSearchResult>()

	override fun getItemCount(): Int
	{
		return results.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val viewHolder = holder as SearchResultViewHolder
		val result = results[position]

		viewHolder.ui.nameText.text = result.title?.replaceFirstChar { it.uppercase() }

		// `isBlank` covers a null title as well as one made only of whitespace.
		if (viewHolder.ui.nameText.text.isBlank())
		{
			viewHolder.ui.nameText.text = activity.getString(R.string.user_routes_management_activity_empty_title_route)
		}

		// A new listener is set on each bind, carrying the position from that bind.
		viewHolder.ui.container.setOnClickListener(ResultClickListener(this, position))

		runAfterPreDraw(viewHolder.ui.avatarImage, RoutePhotoBindTask(viewHolder, result))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
	{
		val ui = AvatarItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return SearchResultViewHolder(ui)
	}
}
