/*
 * Models a route with its metadata, track points, photos, steps and details, and converts it to
 * and from JSON through a Jackson mapper from JsonMapperFactory. fromJson parses a string into a
 * Route or returns null on failure, and toJson writes an instance back out. ActivityCategory ties
 * each category to an Android string resource and translates external activity codes or labels
 * into a category. getFirstPhotoUrl picks a cover image from the route or its steps. equals,
 * hashCode and toString cover all nineteen constructor properties, so two routes are equal only
 * when every one of them matches.
 */
package com.at.prironor.model.entity

import com.at.prironor.json.JsonMapperFactory
import com.at.prironor.R
import com.at.msa.utils.GeoPoint
import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.IOException
import java.util.Date

/**
 * ignoreUnknown lets fromJson accept payloads carrying fields this class doesn't declare instead
 * of failing. Both dates are written as strings in the given pattern, which has seconds but no
 * fraction or zone, so milliseconds are dropped. Constructor defaults give a new route an empty
 * track, no photos, steps or details, PRIRONOR as source and DRAFT as state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Route (
    var id: String? = null,
    var source: Source = Source.PRIRONOR,
    @JsonFormat(pattern="yyyy-MM-dd'T'HH:mm:ss", shape = JsonFormat.Shape.STRING)
    var creationDate: Date? = null,
    @JsonFormat(pattern="yyyy-MM-dd'T'HH:mm:ss", shape = JsonFormat.Shape.STRING)
    var lastUpdateDate: Date? = null,
    var publicationState: PublicationState = PublicationState.DRAFT,
    var title: String? = null,
    var description: String? = null,
    var author: RouteAuthor? = null,
    var length: Int? = null,
    var duration: Int? = null,
    var activityCategory: ActivityCategory? = null,
    var minAltitude: Int? = null,
    var maxAltitude: Int? = null,
    var positiveHeightDifference: Int? = null,
    var negativeHeightDifference: Int? = null,
    var points: ArrayList<ArrayList<GeoPoint>> = ArrayList(),
    var photosUrls: ArrayList<String> = ArrayList(),
    var steps: ArrayList<RouteStep> = ArrayList(),
    var details: ArrayList<RouteDetail> = ArrayList()
)
{
    companion object {
        /**
         * Builds a fresh mapper on each call and returns the parsed Route. Jackson reports
         * malformed JSON and type mismatches as IOException subclasses, so those print a stack
         * trace and yield null, as does a NullPointerException; any other exception reaches the
         * caller.
         */
        fun fromJson(jsonString : String?): Route? {
            try {
                val mapper = JsonMapperFactory.createMapper()
                return mapper.readValue(jsonString, Route::class.java)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            return null
        }
        /**
         * Compile-time Float constants on the companion, read as Route.MAX_DISTANCE_FILTER without
         * needing an instance.
         */
        const val MAX_DISTANCE_FILTER = 101000f
        const val MAX_HEIGHT_DIFFERENCE_FILTER = 2050f
    }

    private val mapper = JsonMapperFactory.createMapper()

    /**
     * Serializes with the mapper built for this instance; unlike fromJson nothing is caught here,
     * so a Jackson failure reaches the caller.
     */
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    // Enums
    enum class Source {PRIRONOR, IGN_RANDO; companion object}
    enum class PublicationState {DRAFT, WAITING_FOR_REVIEW, PUBLISHED; companion object}

    /**
     * Each category carries the id of the Android string resource for its label, so display text
     * comes from resources rather than from the enum name.
     */
    enum class ActivityCategory(val stringResourceId: Int) {
        PEDESTRIAN(R.string.activity_category_type_pedestrian),
        CYCLING(R.string.activity_category_type_cycling),
        EQUESTRIAN(R.string.activity_category_type_equestrian),
        WINTER_SPORTS(R.string.activity_category_type_winter_sports),
        NAUTICAL(R.string.activity_category_type_nautical),
        MOTORISED_VEHICLE(R.string.activity_category_type_motorised_vehicle),
        AERIAL(R.string.activity_category_type_aerial),
        TRAVEL_ROAD_TRIP(R.string.activity_category_type_travel_road_trip),
        OTHER(R.string.activity_category_type_other),
        ;
        companion object {
            /**
             * Matches exactly and case-sensitively against both upper-case codes and accented
             * display labels: "VTT" gives CYCLING while "vtt" gives null, and "Pêche" gives
             * NAUTICAL while "Peche" gives null. Null or any unlisted string returns null. Several
             * spellings of one activity lead to the same category, for example "SKI_FOND" and "Ski
             * de fond" both give WINTER_SPORTS.
             */
            fun fromCode(code: String?): ActivityCategory? {
                // Kotlin takes the first branch whose value equals the code, so a label repeated
                // further down would never be reached. OTHER is never returned; unmatched codes
                // give null.
                when(code) {
                    "ESCALADE", "Escalade" -> return PEDESTRIAN
                    "VTT" -> return CYCLING
                    "RANDONNEE_EQUESTRE" -> return EQUESTRIAN
                    "BATEAU_MOTEUR" -> return NAUTICAL
                    "ANES" -> return EQUESTRIAN
                    "VOILIER" -> return NAUTICAL
                    "Cyclo tourisme" -> return CYCLING
                    "MOTO" -> return MOTORISED_VEHICLE
                    "Velo route" -> return CYCLING
                    "MOTO_NEIGE" -> return WINTER_SPORTS
                    "TRAIN_TOURISTIQUE", "Train touristique" -> return MOTORISED_VEHICLE
                    "COURSE_ORIENTATION", "Course d'orientation" -> return PEDESTRIAN
                    "Accrobranche" -> return PEDESTRIAN
                    "DELTAPLANE" -> return AERIAL
                    "Parapente" -> return AERIAL
                    "CHIEN_TRAINEAU" -> return WINTER_SPORTS
                    "RANDO_PEDESTRE" -> return PEDESTRIAN
                    "Plongée" -> return NAUTICAL
                    "Voiture" -> return MOTORISED_VEHICLE
                    "PARACHUTE" -> return AERIAL
                    "Avion léger" -> return AERIAL
                    "QUATRE_QUATRE" -> return MOTORISED_VEHICLE
                    "SKI_FOND" -> return WINTER_SPORTS
                    "CANOE_KAYAK" -> return NAUTICAL
                    "CYCLO_TOURISME" -> return CYCLING
                    "NAGE", "Nage" -> return NAUTICAL
                    "PARAPENTE" -> return AERIAL
                    "Moto-cross", "MOTOCROSS" -> return MOTORISED_VEHICLE
                    "Ski de fond" -> return WINTER_SPORTS
                    "LUGE", "Luge" -> return WINTER_SPORTS
                    "TRAIL", "Trail" -> return PEDESTRIAN
                    "PLONGEE" -> return NAUTICAL
                    "Marche nordique" -> return PEDESTRIAN
                    "GEOCACHING" -> return PEDESTRIAN
                    "AVIRON" -> return NAUTICAL
                    "MARCHE_NORDIQUE" -> return PEDESTRIAN
                    "Aviron" -> return NAUTICAL
                    "Viaferrata" -> return PEDESTRIAN
                    "ATTELAGE" -> return EQUESTRIAN
                    "MONTGOLFIERE" -> return AERIAL
                    "ROLLER", "Roller" -> return NAUTICAL
                    "VELO_ROUTE" -> return CYCLING
                    "Chiens de traîneau" -> return WINTER_SPORTS
                    "CHASSE", "Chasse" -> return PEDESTRIAN
                    "Geocaching" -> return PEDESTRIAN
                    "Attelage" -> return EQUESTRIAN
                    "ACCROBRANCHE" -> return PEDESTRIAN
                    "SKI_ALPIN" -> return WINTER_SPORTS
                    "Mongolfière" -> return AERIAL
                    "PECHE" -> return NAUTICAL
                    "Raquettes à neige" -> return WINTER_SPORTS
                    "VTC" -> return CYCLING
                    "Ski alpin" -> return WINTER_SPORTS
                    "4x4" -> return MOTORISED_VEHICLE
                    "AVION_LEGER" -> return AERIAL
                    "Camping car" -> return TRAVEL_ROAD_TRIP
                    "Moto" -> return MOTORISED_VEHICLE
                    "Parachute" -> return AERIAL
                    "Pêche" -> return NAUTICAL
                    "Moto neige" -> return WINTER_SPORTS
                    "ULM" -> return AERIAL
                    "Ski de randonnée" -> return WINTER_SPORTS
                    "Ânes" -> return EQUESTRIAN
                    "Randonnée/tourisme équestre" -> return EQUESTRIAN
                    "CAMPING_CAR" -> return TRAVEL_ROAD_TRIP
                    "Voilier" -> return NAUTICAL
                    "Running / course à pied", "RUNNING" -> return PEDESTRIAN
                    "Rando pédestre" -> return PEDESTRIAN
                    "SKI_RANDO" -> return WINTER_SPORTS
                    "Bateau moteur" -> return NAUTICAL
                    "RAQUETTE" -> return WINTER_SPORTS
                    "VIAFERRATA" -> return PEDESTRIAN
                    "VOITURE" -> return MOTORISED_VEHICLE
                    "Canoë-Kayak" -> return NAUTICAL
                    "Deltaplane" -> return AERIAL
                    else -> return null
                }
            }
        }
    }

    // Methods
    fun getFirstPhotoUrl(): String? {
        // The route's own photo list wins. Only when it is empty are steps scanned in order, and
        // the first step with any photo supplies its first URL. Example: route photos empty, steps
        // holding [] then [a, b] give a; no photos anywhere give null.
        if (photosUrls.isNotEmpty()) {
            return photosUrls.first()
        } else {
            for (step in steps) {
                if (step.photosUrls.isNotEmpty()) {
                    return step.photosUrls.first()
                }
            }
        }
        return null
    }

    /**
     * Compares every property in constructor order. The lists use ArrayList equality, which goes
     * element by element and depends on order, and dates compare by their millisecond value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Route) return false
        if (id != other.id) return false
        if (source != other.source) return false
        if (creationDate != other.creationDate) return false
        if (lastUpdateDate != other.lastUpdateDate) return false
        if (publicationState != other.publicationState) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (author != other.author) return false
        if (length != other.length) return false
        if (duration != other.duration) return false
        if (activityCategory != other.activityCategory) return false
        if (minAltitude != other.minAltitude) return false
        if (maxAltitude != other.maxAltitude) return false
        if (positiveHeightDifference != other.positiveHeightDifference) return false
        if (negativeHeightDifference != other.negativeHeightDifference) return false
        if (points != other.points) return false
        if (photosUrls != other.photosUrls) return false
        if (steps != other.steps) return false
        if (details != other.details) return false
        return true
    }

    /**
     * Mirrors equals field for field, so equal routes hash equally. Each nullable field adds 0
     * when null, and each step multiplies the running result by 31 before adding the next hash,
     * letting Int overflow wrap silently.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + source.hashCode()
        result = 31 * result + (creationDate?.hashCode() ?: 0)
        result = 31 * result + (lastUpdateDate?.hashCode() ?: 0)
        result = 31 * result + publicationState.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (length?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (activityCategory?.hashCode() ?: 0)
        result = 31 * result + (minAltitude?.hashCode() ?: 0)
        result = 31 * result + (maxAltitude?.hashCode() ?: 0)
        result = 31 * result + (positiveHeightDifference?.hashCode() ?: 0)
        result = 31 * result + (negativeHeightDifference?.hashCode() ?: 0)
        result = 31 * result + points.hashCode()
        result = 31 * result + photosUrls.hashCode()
        result = 31 * result + steps.hashCode()
        result = 31 * result + details.hashCode()
        return result
    }

    /**
     * Prints every property, including the full point, step and detail lists, so the text grows
     * with the size of the track.
     */
    override fun toString(): String {
        return "Route(id=$id, source=$source, creationDate=$creationDate, lastUpdateDate=$lastUpdateDate, publicationState=$publicationState, title=$title, description=$description, author=$author, length=$length, duration=$duration, activityCategory=$activityCategory, minAltitude=$minAltitude, maxAltitude=$maxAltitude, positiveHeightDifference=$positiveHeightDifference, negativeHeightDifference=$negativeHeightDifference, points=$points, photosUrls=$photosUrls, steps=$steps, details=$details)"
    }


}
