// Stand-in for the calling-theme server: serves the files of one folder (Theme.json and the
// images under Android/) over HTTP on 127.0.0.1, for tests. The app is pointed at it with the
// system property themeServer, which the Maven test run sets to http://127.0.0.1:18765.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class ThemeServer {

    /**
     * Starts serving the folder at the address the themeServer property names.
     */
    public static HttpServer start(final File folder) throws IOException {
        int port = URI.create(System.getProperty("themeServer")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
