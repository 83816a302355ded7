package com.at.prironor.model.entity

import com.at.msa.utils.LatLng
import com.at.prironor.json.JsonMapperFactory
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Every parameter has a default: an absent source means PRIRONOR and an absent publication state
 * means DRAFT. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RoutePreview(
    var id: String? = null,
    var source: Route.Source = Route.Source.PRIRONOR,
    var publicationState: Route.PublicationState = Route.PublicationState.DRAFT,
    var title: String? = null,
    var author: RouteAuthor? = null,
    var length: Int? = null,
    var duration: Int? = null,
    var activityCategory: Route.ActivityCategory? = null,
    var firstPoint: LatLng? = null,
    var minAltitude: Int? = null,
    var maxAltitude: Int? = null,
    var positiveHeightDifference: Int? = null,
    var negativeHeightDifference: Int? = null,
    var photoUrl: String? = null
) {
    private val mapper = JsonMapperFactory.createMapper()

    /**
     * The empty companion lets extension functions be declared on RoutePreview.Companion.
     */
    companion object {}
}
