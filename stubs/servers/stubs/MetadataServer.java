// Stand-in for the Fenvarix metadata server (socket.io, as io.fenvarix.sdk.DataManager talks to it; set
// fenvarix.metadata.url to url()). "get" (init) is answered with "config" {requestId, sessionId, config: <JSON string>}
// while the client's environment.configVersion differs from the version of data/config.json, else with "init"
// {requestId, sessionId}; the configuration's "{adServer}" (in its tags and version) is the ad server's address.
// getMetadata/getObjects/getPosters/getTickers and getObjectTrack/getPosterTrack/getTickerTrack are answered with
// metadata/objects/posters/tickers and objectTrack/posterTrack/tickerTrack from the video's files in data/<videoId>/,
// echoing requestId and sessionId; a track {spotId, endFrame, track {frame: corners}} comes from tracks.json, cut to
// the asked "intervals" ([[from, to], ...], both ends included) when there are some. An unknown video or spot gets
// {requestId, sessionId, error}. Every request is recorded with its answer.
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelFuture;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetadataServer {
    /** One request the server got and what it answered. */
    public static class Request {
        public final String event;
        public final Map<String, Object> data;
        public volatile Map<String, Object> answer;

        Request(String event, Map<String, Object> data) {
            this.event = event;
            this.data = data;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[][] EVENTS = {
            {"getMetadata", "metadata"}, {"getObjects", "objects"}, {"getPosters", "posters"}, {"getTickers", "tickers"},
            {"getObjectTrack", "objectTrack"}, {"getPosterTrack", "posterTrack"}, {"getTickerTrack", "tickerTrack"}};

    private final SocketIOServer server;
    private final int port;
    private final String config;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private MetadataServer(String adServerUrl) throws IOException {
        config = read("data/config.json").replace("{adServer}", adServerUrl);
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(0);
        server = new SocketIOServer(configuration);
        server.addEventListener("get", Map.class, (client, data, ack) -> init(client, data));
        for (String[] event : EVENTS) {
            server.addEventListener(event[0], Map.class, (client, data, ack) -> answer(client, event[0], event[1], data));
        }
        ChannelFuture bound = (ChannelFuture) server.startAsync().syncUninterruptibly();
        port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
    }

    /** Listens on 127.0.0.1 at a free port; the configuration it hands out points the ad tags at adServerUrl. */
    public static MetadataServer start(String adServerUrl) throws IOException {
        return new MetadataServer(adServerUrl);
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private void init(SocketIOClient client, Map<String, Object> message) throws IOException {
        Map<String, Object> data = (Map<String, Object>) message.get("data");
        Request request = record("get", message);
        Map<String, Object> answer = echo(data);
        request.answer = answer;
        Object version = ((Map<String, Object>) data.get("environment")).get("configVersion");
        if (JSON.readValue(config, Map.class).get("version").equals(version)) {
            client.sendEvent("init", answer);
        } else {
            answer.put("config", config);
            client.sendEvent("config", answer);
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(SocketIOClient client, String event, String reply, Map<String, Object> data) throws IOException {
        Request request = record(event, data);
        Map<String, Object> answer = echo(data);
        String file = reply.endsWith("Track") ? "tracks" : reply;
        String text = read("data/" + data.get("videoId") + "/" + file + ".json");
        Object content = text == null ? null : JSON.readValue(text, Object.class);
        if (file.equals("tracks")) {
            Map<String, Object> spot = content == null ? null : (Map<String, Object>) ((Map<String, Object>) content).get(data.get("spotId"));
            if (spot != null) {
                answer.put("spotId", data.get("spotId"));
                answer.put("endFrame", spot.get("endFrame"));
                answer.put("track", cut((Map<String, Object>) spot.get("track"), (List<List<Number>>) data.get("intervals")));
            }
        } else if (content != null) {
            answer.put(reply, content);
        }
        if (answer.size() == 2) {
            answer.put("error", "nothing for video " + data.get("videoId") + (data.containsKey("spotId") ? ", spot " + data.get("spotId") : ""));
        }
        request.answer = answer;
        client.sendEvent(reply, answer);
    }

    private static Map<String, Object> cut(Map<String, Object> track, List<List<Number>> intervals) {
        if (intervals == null) {
            return track;
        }
        Map<String, Object> part = new LinkedHashMap<>();
        for (Map.Entry<String, Object> frame : track.entrySet()) {
            long number = Long.parseLong(frame.getKey());
            for (List<Number> interval : intervals) {
                if (number >= interval.get(0).longValue() && number <= interval.get(1).longValue()) {
                    part.put(frame.getKey(), frame.getValue());
                }
            }
        }
        return part;
    }

    private Request record(String event, Map<String, Object> data) {
        Request request = new Request(event, data);
        requests.add(request);
        return request;
    }

    private static Map<String, Object> echo(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("requestId", data.get("requestId"));
        answer.put("sessionId", data.get("sessionId"));
        return answer;
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = MetadataServer.class.getResourceAsStream(resource)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
