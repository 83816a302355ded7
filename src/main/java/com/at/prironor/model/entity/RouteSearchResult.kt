/*
 * Represents a map search hit that is either one route or a cluster of routes, and the two
 * secondary constructors fix type to ROUTE or CLUSTER and fill only that case's fields. It is
 * Parcelable, and createFromParcel reads fields in exactly the order writeToParcel writes them, so
 * both must change together.
 */
package com.at.prironor.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.at.msa.utils.BoundingBox
import com.at.msa.utils.LatLng
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RouteSearchResult (
    var type: Type,
    var center: LatLng,
    var boundingBox: BoundingBox? = null,
    var routesCount: Int? = null,
    var source: Route.Source? = null,
    var id: String? = null,
    var authorId: String? = null,
    var title: String? = null,
    var photoUrl: String? = null,
    var publicationState: Route.PublicationState? = null
) : Parcelable {

    // Constructor for CLUSTER
    constructor(center: LatLng, boundingBox: BoundingBox?, routesCount: Int) : this(
        type = Type.CLUSTER,
        center = center,
        boundingBox = boundingBox,
        routesCount = routesCount
    )

    // Constructor for ROUTE
    constructor(center: LatLng, source: Route.Source?, routeId: String?, routeAuthorId: String?, routeTitle: String?, photoUrl: String?, routePublicationState: Route.PublicationState) : this(
        type = Type.ROUTE,
        center = center,
        source = source,
        id = routeId,
        authorId = routeAuthorId,
        title = routeTitle,
        photoUrl = photoUrl,
        publicationState = routePublicationState
    )

    /**
     * CLUSTER results carry center, boundingBox and routesCount, while ROUTE results carry center
     * plus source, id, authorId, title, photoUrl and publicationState.
     */
    enum class Type {
        ROUTE,
        CLUSTER
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums are written by name and read back through valueOf, which throws on a name the
        // reading side does not know.
        parcel.writeString(type.name)
        parcel.writeParcelable(center, flags)
        parcel.writeParcelable(boundingBox, flags)
        // A nullable Int gets a presence flag first: routesCount 5 writes 1 then 5, while null
        // writes only 0.
        routesCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        source?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        // writeString takes null directly, so these strings need no flag.
        parcel.writeString(id)
        parcel.writeString(authorId)
        parcel.writeString(title)
        parcel.writeString(photoUrl)
        publicationState?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RouteSearchResult> {
        /**
         * Each flag is read before its value, and the value is read only when the flag is nonzero;
         * a null type or center fails on !!.
         */
        override fun createFromParcel(parcel: Parcel): RouteSearchResult {
            return RouteSearchResult(
                parcel.readString()!!.let { Type.valueOf(it) },
                parcel.readParcelable<LatLng>(RouteSearchResult::class.java.classLoader)!!,
                parcel.readParcelable(RouteSearchResult::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else Route.Source.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Route.PublicationState.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<RouteSearchResult?> {
            return arrayOfNulls(size)
        }
    }
}
