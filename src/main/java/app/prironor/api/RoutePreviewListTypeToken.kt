package app.prironor.api

import com.at.prironor.model.entity.RoutePreview
import com.fasterxml.jackson.core.type.TypeReference

/** Type token to parse json directly as a list */
internal class RoutePreviewListTypeToken : TypeReference<ArrayList<RoutePreview>>()
