/*
 * Wraps the route-sharing server's HTTP API for the app: sign-up, sign-in and sign-out, token
 * refresh, user and route queries, route upload and moderation, and storing an IgnRandoClient
 * customer token, plus reading IGN_RANDO routes and exporting a Route to a KMZ file. Almost every
 * call goes through the two request overloads. The first builds the URL from baseUrl and
 * form-encodes params into the query for GET or into the body otherwise. The second sends the
 * request, reads the reply and turns an error body into ApiException through parseApiError; on
 * EXPIRED_ACCESS_TOKEN it, like requestMultipart, calls refreshAccessToken once and repeats with
 * the new token. Tokens and the signed-in User live in AppPreferences, which the sign-in methods
 * fill through saveSignedInUser and signOut clears.
 */
package app.prironor.api

import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log
import com.at.prironor.json.JsonMapperFactory
import app.prironor.api.IgnRandoClient.IgnRandoErrorCode
import app.prironor.api.IgnRandoClient.IgnRandoException
import app.mapdb.AppPreferences
import app.mapdb.WorkspaceFiles
import app.map.tile.AppUtils
import app.map.overlay2.KmlWriter
import app.map.overlay2.ParseTask
import app.map.overlay3.Marker
import app.map.overlay3.MultiPolygon
import app.kml.source.FileSource
import app.kml.source.StreamSource
import com.at.prironor.model.entity.Maintenance
import com.at.prironor.model.entity.Route
import com.at.prironor.model.entity.RouteAuthor
import com.at.prironor.model.entity.RouteDetail
import com.at.prironor.model.entity.RoutePreview
import com.at.prironor.model.entity.RouteSearchResult
import com.at.prironor.model.entity.RouteStep
import com.at.prironor.model.entity.User
import com.at.msa.utils.BoundingBox
import com.at.msa.utils.GeoPoint
import com.at.msa.utils.LatLng
import com.fasterxml.jackson.databind.ObjectMapper
import shared.utils.CommonUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The class holds only nested types; every call is made through the companion object ApiClient,
 * whose functions are exposed to Java as statics.
 */
class PrironorApi {

    /**
     * The constant's name is sent unchanged as the HTTP request method, and GET is the only one
     * whose parameters go in the query string instead of the body.
     */
    enum class HttpMethod { POST, GET, PUT, PATCH, DELETE }

    /**
     * Receives the stages of exportRouteToKmz: onProgress with values from 0 to 1, then onComplete
     * once the file is in place, or onFailure when a photo download or the final rename fails.
     */
    interface ProgressListener {
        fun onProgress(progress: Float)
        fun onFailure()
        fun onComplete()
    }

    /**
     * socialSignIn sends the constant's name as the provider field, so renaming a constant changes
     * what the server receives.
     */
    enum class SocialProvider { GOOGLE, FACEBOOK, TWITTER }

    /**
     * Carries the parsed errorCode for callers to branch on; status appears only in the message.
     * Status -1 marks failures raised on the client side, such as an unreadable reply or an
     * unreachable server.
     */
    class ApiException(
        status: Int,
        @JvmField val errorCode: ErrorCode
    ) : Exception("ApiException: status=$status errorCode=${errorCode.name}")

    /**
     * parseApiError matches these names to the server's errorCode string with valueOf, so a
     * constant must be spelled exactly like the server's code, and an unmatched string becomes
     * UNKNOWN. INVALID_RESPONSE and SERVER_UNREACHABLE are raised only by this client, and UNKNOWN
     * by both paths.
     */
    enum class ErrorCode {
        MAINTENANCE_ACTIVE,
        EXPIRED_ACCESS_TOKEN,
        EXPIRED_REFRESH_TOKEN,
        AUTHENTICATION_TOKEN_MISSING,
        USER_NOT_FOUND,
        TOKEN_HAS_NO_CREATION_DATE,
        INVALID_REFRESH_TOKEN,
        INVALID_CREDENTIALS,
        EMAIL_ALREADY_EXISTS,
        EMAIL_NOT_CONFIRMED,
        ALREADY_SENT_EMAIL_RECENTLY,
        SOCIAL_SIGN_IN_ERROR_INVALID_TOKEN,
        SOCIAL_SIGN_IN_ERROR_EMPTY_USERNAME,
        SOCIAL_SIGN_IN_ERROR_EMPTY_USER_ID,
        SOCIAL_SIGN_IN_ERROR_EMAIL_NOT_VERIFIED,
        SOCIAL_SIGN_IN_ERROR_UNSUPPORTED_PROVIDER,
        EMPTY_USERNAME,
        UNABLE_TO_UPDATE_AVATAR,
        INVALID_BBOX,
        FAILED_TO_RETURN_IMAGE,
        ROUTE_NOT_FOUND,
        USER_IS_NOT_ROUTE_AUTHOR_NOR_ADMIN_NOR_MODERATOR,
        USER_CANT_MODERATE,
        EMPTY_NEW_ROUTE_ID,
        FAILED_TO_UPDATE_ROUTE,
        FAILED_TO_DELETE_ROUTE,
        FAILED_TO_UPDATE_ROUTE_ID,
        PHOTO_ALREADY_EXISTS,
        FAILED_TO_SAVE_PHOTO,
        MISSING_REQUEST_PARAMETERS,
        UNKNOWN,
        INVALID_RESPONSE,
        SERVER_UNREACHABLE,
        ;

        companion object
    }

    /**
     * Shared state is the mapper and date format below plus everything kept in AppPreferences. The
     * network functions block on HttpURLConnection, so they have to run off the Android main
     * thread.
     */
    companion object ApiClient {
        /**
         * Turns the JSON result payloads into entity and collection types.
         */
        @JvmField
        val objectMapper: ObjectMapper = JsonMapperFactory.createMapper()

        /**
         * Pattern used to write route creation and update dates into the extended data of exported
         * KMZ files.
         */
        @JvmField
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)

        /** The server's base URL: the default preference API_BASE_URL, else the public server. */
        @JvmStatic
        fun baseUrl(context: Context): String = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("API_BASE_URL", "https://api.hiking-routes.example")!!

        /**
         * Sends the account fields as a multipart form, adding the avatar as a file part only when
         * one is given; the language comes from CommonUtils.currentLanguage. No token is stored: a
         * reply that parseApiError reads as an error is thrown, and any other reply is ignored.
         */
        @JvmStatic
        fun signUp(context: Context, username: String, email: String, password: String, avatar: InputStream?) {
            try {
                // Sign-up uses a public endpoint, so no Authorization value is passed.
                val multipart = MultipartUpload("${baseUrl(context)}/public/users/sign-up", null)
                multipart.addFormField("username", username)
                multipart.addFormField("email", email)
                multipart.addFormField("password", password)
                multipart.addFormField("language", CommonUtils.currentLanguage())
                avatar?.let { inputStream -> multipart.addFilePart("avatar", "avatar.jpg", inputStream) }
                parseApiError(multipart.readResponse())?.let { throw it }
            } catch (e: Exception) {
                throw e
            }
        }

        /**
         * Sends the email as a GET query parameter and returns the reply's success flag. A reply
         * without that flag throws JSONException, which ends as INVALID_RESPONSE.
         */
        @JvmStatic
        fun resendConfirmationEmail(context: Context, email: String): Boolean {
            try {
                return request(context, HttpMethod.GET,"/public/users/resend-confirmation-email", mapOf("email" to email))
                    .getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Posts the provider name and the provider token, then hands the reply's result object,
         * which must hold accessToken and refreshToken, to saveSignedInUser.
         */
        @JvmStatic
        fun socialSignIn(context: Context, provider: SocialProvider, token: String) {
            try {
                saveSignedInUser(context, request(context, HttpMethod.POST,"/public/users/social-sign-in",
                    mapOf("provider" to provider.name, "token" to token)).getJSONObject("result"))
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Follows the same flow as socialSignIn with email and password as form fields. On success
         * saveSignedInUser stores the tokens and the fetched User and downloads the avatar.
         */
        @JvmStatic
        fun signIn(context: Context, email: String, password: String) {
            try {
                saveSignedInUser(context, request(context, HttpMethod.POST,"/public/users/sign-in",
                    mapOf("email" to email, "password" to password)).getJSONObject("result"))
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Always removes the IGN_RANDO_IDIGN preference and the ignRando workspace directory, and
         * drops the customer token from whatever user is still stored. When
         * signOutFromIgnRandoOnly is false it also clears both tokens, the user, moderation mode
         * and the avatar file. signOutFromAllDevices adds server calls before that. Their failures
         * only change the returned value and never stop the local clearing.
         */
        @JvmStatic
        fun signOut(context: Context, signOutFromIgnRandoOnly: Boolean, signOutFromAllDevices: Boolean): Boolean {
            println("fromIgnRandoOnly: $signOutFromIgnRandoOnly")
            println("fromAllDevices: $signOutFromAllDevices")

            var signOutIgnRandoSuccess = true
            var signOutPrironorSuccess = true

            // The server calls come first, while the stored access token and customer token still
            // exist; the clearing below removes them.
            if (signOutFromAllDevices) {
                val ignRandoCustomerToken = AppPreferences.getSignedInUser(context)?.ignRandoCustomerToken
                // Skipped when no customer token is stored, which leaves signOutIgnRandoSuccess
                // true.
                ignRandoCustomerToken?.let {
                    // Because of the &&, revokeToken runs only when unlinkIgnRando reported
                    // success. An exception from unlinkIgnRando skips it as well and counts as a
                    // failure.
                    try {
                        // Revoke the link on the API server
                        signOutIgnRandoSuccess = unlinkIgnRando(context)
                        // Revoke the link on the IGN Rando server
                        signOutIgnRandoSuccess = signOutIgnRandoSuccess && IgnRandoClient.revokeToken(context, it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        signOutIgnRandoSuccess = false
                    }
                }

                // The all-devices sign-out is sent only when the whole account is being signed
                // out, not when only the IgnRando link is dropped.
                if (!signOutFromIgnRandoOnly) {
                    try {
                        signOutPrironorSuccess = request(context, HttpMethod.PATCH, "/users/sign-out-from-all-devices", mapOf(), AppPreferences.getAccessToken(context)).getBoolean("success")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        signOutPrironorSuccess = false
                    }
                }
            }

            // Account data is removed here whatever the server calls above returned.
            if (!signOutFromIgnRandoOnly) {
                AppPreferences.setAccessToken(context, null)
                AppPreferences.setRefreshToken(context, null)
                AppPreferences.setSignedInUser(context, null)
                AppPreferences.setModerationMode(context, false)
                WorkspaceFiles.avatarFile(context).let { if (it.exists()) { it.delete() } }
            }
            // Putting null removes the key, and commit writes synchronously, so the id is gone
            // before this method returns.
            AppPreferences.getPreferencesEditor(context).run {
                putString("SIGNED_IN_USER.IGN_RANDO_IDIGN", null)
                commit()
            }
            // In the IgnRando-only case this keeps the stored user and only drops its customer
            // token, then writes the changed user back.
            AppPreferences.getSignedInUser(context)?.let {
                it.ignRandoCustomerToken = null
                AppPreferences.setSignedInUser(context, it)
            }
            if (WorkspaceFiles.ignRandoDirectory(context).exists()) {
                WorkspaceFiles.deleteRecursively(WorkspaceFiles.ignRandoDirectory(context))
            }

            // True whenever signOutFromAllDevices is false; otherwise true only when both server
            // steps succeeded. For example, all-devices with a failing unlinkIgnRando returns
            // false even though local data was cleared.
            return (signOutFromAllDevices && (signOutIgnRandoSuccess && signOutPrironorSuccess)) || !signOutFromAllDevices
        }

        /**
         * Sends the stored refresh token as the Bearer token and stores the new access and refresh
         * tokens from result. It calls the lower request overload with isAlreadyRefreshed true, so
         * an expired-token reply here is thrown instead of starting another refresh. The URL is
         * built in full because that overload does not prepend baseUrl. With no stored refresh
         * token, the request goes out without an Authorization header.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun refreshAccessToken(context: Context) {
            try {
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("SIGNED_IN_USER.REFRESH_TOKEN", null)
                    .let { refreshToken ->
                        request(context, HttpMethod.GET, "${baseUrl(context)}/users/refresh-access-token", null, refreshToken, true).getJSONObject("result")
                    }.let {
                        AppPreferences.setAccessToken(context, it.getString("accessToken"))
                        AppPreferences.setRefreshToken(context, it.getString("refreshToken"))
                    }
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Fetches the current user with the stored access token and replaces the stored User with
         * the reply.
         */
        @JvmStatic
        fun refreshCurrentUser(context: Context) {
            try {
                request(context, HttpMethod.GET, "/users/current", mapOf(), AppPreferences.getAccessToken(context)).getJSONObject("result").toString()
                    .let {
                        AppPreferences.setSignedInUser(context, User.fromJson(it))
                    }
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Returns null and sends nothing when no user is signed in. Otherwise it posts a multipart
         * update with the access token, including the password pair only when both values are
         * given and the avatar only when present. After the server accepts, the avatar is
         * downloaded again whether or not it changed, and a non-null username replaces the stored
         * one. This path has no expired-token retry, so an error reply is thrown as ApiException.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun updateUser(
            context: Context,
            username: String?,
            currentPassword: String?,
            newPassword: String?,
            avatar: InputStream?
        ): User? = AppPreferences.getSignedInUser(context)?.let { user ->
            val multipart = MultipartUpload("${baseUrl(context)}/users/update", "Bearer ${AppPreferences.getAccessToken(context)}")
            multipart.addFormField("username", username)
            if (currentPassword != null && newPassword != null) {
                multipart.addFormField("currentPassword", currentPassword)
                multipart.addFormField("newPassword", newPassword)
            }
            avatar?.let { inputStream -> multipart.addFilePart("avatar", "avatar.jpg", inputStream) }
            parseApiError(multipart.readResponse())?.let { throw it }

            downloadUserAvatar(context, user)
            user.username = username ?: user.username
            AppPreferences.setSignedInUser(context, user)
            user
        }

        /**
         * Downloads the user's avatar into the workspace avatar file. Every failure is swallowed,
         * leaving whatever file was there before.
         */
        @JvmStatic
        fun downloadUserAvatar(context: Context, user: User) {
            try {
                AppUtils.downloadToFile(URL("${baseUrl(context)}/public/users/${user.id}/avatar"), WorkspaceFiles.avatarFile(context))
            } catch (e: Exception) {
            }
        }

        /**
         * Returns the active maintenance from the public endpoint, or null when the reply has no
         * result key.
         */
        @JvmStatic
        fun getCurrentMaintenance(context: Context): Maintenance? {
            try {
                val response = request(context, HttpMethod.GET,"/public/maintenance/current", mapOf())
                if (response.has("result")) {
                    val maintenance = JsonMapperFactory.createMapper().readValue(response.getJSONObject("result").toString(), Maintenance::class.java)
                    return maintenance
                }
                return null
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Reads the result object into a map from string keys to counts; a reply without result
         * ends as INVALID_RESPONSE.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun getAdminStats(context: Context): Map<String, Int> {
            try {
                return objectMapper.readValue(request(context, HttpMethod.GET, "/users/admin-stats", mapOf(), AppPreferences.getAccessToken(context))
                    .getJSONObject("result").toString(), StringIntMapTypeToken()) as Map<String, Int>
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Works like getAdminStats, for the route count endpoint.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun getRouteCounts(context: Context): Map<String, Int> {
            try {
                return objectMapper.readValue(request(context, HttpMethod.GET, "/routes/count", mapOf(), AppPreferences.getAccessToken(context))
                    .getJSONObject("result").toString(), StringIntMapTypeToken2()) as Map<String, Int>
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Returns an empty list, without any request, when no user is signed in or the user's role
         * is not staff. Relative photo paths in the previews become full URLs by prefixing
         * baseUrl: base B and photoUrl /p.jpg give B/p.jpg, and a null photoUrl stays null.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun getRoutesToModerate(context: Context): ArrayList<RoutePreview> {
            try {
                val user = AppPreferences.getSignedInUser(context)
                return if (user != null && user.role.isStaff) {
                    request(context, HttpMethod.GET, "/routes/to-moderate", mapOf(), AppPreferences.getAccessToken(context)).getJSONArray("result").toString()
                        .let { objectMapper.readValue(it, RoutePreviewListTypeToken()) as ArrayList<RoutePreview> }.also {
                            it.forEach { route ->
                                if (route.photoUrl != null) {
                                    route.photoUrl = "${baseUrl(context)}${route.photoUrl}"
                                }
                            }
                        }
                } else {
                    arrayListOf()
                }
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Asks for the signed-in user's routes in one publication state, sent by name: PUBLISHED
         * gives publicationStates=PUBLISHED. Photo paths get the same baseUrl prefix as in
         * getRoutesToModerate.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun getRoutesOfUser(
            context: Context,
            publicationState: Route.PublicationState
        ): ArrayList<RoutePreview> {
            try {
                return request(
                    context,
                    HttpMethod.GET,
                    "/routes/of-user",
                    mapOf("publicationStates" to listOf(publicationState).joinToString(",")),
                    AppPreferences.getAccessToken(context)
                ).getJSONArray("result").toString()
                    .let { objectMapper.readValue(it, RoutePreviewListType()) as ArrayList<RoutePreview> }.also {
                        it.forEach { route ->
                            if (route.photoUrl != null) {
                                route.photoUrl = "${baseUrl(context)}${route.photoUrl}"
                            }
                        }
                    }
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Unlike the other queries it never throws. Any failure, ApiException included, is printed
         * and becomes an empty list. Without an access token the public endpoint is used;
         * otherwise the signed-in endpoint is called with the token.
         */
        @JvmStatic
        fun searchRoutes(
            context: Context, bbox: BoundingBox,
            sources: List<Route.Source>,
            minDistance: Float?,
            maxDistance: Float?,
            minHeightDifference: Float?,
            maxHeightDifference: Float?,
            activityCategories: List<Route.ActivityCategory>,
            mustHavePhotos: Boolean?,
            forceNoCluster: Boolean?,
            isModerationModeActive: Boolean?
        ): List<RouteSearchResult> {
            try {
                // Puts south-west before north-east, each as latitude,longitude, joined by a
                // semicolon: south-west 45.1,5.7 and north-east 45.3,5.9 give 45.1,5.7;45.3,5.9.
                val bboxStr = "${bbox.southWest.latitude},${bbox.southWest.longitude};${bbox.northEast.latitude},${bbox.northEast.longitude}"
                val accessToken = AppPreferences.getAccessToken(context)
                // encodeParams sends null distance and height bounds as empty values. Sources and
                // categories are joined by commas, e.g. PRIRONOR,IGN_RANDO. mustHavePhotos and
                // forceNoCluster default to false, while a null isModerationModeActive is sent as
                // the text null.
                val result: List<RouteSearchResult> = request(
                    context,
                    HttpMethod.GET,
                    if (accessToken == null) "/public/routes/search" else "/routes/search",
                    mapOf(
                        "bbox" to bboxStr,
                        "sources" to sources.joinToString(","),
                        "minDistance" to minDistance?.let { "$it" },
                        "maxDistance" to maxDistance?.let { "$it" },
                        "minHeightDifference" to minHeightDifference?.let { "$it" },
                        "maxHeightDifference" to maxHeightDifference?.let { "$it" },
                        "activityCategories" to activityCategories.joinToString(","),
                        "mustHavePhotos" to "${mustHavePhotos ?: false}",
                        "forceNoCluster" to "${forceNoCluster ?: false}",
                        "isModerationModeActive" to "$isModerationModeActive"
                    ),
                    accessToken
                ).getJSONArray("result").toString()
                    .let { objectMapper.readValue(it, RouteSearchResultListTypeToken()) as List<RouteSearchResult> }.also {
                        it.forEachIndexed { i, route ->
                            when (route.source) {
                                // Only PRIRONOR results get the host prefix. Photo URLs from other
                                // sources are left as received. it[i] is the same element as
                                // route.
                                Route.Source.PRIRONOR -> route.photoUrl = baseUrl(context) + (it[i]).photoUrl
                                else -> Unit
                            }
                        }
                    }
                return result
            } catch (e: Exception) {
                e.printStackTrace()
                return arrayListOf()
            }
        }

        /**
         * Loads a full Route from the source that owns it. IGN_RANDO routes are read from
         * IgnRandoClient JSON and built field by field, and they fail with IgnRandoException.
         * PRIRONOR routes come from the public route endpoint and fail with ApiException.
         */
        @JvmStatic
        fun getRoute(context: Context, source: Route.Source, id: String): Route {
            return when (source) {
                Route.Source.IGN_RANDO -> {
                    // Without a stored customer token it throws before any request, outside the
                    // try, so the 403 MISSING_TOKEN error reaches the caller as is.
                    val customerToken = AppPreferences.getSignedInUser(context)?.ignRandoCustomerToken
                        ?: throw IgnRandoException(403, IgnRandoErrorCode.MISSING_TOKEN)
                    try {
                        val json = try {
                            IgnRandoClient.request(
                                HttpMethod.GET,
                                "${IgnRandoClient.baseUrl(context)}/api/rest/parcours/$id",
                                hashMapOf("customer_token" to customerToken, "id" to id),
                                null
                            )
                        } catch (e: IgnRandoException) {
                            // An expired customer token falls back to the partner API keyed by the IGN id
                            if (e.errorCode != IgnRandoErrorCode.EXPIRED_TOKEN) {
                                throw e
                            }
                            // Without a stored IGN id the fallback cannot run, and the
                            // expired-token exception goes up unchanged.
                            val idign = AppPreferences.getIgnRandoId(context) ?: throw e
                            AppUtils.fetchJson("${IgnRandoClient.baseUrl(context)}/fr/partenaires/api/parcours?idign=$idign&idobjet=$id").toString()
                        }
                        // Every key read below is required. A missing key throws JSONException,
                        // which the catch at the end turns into UNKNOWN_ERROR.
                        val routeJson = JSONObject(json).getJSONObject("objet")
                        val title = routeJson.getString("titre")
                        val description = routeJson.getString("description")
                        val authorJson = routeJson.getJSONObject("auteur")
                        val authorUserName = authorJson.getString("nom")
                        val avatarUrl = authorJson.getString("avatar")
                        // The one avatar URL compared here is stored as null, so the author gets
                        // no avatar; every other URL is kept.
                        val author = RouteAuthor(
                            null,
                            authorUserName,
                            if (avatarUrl == "https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00/110/default.png") null else avatarUrl
                        )
                        val distance = routeJson.getInt("distance")
                        val minAltitude = routeJson.getInt("altitude_minimum")
                        val maxAltitude = routeJson.getInt("altitude_maximum")
                        val positiveHeightDifference = routeJson.getInt("denivele_positif")
                        val negativeHeightDifference = routeJson.getInt("denivele_negatif")

                        val traceJsonArray = routeJson.getJSONArray("trace")
                        // The whole trace becomes a single path, wrapped by arrayListOf(points) in
                        // the Route below.
                        val points = ArrayList<GeoPoint>()
                        for (i in 0 until traceJsonArray.length()) {
                            val pointJson = traceJsonArray.getJSONObject(i)
                            val latitude = pointJson.getDouble("latitude")
                            val longitude = pointJson.getDouble("longitude")
                            val altitude = pointJson.getDouble("altitude")
                            points.add(GeoPoint(LatLng(latitude, longitude), altitude))
                        }

                        val stepsJsonArray = routeJson.getJSONArray("etapes")
                        val steps = ArrayList<RouteStep>()
                        for (i in 0 until stepsJsonArray.length()) {
                            val stepJson = stepsJsonArray.getJSONObject(i)
                            val stepTitle = stepJson.getString("titre")
                            val stepDescription = stepJson.getString("description")
                            val number = stepJson.getInt("numero")
                            val latitude = stepJson.getDouble("latitude")
                            val longitude = stepJson.getDouble("longitude")
                            val altitude = stepJson.getDouble("altitude")
                            val stepPhotosJsonArray = stepJson.getJSONArray("photos")
                            val stepPhotosUrls = ArrayList<String>()
                            for (j in 0 until stepPhotosJsonArray.length()) {
                                // The fixed 300/200 size segment becomes the literal placeholders
                                // $width/$height for later code to fill in, and exportRouteToKmz
                                // puts 1500 in both. For example, .../300/200/a.jpg becomes
                                // .../$width/$height/a.jpg.
                                stepPhotosUrls.add(stepPhotosJsonArray.getString(j).replace("300/200", "\$width/\$height"))
                            }
                            steps.add(RouteStep(null, stepTitle, stepDescription, number, GeoPoint(LatLng(latitude, longitude), altitude), stepPhotosUrls))
                        }

                        val photosJsonArray = routeJson.getJSONArray("photos")
                        val photosUrls = ArrayList<String>()
                        for (i in 0 until photosJsonArray.length()) {
                            photosUrls.add(photosJsonArray.getString(i).replace("300/200", "\$width/\$height"))
                        }

                        val detailsJsonArray = routeJson.getJSONArray("informations_complementaires")
                        val details = ArrayList<RouteDetail>()
                        for (i in 0 until detailsJsonArray.length()) {
                            val detailJson = detailsJsonArray.getJSONObject(i)
                            val infoTitle = detailJson.getString("titre")
                            val infoDescription = detailJson.getString("description")
                            // A detail's position is its index in the array, starting at 0.
                            details.add(RouteDetail(null, infoTitle, infoDescription, i))
                        }

                        // Only the first leisure entry is read. An activite_code that fromCode
                        // maps to null makes the !! throw, which ends as UNKNOWN_ERROR.
                        val leisureJson = routeJson.getJSONArray("loisirs").getJSONObject(0)
                        val activityCategory = Route.ActivityCategory.fromCode(leisureJson.getString("activite_code"))!!
                        val duration = leisureJson.getInt("duree")
                        val lastUpdateDate = IgnRandoClient.dateFormat.parse(routeJson.getString("derniere_modification"))
                        // IGN_RANDO routes are always built as PUBLISHED, with the id that was
                        // asked for.
                        Route(
                            id,
                            Route.Source.IGN_RANDO,
                            null,
                            lastUpdateDate,
                            Route.PublicationState.PUBLISHED,
                            title,
                            description,
                            author,
                            distance,
                            duration,
                            activityCategory,
                            minAltitude,
                            maxAltitude,
                            positiveHeightDifference,
                            negativeHeightDifference,
                            arrayListOf(points),
                            photosUrls,
                            steps,
                            details
                        )
                    } catch (e: IgnRandoException) {
                        throw e
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw IgnRandoException(-1, IgnRandoErrorCode.UNKNOWN_ERROR)
                    }
                }
                // Photo paths of the route and of each step become full URLs with query
                // placeholders: /p.jpg becomes B/p.jpg?width=$width&height=$height for base B, and
                // the caller fills in the size.
                Route.Source.PRIRONOR -> try {
                    request(context, HttpMethod.GET, "/public/routes/$id", mapOf()).getJSONObject("result").toString().let {
                        JsonMapperFactory.createMapper().readValue(it, Route::class.java).also { route ->
                            route.photosUrls.replaceAll { photoUrl -> "${baseUrl(context)}$photoUrl?width=\$width&height=\$height" }
                            route.steps.forEach { step ->
                                step.photosUrls.replaceAll { photoUrl -> "${baseUrl(context)}$photoUrl?width=\$width&height=\$height" }
                            }
                        }
                    }
                } catch (e: ApiException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
                }
            }
        }

        /**
         * Posts the route's JSON as the form field route and returns the Route parsed from the
         * server's reply, not the argument.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun addRoute(context: Context, route: Route): Route {
            try {
                return JsonMapperFactory.createMapper().readValue(request(
                    context,
                    HttpMethod.POST,
                    "/routes/add",
                    mapOf("route" to route.toJson()),
                    AppPreferences.getAccessToken(context)
                ).getJSONObject("result").toString(), Route::class.java)
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Reads the photo into memory once, so each call of the multipart factory can open a fresh
         * stream over the same bytes. requestMultipart calls the factory again after a token
         * refresh, and the factory reads the access token on each call, so the retry uses the new
         * one. use closes the given stream.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun addRoutePhoto(context: Context, routeId: String, position: Int, photoInputStream: InputStream): Boolean {
            try {
                val photo = photoInputStream.use { it.readBytes() }
                val multipart = { MultipartUpload("${baseUrl(context)}/routes/add-route-photo", "Bearer ${AppPreferences.getAccessToken(context)}").also { multipart ->
                multipart.addFormField("routeId", routeId)
                multipart.addFormField("position", "$position")
                multipart.addFilePart("file", "test.jpg", photo.inputStream())
                } }
                // isAlreadyRefreshed false allows one token refresh and one resend.
                return requestMultipart(context, multipart, false).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Follows the same flow as addRoutePhoto, adding the step id so the photo is attached to
         * that step.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun addRouteStepPhoto(context: Context, routeId: String, routeStepId: String, position: Int, photoInputStream: InputStream): Boolean {
            try {
                val photo = photoInputStream.use { it.readBytes() }
                val multipart = { MultipartUpload("${baseUrl(context)}/routes/add-route-step-photo", "Bearer ${AppPreferences.getAccessToken(context)}").also { multipart ->
                multipart.addFormField("routeId", routeId)
                multipart.addFormField("routeStepId", routeStepId)
                multipart.addFormField("position", "$position")
                multipart.addFilePart("file", "test.jpg", photo.inputStream())
                } }
                return requestMultipart(context, multipart, false).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Puts the route id both in the path and in a form field.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun markRouteUploadDone(context: Context, routeId: String): Boolean {
            try {
                return request(context, HttpMethod.POST, "/routes/$routeId/set-upload-done", mapOf("routeId" to routeId), AppPreferences.getAccessToken(context))
                    .getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Sends the route's JSON with PATCH to the route's own path and returns the server's
         * success flag.
         */
        @JvmStatic
        fun updateRoute(context: Context, route: Route): Boolean {
            try {
                return request(
                    context,
                    HttpMethod.PATCH,
                    "/routes/${route.id}",
                    mapOf("route" to route.toJson()),
                    AppPreferences.getAccessToken(context)
                ).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Asks the server to change a route's id, with the new id in the body, and returns the
         * success flag.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun updateRouteId(context: Context, currentRouteId: String, newRouteId: String): Boolean {
            try {
                return request(
                    context,
                    HttpMethod.PATCH,
                    "/routes/$currentRouteId/update-id",
                    mapOf("newRouteId" to newRouteId),
                    AppPreferences.getAccessToken(context)
                ).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Sends the reason with PATCH to the route's refuse-publication path and returns the
         * success flag.
         */
        @JvmStatic
        fun refuseRoutePublication(context: Context, routeId: String, reason: String): Boolean {
            try {
                return request(context, HttpMethod.PATCH, "/routes/$routeId/refuse-publication", mapOf("reason" to reason), AppPreferences.getAccessToken(context)).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Deletes the route by id and returns the server's success flag.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun deleteRoute(context: Context, routeId: String): Boolean {
            try {
                return request(context, HttpMethod.DELETE,"/routes/$routeId", mapOf(), AppPreferences.getAccessToken(context)).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }


        /**
         * Any request failure, ApiException included, becomes false instead of an exception. The
         * customer token is stored on the local user either way, so the result only tells whether
         * the server accepted the link.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun linkIgnRando(context: Context, customerToken: String): Boolean {
            val result = try {
                request(context, HttpMethod.PATCH, "/users/link-ign-rando", mapOf("customerToken" to customerToken), AppPreferences.getAccessToken(context)).getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            val user = AppPreferences.getSignedInUser(context)
            user?.ignRandoCustomerToken = customerToken
            AppPreferences.setSignedInUser(context, user)
            return result
        }

        /**
         * Removes the local customer token only after the server reports success. Failures are
         * thrown as ApiException, which signOut catches.
         */
        @JvmStatic
        fun unlinkIgnRando(context: Context): Boolean {
            val success = try {
                request(context, HttpMethod.PATCH, "/users/unlink-ign-rando", mapOf(), AppPreferences.getAccessToken(context)).getBoolean("success")
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
            if (success) {
                val user = AppPreferences.getSignedInUser(context)
                user?.ignRandoCustomerToken = null
                AppPreferences.setSignedInUser(context, user)
            }
            return success
        }

        /**
         * Prefers the stream: when it is non-null the url is ignored, because loadRoute returns
         * Unit and the elvis branch is skipped. Otherwise a non-null url is loaded by RouteLoader
         * on a new thread. With both null, nothing runs and the callback is never called.
         */
        @JvmStatic
        fun loadRouteOrUrl(context: Context, inputStream: StreamSource?, url: String?, callback: ResultCallback<Pair<Route, BoundingBox>?>) {
            inputStream?.let { loadRoute(context, inputStream, callback) } ?: url?.let { Thread(RouteLoader(context, url, callback)).start() }
        }

        @JvmStatic
        fun loadRoute(context: Context, source: StreamSource, callback: ResultCallback<Pair<Route, BoundingBox>?>) {
            // Runs on the shared AsyncTask thread pool, so several loads can run at once.
            // KmlRouteCallback wraps the caller's callback for the parse result.
            ParseTask(KmlRouteCallback(callback, context), context, source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        /**
         * Builds a KMZ in a temporary file and moves it to destination. Details and photo paths go
         * into the KML extended data as JSON strings, steps become markers, the track becomes a
         * polyline, and every photo plus the author avatar is downloaded into the archive.
         * Progress goes to 0, then 0.02, up to 0.90 across downloads, 0.95 before saving and 1 at
         * the end. Downloads block, so it must run off the main thread.
         */
        @JvmStatic
        fun exportRouteToKmz(context: Context, route: Route, destination: File, listener: ProgressListener) {
            listener.onProgress(.0f)

            // The millisecond timestamp keeps temporary names of separate exports apart.
            val tempFile = File(WorkspaceFiles.tempDirectory(context), "${System.currentTimeMillis()}.tmp.rte")
            // Starts from the empty_file.kmz asset, which KmlWriter then wraps.
            WorkspaceFiles.copyAsset(context, "empty_file.kmz", tempFile)

            val kmlFile = KmlWriter(FileSource(tempFile))

            val detailsJSONArray = JSONArray()
            route.details.forEach {
                detailsJSONArray.put(JSONObject().also { jsonObject ->
                    jsonObject.put("id", it.id)
                    jsonObject.put("title", it.title)
                    jsonObject.put("description", it.description)
                    jsonObject.put("position", it.position)
                })
            }

            listener.onProgress(.02f)

            var index: Int
            // Maps each path inside the archive to the remote URL that is downloaded there. The
            // marker HTML and the photos list use the same paths, so their links resolve inside
            // the KMZ.
            val photoUrls = hashMapOf<String, String>()
            route.author?.avatarUrl?.let {
                if (it.isNotBlank()) {
                    photoUrls["avatar.png"] = it
                }
            }
            val photosUrlsJSONArray = JSONArray()
            index = 0
            // The exported route lists archive paths, not remote URLs. Three photos give
            // photos/photo_0.png to photos/photo_2.png, each fetched at 1500 by 1500.
            route.photosUrls.forEach {
                photosUrlsJSONArray.put("photos/photo_$index.png")
                photoUrls["photos/photo_$index.png"] = it.replace("\$width", "1500").replace("\$height", "1500")
                index++
            }
            index = 0
            // index counts steps, so each step's photos land in their own folder: the second photo
            // of the first step is step_photos/0/photo_1.png.
            route.steps.forEach { routeStep ->
                kmlFile.placemarks.add(
                    Marker().also {
                        it.position = routeStep.point.latLng
                        it.title = routeStep.title
                        // The snippet is HTML with an 80 by 45 thumbnail per photo, followed by
                        // the step description.
                        it.snippet = routeStep.photosUrls.let { photosUrls ->
                            var photoIndex = 0
                            var result = "<div id='prironor-marker-photos'>"
                            photosUrls.forEach { photoUrl ->
                                val stepPhotoUrl = "step_photos/$index/photo_$photoIndex.png"
                                result += "<img src='$stepPhotoUrl' width='80px' height='45px' />"
                                photoUrls[stepPhotoUrl] = photoUrl.replace("\$width", "1500").replace("\$height", "1500")
                                photoIndex++
                            }
                            "$result</div><div id='prironor-marker-description'>${routeStep.description}</div>"
                        }
                    }
                )
                index++
            }

            // With no photos and no avatar there is nothing to download, and the zip step is
            // skipped.
            if (photoUrls.isNotEmpty()) {
                val zipOutputStream = ZipOutputStream(FileOutputStream(tempFile))
                try {
                    var i = 0
                    // HashMap order is not fixed, so entries go into the archive in no set order.
                    // Progress moves from 0.02 to 0.90 by the share of finished downloads. With 4
                    // entries it is 0.02 + 0.25 × 0.88 = 0.24 after the first and 0.90 after the
                    // last.
                    photoUrls.forEach { (pathInZip, photoUrl) ->
                        zipOutputStream.putNextEntry(ZipEntry(pathInZip))
                        // Each entry is streamed straight from its URL into the archive.
                        AppUtils.downloadToStream(URL(photoUrl), zipOutputStream, null)
                        i++
                        listener.onProgress((.02f + (i / photoUrls.size.toFloat()) * .88f))
                        zipOutputStream.closeEntry()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onFailure()
                    return
                } finally {
                    // Calling closeEntry in finally also closes an entry left open by a failed
                    // download.
                    zipOutputStream.closeEntry()
                    zipOutputStream.finish()
                    zipOutputStream.flush()
                    zipOutputStream.close()
                }
            }
            // All paths of route.points go in as one MultiPolygon, which is added to the polyline
            // list below.
            val multiPolygon = MultiPolygon().also {
                it.paths = route.points
            }

            val creationDate = route.creationDate
            val lastUpdateDate = route.lastUpdateDate
            // Missing values, such as a null duration, author or date, are put as null.
            kmlFile.extendedData.apply {
                put("route-source", route.source.name)
                put("route-id", route.id)
                put("route-activity-category", route.activityCategory?.name)
                put("route-duration", route.duration?.toString())
                put("route-title", route.title)
                put("route-description", route.description)
                put("route-author-id", route.author?.id)
                put("route-author-username", route.author?.username)
                put("route-creation-date", creationDate?.let { dateFormat.format(it) })
                put("route-last-update-date", lastUpdateDate?.let { dateFormat.format(it) })
                put("route-photos-urls", photosUrlsJSONArray.toString())
                put("route-details", detailsJSONArray.toString())
            }

            kmlFile.multiPolylines.add(multiPolygon)

            listener.onProgress(.95f)

            kmlFile.saveAsKmzWithAssets(context)

            // renameTo can fail, for example across file systems. That case is reported through
            // onFailure and leaves the temporary file behind.
            if (!tempFile.renameTo(destination)) {
                listener.onFailure()
            } else {
                listener.onProgress(1f)
                listener.onComplete()
            }
        }

        /**
         * Builds a UTF-8, form-urlencoded string in map order: a=x y and b=null give a=x+y&b=. A
         * null or empty map gives an empty string, so a GET with no params ends in a bare ?.
         */
        @JvmStatic
        fun encodeParams(params: Map<String, String?>?) : String {
            val result = StringBuilder()
            params?.let {
                val encoding = Charsets.UTF_8.name()
                it.forEach { (key, value) ->
                    result.append(URLEncoder.encode(key, encoding)).append("=").append(URLEncoder.encode(value ?: "", encoding)).append("&")
                }
            }
            // Only the final separator is removed.
            return result.removeSuffix("&").toString()
        }

        /**
         * Returns an ApiException only when the body is JSON with success false plus status and
         * errorCode; otherwise it returns null, which callers treat as a normal reply. For
         * example, success false, status 401 and errorCode EXPIRED_ACCESS_TOKEN give
         * ApiException(401, EXPIRED_ACCESS_TOKEN). A body that is not JSON, or whose status is not
         * a number, is logged and also gives null.
         */
        @JvmStatic
        fun parseApiError(responseBody: String): ApiException? {
            return try {
                val jsonObject = JSONObject(responseBody)
                if (jsonObject.has("success") && !jsonObject.getBoolean("success") && jsonObject.has("status") && jsonObject.has("errorCode")) {
                    ApiException(jsonObject.getInt("status"), try {
                        // An errorCode with no matching constant becomes UNKNOWN instead of
                        // failing.
                        ErrorCode.valueOf(jsonObject.getString("errorCode"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    } ?: ErrorCode.UNKNOWN)
                } else {
                    null
                }

            } catch (e: JSONException) {
                Log.i(PrironorApi::class.java.name, "responseBody:")
                Log.i(PrironorApi::class.java.name, responseBody)
                e.printStackTrace()
                null
            }
        }

        /**
         * Prepends baseUrl to endpoint. GET params go into the query. For the other methods, the
         * body lambda encodes and writes the same form on each call, so a retry after a token
         * refresh sends it again.
         */
        @JvmStatic
        fun request(
            context: Context,
            method: HttpMethod,
            endpoint: String,
            params: Map<String, String?>? = null,
            accessToken: String? = null
        ): JSONObject {
            val url = "${baseUrl(context)}$endpoint"
            return request(
                context,
                method,
                if (method == HttpMethod.GET) "$url?${encodeParams(params)}" else url,
                { outputStream ->
                    // Form-encoded parameters go in the body for every method but GET
                    if (method != HttpMethod.GET) {
                        outputStream.write(encodeParams(params).toByteArray(Charsets.UTF_8))
                    }
                },
                accessToken
            )
        }

        /**
         * Sends one request and returns the reply as a JSONObject. An EXPIRED_ACCESS_TOKEN reply
         * triggers refreshAccessToken and one repeat with the new stored token. Because
         * isAlreadyRefreshed is true on the repeat, a second expiry is thrown instead of refreshed
         * again. Connection errors, unreadable replies and anything else come out as ApiException
         * with status -1.
         */
        @JvmStatic
        fun request(
            context: Context,
            method: HttpMethod,
            url: String,
            body: ((OutputStream) -> Unit)?,
            accessToken: String? = null,
            isAlreadyRefreshed: Boolean = false
        ): JSONObject {
            return try {
                val httpURLConnection = (URL(url).openConnection() as HttpURLConnection)
                httpURLConnection.requestMethod = method.name
                httpURLConnection.setRequestProperty("User-Agent", "Hiking Routes Android app (contact@hiking-routes.example)")
                accessToken?.let { httpURLConnection.setRequestProperty("Authorization", "Bearer $it") }
                // The body is written only for methods other than GET, and doOutput has to be set
                // before outputStream is requested.
                if (method != HttpMethod.GET && body != null) {
                    httpURLConnection.doOutput = true
                    body(httpURLConnection.outputStream)
                }
                // getInputStream throws IOException for HTTP error statuses, and the error body is
                // then read from errorStream. If errorStream is null as well, InputStreamReader
                // throws and the request ends as UNKNOWN.
                val reader = try {
                    InputStreamReader(httpURLConnection.inputStream)
                } catch (e: IOException) {
                    println("first crash")
                    e.printStackTrace()
                    try {
                        InputStreamReader(httpURLConnection.errorStream)
                    } catch (e: Exception) {
                        println("second crash")
                        e.printStackTrace()
                        throw ApiException(-1, ErrorCode.UNKNOWN)
                    }
                }
                // Lines are joined without separators, which JSON parsing does not need.
                BufferedReader(reader).use {
                    val stringBuilder = StringBuffer()
                    var line: String? = it.readLine()
                    while (line != null) {
                        stringBuilder.append(line)
                        line = it.readLine()
                    }
                    stringBuilder.toString()
                }.let { result ->
                    parseApiError(result)?.let {
                        if (it.errorCode == ErrorCode.EXPIRED_ACCESS_TOKEN && !isAlreadyRefreshed) {
                            refreshAccessToken(context)
                            // let is inline, so this return leaves request itself and hands back
                            // the retried reply.
                            return request(context, method, url, body, AppPreferences.getAccessToken(context), true)
                        } else {
                            throw it
                        }
                    } ?: JSONObject(result)
                }
            } catch (e: ApiException) {
                throw e
            } catch (e: ConnectException) {
                // Only a refused or failed connection maps to SERVER_UNREACHABLE; other IO
                // failures fall through to UNKNOWN below.
                throw ApiException(-1, ErrorCode.SERVER_UNREACHABLE)
            } catch (e: JSONException) {
                // A reply that is neither an API error nor valid JSON ends here.
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            } catch (e: Exception) {
                throw ApiException(-1, ErrorCode.UNKNOWN)
            }
        }

        /**
         * Takes a factory instead of an upload, so the retry after a token refresh can build a new
         * upload that carries the refreshed token. A reply that is neither an API error nor JSON
         * ends as INVALID_RESPONSE.
         */
        @JvmStatic
        fun requestMultipart(context: Context, multipart: () -> MultipartUpload, isAlreadyRefreshed: Boolean): JSONObject = multipart().readResponse().let { result ->
            parseApiError(result)?.let {
                // The same one-retry rule as request: the multipart is built and sent again with
                // the refreshed token, and a second expiry is thrown.
                if (it.errorCode == ErrorCode.EXPIRED_ACCESS_TOKEN && !isAlreadyRefreshed) {
                    refreshAccessToken(context)
                    requestMultipart(context, multipart, true)
                } else throw it
            } ?: try {
                JSONObject(result)
            } catch (e: JSONException) {
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * Fetches the current user with the new access token and downloads its avatar before
         * storing anything. If that fetch fails, no token or user is stored and the error is
         * thrown. Missing token keys throw JSONException before the try, and signIn and
         * socialSignIn turn that into INVALID_RESPONSE.
         */
        @JvmStatic
        fun saveSignedInUser(context: Context, result: JSONObject) {
            val accessToken = result.getString("accessToken")
            val refreshToken = result.getString("refreshToken")
            try {
                request(context, HttpMethod.GET, "/users/current", mapOf(), accessToken).getJSONObject("result").toString()
                    .let { User.fromJson(it) }.also { user ->
                        user?.let {
                            downloadUserAvatar(context, it)
                        }

                        // The tokens are stored only after the user fetch and the avatar download
                        // have run.
                        AppPreferences.setAccessToken(context, accessToken)
                        AppPreferences.setRefreshToken(context, refreshToken)
                        AppPreferences.setSignedInUser(context, user)
                    }
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ApiException(-1, ErrorCode.INVALID_RESPONSE)
            }
        }

        /**
         * True for at least 6 characters with at least one digit and one letter, both by Unicode
         * rules. abc123 passes; abcdef, 12345 and null fail.
         */
        @JvmStatic
        fun isValidPassword(password: String?): Boolean {
            var hasDigit = false
            var hasLetter = false
            password?.forEach {
                if (it.isDigit()) {
                    hasDigit = true
                }
                if (it.isLetter()) {
                    hasLetter = true
                }
            }
            return password != null && password.length >= 6 && hasDigit && hasLetter
        }
    }

}
