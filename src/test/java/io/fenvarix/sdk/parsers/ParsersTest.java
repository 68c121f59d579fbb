/*
 * Feeds each parser malformed input and checks that only its failure callback fires. It then reads
 * two VAST documents: a wrapper whose wrapped document is never fetched, and a linear creative.
 * Listeners come from recorder(), which logs each callback's name with a short form of its first
 * argument. finish waits for the tasks before the log is compared.
 */
package io.fenvarix.sdk.parsers;

import static io.fenvarix.sdk.AsyncTasks.finish;
import static org.junit.Assert.assertEquals;

import io.fenvarix.sdk.models.VASTXmlParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Synchronized because parser callbacks may come from worker threads.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Bad data reaches each parser's failure callback, and no success follows it. */
    @Test
    public void badDataGoesToTheFailureCallbacks() throws Exception {
        MetadataParser metadata = new MetadataParser();
        metadata.setOnMetadataParsedListener(recorder(MetadataParser.MetadataParsedListener.class));
        // An objects entry with an empty links list.
        metadata.execute("{\"objects\": {\"links\": []}, \"frameCount\": 10}");
        ObjectsParser objects = new ObjectsParser();
        objects.setOnObjectsParsedListener(recorder(ObjectsParser.ObjectsParsedListener.class));
        // A valid first entry followed by one with only an id must still yield a failure and no
        // success.
        objects.execute("[{\"id\": \"o\", \"type\": \"static\", \"size\": \"small\", \"startFrame\": 0, \"endFrame\": 5,"
                + " \"adServer\": \"dfp\"}, {\"id\": \"p\"}]");
        PostersParser posters = new PostersParser();
        posters.setOnPostersParsedListener(recorder(PostersParser.PostersParsedListener.class));
        // A corner list that holds a single one-number point.
        posters.execute("[{\"id\": \"p\", \"type\": \"static\", \"startFrame\": 0, \"endFrame\": 5, \"adServer\": \"dfp\","
                + " \"aspectRatio\": \"4:3\", \"cornerPoints\": [[1]]}]");
        TickersParser tickers = new TickersParser();
        tickers.setOnTickersParsedListener(recorder(TickersParser.TickersParsedListener.class));
        tickers.execute("not json");
        TracksParser tracks = new TracksParser("objects");
        tracks.setOnTracksParsedListener(recorder(TracksParser.TracksParsedListener.class));
        // A track keyed by a word rather than by a frame number.
        tracks.execute("{\"spotId\": \"o\", \"endFrame\": 5, \"track\": {\"first\": []}}");
        VastParserTask vast = new VastParserTask(RuntimeEnvironment.getApplication());
        vast.setOnVastParserListener(recorder(VastParserTask.VastParserListener.class));
        // A VAST root with no ad in it.
        vast.execute("<VAST version=\"2.0\"></VAST>");

        finish(metadata, objects, posters, tickers, tracks, vast);
        // Sorting makes the check independent of the order in which the six tasks finish: each
        // task gives one entry, all of them failures, with no success entry alongside.
        Collections.sort(calls);
        assertEquals(Arrays.asList("onFailure VastParserTask", "onMetadataParseFailure MetadataParser",
                "onObjectsParseFailure ObjectsParser", "onPostersParseFailure PostersParser",
                "onTickersParseFailure TickersParser", "onTracksParseFailure TracksParser"), calls);
    }

    /**
     * A wrapper whose wrapped document nobody fetches is read as it stands. A Linear creative gives
     * its media file, duration and click tracking, and a wrapped document's trackings join each
     * call's list once.
     */
    @Test
    public void vastDocumentsGiveTheirLinearPartsAndNeverWaitForAWrappedDocumentNobodyFetches() throws Exception {
        VastParserTask wrapper = new VastParserTask(RuntimeEnvironment.getApplication());
        wrapper.setOnVastParserListener(recorder(VastParserTask.VastParserListener.class));
        wrapper.execute("<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><Impression>http://ads.example/i</Impression>"
                + "<VASTAdTagURI>http://ads.example/wrapped</VASTAdTagURI></Wrapper></Ad></VAST>");
        finish(wrapper);
        // The wrapper reports a null result at once instead of waiting for the document named in
        // its VASTAdTagURI.
        assertEquals(Collections.singletonList("onVastDataParsed null"), calls);

        String linear = "<VAST version=\"2.0\"><Ad id=\"l\"><InLine><AdSystem>ads</AdSystem><Creatives><Creative id=\"c\">"
                + "<Linear><Duration>00:00:15</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">http://ads.example/start</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://ads.example/landing</ClickThrough>"
                + "<ClickTracking>http://ads.example/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\"><![CDATA[http://ads.example/ad.mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        // This parser is built straight from the document, with no task or listener involved.
        VASTXmlParser parser = new VASTXmlParser(RuntimeEnvironment.getApplication(), null, linear);
        assertEquals("00:00:15", parser.getDuration());
        assertEquals("http://ads.example/ad.mp4", parser.getMediaFileUrl());
        assertEquals(Collections.singletonList("http://ads.example/click"), parser.getClickTrackingUrl());
        assertEquals(Collections.singletonList("http://ads.example/start"), parser.getTrackingByType(2));
        parser.setWrapper(new VASTXmlParser(RuntimeEnvironment.getApplication(), null, linear));
        // Its own tracking plus the wrapped document's makes two, and asking again still gives
        // two, so the wrapped list is not added again on each call.
        assertEquals(2, parser.getTrackings().size());
        assertEquals(2, parser.getTrackings().size());
    }

    // records each call as its name and the first argument's size (a list) or first word
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> listener) {
        return (T) Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, args) -> {
            // A list is logged by its size and anything else by the first space-separated word of
            // its text; a null argument logs as "null".
            calls.add(method.getName() + " " + (args[0] instanceof List ? ((List<?>) args[0]).size() : String.valueOf(args[0]).split(" ")[0]));
            return null;
        });
    }
}
