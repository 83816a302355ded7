/*
 * Every network call goes through request(), which adds the parameters as a query string, sends an
 * optional raw body and returns the response text. A status of 400 or more becomes an
 * IgnRandoException whose code is read from the error body, and any other failure becomes status
 * -1 with UNKNOWN_ERROR. The Helper methods and the static disembark and revokeToken build their
 * URLs from baseUrl(context) on each call, so a changed preference applies to the next request.
 * Callers only need to catch IgnRandoException.
 */
package app.prironor.api;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import shared.utils.CommonUtils;

/**
 * Client of the IGN Rando account API: the routes embarked on the user's account, publishing a trek
 * and the link token. Every call carries the user's customer token as the customer_token parameter.
 * Errors come back as an HTTP status with a JSON body {"code": "&lt;IgnRandoErrorCode name&gt;"}.
 */
public final class IgnRandoClient {

    /** Host of the IGN Rando API (the default preference IGN_RANDO_BASE_URL); every path below is relative to it. */
    public static String baseUrl(Context context) {
        // Read again on every call; the default host is used while the preference is unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IGN_RANDO_BASE_URL", "https://ignrando.fr");
    }

    /** Format of the dates the API sends (derniere_modification). */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /**
     * Helper has no fields, so one shared instance serves every caller.
     */
    public static final Helper helper = new Helper();

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private IgnRandoClient() {
    }

    /**
     * The first three codes mean the user is not (or no longer) signed in to IGN Rando; callers
     * rely on that order.
     */
    public enum IgnRandoErrorCode {
        MISSING_TOKEN,
        EXPIRED_TOKEN,
        INVALID_TOKEN,
        /**
         * Also used for local failures (status -1) and for unreadable error bodies with a status
         * other than 401.
         */
        UNKNOWN_ERROR,
        OBJECT_ALREADY_EMBARKED,
        OBJECT_ALREADY_DISEMBARKED
    }

    public static class IgnRandoException extends Exception {
        /**
         * -1 when no HTTP status was obtained or the answer could not be read or parsed.
         */
        public final int status;
        public final IgnRandoErrorCode errorCode;

        public IgnRandoException(int status, IgnRandoErrorCode errorCode) {
            // Every code passed here is non-null; a null one would make name() throw
            // NullPointerException.
            super("IgnRandoException: status=" + status + " errorCode=" + errorCode.name());
            this.status = status;
            this.errorCode = errorCode;
        }

        public IgnRandoErrorCode getErrorCode() {
            return errorCode;
        }
    }

    /** A route embarked on the account; two previews are equal when all three values are. */
    public static class IgnRandoRoutePreview {
        public final String routeId;
        public final String title;
        public final Date lastUpdateDate;

        public IgnRandoRoutePreview(String routeId, String title, Date lastUpdateDate) {
            this.routeId = routeId;
            this.title = title;
            this.lastUpdateDate = lastUpdateDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IgnRandoRoutePreview)) return false;
            IgnRandoRoutePreview other = (IgnRandoRoutePreview) o;
            // Objects.equals makes null fields compare equal, which matches Objects.hash in
            // hashCode.
            return Objects.equals(routeId, other.routeId) && Objects.equals(title, other.title)
                    && Objects.equals(lastUpdateDate, other.lastUpdateDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(routeId, title, lastUpdateDate);
        }
    }

    /** The account operations. */
    public static final class Helper {

        /** The IGN id (idign) of the account the token belongs to. */
        public String getIdFromToken(Context context, String token) throws IgnRandoException {
            try {
                // Reads objet.idign from the answer; a missing key throws JSONException and ends
                // as UNKNOWN_ERROR.
                return new JSONObject(request(PrironorApi.HttpMethod.GET, baseUrl(context) + "/api/rest/compte", tokenParams(token), null))
                        .getJSONObject("objet").getString("idign");
            } catch (IgnRandoException e) {
                // Rethrown so server codes such as EXPIRED_TOKEN are not flattened by the generic
                // catch below.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IgnRandoException(-1, IgnRandoErrorCode.UNKNOWN_ERROR);
            }
        }

        public String getIdIgn2(Context context, String token) throws IgnRandoException {
            // Gives exactly what getIdFromToken gives.
            return getIdFromToken(context, token);
        }

        /** Publishes a trek file on the account. */
        public void addTrek(Context context, String token, File trek) throws IgnRandoException {
            HashMap<String, String> params = tokenParams(token);
            // The file name travels in the query string next to the token; the file content is the
            // request body.
            params.put("filename", trek.getName());
            // The whole file is read into memory. A missing file is an IOException and maps to
            // UNKNOWN_ERROR, while errors from request are not caught here and pass through
            // unchanged.
            try (InputStream in = new FileInputStream(trek)) {
                // The response body is ignored; success means only that no exception was thrown.
                request(PrironorApi.HttpMethod.POST, baseUrl(context) + "/api/rest/compte/traces", params, CommonUtils.readStreamToBytes(in));
            } catch (IOException e) {
                e.printStackTrace();
                throw new IgnRandoException(-1, IgnRandoErrorCode.UNKNOWN_ERROR);
            }
        }

        public ArrayList<IgnRandoRoutePreview> getEmbarkedRoutes(Context context, String token) throws IgnRandoException {
            try {
                // Expects an objets array whose elements carry id, titre and
                // derniere_modification.
                JSONArray routes = new JSONObject(request(PrironorApi.HttpMethod.GET, baseUrl(context) + "/api/rest/compte/parcours", tokenParams(token), null))
                        .getJSONArray("objets");
                ArrayList<IgnRandoRoutePreview> result = new ArrayList<>();
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject route = routes.getJSONObject(i);
                    // A missing field or an unparseable date in any one element fails the whole
                    // list with UNKNOWN_ERROR.
                    result.add(new IgnRandoRoutePreview(route.getString("id"), route.getString("titre"),
                            dateFormat.parse(route.getString("derniere_modification"))));
                }
                return result;
            } catch (IgnRandoException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IgnRandoException(-1, IgnRandoErrorCode.UNKNOWN_ERROR);
            }
        }

        public void embarkRoute(Context context, String token, String routeId) throws IgnRandoException {
            // Errors from request pass through as they are; the answer text is ignored.
            request(PrironorApi.HttpMethod.POST, baseUrl(context) + "/api/rest/compte/parcours/" + routeId, tokenParams(token), null);
        }
    }

    /** Removes a route from the account; true when the server confirms it. */
    public static boolean disembark(Context context, String token, String routeId) throws IgnRandoException {
        return succeeds(PrironorApi.HttpMethod.DELETE, baseUrl(context) + "/api/rest/compte/parcours/" + routeId, token);
    }

    /** Revokes the customer token on the IGN Rando server; true when the server confirms it. */
    public static boolean revokeToken(Context context, String customerToken) throws IgnRandoException {
        return succeeds(PrironorApi.HttpMethod.POST, baseUrl(context) + "/api/rest/token/revoke", customerToken);
    }

    /** Sends the token to url; true when the server's answer says success. */
    private static boolean succeeds(PrironorApi.HttpMethod method, String url, String token) throws IgnRandoException {
        // HTTP errors from request propagate; only a body that is not JSON is turned into
        // UNKNOWN_ERROR below.
        String answer = request(method, url, tokenParams(token), null);
        try {
            // A missing or non-boolean success field counts as false rather than as an error.
            return new JSONObject(answer).optBoolean("success", false);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IgnRandoException(-1, IgnRandoErrorCode.UNKNOWN_ERROR);
        }
    }

    /**
     * Sends a request and returns the response body. The parameters go in the query string; the
     * body, if any, is sent as raw bytes. A missing token fails before any request.
     */
    public static String request(PrironorApi.HttpMethod method, String url, HashMap<String, String> params, byte[] body) throws IgnRandoException {
        // A customer_token key mapped to null stops the call with 403 MISSING_TOKEN before any
        // connection is made; a map without the key is sent as it is.
        if (params != null && params.containsKey("customer_token") && params.get("customer_token") == null) {
            throw new IgnRandoException(403, IgnRandoErrorCode.MISSING_TOKEN);
        }
        try {
            // No parameters means no "?", so the URL stays as given.
            String query = params == null || params.isEmpty() ? "" : "?" + PrironorApi.encodeParams(params);
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            // The enum constant's name is used as the HTTP verb, so the constants must be valid
            // method names such as GET, POST or DELETE.
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // setDoOutput must come before getOutputStream, otherwise HttpURLConnection
                // refuses to provide the output stream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status sends the request if it has not been sent yet.
            int status = connection.getResponseCode();
            if (status >= 400) {
                // The error stream can be null when the server sends no body; the empty string
                // then makes errorCode fall back on the status.
                InputStream error = connection.getErrorStream();
                String errorBody = error == null ? "" : new String(CommonUtils.readStreamToBytes(error), "UTF-8");
                throw new IgnRandoException(status, errorCode(status, errorBody));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(CommonUtils.readStreamToBytes(in), "UTF-8");
            }
        } catch (IgnRandoException e) {
            // Rethrown unchanged so the HTTP status and code survive.
            throw e;
        } catch (Exception e) {
            // Anything else, such as a malformed URL, an I/O failure or an undecodable body,
            // becomes -1 with UNKNOWN_ERROR.
            e.printStackTrace();
            throw new IgnRandoException(-1, IgnRandoErrorCode.UNKNOWN_ERROR);
        }
    }

    private static IgnRandoErrorCode errorCode(int status, String errorBody) {
        try {
            // Example: a 400 with {"code":"OBJECT_ALREADY_EMBARKED"} gives
            // OBJECT_ALREADY_EMBARKED; an empty body with 401 gives EXPIRED_TOKEN; an unknown name
            // with 500 makes valueOf throw, giving UNKNOWN_ERROR.
            return IgnRandoErrorCode.valueOf(new JSONObject(errorBody).getString("code"));
        } catch (Exception e) {
            return status == 401 ? IgnRandoErrorCode.EXPIRED_TOKEN : IgnRandoErrorCode.UNKNOWN_ERROR;
        }
    }

    private static HashMap<String, String> tokenParams(String token) {
        // A new map on each call, so callers may add entries; a null token is stored as a null
        // value, which request turns into MISSING_TOKEN.
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_token", token);
        return params;
    }
}
