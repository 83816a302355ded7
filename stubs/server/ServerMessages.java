// Replacement for the server messages list (https://www.app-server.example/messages/messages.json) that app.cache.tile.MessageChecker reads.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Serves the messages added so far as the JSON array MessageChecker parses. A test adds them with
 * {@link #add} or by POSTing one message object (in that same format) to the same path.
 */
public final class ServerMessages implements HttpHandler {
    private final ArrayNode messages = Http.JSON.createArrayNode();
    private int nextId = 1;

    /**
     * Adds a message and returns its id. Version bounds may be null (no bound); iconType is NORMAL
     * or WARNING; the title and text serve both the notification and the message screen, in every
     * language the client reads (en, fr).
     */
    public synchronized int add(String applicationId, Integer minVersionCode, Integer maxVersionCode, boolean live,
                                String iconType, String title, String message) {
        ObjectNode json = Http.JSON.createObjectNode().put("application", applicationId).put("live", live).put("icon-type", iconType);
        if (minVersionCode != null) {
            json.put("min-version-code", minVersionCode);
        }
        if (maxVersionCode != null) {
            json.put("max-version-code", maxVersionCode);
        }
        for (String key : new String[]{"notification-title", "activity-title"}) {
            json.putObject(key).put("en", title).put("fr", title);
        }
        for (String key : new String[]{"notification-message", "activity-message"}) {
            json.putObject(key).put("en", message).put("fr", message);
        }
        return add(json);
    }

    /** Adds a message given in the served format; one without an "id" gets the next free id. */
    public synchronized int add(ObjectNode message) {
        if (!message.has("id")) {
            message.put("id", nextId);
        }
        nextId = Math.max(nextId, message.get("id").asInt()) + 1;
        messages.add(message);
        return message.get("id").asInt();
    }

    public synchronized void clear() {
        messages.removeAll();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        synchronized (this) {
            if (exchange.getRequestMethod().equals("POST")) {
                JsonNode posted = Http.JSON.readTree(Http.body(exchange));
                if (!posted.isObject()) {
                    Http.send(exchange, 400, "text/plain", "a message object is expected".getBytes());
                    return;
                }
                answer = Http.JSON.writeValueAsBytes(Http.JSON.createObjectNode().put("id", add((ObjectNode) posted)));
            } else {
                answer = Http.JSON.writeValueAsBytes(messages);
            }
        }
        Http.send(exchange, 200, "application/json; charset=utf-8", answer);
    }
}
