// Replacement for the IGN Rando API (https://ignrando.fr: /api/rest/… and the partner route API) that app.prironor.api.IgnRandoClient and PrironorApi.getRoute call.
package server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps customers (an IGN id with its tokens, embarked routes and published traces) and the routes
 * that can be embarked, in memory. Every account call takes the customer_token parameter; errors are
 * the HTTP status with {"code": "&lt;IgnRandoErrorCode name&gt;"}: 403 MISSING_TOKEN, 401
 * EXPIRED_TOKEN or INVALID_TOKEN (unknown or revoked), 404 UNKNOWN_ERROR, 409
 * OBJECT_ALREADY_EMBARKED / OBJECT_ALREADY_DISEMBARKED.
 */
public final class IgnRando implements HttpHandler {
    private static final String DEFAULT_AVATAR = "https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00/110/default.png";

    private static final class Customer {
        final List<String> embarked = new ArrayList<>();
        final Map<String, byte[]> traces = new LinkedHashMap<>();
    }

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String code) {
            super(code, null, false, false);
            this.status = status;
        }
    }

    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Map<String, ObjectNode> routes = new LinkedHashMap<>();

    // ---- test side --------------------------------------------------------------------------

    /** Gives the customer with this IGN id (created if new) a valid token, as the login page does. */
    public synchronized void addCustomer(String token, String idign) {
        customers.computeIfAbsent(idign, id -> new Customer());
        tokens.put(token, idign);
    }

    public synchronized void expireToken(String token) {
        expired.add(token);
    }

    /**
     * Adds (or replaces) a route that can be embarked. The trace is given as latitude, longitude,
     * altitude triples; its distance, altitudes and height differences are worked out from it.
     */
    public synchronized void addRoute(String id, String title, String lastModified, double... trace) {
        ObjectNode route = Http.JSON.createObjectNode().put("titre", title).put("description", "")
                .put("derniere_modification", lastModified);
        route.putObject("auteur").put("nom", "IGN").put("avatar", DEFAULT_AVATAR);
        ArrayNode points = route.putArray("trace");
        double distance = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE, up = 0, down = 0;
        for (int i = 0; i + 2 < trace.length; i += 3) {
            points.addObject().put("latitude", trace[i]).put("longitude", trace[i + 1]).put("altitude", trace[i + 2]);
            min = Math.min(min, trace[i + 2]);
            max = Math.max(max, trace[i + 2]);
            if (i > 0) {
                double dLat = Math.toRadians(trace[i] - trace[i - 3]), dLon = Math.toRadians(trace[i + 1] - trace[i - 2]);
                double a = Math.pow(Math.sin(dLat / 2), 2)
                        + Math.cos(Math.toRadians(trace[i - 3])) * Math.cos(Math.toRadians(trace[i])) * Math.pow(Math.sin(dLon / 2), 2);
                distance += 2 * 6371000 * Math.asin(Math.sqrt(a));
                up += Math.max(0, trace[i + 2] - trace[i - 1]);
                down += Math.max(0, trace[i - 1] - trace[i + 2]);
            }
        }
        route.put("distance", (int) distance).put("altitude_minimum", (int) min).put("altitude_maximum", (int) max)
                .put("denivele_positif", (int) up).put("denivele_negatif", (int) down);
        route.putArray("etapes");
        route.putArray("photos");
        route.putArray("informations_complementaires");
        route.putArray("loisirs").addObject().put("activite_code", "RANDO_PEDESTRE").put("duree", (int) (distance / 4000 * 60));
        routes.put(id, route);
    }

    /** The ids of the routes embarked on the customer's account, in embarking order. */
    public synchronized List<String> embarked(String idign) {
        return new ArrayList<>(customers.get(idign).embarked);
    }

    /** The traces published on the customer's account: file name to content. */
    public synchronized Map<String, byte[]> traces(String idign) {
        return new LinkedHashMap<>(customers.get(idign).traces);
    }

    // ---- HTTP -------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Http.json(exchange, 200, dispatch(exchange));
        } catch (ApiError e) {
            Http.json(exchange, e.status, Http.JSON.createObjectNode().put("code", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.json(exchange, 500, Http.JSON.createObjectNode().put("code", "UNKNOWN_ERROR"));
        }
    }

    private synchronized ObjectNode dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        byte[] body = Http.body(exchange);
        Map<String, String> params = Http.query(exchange);
        ObjectNode answer = Http.JSON.createObjectNode();
        if (path.equals("/fr/partenaires/api/parcours") && method.equals("GET")) {
            if (!customers.containsKey(params.get("idign"))) {
                throw new ApiError(404, "UNKNOWN_ERROR");
            }
            return answer.set("objet", route(params.get("idobjet")));
        }
        if (path.equals("/api/rest/token/revoke") && method.equals("POST")) {
            customer(params);
            tokens.remove(params.get("customer_token"));
            return answer.put("success", true);
        }
        if (path.startsWith("/api/rest/parcours/") && method.equals("GET")) {
            customer(params);
            return answer.set("objet", route(path.substring("/api/rest/parcours/".length())));
        }
        Customer customer = customer(params);
        if (path.equals("/api/rest/compte") && method.equals("GET")) {
            answer.putObject("objet").put("idign", tokens.get(params.get("customer_token")));
            return answer;
        }
        if (path.equals("/api/rest/compte/parcours") && method.equals("GET")) {
            ArrayNode list = answer.putArray("objets");
            for (String id : customer.embarked) {
                list.addObject().put("id", id).put("titre", routes.get(id).get("titre").asText())
                        .put("derniere_modification", routes.get(id).get("derniere_modification").asText());
            }
            return answer;
        }
        if (path.startsWith("/api/rest/compte/parcours/")) {
            String id = path.substring("/api/rest/compte/parcours/".length());
            route(id);
            if (method.equals("POST")) {
                if (customer.embarked.contains(id)) {
                    throw new ApiError(409, "OBJECT_ALREADY_EMBARKED");
                }
                customer.embarked.add(id);
                return answer.put("success", true);
            }
            if (method.equals("DELETE")) {
                if (!customer.embarked.remove(id)) {
                    throw new ApiError(409, "OBJECT_ALREADY_DISEMBARKED");
                }
                return answer.put("success", true);
            }
        }
        if (path.equals("/api/rest/compte/traces") && method.equals("POST") && params.get("filename") != null) {
            customer.traces.put(params.get("filename"), body);
            return answer.put("success", true);
        }
        throw new ApiError(404, "UNKNOWN_ERROR");
    }

    private Customer customer(Map<String, String> params) {
        String token = params.get("customer_token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(403, "MISSING_TOKEN");
        }
        if (expired.contains(token)) {
            throw new ApiError(401, "EXPIRED_TOKEN");
        }
        if (!tokens.containsKey(token)) {
            throw new ApiError(401, "INVALID_TOKEN");
        }
        return customers.get(tokens.get(token));
    }

    private ObjectNode route(String id) {
        ObjectNode route = routes.get(id);
        if (route == null) {
            throw new ApiError(404, "UNKNOWN_ERROR");
        }
        return route;
    }
}
