/*
 * Binds route previews to photo tiles, with one tile per entry in `routePreviews`. Each tile shows
 * the title as its caption, or a fallback string if the title is blank. Its label joins a
 * distance, formatted in the user's length unit system, with a formatted duration. Thumbnail
 * loading is handed to `runAfterPreDraw` through a `ThumbnailLoadStarter`. A click on the primary
 * image goes to an `ActionsClickListener`, which receives the adapter, the holder and the bound
 * position.
 */
package app.gallery

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.mapdb.AppPreferences
import app.view.binding.PhotoItemBinding
import com.at.prironor.R
import com.at.prironor.model.entity.Route
import com.at.prironor.model.entity.RoutePreview
import shared.utils.CommonUtils.formatDecimal
import shared.utils.CommonUtils.formatDuration
import shared.utils.CommonUtils.runAfterPreDraw
import app.enums.EnumLookups

// Route Previews List adapter
class RoutePreviewsAdapter(
		@JvmField val activity: Activity, @JvmField var listener: RoutePreviewListener,
		@JvmField var publicationState: Route.PublicationState, @JvmField var isReadOnly: Boolean) :
		RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	interface RoutePreviewListener
	{
		fun onPreviewSelect(position: Int)
		fun onPreviewOpen(position: Int)
		fun onPreviewPublish(position: Int)
		fun onPreviewShare(position: Int)
		fun onPreviewDelete(position: Int)
		fun onPreviewEdit(position: Int)
	}

	class PreviewViewHolder(@JvmField val ui: PhotoItemBinding) : RecyclerView.ViewHolder(ui.root)

	@JvmField
	var routePreviews = ArrayList<RoutePreview>()

	override fun getItemCount(): Int
	{
		return routePreviews.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val viewHolder = holder as PreviewViewHolder
		val preview = routePreviews[position]

		// A null title sets null text, which `isBlank` treats as blank, so the fallback applies.
		viewHolder.ui.caption.text = preview.title?.replaceFirstChar { it.uppercase() }

		if (viewHolder.ui.caption.text.isBlank())
		{
			viewHolder.ui.caption.text = activity.getString(R.string.user_routes_management_activity_empty_title_route)
		}

		// A null duration is formatted as 0.
		val formattedDuration = formatDuration(activity,
				(preview.duration ?: 0).toDouble(),
				false, 2)

		// The length is treated as meters, since it is converted using 3.28084 ft per m and
		// 1609.34 m per mi; a null length counts as 0.
		val routeLength = (preview.length ?: 0).toDouble()
		// Index 1 selects imperial units, and any other index falls through to metric.
		val formattedDistance =
				when (EnumLookups.toIndex(AppPreferences.getLengthSystemOfUnits(activity)))
				{
					// Imperial
					1 ->
					{
						val distanceInFeet = routeLength * 3.28084

						// Below 1000 ft the distance is shown in whole feet. For example, 250 m
						// gives about 820 ft, while 500 m gives 1640 ft and so switches to miles,
						// about 0.31 mi.
						if (distanceInFeet < 1000)
						{
							"${formatDecimal(distanceInFeet, 
									0)} ${activity.getString(R.string.common_unit_abbreviation_feet)}"
						}
						else
						{
							val distanceInMi = routeLength / 1609.34
							// Below 100 mi, use 2 decimal points, use 0 otherwise
							"${formatDecimal(distanceInMi, 
									if (distanceInMi < 100) 2 else 0)} ${activity.getString(R.string
									.common_unit_abbreviation_mile)}"
						}
					}

					// Metric
					else ->
					{
						// Metric works the same way: 1500 m shows as 1.50 km, and 250000 m shows
						// as 250 km with no decimals.
						if (routeLength < 1000)
						{
							"${formatDecimal(routeLength, 
									0)} ${activity.getString(R.string.common_unit_abbreviation_meter)}"
						}
						else
						{
							val distanceInKm = routeLength / 1000
							// Below 100 km, use 2 decimal points, use 0 otherwise
							"${formatDecimal(distanceInKm, 
									if (distanceInKm < 100) 2 else 0)} ${activity.getString(R.string
									.common_unit_abbreviation_kilometer)}"
						}
					}
				}
		viewHolder.ui.label.text = "$formattedDistance | $formattedDuration"

		val thumbnailLoadStarter = ThumbnailLoadStarter(viewHolder, preview)

		// The starter gets both the holder and the preview, so loading uses the data bound here.
		runAfterPreDraw(viewHolder.ui.secondaryImage, thumbnailLoadStarter)

		// The listener keeps the position from bind time.
		viewHolder.ui.primaryImage.setOnClickListener(ActionsClickListener(this, viewHolder, position))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
	{
		val ui = PhotoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return PreviewViewHolder(ui)
	}
}
