// Stand-in for the time server the code asks ("http://time.example/time/"), which cannot be reached here.
package timeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A tiny HTTP server on the loopback address and a free port: GET /time/ answers the current time in epoch millis
 * as plain text. Point the app at it with the system property blockouthd.time.url = {@link #url()}.
 */
public final class TimeServer {
    private final HttpServer server;

    private TimeServer(HttpServer server) {
        this.server = server;
    }

    public static TimeServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/time/", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            byte[] body = Long.toString(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new TimeServer(server);
    }

    /** The time URL, e.g. http://127.0.0.1:PORT/time/ (the port is chosen at start). */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/time/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the server and prints its URL; it runs until the process ends. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }
}
