// Stand-in for the server of the images the app shows (the live branding wallpaper, the cast wallpaper, the
// other apps' thumbnails): GET /images/<name>.png answers a solid-colour PNG of WIDTH x HEIGHT it draws, the
// colour taken from the name; anything else 404. Every path asked is recorded.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class ImageServer {
    public static final int WIDTH = 64;
    public static final int HEIGHT = 36;
    private final HttpServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    private ImageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            if (path.matches("/images/[^/]+\\.png")) {
                Http.reply(exchange, 200, "image/png", Http.png(WIDTH, HEIGHT, new Color(path.hashCode() & 0xFFFFFF)));
            } else {
                Http.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public static ImageServer start() throws IOException {
        return new ImageServer();
    }

    /** The base the images are under, as the app's geotez.image.base setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The path of every request, in the order received. */
    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<String>(paths);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
