// The replacement servers: one HTTP server on 127.0.0.1 (any free port) serving the route-sharing API, server messages, crash reports, place search and IGN Rando.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The services' paths do not overlap, so each client keeps its own paths and only its scheme and
 * host change to {@link #baseUrl()}: the route-sharing API under /public/, /users/ and /routes/,
 * the server messages at /messages/messages.json, the crash reports at
 * /__autres/E-walk/ACRA/post_report.php, the place search at /api/ and IGN Rando under /api/rest/
 * and /fr/partenaires/ (the longer context wins over /api).
 */
public final class ReplacementServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "replacement-server");
        thread.setDaemon(true);
        return thread;
    });
    private final RouteApi routeApi = new RouteApi();
    private final ServerMessages serverMessages = new ServerMessages();
    private final CrashReports crashReports = new CrashReports();
    private final PlaceSearch placeSearch;
    private final IgnRando ignRando = new IgnRando();

    private ReplacementServer() throws IOException {
        placeSearch = new PlaceSearch();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[]{"/public/", "/users/", "/routes/"}) {
            server.createContext(path, routeApi);
        }
        server.createContext("/messages/", serverMessages);
        server.createContext("/__autres/", crashReports);
        server.createContext("/api", placeSearch);
        server.createContext("/api/rest/", ignRando);
        server.createContext("/fr/partenaires/", ignRando);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts all services on 127.0.0.1 on a free port. */
    public static ReplacementServer start() {
        try {
            return new ReplacementServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:port, without a trailing slash: the base URL of every service. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public RouteApi routeApi() {
        return routeApi;
    }

    public ServerMessages serverMessages() {
        return serverMessages;
    }

    public CrashReports crashReports() {
        return crashReports;
    }

    public PlaceSearch placeSearch() {
        return placeSearch;
    }

    public IgnRando ignRando() {
        return ignRando;
    }
}
