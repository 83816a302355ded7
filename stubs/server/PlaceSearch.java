// Replacement for the Photon place search (/api/?q= of https://photon.geocoder.example and https://photon.komoot.de) that app.gallery.SearchSuggestionAdapter calls.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers q (every word must occur, ignoring case and accents, in the name or the city, state or
 * country; name hits first), lat/lon (nearer places first) and limit with a GeoJSON
 * FeatureCollection over the places of places.json (read from the class path next to this class,
 * else from the file the system property replacement.places names, default stubs/server/places.json).
 */
public final class PlaceSearch implements HttpHandler {
    private final List<JsonNode> places = new ArrayList<>();

    public PlaceSearch() throws IOException {
        try (InputStream resource = PlaceSearch.class.getResourceAsStream("places.json")) {
            JsonNode json = resource != null ? Http.JSON.readTree(resource)
                    : Http.JSON.readTree(new File(System.getProperty("replacement.places", "stubs/server/places.json")));
            json.forEach(places::add);
        }
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean matches(String[] words, String text) {
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String q = query.get("q");
        if (q == null || q.trim().isEmpty()) {
            Http.send(exchange, 400, "application/json", "{\"message\":\"missing search term 'q'\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] words = fold(q.trim()).split("\\s+");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode place : places) {
            String address = place.path("city").asText() + " " + place.path("state").asText() + " " + place.path("country").asText();
            if (matches(words, fold(place.path("name").asText() + " " + address))) {
                found.add(place);
            }
        }
        // Results are ordered only by whether every query word occurs in the name and then by
        // straight distance from lat/lon, whereas Photon orders results by its search relevance
        // score, where a given position only biases that score rather than sorting strictly by
        // distance.
        Comparator<JsonNode> order = Comparator.comparing(place -> matches(words, fold(place.path("name").asText())) ? 0 : 1);
        if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            order = order.thenComparingDouble(place -> Math.pow(place.path("lat").asDouble() - lat, 2)
                    + Math.pow((place.path("lon").asDouble() - lon) * Math.cos(Math.toRadians(lat)), 2));
        }
        found.sort(order);
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : found.size();
        ObjectNode answer = Http.JSON.createObjectNode().put("type", "FeatureCollection");
        ArrayNode features = answer.putArray("features");
        for (JsonNode place : found.subList(0, Math.max(0, Math.min(limit, found.size())))) {
            ObjectNode feature = features.addObject().put("type", "Feature");
            feature.putObject("geometry").put("type", "Point").putArray("coordinates")
                    .add(place.path("lon").asDouble()).add(place.path("lat").asDouble());
            ObjectNode properties = feature.putObject("properties");
            place.properties().forEach(field -> {
                if (!field.getKey().equals("lat") && !field.getKey().equals("lon")) {
                    properties.set(field.getKey(), field.getValue());
                }
            });
        }
        Http.json(exchange, 200, answer);
    }
}
