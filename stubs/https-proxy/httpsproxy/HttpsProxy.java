// Stand-in for the network path to the HTTPS hosts that the app names: see the class comment.
package httpsproxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the network path to the HTTPS hosts that the app names (the store's
 * play.google.com and the music API's musicapp.example), which can't be reached here. A proxy on a
 * loopback port answers CONNECT and tunnels each host to the loopback HTTPS server that a stand-in
 * routed it to; the JVM's https.proxyHost and https.proxyPort point at it. One certificate for all
 * these hosts, made with the JDK's keytool, is what those servers present and what the process
 * trusts.
 */
public class HttpsProxy {

    private static final String[] HOSTS = {"play.google.com", "musicapp.example"};
    private static final char[] PASSWORD = "https-stand-in".toCharArray();
    private static SSLContext context;
    private static TrustManager[] trustManagers;

    private final ServerSocket proxy;
    private final Map<String, Integer> ports = new ConcurrentHashMap<>();

    /**
     * Starts the proxy on a free loopback port.
     */
    public HttpsProxy() throws IOException {
        proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "https-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the proxy, points the JVM's HTTPS proxy at it and has its certificate trusted.
     */
    public static HttpsProxy startAsProxy() throws IOException {
        HttpsProxy https = new HttpsProxy();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(context().getSocketFactory());
        return https;
    }

    /**
     * Tunnels the connections to host to the HTTPS server on the given loopback port.
     */
    public void route(String host, int port) {
        ports.put(host, port);
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // The proxy no longer accepts either way.
        }
    }

    /**
     * The TLS context of the hosts' certificate, made once per process.
     */
    public static synchronized SSLContext context() throws IOException {
        if (context == null) {
            Path folder = Files.createTempDirectory("https-proxy");
            Path file = folder.resolve("hosts.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            try {
                Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "hosts",
                        "-keyalg", "RSA", "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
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
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keys);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
                trustManagers = trust.getTrustManagers();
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

    /**
     * The trust managers of the hosts' certificate, for a client that checks the server itself.
     */
    public static TrustManager[] trustManagers() throws IOException {
        context();
        return trustManagers;
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "https-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the CONNECT request up to its blank line, answers that the connection is established,
     * then pipes bytes both ways between the client and the HTTPS server routed for the host it
     * names. A host that no server was routed for gets 502.
     */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder line = new StringBuilder();
            String host = null;
            int b;
            while ((b = in.read()) >= 0) {
                if (b != '\n') {
                    line.append((char) b);
                } else if (line.toString().trim().isEmpty()) {
                    break;
                } else {
                    if (host == null) {
                        // CONNECT host:port HTTP/1.1
                        String target = line.toString().split(" ")[1];
                        host = target.substring(0, target.lastIndexOf(':'));
                    }
                    line.setLength(0);
                }
            }
            if (b < 0) {
                return;
            }
            Integer port = ports.get(String.valueOf(host));
            if (port == null) {
                client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), port)) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread upstream = new Thread(() -> {
                    try {
                        in.transferTo(backend.getOutputStream());
                        backend.shutdownOutput();
                    } catch (IOException e) {
                        // The other direction closes both sockets.
                    }
                }, "https-upstream");
                upstream.setDaemon(true);
                upstream.start();
                backend.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException e) {
            // A connection the client dropped ends its tunnel.
        }
    }
}
