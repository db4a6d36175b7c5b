// Stand-in for the app store's app page, which can't be reached here: see the class comment.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the store's app page (https://play.google.com/store/apps/details?id=P), where the
 * app's update check reads the latest version. GET /store/apps/details?id=P answers a page holding
 * {@code <div itemprop="softwareVersion">V</div>}, V being P's version in the data file it is given
 * (package name and version, tab-separated, read per request); an unknown package gets 404. It is
 * an HTTPS server on a loopback port, reached through a small proxy that answers CONNECT and
 * tunnels to it (https.proxyHost and https.proxyPort). Its certificate, for the store's host, is
 * made with the JDK's keytool; the same key store is what the process trusts.
 */
public class Store {

    private static final String HOST = "play.google.com";
    private static final char[] PASSWORD = "store-stand-in".toCharArray();
    private static SSLContext context;

    private final Path versions;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the HTTPS server and its proxy on free loopback ports, serving the versions in file.
     */
    public Store(Path versions) throws IOException {
        this.versions = versions;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context()));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "store-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the store on versions, points the JVM's HTTPS proxy at it and has it trusted.
     */
    public static Store startAsProxy(Path versions) throws IOException {
        Store store = new Store(versions);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(store.proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(context().getSocketFactory());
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
        try {
            proxy.close();
        } catch (IOException e) {
            // The proxy no longer accepts either way.
        }
    }

    /**
     * The TLS context of the store's certificate, made once per process.
     */
    private static synchronized SSLContext context() throws IOException {
        if (context == null) {
            Path folder = Files.createTempDirectory("store");
            Path file = folder.resolve("store.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            try {
                Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "store",
                        "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                        "-validity", "2", "-storetype", "PKCS12", "-keystore", file.toString(),
                        "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(file)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                context = tls;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            } finally {
                Files.deleteIfExists(file);
                Files.delete(folder);
            }
        }
        return context;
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

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "store-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the CONNECT request up to its blank line, answers that the connection is established,
     * then pipes bytes both ways between the client and the HTTPS server.
     */
    private void tunnel(Socket client) {
        try (client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0) {
                if (b != '\n') {
                    line.append((char) b);
                } else if (line.toString().trim().isEmpty()) {
                    break;
                } else {
                    line.setLength(0);
                }
            }
            if (b < 0) {
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread upstream = new Thread(() -> {
                try {
                    in.transferTo(backend.getOutputStream());
                    backend.shutdownOutput();
                } catch (IOException e) {
                    // The other direction closes both sockets.
                }
            }, "store-upstream");
            upstream.setDaemon(true);
            upstream.start();
            backend.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // A connection the client dropped ends its tunnel.
        }
    }
}
