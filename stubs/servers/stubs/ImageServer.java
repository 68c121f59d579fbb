// Stand-in for the server of the images the app shows (the live branding wallpaper, the cast wallpaper, the
// other apps' thumbnails): GET /images/<name>.png answers a solid-colour PNG of WIDTH x HEIGHT it draws, the
// colour taken from the name; anything else 404. Every path asked is recorded.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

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
            byte[] body = new byte[0];
            int status = 404;
            if (path.matches("/images/[^/]+\\.png")) {
                BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(path.hashCode() & 0xFFFFFF));
                g.fillRect(0, 0, WIDTH, HEIGHT);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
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
