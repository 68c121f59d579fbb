package io.fenvarix.sdk.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Bad data reaches each parser's failure callback. The list parsers then still hand on the
     * entries read before the bad one; the others report nothing more.
     */
    @Test
    public void badDataGoesToTheFailureCallbacks() throws Exception {
        MetadataParser metadata = new MetadataParser();
        metadata.setOnMetadataParsedListener(recorder(MetadataParser.MetadataParsedListener.class));
        metadata.execute("{\"objects\": {\"links\": []}, \"frameCount\": 10}");
        ObjectsParser objects = new ObjectsParser();
        objects.setOnObjectsParsedListener(recorder(ObjectsParser.ObjectsParsedListener.class));
        objects.execute("[{\"id\": \"o\", \"type\": \"static\", \"size\": \"small\", \"startFrame\": 0, \"endFrame\": 5,"
                + " \"adServer\": \"dfp\"}, {\"id\": \"p\"}]");
        PostersParser posters = new PostersParser();
        posters.setOnPostersParsedListener(recorder(PostersParser.PostersParsedListener.class));
        posters.execute("[{\"id\": \"p\", \"type\": \"static\", \"startFrame\": 0, \"endFrame\": 5, \"adServer\": \"dfp\","
                + " \"aspectRatio\": \"4:3\", \"cornerPoints\": [[1]]}]");
        TickersParser tickers = new TickersParser();
        tickers.setOnTickersParsedListener(recorder(TickersParser.TickersParsedListener.class));
        tickers.execute("not json");
        TracksParser tracks = new TracksParser("objects");
        tracks.setOnTracksParsedListener(recorder(TracksParser.TracksParsedListener.class));
        tracks.execute("{\"spotId\": \"o\", \"endFrame\": 5, \"track\": {\"first\": []}}");
        VastParserTask vast = new VastParserTask(RuntimeEnvironment.getApplication());
        vast.setOnVastParserListener(recorder(VastParserTask.VastParserListener.class));
        vast.execute("<VAST version=\"2.0\"></VAST>");

        long end = System.currentTimeMillis() + 20000;
        while (calls.size() < 9) {
            assertTrue("timed out: " + calls, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Collections.sort(calls);
        assertEquals(Arrays.asList("onFailure VastParserTask", "onMetadataParseFailure MetadataParser",
                "onObjectsParseFailure ObjectsParser", "onObjectsParseSuccess 1", "onPostersParseFailure PostersParser",
                "onPostersParseSuccess 0", "onTickersParseFailure TickersParser", "onTickersParseSuccess 0",
                "onTracksParseFailure TracksParser"), calls);
    }

    // records each call as its name and the first argument's size (a list) or first word
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> listener) {
        return (T) Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, args) -> {
            calls.add(method.getName() + " " + (args[0] instanceof List ? ((List<?>) args[0]).size() : String.valueOf(args[0]).split(" ")[0]));
            return null;
        });
    }
}
