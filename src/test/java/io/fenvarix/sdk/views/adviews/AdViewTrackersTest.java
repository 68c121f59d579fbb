package io.fenvarix.sdk.views.adviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.fenvarix.sdk.models.AdUnit;

import java.util.ArrayList;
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
		String impression = server.url() + "/track/impression?ad=object";
		AdUnit unit = new AdUnit();
		unit.setImpressionUrls(new ArrayList<String>(Collections.singletonList(impression)));
		ObjectAdView view = new ObjectAdView(RuntimeEnvironment.getApplication(), 0, 0);
		server.stop();
		view.callTrackerUrls(unit);
		assertFalse(unit.isAdImpressionCalled());

		server = AdServer.start();
		unit.setImpressionUrls(new ArrayList<String>(Collections.singletonList(server.url() + "/track/impression?ad=object")));
		view.callTrackerUrls(unit);
		view.callTrackerUrls(unit);
		assertTrue(unit.isAdImpressionCalled());
		assertEquals(Collections.singletonList("/track/impression?ad=object"), server.hits);
		server.stop();
	}
}
