// Stand-in for the ad server the SDK's ad tags call (io.fenvarix.sdk.util.DFPUrlManager, VASTAdDataFetcher):
// GET /vast/<type>?...&cust_params=<URL-encoded "k=v&...ing_size=<large-medium-small>" or "...ing_ratio=<w:h>">
// answers a VAST 2.0 InLine non-linear ad built for the asked size (the first of the list) or ratio: AdTitle that
// size or ratio, a PNG creative of its own at /creative/<type>.png, click-through /landing/<type>, an impression
// and creativeView/start trackers under /track/. Every request (path and query) is recorded.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;


public class AdServer {
    private final HttpServer server;
    /** Path and query of every request, in the order received. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            hits.add(query == null ? path : path + "?" + query);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/vast/")) {
                Map<String, String> targeting = Http.params(Http.params(query).get("cust_params"));
                String size = targeting.containsKey("ing_size") ? targeting.get("ing_size").split("-")[0] : targeting.get("ing_ratio");
                Http.reply(exchange, 200, "application/xml", vast(name, size).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/creative/")) {
                Http.reply(exchange, 200, "image/png", Http.png(64, 64, name.startsWith("object") ? Color.ORANGE : name.startsWith("poster") ? Color.BLUE : Color.DARK_GRAY));
            } else {
                Http.reply(exchange, path.startsWith("/track/") || path.startsWith("/landing/") ? 200 : 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String vast(String type, String size) {
        String track = url() + "/track/";
        return "<VAST version=\"2.0\"><Ad id=\"campaign-" + type + "\"><InLine>"
                + "<AdSystem>StandInAdServer</AdSystem><AdTitle>" + size + "</AdTitle>"
                + "<Impression>" + track + "impression?ad=" + type + "</Impression>"
                + "<Creatives><Creative id=\"creative-" + type + "\"><NonLinearAds>"
                + "<TrackingEvents><Tracking event=\"creativeView\">" + track + "creativeView?ad=" + type + "</Tracking>"
                + "<Tracking event=\"start\">" + track + "start?ad=" + type + "</Tracking></TrackingEvents>"
                + "<NonLinear><StaticResource creativeType=\"image/png\">" + url() + "/creative/" + type + ".png</StaticResource>"
                + "<NonLinearClickThrough>" + url() + "/landing/" + type + "</NonLinearClickThrough></NonLinear>"
                + "</NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";
    }



}
