/*
 * Robolectric tests of the OtherAppList screen: each row shows an AppData.appList entry's name and
 * a thumbnail sized by AppData and loaded from the local ImageServer, and a tap opens the app when
 * it is installed or its store page otherwise. Each test gets a fresh server and image loader from
 * LiveStreamTest.freshImages and stops the server afterwards.
 */
package com.valtelin.geotez.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class OtherAppListTest {
	private ImageServer images;

	@Before
	public void setUp() throws Exception {
		images = LiveStreamTest.freshImages();
	}

	@After
	public void tearDown() {
		images.stop();
	}

	@Test
	public void listsShippedAppsWithThumbnailsFromImageServer() throws Exception {
		OtherAppList screen = Robolectric.setupActivity(OtherAppList.class);
		// Opening this screen moves AppData's drawer position to the Other Apps entry.
		assertEquals(1, AppData.getDrawerItemPosition());
		ListView list = (ListView) screen.findViewById(R.id.other_apps_list);
		// Only the first two rows are checked, so at least two must be laid out.
		assertTrue(list.getChildCount() >= 2);
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals(AppData.appList.get(i).appName, ((TextView) row.findViewById(R.id.other_app_name)).getText().toString());
			NetworkImageView thumb = (NetworkImageView) row.findViewById(R.id.other_app_thumb);
			// The row's thumbnail width is taken from AppData's 33%-of-screen value.
			assertEquals(AppData.getdimOtherAppsThumb(screen), thumb.getLayoutParams().width);
			// Each row waits for its own bitmap. The server records the fetched paths, which are
			// checked below.
			LiveStreamTest.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
		}
		assertEquals("Variety", AppData.appList.get(0).appName);
		assertTrue(images.paths().contains("/images/ent_thumb.png"));
		assertTrue(images.paths().contains("/images/geonews_thumb.png"));
	}

	@Test
	public void tapOpensInstalledAppElseStorePage() throws Exception {
		OtherAppList screen = Robolectric.setupActivity(OtherAppList.class);
		ListView list = (ListView) screen.findViewById(R.id.other_apps_list);
		// Row 0 is the first app in the list. Since it is not installed, the tap opens a VIEW
		// intent on its store page with this app as ref.
		list.performItemClick(null, 0, 0);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.valtelin.ent&ref=com.valtelin.geotez", store.getDataString());

		ShadowPackageManager pm = shadowOf(screen.getPackageManager());
		ComponentName main = new ComponentName("com.valtelin.ent", "com.valtelin.ent.Splash");
		// Once a launcher activity exists for that package, the same tap starts it directly.
		LiveStreamTest.install(pm, main, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		list.performItemClick(null, 0, 0);
		assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
	}
}
