/*
 * Runs the SDK's fetchers, configuration tasks and small helper views directly. Each task gets a
 * listener built by recorder(), which logs every callback into calls with its arguments and marks
 * those made off the main thread. A test starts one or more tasks, waits for them with finish, and
 * then compares calls with the expected sequence. Each entry therefore records both the order of
 * the callbacks and the thread each one ran on.
 */
package io.fenvarix.sdk.fetchers;

import static io.fenvarix.sdk.AsyncTasks.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import io.fenvarix.sdk.util.DFPUrlManager;
import io.fenvarix.sdk.util.TypeFaces;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;
import io.fenvarix.sdk.util.configuration.ConfigurationParser;
import io.fenvarix.sdk.util.configuration.ConfigurationUpdateTask;
import io.fenvarix.sdk.views.CustomFontTextView;
import io.fenvarix.sdk.views.DummyView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** The SDK's library calls, with the listeners their callers hand in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks are added from worker threads as well as from the main
     * thread.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void localFetchersReadTheFenvarixFolderOnExternalStorage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Fenvarix");
        // The folder and file are written before the fetcher runs, in the external storage that
        // Robolectric provides.
        folder.mkdirs();
        Files.write(new File(folder, "vast.xml").toPath(), "<VAST>\n</VAST>\n".getBytes(StandardCharsets.UTF_8));
        ConfigurationManager.getInstance(context);
        // The 2 and "objects" given here come back as the success callback's second and third
        // arguments.
        LocalVastDataFetcher vast = new LocalVastDataFetcher(2, "objects", "large");
        vast.setVastFetcherListener(recorder(LocalVastDataFetcher.VastFetcherListener.class));
        vast.execute("vast.xml");
        finish(vast);
        LocalDataFetcher missing = new LocalDataFetcher();
        missing.setOnDataFetchedListener(recorder(LocalDataFetcher.OnDataFetchedListener.class));
        missing.execute("missing.json");

        finish(missing);
        // The newlines are gone from the delivered document. Success is reported on the main
        // thread, but the missing file is reported on a worker thread, with the file name in the
        // message.
        assertEquals(Arrays.asList("onVastFetchSuccess [<VAST></VAST>, 2, objects]",
                "worker onFailure [File Doesn't Exist: missing.json]"), calls);
    }

    @Test
    public void fetchersGetOverHttp() throws Exception {
        AdServer adServer = AdServer.start();
        // Port 0 on the loopback address takes any free port, which is read back when the URL is
        // built.
        HttpServer configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to /config.json gets the same small JSON body with status 200.
        configServer.createContext("/config.json", exchange -> {
            byte[] body = "{\"version\": \"0.2\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        configServer.start();
        try {
            FenvarixAdDataFetcher vast = new FenvarixAdDataFetcher();
            // The escaped cust_params value reads ing_size=small, and the ad server's answer
            // carries that size as the ad title.
            vast.mDataUrl = adServer.url() + "/vast/object?cust_params=ing_size%3Dsmall";
            vast.setFenvarixFetcherListener(recorder(FenvarixAdDataFetcher.FenvarixFetcherListener.class));
            vast.execute();
            finish(vast);
            // The status callback comes first, then the body.
            assertEquals("onFenvarixFetchUrlAndStatus [" + vast.mDataUrl + ", 200]", calls.get(0));
            assertTrue(calls.get(1).contains("<AdTitle>small</AdTitle>"));

            FenvarixAdDataFetcher missing = new FenvarixAdDataFetcher();
            missing.mDataUrl = adServer.url() + "/missing";
            missing.setFenvarixFetcherListener(recorder(FenvarixAdDataFetcher.FenvarixFetcherListener.class));
            missing.execute();
            finish(missing);
            // onPostExecute reports the status and, only for a 200 reply, the body
            assertEquals(Arrays.asList("worker onFenvarixDataFetchFailure [DataFetcher -> RESPONSE CODE: 404]",
                    "onFenvarixFetchUrlAndStatus [" + missing.mDataUrl + ", 404]"), calls.subList(2, 4));

            String config = "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config.json";
            ConfigurationUpdateTask update = new ConfigurationUpdateTask();
            update.setConfigurationFetcherListener(recorder(ConfigurationUpdateTask.ConfigurationFetcherListener.class));
            update.execute(config);
            finish(update);
            assertEquals("onConfigFetchSuccess [{\"version\": \"0.2\"}]", calls.get(4));
            // a failed fetch or parse is reported once, on the main thread like a success
            ConfigurationUpdateTask notFound = new ConfigurationUpdateTask();
            notFound.setConfigurationFetcherListener(recorder(ConfigurationUpdateTask.ConfigurationFetcherListener.class));
            notFound.execute(config.replace("config.json", "missing.json"));
            ConfigurationParser parser = new ConfigurationParser();
            parser.setConfigurationParserListener(recorder(ConfigurationParser.ConfigurationParserListener.class));
            parser.execute("not json");
            // Both tasks run together, and a total of seven calls proves that each one reported
            // exactly once.
            finish(notFound, parser);
            assertEquals(7, calls.size());
            assertEquals("onConfigFetchFailure [404]", calls.get(5));
            // The parse failure's argument is the JSON exception; the entry doubles as the
            // assert's message.
            assertTrue(calls.get(6), calls.get(6).startsWith("onConfigurationParseFailure [org.json.JSONException"));
        } finally {
            adServer.stop();
            configServer.stop(0);
        }
    }

    @Test
    public void eachAdTypeAsksItsOwnTagOnTheSdksAdServer() {
        ConfigurationManager config = ConfigurationManager.getInstance(context);
        // Each ad type's URL is its configured tag followed by further query parameters, so the
        // tag must be the prefix up to an &.
        assertTrue(DFPUrlManager.getObjectsUrl("large", "fenvarix").startsWith(config.getFenvarixTag("object") + "&"));
        assertTrue(DFPUrlManager.getPostersUrl("16:9", "fenvarix").startsWith(config.getFenvarixTag("poster") + "&"));
        assertTrue(DFPUrlManager.getTickersUrl("20:1", "fenvarix").startsWith(config.getFenvarixTag("ticker") + "&"));
    }

    @Test
    public void fontsComeFromTheAssets() {
        CustomFontTextView text = new CustomFontTextView(context);
        // A font found in the assets is applied, and it is the very instance that TypeFaces hands
        // out for the same name.
        assertTrue(text.setCustomFont(context, "DejaVuSans"));
        Typeface font = text.getTypeface();
        assertSame(TypeFaces.get(context, "DejaVuSans"), font);
        // An unknown font is reported as false and leaves the previous typeface in place.
        assertFalse(text.setCustomFont(context, "NoSuchFont"));
        assertSame(font, text.getTypeface());
    }

    @Test
    public void dummyViewIsTransparentPlacesNothingAndLetsTouchesThrough() {
        DummyView dummy = new DummyView(context);
        View child = new View(context);
        dummy.addView(child);
        // Even when laid out at 100x100 with exact specs, the dummy gives its child no width.
        dummy.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        dummy.layout(0, 0, 100, 100);
        assertEquals(0, child.getWidth());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dummy.getBackground()).getColor());
        // Returning false from onTouchEvent leaves the press to the views beneath.
        assertFalse(dummy.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
    }

    // records each call as its name and arguments, marking those made off the main thread
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> listener) {
        // The proxy returns null from every method, so it only suits listeners whose methods
        // return void or an object; a primitive return would fail on unboxing.
        return (T) Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, args) -> {
            calls.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "worker ") + method.getName() + " " + Arrays.toString(args));
            return null;
        });
    }
}
