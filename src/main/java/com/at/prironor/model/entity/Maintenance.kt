/*
 * Holds one maintenance period: an id, a kind from Type, a start date and an optional end date,
 * read from JSON with unknown fields ignored. Equality and hashing use all four fields, so
 * instances with the same values match in sets and maps.
 */
package com.at.prironor.model.entity

import com.at.prironor.json.JsonMapperFactory
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
class Maintenance (var id: String, var type: Type, var startDate: Date, var endDate: Date? = null) {

    enum class Type {MAP_UPDATE, API_UPDATE, UNKNOWN}

    private val mapper = JsonMapperFactory.createMapper()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Maintenance) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        return true
    }

    /**
     * Combines fields by multiplying the running result by 31 before adding each hash; a null
     * endDate adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + (endDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Maintenance(id=$id, type=$type, startDate=$startDate, endDate=$endDate)"
    }
}
