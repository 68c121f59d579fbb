// Stand-in for the ad analytics server (GET <server>/i?app_key=&timestamp=&events=<URL-encoded JSON array>
// &device_id=..., as FenvarixConnectionProcessor sends): answers 200 and records each event it receives with
// the request's app key and device id, or answers 500 and records nothing while a test has it refuse.
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsServer {
    /** One received event with the request it came in. */
    public static class Event {
        public final String key;
        public final int count;
        public final Map<String, String> segmentation = new HashMap<>();
        public final String deviceId;
        public final String appKey;

        Event(JSONObject event, Map<String, String> request) throws JSONException {
            key = event.getString("key");
            count = event.getInt("count");
            JSONObject seg = event.optJSONObject("segmentation");
            if (seg != null) {
                for (Iterator<String> keys = seg.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    segmentation.put(k, seg.getString(k));
                }
            }
            deviceId = request.get("device_id");
            appKey = request.get("app_key");
        }
    }

    private final HttpServer server;
    /** The query parameters of every /i request, refused ones included. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The events of the requests answered 200, in the order received. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private volatile boolean refusing;

    private AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i", exchange -> {
            Map<String, String> request = Http.params(exchange.getRequestURI().getRawQuery());
            requests.add(request);
            int status = refusing ? 500 : 200;
            if (status == 200 && request.containsKey("events")) {
                try {
                    JSONArray array = new JSONArray(request.get("events"));
                    for (int i = 0; i < array.length(); i++)
                        events.add(new Event(array.getJSONObject(i), request));
                } catch (JSONException e) {
                    status = 400;
                }
            }
            byte[] body = (status == 200 ? "{\"result\":\"Success\"}" : "error " + status).getBytes(StandardCharsets.UTF_8);
            Http.reply(exchange, status, "application/json", body);
        });
        server.start();
    }

    public static AnalyticsServer start() throws IOException {
        return new AnalyticsServer();
    }

    /** While true, every request is answered 500 and its events are not recorded. */
    public AnalyticsServer refuse(boolean refuse) {
        refusing = refuse;
        return this;
    }

    /** The server address, as FenvarixCountly.init and the fenvarix.analytics.url setting take it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
