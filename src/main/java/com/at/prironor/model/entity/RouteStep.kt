/*
 * Holds one step of a route as plain mutable data: an id, a title, a description, its position, a
 * GeoPoint and a list of photo URLs. Equality, hashing and toString all cover those same six
 * properties, so two steps built from the same values compare equal and give the same hash.
 */
package com.at.prironor.model.entity

import com.at.prironor.json.JsonMapperFactory
import com.at.msa.utils.GeoPoint
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped instead of making deserialization of a step fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RouteStep {

  private val mapper = JsonMapperFactory.createMapper()

  var id: String? = null
  var title: String? = null
  var description: String? = null
  var position: Int = 0
  var point: GeoPoint
  var photosUrls: ArrayList<String>

  constructor(id: String?, title: String?, description: String?, position: Int, point: GeoPoint, photosUrls: ArrayList<String>) {
    this.id = id
    this.title = title
    this.description = description
    this.position = position
    this.point = point
    this.photosUrls = photosUrls
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false

    val routeStep = o as RouteStep

    // Each nullable text property counts as equal when both sides are null or both hold equal
    // values.
    if (if (id != null) id != routeStep.id else routeStep.id != null) return false
    if (if (title != null) title != routeStep.title else routeStep.title != null) return false
    if (if (description != null) description != routeStep.description else routeStep.description != null) return false
    if (position != routeStep.position) return false
    if (if (point != null) point != routeStep.point else routeStep.point != null) return false
    return if (if (photosUrls != null) photosUrls != routeStep.photosUrls else routeStep.photosUrls != null) false else true
  }

  override fun hashCode(): Int {
    // Folds the fields in the same order as equals, multiplying by 31 and adding 0 for null: with
    // id, title and description null and position 3, the value is 3 before the point and photo
    // list hashes are folded in.
    var result = if (id != null) id!!.hashCode() else 0
    result = 31 * result + if (title != null) title!!.hashCode() else 0
    result = 31 * result + if (description != null) description!!.hashCode() else 0
    result = 31 * result + position
    result = 31 * result + if (point != null) point!!.hashCode() else 0
    result = 31 * result + if (photosUrls != null) photosUrls!!.hashCode() else 0
    return result
  }

  override fun toString(): String {
    return "RouteStep(id=" + id + ", title=" + title + ", description=" + description + ", position=" + position + ", point=" + point + ", photosUrls=" + photosUrls + ")"
  }

}
