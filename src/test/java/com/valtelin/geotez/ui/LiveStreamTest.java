/*
 * Robolectric tests of the LiveStream screen: the sister-app intent that opens it, the
 * five-channel pager whose branding comes over HTTP from a local ImageServer, the watch button for
 * the own and the sister channels, the quality menu, the drawer and the timed double-back exit.
 * setUp starts a fresh image server and clears AppData's static Volley loader before each test.
 * tearDown stops the server and disconnects the VideoCastManager singleton, so one test's
 * connected state never reaches the next. freshImages, idleUntil and install are package-visible
 * so that OtherAppListTest can reuse them.
 */
package com.valtelin.geotez.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;
import com.valtelin.geotez.data.BaseAdapterItem;
import com.valtelin.live.Settings;
import com.valtelin.live.StreamLive;
import com.velsarix.utils.ExoPlayerActivity;
import com.velsarix.utils.VideoListItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
	private ImageServer images;

	@Before
	public void setUp() throws Exception {
		images = freshImages();
	}

	/**
	 * An image server as the image base, and a new AppData image loader: the static one outlives
	 * the test that made it, with its batched-response message dropped from the reset main looper.
	 */
	static ImageServer freshImages() throws Exception {
		// The field is private and static, so reflection is the only way to clear it. This has to
		// happen before any activity in the test asks for an image.
		Field loader = AppData.class.getDeclaredField("imageLoaderVolley");
		loader.setAccessible(true);
		loader.set(null, null);
		ImageServer images = ImageServer.start();
		// The base URL is passed as a system property, so it must be set before the activity that
		// loads images is built.
		System.setProperty("geotez.image.base", images.url());
		return images;
	}

	@After
	public void tearDown() {
		images.stop();
		VideoCastManager.getInstance().disconnect();
	}

	/**
	 * Polls up to 100 rounds. Each round sleeps 30 ms of real time so network threads can answer,
	 * then advances the main looper by 100 ms of simulated time so posted results are delivered.
	 * After about 3 s of real time the final assertion fails.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Another app's activity, answering the action in the category. */
	static void install(ShadowPackageManager pm, ComponentName activity, String action, String category) throws Exception {
		// Registering the component alone does not make it resolvable. The filter with the action
		// and category is what lets launcher or action queries find it.
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		pm.addIntentFilterForActivity(activity, filter);
	}

	private static View page(LiveStream live, int index) {
		// FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
		// a page is looked up by that tag. The view is only there once the pager has created that
		// page.
		return live.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.live_pager + ":" + index).getView();
	}

	private static Menu menu(LiveStream live) {
		// onCreatePanelMenu fills a fresh menu each call, so item titles and visibility reflect
		// the activity's state at that moment.
		Menu menu = new RoboMenu(live);
		live.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void sisterIntentOpensFiveChannelsOwnFirstWithBrandingFromImageServer() throws Exception {
		Intent intent = new Intent("com.valtelin.geotez.ui.LiveStream").putExtra(Settings.INDIRECT_CALL, true)
				.putExtra(Settings.TRACKER_MSG, "Live from com.valtelin.ent");
		// Checks that the manifest resolves the sister action to LiveStream as a default-category
		// activity, then builds the screen from the same intent.
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertEquals(LiveStream.class.getName(), target.name);
		LiveStream live = Robolectric.buildActivity(LiveStream.class, intent).setup().get();
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(live).getHits();
		// With INDIRECT_CALL set, the recorded screen name is the TRACKER_MSG the caller passed.
		assertEquals("Live from com.valtelin.ent", hits.get(hits.size() - 1).get("&cd"));

		ViewPager pager = (ViewPager) live.findViewById(R.id.live_pager);
		// Each page's StreamLive comes from the STREAM_OBJECT argument, read in pager order, so
		// the list also proves the own channel sits at position 0.
		String[] tags = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < tags.length; i++) {
			StreamLive stream = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i)
					.getArguments().getParcelable(Settings.STREAM_OBJECT);
			tags[i] = stream.getAppTag();
		}
		assertEquals(Arrays.asList("Rapid - Live", "Headlines - Live", "Variety - Live", "Stories - Live", "Sports - Live"),
				Arrays.asList(tags));
		NetworkImageView wallpaper = (NetworkImageView) page(live, 0).findViewById(R.id.wallpaper);
		// Waiting for a bitmap as wide as ImageServer.WIDTH proves the drawable is the image
		// fetched from the server, not some other drawable.
		idleUntil(() -> wallpaper.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth() == ImageServer.WIDTH);
		assertTrue(images.paths().contains("/images/tez_branding.png"));
	}

	@Test
	public void ownWatchPlaysLiveInChosenQualityOrCastsWhileConnected() throws Exception {
		LiveStream live = Robolectric.setupActivity(LiveStream.class);
		View watch = page(live, 0).findViewById(R.id.btn_live_watch);
		// Quality starts as SD, so the first watch must use live_url_sd.
		assertEquals("SD", menu(live).findItem(R.id.live_quality).getTitle().toString());
		watch.performClick();
		Intent play = shadowOf(live).getNextStartedActivity();
		assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("live", false));
		VideoListItem item = play.getParcelableExtra("videoitem");
		assertEquals(live.getString(R.string.live_url_sd), item.url);
		assertEquals("Rapid - Live", item.title);

		// Clicking the item toggles the quality, and its title names the quality the next watch
		// will use.
		shadowOf(live).clickMenuItem(R.id.live_quality);
		assertEquals("HD", menu(live).findItem(R.id.live_quality).getTitle().toString());
		watch.performClick();
		item = shadowOf(live).getNextStartedActivity().getParcelableExtra("videoitem");
		assertEquals(live.getString(R.string.live_url_hd), item.url);

		// While the cast manager is connected, watch starts no activity and instead sends the
		// current HD URL to the cast device under "movie-urls".
		VideoCastManager.getInstance().connect();
		watch.performClick();
		assertNull(shadowOf(live).getNextStartedActivity());
		assertEquals(live.getString(R.string.live_url_hd), VideoCastManager.getInstance().getLastStartedMedia().getString("movie-urls"));
	}

	@Test
	public void sisterWatchOpensStorePageElseLaunchIntentElseItsLiveAction() throws Exception {
		LiveStream live = Robolectric.setupActivity(LiveStream.class);
		((ViewPager) live.findViewById(R.id.live_pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Quality applies only to the own channel, so the item is hidden on a sister page.
		assertFalse(menu(live).findItem(R.id.live_quality).isVisible());
		View watch = page(live, 1).findViewById(R.id.btn_live_watch);
		watch.performClick();
		// With nothing of the sister app installed, watch opens its store page with this app's
		// package as ref.
		assertEquals("http://play.google.com/store/apps/details?id=com.valtelin&ref=com.valtelin.geotez",
				shadowOf(live).getNextStartedActivity().getDataString());

		ShadowPackageManager pm = shadowOf(live.getPackageManager());
		ComponentName main = new ComponentName("com.valtelin", "com.valtelin.ui.Splash");
		// Once the sister package has a launcher activity, watch starts that activity instead of
		// the store page.
		install(pm, main, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		watch.performClick();
		assertEquals(main, shadowOf(live).getNextStartedActivity().getComponent());

		ComponentName sisterLive = new ComponentName("com.valtelin", "com.valtelin.ui.LiveStream");
		// A sister activity that answers its own LiveStream action wins over the launcher. It
		// receives INDIRECT_CALL and a tracker message naming this app, the same extras the first
		// test sends to this screen.
		install(pm, sisterLive, "com.valtelin.ui.LiveStream", Intent.CATEGORY_DEFAULT);
		watch.performClick();
		Intent sister = shadowOf(live).getNextStartedActivity();
		assertEquals("com.valtelin.ui.LiveStream", sister.getAction());
		assertTrue(sister.getBooleanExtra(Settings.INDIRECT_CALL, false));
		assertEquals("Live from com.valtelin.geotez", sister.getStringExtra(Settings.TRACKER_MSG));
	}

	@Test
	public void drawerOpensOtherEntriesOnlyAndBackTwiceWithinLimitExits() {
		LiveStream live = Robolectric.setupActivity(LiveStream.class);
		ListView drawer = (ListView) live.findViewById(R.id.listview_drawer);
		String[] titles = new String[drawer.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((BaseAdapterItem) drawer.getAdapter().getItem(i)).getTitle();
		}
		assertEquals(Arrays.asList("Live", "Other Apps", "About"), Arrays.asList(titles));
		DrawerLayout layout = (DrawerLayout) live.findViewById(R.id.drawer_layout);
		// The home item toggles the drawer: the first press opens it and the second closes it.
		// settle runs the slide animation each time.
		live.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(layout);
		assertTrue(layout.isDrawerOpen(drawer));
		live.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(layout);
		assertFalse(layout.isDrawerOpen(drawer));
		// Tapping Live, the screen already shown, starts nothing and keeps the activity.
		drawer.performItemClick(null, 0, 0);
		assertNull(shadowOf(live).getNextStartedActivity());
		assertFalse(live.isFinishing());

		// The first press arms the exit. After 1.6 s of simulated time the window has lapsed, so
		// the second press only re-arms it, and the third, inside the window, finishes.
		live.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		live.onBackPressed();
		assertFalse(live.isFinishing());
		live.onBackPressed();
		assertTrue(live.isFinishing());

		// A new activity is needed because the previous one is finishing. Position 1 opens
		// OtherAppList and also finishes LiveStream.
		LiveStream other = Robolectric.setupActivity(LiveStream.class);
		((ListView) other.findViewById(R.id.listview_drawer)).performItemClick(null, 1, 1);
		assertEquals(OtherAppList.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	/** The drawer slides on draw passes, which Robolectric doesn't make: run them. */
	private static void settle(DrawerLayout layout) {
		// 60 frames of 16 ms, about one second of simulated time, which is enough for the slide to
		// complete; computeScroll advances it once per frame.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
	}
}
