// Stand-in for the football data server and the app's other HTTP addresses: answers on this
// machine from a folder of files (see the class comment).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the servers the app talks to over HTTP (the football data server, the app's
 * configuration files, the news feed, the logos). It answers on this machine from a folder in
 * which each host has its own subfolder: GET http://api.football.example/competition/47 reads
 * root/api.football.example/competition/47. start() points the JVM's HTTP proxy setting at it, so
 * every http:// address that the code and the resources name is answered here and none reaches
 * the internet.
 */
public class LocalServer {

    private final HttpServer server;
    private final File root;
    private final List<String> requests = new ArrayList<String>();

    private LocalServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Serves root on a free local port and routes the JVM's http:// requests through it. */
    public static LocalServer start(File root) throws IOException {
        LocalServer localServer = new LocalServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(localServer.server.getAddress().getPort()));
        return localServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The absolute URLs requested so far, oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        synchronized (this) {
            requests.add("http://" + host + uri.getRawPath());
        }
        // Only the host and path pick the file; the query string, method and headers are not read,
        // so requests that differ only in those get the same answer.
        File file = new File(new File(root, host), uri.getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".xml") || name.endsWith(".rss") ? "application/xml" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
