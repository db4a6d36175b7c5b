// Stand-in for the app store's app page, which can't be reached here: see the class comment.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import httpsproxy.HttpsProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the store's app page (https://play.google.com/store/apps/details?id=P), where the
 * app's update check reads the latest version. GET /store/apps/details?id=P answers a page holding
 * {@code <div itemprop="softwareVersion">V</div>}, V being P's version in the data file it is given
 * (package name and version, tab-separated, read per request); an unknown package gets 404. It is
 * an HTTPS server on a loopback port that HttpsProxy tunnels the store's host to.
 */
public class Store {

    private static final String HOST = "play.google.com";

    private final Path versions;
    private final HttpsServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the HTTPS server on a free loopback port, serving the versions in file.
     */
    public Store(Path versions) throws IOException {
        this.versions = versions;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(HttpsProxy.context()));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the store on versions and has the proxy tunnel the store's host to it.
     */
    public static Store startAsProxy(Path versions, HttpsProxy https) throws IOException {
        Store store = new Store(versions);
        https.route(HOST, store.server.getAddress().getPort());
        return store;
    }

    /**
     * Method, path and query of each request received, in order.
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + "?" + query);
        String id = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String version = null;
        for (String line : Files.readAllLines(versions, StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (row.length == 2 && row[0].equals(id)) {
                version = row[1];
            }
        }
        int status = 404;
        String page = "<html><body>Not found</body></html>";
        if (exchange.getRequestMethod().equals("GET") && path.equals("/store/apps/details") && version != null) {
            status = 200;
            page = "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
