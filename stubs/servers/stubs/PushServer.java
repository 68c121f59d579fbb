// Stand-in for the push-register server (POST .../tez/mobile/push/register/android/?v=&platform=&appid=,
// form body token=<GCM registration id>): records each token with its query parameters and answers 200,
// or the status a test set for the next N posts.
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PushServer {
    private final HttpServer server;
    /** One map per POST: the form fields (token) and the query parameters (v, platform, appid). */
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private int failStatus;
    private int failCount;

    private PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> post = Http.params(exchange.getRequestURI().getRawQuery());
                try (InputStream in = exchange.getRequestBody()) {
                    post.putAll(Http.params(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
                posts.add(post);
                synchronized (this) {
                    status = failCount > 0 ? failStatus : post.containsKey("token") ? 200 : 400;
                    if (failCount > 0) failCount--;
                }
            }
            byte[] body = (status == 200 ? "OK\n" : "error " + status + "\n").getBytes(StandardCharsets.UTF_8);
            Http.reply(exchange, status, "text/plain", body);
        });
        server.start();
    }

    public static PushServer start() throws IOException {
        return new PushServer();
    }

    /** Answers the next {@code times} posts with {@code status} instead of 200. */
    public synchronized PushServer failNext(int status, int times) {
        failStatus = status;
        failCount = times;
        return this;
    }

    /** The register address, as the app's geotez.push.url setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tez/mobile/push/register/android/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Surefire's run listener: one push server for the whole test run, so that each test's app start
     * registers at once instead of holding the AsyncTask queue through the retries' back-off.
     */
    public static class ForTheTestRun extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            System.setProperty("geotez.push.url", start().url());
        }
    }
}
