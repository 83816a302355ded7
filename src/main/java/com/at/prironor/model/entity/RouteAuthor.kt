/*
 * Holds a route author's id, username and avatar URL as a JSON-mapped data class that skips
 * unknown fields.
 */
package com.at.prironor.model.entity

import com.at.prironor.json.JsonMapperFactory
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RouteAuthor(
    var id: String?,
    var username: String,
    var avatarUrl: String?
) {
    private val mapper = JsonMapperFactory.createMapper()
}
