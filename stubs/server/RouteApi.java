// Replacement for the route-sharing REST API (https://api.hiking-routes.example) that app.prironor.api.PrironorApi calls.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Keeps users, tokens, avatars, routes (with steps and photo bytes) and the current maintenance in
 * memory and answers every call as {success, status?, errorCode?, result?}; the error codes are the
 * client's ErrorCode names. Photo and avatar paths in answers are relative to the server, as the
 * client prefixes them with its base URL.
 */
public final class RouteApi implements HttpHandler {
    private static final DateTimeFormatter ROUTE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final List<String> STATES = Arrays.asList("DRAFT", "WAITING_FOR_REVIEW", "PUBLISHED");
    /** Route.MAX_DISTANCE_FILTER and MAX_HEIGHT_DIFFERENCE_FILTER: a maximum at the slider's end means no maximum. */
    private static final double MAX_DISTANCE = 101000, MAX_HEIGHT_DIFFERENCE = 2050;
    private static final int GRID = 8;

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String errorCode) {
            super(errorCode, null, false, false);
            this.status = status;
        }
    }

    private static final class User {
        final String id = UUID.randomUUID().toString();
        final long registrationDate = System.currentTimeMillis();
        String role = "USER", username, email, password, language, ignRandoCustomerToken, socialSignInProvider, socialSignInUserId;
        boolean confirmed;
        int confirmationEmails;
        long lastConfirmationEmail;
        byte[] avatar;
    }

    private static final class Token {
        final String userId;
        final boolean refresh;
        long expiry;

        Token(String userId, boolean refresh, long expiry) {
            this.userId = userId;
            this.refresh = refresh;
            this.expiry = expiry;
        }
    }

    private static final class Route {
        String id, authorId, refusalReason;
        ObjectNode json;
        boolean uploadDone;
        final TreeMap<Integer, byte[]> photos = new TreeMap<>();
        final Map<String, TreeMap<Integer, byte[]>> stepPhotos = new HashMap<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String[]> socialAccounts = new HashMap<>();
    private ObjectNode maintenance;
    private long accessTokenLifetime = 3600_000L, refreshTokenLifetime = 30L * 24 * 3600_000L;
    private long resendInterval = 60_000L;
    /** More search hits than this are grouped into clusters unless the client forces no clustering. */
    private final int clusterThreshold = 50;
    private String base = "";

    // ---- test side --------------------------------------------------------------------------

    /** Adds a user whose e-mail is already confirmed and returns its id. */
    public synchronized String addUser(String username, String email, String password) {
        User user = newUser(username, email, password);
        user.confirmed = true;
        return user.id;
    }

    /** USER, MODERATOR or ADMIN (the last two are staff). */
    public synchronized void setRole(String email, String role) {
        userByEmail(email).role = role;
    }

    public synchronized void confirmEmail(String email) {
        userByEmail(email).confirmed = true;
    }

    public synchronized int confirmationEmailsSent(String email) {
        return userByEmail(email).confirmationEmails;
    }

    /** Makes social sign-in with this provider name and token sign in (or create) the account. */
    public synchronized void addSocialAccount(String provider, String token, String socialUserId, String email, String username) {
        socialAccounts.put(provider + ":" + token, new String[]{socialUserId, email, username});
    }

    public synchronized void setTokenLifetimes(long accessMillis, long refreshMillis) {
        accessTokenLifetime = accessMillis;
        refreshTokenLifetime = refreshMillis;
    }

    /** Lets every access token issued so far expire now, so the client's refresh path runs. */
    public synchronized void expireAccessTokens() {
        tokens.values().forEach(token -> token.expiry = token.refresh ? token.expiry : 0);
    }

    public synchronized void setResendInterval(long millis) {
        resendInterval = millis;
    }

    /** Sets the maintenance (type MAP_UPDATE, API_UPDATE or UNKNOWN; end may be null) and returns its id. */
    public synchronized String setMaintenance(String type, Date start, Date end) {
        maintenance = Http.JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("type", type)
                .put("startDate", start.getTime());
        maintenance.put("endDate", end == null ? null : end.getTime());
        return maintenance.get("id").asText();
    }

    public synchronized void clearMaintenance() {
        maintenance = null;
    }

    /** The user as /users/current answers it (role, IGN Rando customer token …), or null. */
    public synchronized String user(String email) {
        User user = findByEmail(email);
        return user == null ? null : userJson(user).toString();
    }

    /** The route as /public/routes/{id} answers it, or null. */
    public synchronized String route(String routeId) {
        Route route = routes.get(routeId);
        return route == null ? null : routeJson(route).toString();
    }

    /** The ids of the stored routes, oldest first. */
    public synchronized List<String> routeIds() {
        return new ArrayList<>(routes.keySet());
    }

    public synchronized String refusalReason(String routeId) {
        return routes.get(routeId).refusalReason;
    }

    // ---- HTTP -------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Object result = dispatch(exchange);
            if (result instanceof byte[]) {
                byte[] bytes = (byte[]) result;
                String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                Http.send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
                return;
            }
            ObjectNode answer = Http.JSON.createObjectNode().put("success", true);
            if (result != null) {
                answer.set("result", Http.JSON.valueToTree(result));
            }
            Http.json(exchange, 200, answer);
        } catch (ApiError e) {
            Http.json(exchange, e.status, error(e.status, e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.json(exchange, 500, error(500, "INTERNAL_SERVER_ERROR"));
        }
    }

    private static ObjectNode error(int status, String errorCode) {
        return Http.JSON.createObjectNode().put("success", false).put("status", status).put("errorCode", errorCode);
    }

    private synchronized Object dispatch(HttpExchange exchange) throws IOException {
        base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        byte[] body = Http.body(exchange);
        Map<String, String> params = new HashMap<>(Http.query(exchange));
        Map<String, byte[]> parts = Http.multipart(exchange, body);
        if (parts.isEmpty()) {
            params.putAll(Http.form(new String(body, StandardCharsets.UTF_8)));
        }
        parts.forEach((name, bytes) -> params.put(name, new String(bytes, StandardCharsets.UTF_8)));
        if (maintenanceActive() && !path.equals("/public/maintenance/current")) {
            throw new ApiError(503, "MAINTENANCE_ACTIVE");
        }
        switch (method + " " + path) {
            case "POST /public/users/sign-up": return signUp(params, parts);
            case "GET /public/users/resend-confirmation-email": return resendConfirmationEmail(params);
            case "POST /public/users/sign-in": return signIn(params);
            case "POST /public/users/social-sign-in": return socialSignIn(params);
            case "GET /public/maintenance/current": return maintenanceActive() ? maintenance : null;
            case "GET /public/routes/search": return search(params, null);
            case "GET /users/refresh-access-token": return refresh(bearer(exchange));
            default: break;
        }
        if (method.equals("GET") && p.length == 4 && path.startsWith("/public/users/") && p[3].equals("avatar")) {
            User user = users.get(p[2]);
            return image(user == null ? null : user.avatar);
        }
        if (method.equals("GET") && p.length >= 3 && path.startsWith("/public/routes/")) {
            Route route = find(p[2]);
            if (p.length == 3) {
                return routeJson(route);
            } else if (p.length == 5 && p[3].equals("photos")) {
                return image(route.photos.get(integer(p[4])));
            } else if (p.length == 7 && p[3].equals("steps") && p[5].equals("photos")) {
                return image(route.stepPhotos.getOrDefault(p[4], new TreeMap<>()).get(integer(p[6])));
            }
        }
        User user = authenticate(bearer(exchange));
        switch (method + " " + path) {
            case "PATCH /users/sign-out-from-all-devices":
                tokens.values().removeIf(token -> token.userId.equals(user.id));
                return null;
            case "GET /users/current": return userJson(user);
            case "POST /users/update": return updateUser(user, params, parts);
            case "GET /users/admin-stats": return adminStats(user);
            case "PATCH /users/link-ign-rando":
                user.ignRandoCustomerToken = required(params, "customerToken");
                return null;
            case "PATCH /users/unlink-ign-rando":
                user.ignRandoCustomerToken = null;
                return null;
            case "GET /routes/count": return routeCounts(user);
            case "GET /routes/to-moderate": return routesToModerate(user);
            case "GET /routes/of-user": return routesOfUser(user, params);
            case "GET /routes/search": return search(params, user);
            case "POST /routes/add": return addRoute(user, params);
            case "POST /routes/add-route-photo":
                addPhoto(editable(user, params.get("routeId")).photos, params.get("position"), parts.get("file"));
                return null;
            case "POST /routes/add-route-step-photo": return addStepPhoto(user, params, parts);
            default: break;
        }
        if ((p.length == 2 || p.length == 3) && p[0].equals("routes")) {
            Route route = editable(user, p[1]);
            switch (method + " " + (p.length == 3 ? p[2] : "")) {
                case "POST set-upload-done":
                    route.uploadDone = true;
                    return null;
                case "PATCH ":
                    route.json = readRoute(params, user, route);
                    route.stepPhotos.keySet().retainAll(stepIds(route));
                    return null;
                case "PATCH update-id": return updateRouteId(route, params);
                case "PATCH refuse-publication":
                    staffOnly(user);
                    route.json.put("publicationState", "DRAFT");
                    route.refusalReason = params.get("reason");
                    return null;
                case "DELETE ":
                    routes.remove(route.id);
                    return null;
                default: break;
            }
        }
        throw new ApiError(404, "NOT_FOUND");
    }

    // ---- users and tokens -------------------------------------------------------------------

    private User newUser(String username, String email, String password) {
        User user = new User();
        user.username = username;
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    private User findByEmail(String email) {
        return users.values().stream().filter(user -> user.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private User userByEmail(String email) {
        User user = findByEmail(email);
        if (user == null) {
            throw new ApiError(404, "USER_NOT_FOUND");
        }
        return user;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "MISSING_REQUEST_PARAMETERS");
        }
        return value;
    }

    private Object signUp(Map<String, String> params, Map<String, byte[]> parts) {
        String username = params.get("username"), email = required(params, "email"), password = required(params, "password");
        if (username == null || username.trim().isEmpty()) {
            throw new ApiError(400, "EMPTY_USERNAME");
        }
        if (findByEmail(email) != null) {
            throw new ApiError(409, "EMAIL_ALREADY_EXISTS");
        }
        User user = newUser(username.trim(), email, password);
        user.language = params.get("language");
        byte[] avatar = parts.get("avatar");
        user.avatar = avatar == null || avatar.length == 0 ? null : avatar;
        sendConfirmationEmail(user);
        return null;
    }

    /**
     * Sends no e-mail, unlike the real service, which e-mails the user. This stub only counts the
     * sending and stamps its time, and that is what confirmationEmailsSent and the resend-interval
     * check read. An account gets confirmed only through confirmEmail, addUser or social sign-in.
     */
    private void sendConfirmationEmail(User user) {
        user.confirmationEmails++;
        user.lastConfirmationEmail = System.currentTimeMillis();
    }

    private Object resendConfirmationEmail(Map<String, String> params) {
        User user = userByEmail(required(params, "email"));
        if (!user.confirmed) {
            if (System.currentTimeMillis() - user.lastConfirmationEmail < resendInterval) {
                throw new ApiError(429, "ALREADY_SENT_EMAIL_RECENTLY");
            }
            sendConfirmationEmail(user);
        }
        return null;
    }

    private Object signIn(Map<String, String> params) {
        User user = userByEmail(required(params, "email"));
        if (user.password == null || !user.password.equals(required(params, "password"))) {
            throw new ApiError(401, "INVALID_CREDENTIALS");
        }
        if (!user.confirmed) {
            throw new ApiError(403, "EMAIL_NOT_CONFIRMED");
        }
        return issueTokens(user);
    }

    private Object socialSignIn(Map<String, String> params) {
        String provider = required(params, "provider");
        // The provider token is only looked up among the pairs given to addSocialAccount and is
        // never checked with the provider itself, unlike the real service, which has the provider
        // verify it.
        String[] account = socialAccounts.get(provider + ":" + required(params, "token"));
        if (account == null) {
            throw new ApiError(401, "SOCIAL_SIGN_IN_ERROR_INVALID_TOKEN");
        }
        User user = users.values().stream().filter(u -> provider.equals(u.socialSignInProvider) && account[0].equals(u.socialSignInUserId))
                .findFirst().orElse(findByEmail(account[1]));
        if (user == null) {
            user = newUser(account[2], account[1], null);
        }
        user.socialSignInProvider = provider;
        user.socialSignInUserId = account[0];
        user.confirmed = true;
        return issueTokens(user);
    }

    private Map<String, String> issueTokens(User user) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("accessToken", UUID.randomUUID().toString());
        result.put("refreshToken", UUID.randomUUID().toString());
        long now = System.currentTimeMillis();
        tokens.put(result.get("accessToken"), new Token(user.id, false, now + accessTokenLifetime));
        tokens.put(result.get("refreshToken"), new Token(user.id, true, now + refreshTokenLifetime));
        return result;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null || !header.startsWith("Bearer ") || header.length() == 7 ? null : header.substring(7);
    }

    /** An unknown or revoked access token is answered like an expired one, so the client tries its refresh token. */
    private User authenticate(String accessToken) {
        if (accessToken == null) {
            throw new ApiError(401, "AUTHENTICATION_TOKEN_MISSING");
        }
        Token token = tokens.get(accessToken);
        if (token == null || token.refresh || token.expiry <= System.currentTimeMillis()) {
            throw new ApiError(401, "EXPIRED_ACCESS_TOKEN");
        }
        User user = users.get(token.userId);
        if (user == null) {
            throw new ApiError(404, "USER_NOT_FOUND");
        }
        return user;
    }

    private Object refresh(String refreshToken) {
        if (refreshToken == null) {
            throw new ApiError(401, "AUTHENTICATION_TOKEN_MISSING");
        }
        Token token = tokens.get(refreshToken);
        if (token == null || !token.refresh) {
            throw new ApiError(401, "INVALID_REFRESH_TOKEN");
        }
        tokens.remove(refreshToken);
        if (token.expiry <= System.currentTimeMillis()) {
            throw new ApiError(401, "EXPIRED_REFRESH_TOKEN");
        }
        User user = users.get(token.userId);
        if (user == null) {
            throw new ApiError(404, "USER_NOT_FOUND");
        }
        return issueTokens(user);
    }

    private ObjectNode userJson(User user) {
        return Http.JSON.createObjectNode().put("id", user.id).put("role", user.role).put("username", user.username)
                .put("email", user.email).put("registrationDate", user.registrationDate)
                .put("ignRandoCustomerToken", user.ignRandoCustomerToken).put("socialSignInProvider", user.socialSignInProvider)
                .put("socialSignInUserId", user.socialSignInUserId);
    }

    /** The client always sends the username field, as the text "null" when it keeps the current one. */
    private Object updateUser(User user, Map<String, String> params, Map<String, byte[]> parts) {
        String username = params.get("username");
        boolean newName = username != null && !username.equals("null");
        if (newName && username.trim().isEmpty()) {
            throw new ApiError(400, "EMPTY_USERNAME");
        }
        String currentPassword = params.get("currentPassword"), newPassword = params.get("newPassword");
        if (currentPassword != null && newPassword != null && !currentPassword.equals(user.password)) {
            throw new ApiError(401, "INVALID_CREDENTIALS");
        }
        byte[] avatar = parts.get("avatar");
        if (avatar != null && avatar.length == 0) {
            throw new ApiError(400, "UNABLE_TO_UPDATE_AVATAR");
        }
        user.username = newName ? username.trim() : user.username;
        user.password = currentPassword != null && newPassword != null ? newPassword : user.password;
        user.avatar = avatar != null ? avatar : user.avatar;
        return null;
    }

    private static boolean isStaff(User user) {
        return user != null && (user.role.equals("MODERATOR") || user.role.equals("ADMIN"));
    }

    private static void staffOnly(User user) {
        if (!isStaff(user)) {
            throw new ApiError(403, "USER_CANT_MODERATE");
        }
    }

    private Object adminStats(User user) {
        staffOnly(user);
        Map<String, Integer> stats = new LinkedHashMap<>();
        stats.put("allUsersCount", users.size());
        stats.put("verifiedUsersCount", (int) users.values().stream().filter(u -> u.confirmed).count());
        stats.put("publishedRoutesCount", (int) routes.values().stream().filter(r -> r.uploadDone && state(r).equals("PUBLISHED")).count());
        return stats;
    }

    private boolean maintenanceActive() {
        long now = System.currentTimeMillis();
        return maintenance != null && maintenance.get("startDate").asLong() <= now
                && (maintenance.get("endDate").isNull() || now < maintenance.get("endDate").asLong());
    }

    private static byte[] image(byte[] bytes) {
        if (bytes == null) {
            throw new ApiError(404, "FAILED_TO_RETURN_IMAGE");
        }
        return bytes;
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "MISSING_REQUEST_PARAMETERS");
        }
    }

    // ---- routes -----------------------------------------------------------------------------

    private Route find(String routeId) {
        Route route = routeId == null ? null : routes.get(routeId);
        if (route == null) {
            throw new ApiError(404, "ROUTE_NOT_FOUND");
        }
        return route;
    }

    private Route editable(User user, String routeId) {
        Route route = find(routeId);
        if (!user.id.equals(route.authorId) && !isStaff(user)) {
            throw new ApiError(403, "USER_IS_NOT_ROUTE_AUTHOR_NOR_ADMIN_NOR_MODERATOR");
        }
        return route;
    }

    private static String state(Route route) {
        return route.json.path("publicationState").asText();
    }

    /**
     * Reads the posted route=json. The server owns id, source, author, dates and photos; steps and
     * details get ids. Only staff may publish.
     */
    private ObjectNode readRoute(Map<String, String> params, User user, Route existing) {
        ObjectNode json;
        try {
            json = (ObjectNode) Http.JSON.readTree(required(params, "route"));
        } catch (IOException | ClassCastException e) {
            throw new ApiError(400, existing == null ? "MISSING_REQUEST_PARAMETERS" : "FAILED_TO_UPDATE_ROUTE");
        }
        String state = json.path("publicationState").asText("DRAFT");
        if (!STATES.contains(state)) {
            throw new ApiError(400, "FAILED_TO_UPDATE_ROUTE");
        }
        if (state.equals("PUBLISHED") && (existing == null || !state.equals(state(existing)))) {
            staffOnly(user);
        }
        String now = ROUTE_DATE.format(Instant.now());
        json.remove(Arrays.asList("id", "author", "photosUrls", "firstPhotoUrl"));
        json.put("source", "PRIRONOR").put("publicationState", state).put("lastUpdateDate", now);
        json.put("creationDate", existing != null ? existing.json.path("creationDate").asText(now)
                : json.path("creationDate").isTextual() ? json.get("creationDate").asText() : now);
        for (String list : new String[]{"steps", "details"}) {
            for (JsonNode item : json.path(list)) {
                if (!item.path("id").isTextual()) {
                    ((ObjectNode) item).put("id", UUID.randomUUID().toString());
                }
                ((ObjectNode) item).remove("photosUrls");
            }
        }
        return json;
    }

    private Object addRoute(User user, Map<String, String> params) {
        Route route = new Route();
        route.json = readRoute(params, user, null);
        route.id = UUID.randomUUID().toString();
        route.authorId = user.id;
        routes.put(route.id, route);
        return routeJson(route);
    }

    private Set<String> stepIds(Route route) {
        Set<String> ids = new HashSet<>();
        route.json.path("steps").forEach(step -> ids.add(step.path("id").asText()));
        return ids;
    }

    private Object addStepPhoto(User user, Map<String, String> params, Map<String, byte[]> parts) {
        Route route = editable(user, params.get("routeId"));
        String stepId = required(params, "routeStepId");
        if (!stepIds(route).contains(stepId)) {
            throw new ApiError(404, "ROUTE_NOT_FOUND");
        }
        addPhoto(route.stepPhotos.computeIfAbsent(stepId, id -> new TreeMap<>()), params.get("position"), parts.get("file"));
        return null;
    }

    private static void addPhoto(TreeMap<Integer, byte[]> photos, String position, byte[] file) {
        if (position == null || file == null) {
            throw new ApiError(400, "MISSING_REQUEST_PARAMETERS");
        }
        int at = integer(position);
        if (file.length == 0) {
            throw new ApiError(400, "FAILED_TO_SAVE_PHOTO");
        }
        if (photos.containsKey(at)) {
            throw new ApiError(409, "PHOTO_ALREADY_EXISTS");
        }
        photos.put(at, file);
    }

    private Object updateRouteId(Route route, Map<String, String> params) {
        String newId = params.get("newRouteId");
        if (newId == null || newId.trim().isEmpty()) {
            throw new ApiError(400, "EMPTY_NEW_ROUTE_ID");
        }
        if (routes.containsKey(newId)) {
            throw new ApiError(409, "FAILED_TO_UPDATE_ROUTE_ID");
        }
        routes.remove(route.id);
        route.id = newId;
        routes.put(newId, route);
        return null;
    }

    private ObjectNode author(String userId) {
        User user = users.get(userId);
        ObjectNode author = Http.JSON.createObjectNode().put("id", userId).put("username", user == null ? "" : user.username);
        return author.put("avatarUrl", user == null || user.avatar == null ? null : base + "/public/users/" + userId + "/avatar");
    }

    private ObjectNode routeJson(Route route) {
        ObjectNode out = Http.JSON.createObjectNode().put("id", route.id);
        out.setAll(route.json.deepCopy());
        out.set("author", author(route.authorId));
        ArrayNode photos = out.putArray("photosUrls");
        route.photos.keySet().forEach(at -> photos.add("/public/routes/" + route.id + "/photos/" + at));
        for (JsonNode step : out.path("steps")) {
            String stepId = step.path("id").asText();
            ArrayNode stepPhotos = ((ObjectNode) step).putArray("photosUrls");
            route.stepPhotos.getOrDefault(stepId, new TreeMap<>()).keySet()
                    .forEach(at -> stepPhotos.add("/public/routes/" + route.id + "/steps/" + stepId + "/photos/" + at));
        }
        return out;
    }

    /** The route's first photo, else the first photo of the first step that has one (as Route.getFirstPhotoUrl). */
    private String firstPhotoUrl(Route route) {
        if (!route.photos.isEmpty()) {
            return "/public/routes/" + route.id + "/photos/" + route.photos.firstKey();
        }
        for (JsonNode step : route.json.path("steps")) {
            TreeMap<Integer, byte[]> photos = route.stepPhotos.get(step.path("id").asText());
            if (photos != null && !photos.isEmpty()) {
                return "/public/routes/" + route.id + "/steps/" + step.path("id").asText() + "/photos/" + photos.firstKey();
            }
        }
        return null;
    }

    /** The first point of the first segment (points are [lat, lon, alt?, time?] arrays), or null. */
    private static double[] firstPoint(Route route) {
        JsonNode point = route.json.path("points").path(0).path(0);
        return point.size() < 2 ? null : new double[]{point.get(0).asDouble(), point.get(1).asDouble()};
    }

    private static ObjectNode latLng(double latitude, double longitude) {
        return Http.JSON.createObjectNode().put("latitude", latitude).put("longitude", longitude);
    }

    private ObjectNode preview(Route route) {
        ObjectNode out = Http.JSON.createObjectNode().put("id", route.id).put("source", "PRIRONOR").put("publicationState", state(route));
        for (String field : new String[]{"title", "length", "duration", "activityCategory", "minAltitude", "maxAltitude",
                "positiveHeightDifference", "negativeHeightDifference"}) {
            if (route.json.has(field)) {
                out.set(field, route.json.get(field));
            }
        }
        out.set("author", author(route.authorId));
        double[] first = firstPoint(route);
        out.set("firstPoint", first == null ? null : latLng(first[0], first[1]));
        return out.put("photoUrl", firstPhotoUrl(route));
    }

    private Object routeCounts(User user) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        String[] keys = {"drafts", "waitingForReview", "published"};
        for (int i = 0; i < keys.length; i++) {
            String state = STATES.get(i);
            counts.put(keys[i], (int) routes.values().stream().filter(r -> r.uploadDone && user.id.equals(r.authorId) && state(r).equals(state)).count());
        }
        if (isStaff(user)) {
            counts.put("allWaitingForReview", (int) routes.values().stream().filter(r -> r.uploadDone && state(r).equals("WAITING_FOR_REVIEW")).count());
        }
        return counts;
    }

    private Object routesToModerate(User user) {
        staffOnly(user);
        List<ObjectNode> result = new ArrayList<>();
        routes.values().stream().filter(r -> r.uploadDone && state(r).equals("WAITING_FOR_REVIEW")).forEach(r -> result.add(preview(r)));
        return result;
    }

    private Object routesOfUser(User user, Map<String, String> params) {
        Set<String> states = csv(params.get("publicationStates"));
        List<ObjectNode> result = new ArrayList<>();
        routes.values().stream().filter(r -> r.uploadDone && user.id.equals(r.authorId) && (states.isEmpty() || states.contains(state(r))))
                .forEach(r -> result.add(preview(r)));
        return result;
    }

    private static Set<String> csv(String text) {
        Set<String> set = new HashSet<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    set.add(item.trim());
                }
            }
        }
        return set;
    }

    private static Double number(String text) {
        try {
            return text == null || text.isEmpty() || text.equals("null") ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean within(JsonNode value, Double min, Double max, double unlimited) {
        boolean noMax = max == null || max >= unlimited;
        if (min == null && noMax) {
            return true;
        }
        return value.isNumber() && (min == null || value.asDouble() >= min) && (noMax || value.asDouble() <= max);
    }

    /** bbox is "swLat,swLon;neLat,neLon"; a west longitude above the east one crosses the 180th meridian. */
    private static double[] bbox(String text) {
        try {
            String[] corners = text.split(";");
            String[] sw = corners[0].split(","), ne = corners[1].split(",");
            if (corners.length != 2 || sw.length != 2 || ne.length != 2) {
                throw new IllegalArgumentException(text);
            }
            return new double[]{Double.parseDouble(sw[0]), Double.parseDouble(sw[1]), Double.parseDouble(ne[0]), Double.parseDouble(ne[1])};
        } catch (RuntimeException e) {
            throw new ApiError(400, "INVALID_BBOX");
        }
    }

    private static double eastOffset(double from, double longitude) {
        double offset = longitude - from;
        return offset < 0 ? offset + 360 : offset;
    }

    /**
     * Published routes, the caller's own routes and, for staff in moderation mode, the routes waiting
     * for review, whose first point lies in the box and that pass the filters.
     */
    private Object search(Map<String, String> params, User user) {
        double[] box = bbox(params.get("bbox"));
        Set<String> sources = csv(params.get("sources")), categories = csv(params.get("activityCategories"));
        boolean mustHavePhotos = "true".equals(params.get("mustHavePhotos")), noCluster = "true".equals(params.get("forceNoCluster"));
        boolean moderation = "true".equals(params.get("isModerationModeActive")) && isStaff(user);
        double width = eastOffset(box[1], box[3]);
        List<Route> found = new ArrayList<>();
        for (Route route : routes.values()) {
            String state = state(route);
            double[] point = firstPoint(route);
            boolean visible = state.equals("PUBLISHED") || user != null && user.id.equals(route.authorId)
                    || moderation && state.equals("WAITING_FOR_REVIEW");
            if (!route.uploadDone || !visible || point == null || point[0] < box[0] || point[0] > box[2]
                    || eastOffset(box[1], point[1]) > width) {
                continue;
            }
            if ((sources.isEmpty() || sources.contains("PRIRONOR"))
                    && (categories.isEmpty() || categories.contains(route.json.path("activityCategory").asText()))
                    && (!mustHavePhotos || firstPhotoUrl(route) != null)
                    && within(route.json.path("length"), number(params.get("minDistance")), number(params.get("maxDistance")), MAX_DISTANCE)
                    && within(route.json.path("positiveHeightDifference"), number(params.get("minHeightDifference")),
                    number(params.get("maxHeightDifference")), MAX_HEIGHT_DIFFERENCE)) {
                found.add(route);
            }
        }
        Map<Integer, List<Route>> cells = new LinkedHashMap<>();
        for (int i = 0; i < found.size(); i++) {
            double[] point = firstPoint(found.get(i));
            int x = (int) Math.min(GRID - 1, eastOffset(box[1], point[1]) / Math.max(width, 1e-9) * GRID);
            int y = (int) Math.min(GRID - 1, Math.max(0, (point[0] - box[0]) / Math.max(box[2] - box[0], 1e-9) * GRID));
            boolean cluster = !noCluster && found.size() > clusterThreshold;
            cells.computeIfAbsent(cluster ? y * GRID + x : -1 - i, cell -> new ArrayList<>()).add(found.get(i));
        }
        ArrayNode result = Http.JSON.createArrayNode();
        for (List<Route> cell : cells.values()) {
            if (cell.size() == 1) {
                Route route = cell.get(0);
                double[] point = firstPoint(route);
                result.addObject().put("type", "ROUTE").put("source", "PRIRONOR").put("id", route.id).put("authorId", route.authorId)
                        .put("title", route.json.path("title").textValue()).put("photoUrl", firstPhotoUrl(route))
                        .put("publicationState", state(route)).set("center", latLng(point[0], point[1]));
                continue;
            }
            double south = 90, west = 180, north = -90, east = -180, latitudes = 0, longitudes = 0;
            for (Route route : cell) {
                double[] point = firstPoint(route);
                south = Math.min(south, point[0]);
                north = Math.max(north, point[0]);
                west = Math.min(west, point[1]);
                east = Math.max(east, point[1]);
                latitudes += point[0];
                longitudes += point[1];
            }
            ObjectNode cluster = result.addObject().put("type", "CLUSTER").put("routesCount", cell.size());
            cluster.set("center", latLng(latitudes / cell.size(), longitudes / cell.size()));
            cluster.putObject("boundingBox").setAll(Map.of("southWest", latLng(south, west), "northEast", latLng(north, east)));
        }
        return result;
    }
}
