// Stand-in for the music API server, which can't be had here: see the class comment.
package musicapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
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
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the music API that the app names (music-api.example, music.example,
 * musicapp.example), which can't be reached here. It serves whatever host a request names, so the
 * app reaches it as its HTTP proxy (http.proxyHost and http.proxyPort); the same answers come over
 * HTTPS from a second server, which HttpsProxy tunnels musicapp.example to. Every answer is computed
 * per request from the data files beside this folder: categories.tsv, songs.tsv, banners.tsv and
 * images/. Feedback posts are appended to the file it is given.
 */
public class MusicApi {

    private static final String API = "/music/admin_api/";
    private static final String SECURE_HOST = "musicapp.example";
    private static final String[] SONG_FIELDS = {"song_id", "song_name", "thumbnail", "song_link",
            "cat_id", "singers", "actors", "album", "tags", "year", "song_created_date"};

    private final Path folder;
    private final Path feedbackFile;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the HTTP and HTTPS servers on free loopback ports, serving the data in folder.
     */
    public MusicApi(Path folder, Path feedbackFile) throws IOException {
        this.folder = folder;
        this.feedbackFile = feedbackFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(HttpsProxy.context()));
        secureServer.createContext("/", this::handle);
        secureServer.start();
    }

    /**
     * Starts the servers on the data in stubs/music-api, points the JVM's HTTP proxy at the first
     * and has the HTTPS proxy tunnel the API's secure host to the second.
     */
    public static MusicApi startAsProxy(Path feedbackFile, HttpsProxy https) throws IOException {
        MusicApi api = new MusicApi(Paths.get("stubs", "music-api"), feedbackFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        https.route(SECURE_HOST, api.secureServer.getAddress().getPort());
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Method and path of each request received, in order; "HTTPS " leads those that came over TLS.
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add((exchange instanceof HttpsExchange ? "HTTPS " : "") + method + " " + path);
        try {
            if (path.startsWith("/images/") && !path.contains("..")) {
                Path image = folder.resolve(path.substring(1));
                if (Files.isRegularFile(image)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("GET") && path.equals(API + "view_banners")) {
                JsonArray result = new JsonArray();
                for (String[] row : rows("banners.tsv")) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("banner_image", row[0]);
                    result.add(banner);
                }
                sendJson(exchange, answer(result, result.size() > 0));
            } else if (method.equals("GET") && path.equals(API + "view_category")) {
                JsonArray result = new JsonArray();
                for (Map.Entry<String, String> category : categories().entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cat_id", category.getKey());
                    item.addProperty("cat_name", category.getValue());
                    result.add(item);
                }
                sendJson(exchange, answer(result, result.size() > 0));
            } else if (method.equals("GET") && path.startsWith(API + "view_songs_id/")) {
                String catId = path.substring((API + "view_songs_id/").length());
                sendJson(exchange, answer(songs(catId), categories().containsKey(catId)));
            } else if (method.equals("POST") && path.equals(API + "feedback/")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String line = form.get("feed_name") + "\t" + form.get("feed_email") + "\t" + form.get("feed_message") + "\n";
                Files.write(feedbackFile, line.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                JsonObject json = new JsonObject();
                json.addProperty("status", "true");
                json.addProperty("message", "Feedback submitted");
                sendJson(exchange, json);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The songs of one category with its name, or an empty array when it has none.
     */
    private JsonArray songs(String catId) throws IOException {
        Map<String, String> categories = categories();
        JsonArray result = new JsonArray();
        for (String[] row : rows("songs.tsv")) {
            if (row[4].equals(catId)) {
                JsonObject song = new JsonObject();
                for (int i = 0; i < SONG_FIELDS.length; i++) {
                    song.addProperty(SONG_FIELDS[i], row[i]);
                }
                song.addProperty("cat_name", categories.get(catId));
                result.add(song);
            }
        }
        return result;
    }

    private Map<String, String> categories() throws IOException {
        Map<String, String> categories = new LinkedHashMap<>();
        for (String[] row : rows("categories.tsv")) {
            categories.put(row[0], row[1]);
        }
        return categories;
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * {"status":"true","result":[...]} when found (a list with items, or a category that exists),
     * else {"status":"false"}.
     */
    private static JsonObject answer(JsonArray result, boolean found) {
        JsonObject json = new JsonObject();
        json.addProperty("status", found ? "true" : "false");
        if (found) {
            json.add("result", result);
        }
        return json;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
