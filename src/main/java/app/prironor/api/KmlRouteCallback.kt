/*
 * Turns a parsed KML document into a Route and its bounding box and passes them to a
 * ResultCallback. The parser calls onSuccess with a KmlWriter. Its polyline and multi-polyline
 * paths are collected into one list, smoothed if needed, sorted, and then measured for route
 * stats. Extended-data entries supply the metadata, author, photos and details, and the placemarks
 * become ordered steps. A parse error reports null instead.
 */
package app.prironor.api

import android.content.Context
import android.os.Bundle
import app.map.overlay2.KmlParser
import app.map.overlay2.KmlWriter
import app.map.ui.MapController
import app.map.ui.MapFragment
import com.at.prironor.model.entity.Route
import com.at.prironor.model.entity.RouteAuthor
import com.at.prironor.model.entity.RouteDetail
import com.at.prironor.model.entity.RouteStep
import com.at.msa.utils.BoundingBox
import com.at.msa.utils.GeoPoint
import org.json.JSONArray
import java.io.IOException
import java.io.InputStream
import kotlin.math.round

/**
 * Both outcomes end in callback.onResult: a Pair of route and bounds on success, or null on error.
 */
class KmlRouteCallback(private val callback: ResultCallback<Pair<Route, BoundingBox>?>, private val context: Context) : KmlParser.ParseCallback {
    override fun onStart() {}
    override fun onSuccess(kmlFile: KmlWriter) {
        // Plain polylines are added first, then every path of each multi-polyline; the sort below
        // settles the final order.
        val polylineCoords = ArrayList<ArrayList<GeoPoint>>()
        for (line in kmlFile.polylines) {
            polylineCoords.add(line.points)
        }
        for (multiLine in kmlFile.multiPolylines) {
            for (line in multiLine.paths) {
                polylineCoords.add(line)
            }
        }
        // Smooth the track's altitudes when their potential error is too high
        val potentialError: Double = AltitudeUtils.averageAltitudeRange(polylineCoords)
        if (potentialError > 8) {
            AltitudeUtils.smoothAltitudes(polylineCoords, null)
        }
        // Sort the polylines before computing the route stats
        polylineCoords.sortWith(RouteStartComparator())
        val stats: Bundle = MapFragment.computeRouteStats(polylineCoords)
        // Stats arrive as doubles and toInt truncates them, so a length of 1234.9 becomes 1234.
        val length: Int = stats.getDouble("length", 0.0).toInt()
        var minAltitude: Int? = stats.getDouble("minAltitude", 0.0).toInt()
        var maxAltitude: Int? = stats.getDouble("maxAltitude", 0.0).toInt()
        var positiveHeightDiff: Int? = stats.getDouble("positiveHeightDifference", 0.0).toInt()
        var negativeHeightDiff: Int? = stats.getDouble("negativeHeightDifference", 0.0).toInt()
        // The values -100000 and -1 mark unknown stats and become null. A key missing from the
        // bundle defaults to 0.0 and stays 0, not null.
        if (minAltitude == -100000) minAltitude = null
        if (maxAltitude == -100000) maxAltitude = null
        if (positiveHeightDiff == -1) positiveHeightDiff = null
        if (negativeHeightDiff == -1) negativeHeightDiff = null
        // A route-duration entry that parses as an integer number of seconds overrides the
        // computed duration.
        var durationSeconds: Int = stats.getLong("duration", -1L).toInt()
        var extendedAttr: String? = kmlFile.extendedData["route-duration"]
        if (extendedAttr != null) durationSeconds = extendedAttr.toIntOrNull() ?: durationSeconds
        // Round durations to the nearest multiple of 15 minutes
        var duration: Int = round(durationSeconds / 900.0).toInt() * 15 * 60
        val authorId: String? = kmlFile.extendedData["route-author-id"]
        val authorUsername: String? = kmlFile.extendedData["route-author-username"]
        // A missing username gives an empty author name, while authorId may stay null.
        val authorName: String = authorUsername ?: ""
        var hasAuthorPhoto = false
        // The avatar entry is opened only to check that it exists and is closed right away. The
        // author then stores the entry name, not the image.
        val authorPhotoStream: InputStream? = kmlFile.source.openEntry(context, "avatar.png")
        if (authorPhotoStream != null) {
            hasAuthorPhoto = true
            try {
                authorPhotoStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val authorAvatar: String? = if (hasAuthorPhoto) "avatar.png" else null
        val author = RouteAuthor(authorId, authorName, authorAvatar)
        val photosUrlsList = ArrayList<String>()
        // A missing entry parses as an empty array. An exception partway through keeps the URLs
        // already added and drops the rest.
        try {
            extendedAttr = kmlFile.extendedData["route-photos-urls"]
            val json = JSONArray(extendedAttr ?: "[]")
            for (i in 0 until json.length()) {
                photosUrlsList.add(json.getString(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val routeDetails = ArrayList<RouteDetail>()
        val detailsJson: String? = kmlFile.extendedData["route-details"]
        if (detailsJson != null) {
            try {
                // Each object must have title and position, while id and description are optional.
                // A failing element ends the loop and keeps the details read before it.
                val json = JSONArray(detailsJson)
                for (i in 0 until json.length()) {
                    val o = json.getJSONObject(i)
                    val id = if (o.has("id")) o.getString("id") else null
                    val title = o.getString("title")
                    val description: String? = if (o.has("description")) o.getString("description") else null
                    val position = o.getInt("position")
                    val detail = RouteDetail(id, title, description, position)
                    routeDetails.add(detail)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val route: Route = Route()
        route.id = (kmlFile.extendedData["route-id"])
        extendedAttr = kmlFile.extendedData["route-source"]
        extendedAttr = extendedAttr ?: ""
        // A missing or unknown route-source makes valueOf throw, which falls back to PRIRONOR.
        val source: Route.Source = try {
            Route.Source.valueOf(extendedAttr)
        } catch (e: IllegalArgumentException) {
            null
        } ?: Route.Source.PRIRONOR
        route.source = source
        // Every route built here is marked PUBLISHED, whatever the KML says.
        route.publicationState = Route.PublicationState.PUBLISHED
        route.title = kmlFile.extendedData["route-title"]
        route.description = kmlFile.extendedData["route-description"]
        route.author = author
        route.length = length
        route.duration = duration
        extendedAttr = kmlFile.extendedData["route-activity-category"]
        extendedAttr = extendedAttr ?: ""
        // Unlike the source, an unknown or missing activity category has no default and stays
        // null.
        val activityCategory: Route.ActivityCategory? = try {
            Route.ActivityCategory.valueOf(extendedAttr)
        } catch (e: IllegalArgumentException) {
            null
        }
        route.activityCategory = activityCategory
        route.minAltitude = minAltitude
        route.maxAltitude = maxAltitude
        route.positiveHeightDifference = positiveHeightDiff
        route.negativeHeightDifference = negativeHeightDiff
        route.photosUrls = photosUrlsList
        route.details = routeDetails
        // The points are the sorted and possibly smoothed lists that the stats were computed from.
        route.points = polylineCoords
        val placemarks = kmlFile.placemarks
        // Each step's position index follows placemark order. A null snippet is passed as an empty
        // string so parsePopupContent can split it into description and photo URLs.
        for (i in placemarks.indices) {
            val marker = placemarks[i]
            val popupContent: String? = marker.snippet
            val rawDescriptionSplit = MapController.parsePopupContent(popupContent ?: "")
            val description: String? = rawDescriptionSplit.first
            val photoUrls: ArrayList<String> = rawDescriptionSplit.second
            val step = RouteStep(null, marker.title, description, i, GeoPoint(marker.position), photoUrls)
            route.steps.add(step)
        }
        callback.onResult(Pair(route, kmlFile.bounds))
    }

    /**
     * The exception is only printed, and the callback gets null.
     */
    override fun onError(e: Exception) {
        e.printStackTrace()
        callback.onResult(null)
    }
}
