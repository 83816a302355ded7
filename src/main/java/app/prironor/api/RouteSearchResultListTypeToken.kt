package app.prironor.api

import com.at.prironor.model.entity.RouteSearchResult
import f.c.a.b.t.b_2

/** Type token to parse json directly as a list */
internal class RouteSearchResultListTypeToken : b_2<List<RouteSearchResult?>?>()
