// Replacement for the crash-report receiver (http://crash-reports.example/__autres/E-walk/ACRA/post_report.php) that ACRA's HTTP sender posts to.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stores each report ACRA posts (reportFormat KEY_VALUE_LIST: a form-encoded body of report field
 * names and values) as a map, for tests to read.
 */
public final class CrashReports implements HttpHandler {
    private final List<Map<String, String>> reports = new ArrayList<>();

    /** The reports received so far, oldest first. */
    public synchronized List<Map<String, String>> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    public synchronized void clear() {
        reports.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!method.equals("POST") && !method.equals("PUT")) {
            Http.send(exchange, 405, "text/plain", "POST a report".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> report = Http.form(new String(Http.body(exchange), StandardCharsets.UTF_8));
        synchronized (this) {
            reports.add(Collections.unmodifiableMap(report));
        }
        Http.send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
