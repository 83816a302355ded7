package app.prironor.api

import com.at.prironor.model.entity.RoutePreview
import f.c.a.b.t.b_2

/** Type token to parse json directly as a list */
internal class RoutePreviewListTypeToken : b_2<ArrayList<RoutePreview>>()
