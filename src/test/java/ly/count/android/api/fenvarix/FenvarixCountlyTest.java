/*
 * Drives FenvarixCountly against a local AnalyticsServer and checks what reaches it: a session
 * start with Android metrics, events carrying the app key and stored device id, and failed sends
 * that wait in FenvarixCountlyStore until an upload succeeds. start() registers each server so
 * stopServers() closes it after the test. awaitUploads() blocks on the queue's current upload run,
 * so assertions see its outcome.
 */
package ly.count.android.api.fenvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class FenvarixCountlyTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final FenvarixCountly countly = FenvarixCountly.sharedInstance();
	private final List<AnalyticsServer> servers = new ArrayList<>();

	@After
	public void stopServers() {
		for (AnalyticsServer server : servers)
			server.stop();
	}

	@Test
	public void adClickReachesServerWithAppKeyAndDeviceId() throws Exception {
		AnalyticsServer server = start();
		countly.init(context, server.url(), "app-key-1");
		awaitUploads();
		Map<String, String> segmentation = new HashMap<>();
		segmentation.put("spotId", "12");
		segmentation.put("frameNumber", "340");
		segmentation.put("actionType", "browser");
		// The space and the & in this value check that segmentation comes through URL encoding
		// unchanged, as compared below.
		segmentation.put("url", "http://click.example/go?a=1&b=2 3");

		countly.recordEvent("adClick", segmentation, 1);
		awaitUploads();

		assertEquals("1", server.requests.get(0).get("begin_session"));
		assertTrue(server.requests.get(0).get("metrics").contains("\"_os\":\"Android\""));
		assertEquals(1, server.events.size());
		AnalyticsServer.Event event = server.events.get(0);
		assertEquals("adClick", event.key);
		assertEquals(1, event.count);
		assertEquals(segmentation, event.segmentation);
		assertEquals("app-key-1", event.appKey);
		FenvarixCountlyStore store = new FenvarixCountlyStore(context);
		assertEquals(new FenvarixDeviceId(context, store).getId(), event.deviceId);
		// Both store checks expect the connection queue and the event buffer to be empty once the
		// upload went through.
		assertTrue(store.isEmptyConnections());
		assertEquals("[]", store.eventsJSON());
	}

	/** Server down, then refusing (500), then up: nothing is lost and the order is kept. */
	@Test
	public void failedSendsStayQueuedForTheNextEvent() throws Exception {
		AnalyticsServer down = start();
		// Stopped before init, so every send to this address fails to connect and must stay
		// queued.
		down.stop();
		countly.init(context, down.url(), "app-key-2");
		awaitUploads();
		countly.recordEvent("e1", null, 1);
		awaitUploads();

		AnalyticsServer server = start().refuse(true);
		countly.init(context, server.url(), "app-key-2");
		awaitUploads();
		countly.recordEvent("e2", null, 2);
		awaitUploads();
		FenvarixCountlyStore store = new FenvarixCountlyStore(context);
		// Both requests this server took were answered 500, so it recorded no events while four
		// connections still wait in the store.
		assertEquals(2, server.requests.size());
		assertEquals(4, store.connections().length);
		assertTrue(server.events.isEmpty());

		// Once the server accepts again, the next upload run must send the whole backlog in order:
		// e1, e2 and e3 with their counts, and seven requests in all, the two refused plus five
		// now.
		server.refuse(false);
		countly.recordEvent("e3", null, 1);
		awaitUploads();
		List<String> keys = new ArrayList<>();
		for (AnalyticsServer.Event event : server.events)
			keys.add(event.key + "x" + event.count);
		assertEquals(Arrays.asList("e1x1", "e2x2", "e3x1"), keys);
		assertEquals(7, server.requests.size());
		assertTrue(store.isEmptyConnections());
	}

	private AnalyticsServer start() throws Exception {
		AnalyticsServer server = AnalyticsServer.start();
		servers.add(server);
		return server;
	}

	/** Waits for the queue's current upload run to end. */
	private void awaitUploads() throws Exception {
		// The name must match FenvarixConnectionQueue's private field; if it is renamed this
		// throws NoSuchFieldException and every test fails here.
		Field field = FenvarixConnectionQueue.class.getDeclaredField("future");
		field.setAccessible(true);
		Future<?> future = (Future<?>) field.get(countly.connectionQueue);
		// With no future there is no upload run to wait on; the ten-second limit turns a hung
		// upload into a TimeoutException.
		if (future != null)
			future.get(10, TimeUnit.SECONDS);
	}
}
