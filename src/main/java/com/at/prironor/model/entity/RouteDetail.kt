/*
 * Holds one route detail entry (id, title, optional description and an integer position) as a
 * JSON-mapped data class that skips unknown fields.
 */
package com.at.prironor.model.entity

import com.at.prironor.json.JsonMapperFactory
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RouteDetail(
    var id: String?,
    var title: String,
    var description: String?,
    var position: Int
) {
    private val mapper = JsonMapperFactory.createMapper()
}
