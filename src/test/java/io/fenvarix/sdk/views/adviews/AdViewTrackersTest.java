/*
 * Checks that an ad view's tracker pass sends each impression, creativeView and start URL of an
 * AdUnit once. Tracker URLs stay pending after a failed send and are marked done after a
 * successful one. A local AdServer stands in for the tracker host, and trackers() points the
 * unit's three URL lists at whichever server is current.
 */
package io.fenvarix.sdk.views.adviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.fenvarix.sdk.models.AdUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTrackersTest {

	/** A tracker call that fails is tried again the next time; one that went through is not. */
	@Test
	public void aFailedImpressionIsCalledAgainNextTime() throws Exception {
		AdServer server = AdServer.start();
		AdUnit unit = new AdUnit();
		trackers(unit, server);
		ObjectAdView view = new ObjectAdView(RuntimeEnvironment.getApplication(), 0, 0);
		// Stopping the server before the call makes every tracker request fail, so all three flags
		// must stay false.
		server.stop();
		view.callTrackerUrls(unit);
		assertFalse(unit.isAdImpressionCalled());
		assertFalse(unit.isAdCreativeTrackerCalled());
		assertFalse(unit.isStartTrackerCalled());

		// The new server listens on its own port, so trackers() has to rewrite the unit's URLs
		// before the retry.
		server = AdServer.start();
		trackers(unit, server);
		view.callTrackerUrls(unit);
		// The second call must send nothing: the assertion below expects exactly one hit per
		// tracker, in impression, creativeView, start order.
		view.callTrackerUrls(unit);
		assertTrue(unit.isAdImpressionCalled());
		assertTrue(unit.isAdCreativeTrackerCalled());
		assertTrue(unit.isStartTrackerCalled());
		assertEquals(Arrays.asList("/track/impression?ad=object", "/track/creativeView?ad=object", "/track/start?ad=object"),
				server.hits);
		server.stop();
	}

	private static void trackers(AdUnit unit, AdServer server) {
		unit.setImpressionUrls(new ArrayList<String>(Collections.singletonList(server.url() + "/track/impression?ad=object")));
		unit.setCreativeViewTrackerUrls(new ArrayList<String>(Collections.singletonList(server.url() + "/track/creativeView?ad=object")));
		unit.setStartTrackerUrls(new ArrayList<String>(Collections.singletonList(server.url() + "/track/start?ad=object")));
	}
}
