package app.prironor.api

import com.at.prironor.model.entity.RouteSearchResult
import com.fasterxml.jackson.core.type.TypeReference

/** Type token to parse json directly as a list */
internal class RouteSearchResultListTypeToken : TypeReference<List<RouteSearchResult?>?>()
