// Stand-in for the notification feed's server, which can't be had here: a small HTTP server on
// this machine that answers every request with the JSON of a file (one object: id,
// notofication_title, notofication_full_text). Point NotifierService at it with the system
// property notification.feed.url.
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class NotificationFeedServer {
    private final HttpServer server;

    public NotificationFeedServer(Path feed) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(feed);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    // The feed's address, as NotifierService asks for it.
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/modelreleaser/notification.php";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new NotificationFeedServer(Path.of(args[0])).url());
    }
}
