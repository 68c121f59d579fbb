/*
 * Drives the SDK's ad view end to end under Robolectric. Each test starts local metadata, ad and
 * analytics servers and attaches an ad view whose player controls read a position that the test
 * sets. It then steps the main looper frame by frame until the ad views reach the expected state.
 * Expected corners come from the fixed quads and from objectAt() in video pixels, and onScreen()
 * maps them onto the view. near() compares them with each ad view's placed quad. Every check of
 * asynchronous work, such as fetches, placement, trackers and analytics, goes through waitFor(),
 * because that is what advances time.
 */
package io.fenvarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.fenvarix.sdk.views.FenvarixBrowser;
import io.fenvarix.sdk.views.FenvarixPlayerController;
import io.fenvarix.sdk.views.FenvarixPopoverView;
import io.fenvarix.sdk.views.adviews.ObjectAdView;
import io.fenvarix.sdk.views.adviews.PosterAdView;
import io.fenvarix.sdk.views.adviews.TickerAdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.AdServer;
import stubs.AnalyticsServer;
import stubs.MetadataServer;

/**
 * The SDK over a player whose position the test moves, with the metadata, ad and analytics
 * stand-ins running. The demo video: 1280x720, 250 frames in 10 s, shown fitted in 960x540.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class FenvarixAdViewTest {
    /**
     * The poster's corners in video pixels as four x,y pairs, clockwise from the top left. They
     * make a 320x180 box, the 16:9 size asserted for it, and on the default 960x540 view onScreen
     * scales by 0.75, so its top left lands at (675, 45).
     */
    private static final double[] POSTER = {900, 60, 1220, 60, 1220, 240, 900, 240};
    /**
     * The ticker's corners in the same order: a 1200x60 strip near the bottom of the 1280x720
     * frame.
     */
    private static final double[] TICKER = {40, 640, 1240, 640, 1240, 700, 40, 700};
    private AdServer adServer;
    private MetadataServer metadataServer;
    private AnalyticsServer analyticsServer;
    private Activity activity;
    private FenvarixAdView adView;
    /**
     * The ad view's controls read its position on every query, so assigning position is how a test
     * seeks, and tests wait on its playing flag to know playback has begun.
     */
    private final FakePlayer player = new FakePlayer();

    @Before
    public void start() throws Exception {
        // The ad server starts first because the metadata server is built with its URL.
        adServer = AdServer.start();
        metadataServer = MetadataServer.start(adServer.url());
        analyticsServer = AnalyticsServer.start();
        // Both properties are set before the activity or any ad view exists, so whatever reads
        // them later finds the local servers.
        System.setProperty("fenvarix.metadata.url", metadataServer.url());
        System.setProperty("fenvarix.analytics.url", analyticsServer.url());
        // animation frames every 16 ms of the looper's clock, as on a device
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stop() {
        // The view is released before the servers stop; adView is only assigned in startAdView, so
        // every test has to call that.
        adView.release();
        metadataServer.stop();
        adServer.stop();
        analyticsServer.stop();
    }

    @Test
    public void adsAppearOnTheirFramesFollowTheirCornersAndFireTrackers() throws Exception {
        startAdView("demo");
        waitFor(() -> player.playing);
        ObjectAdView object = child(ObjectAdView.class);
        PosterAdView poster = child(PosterAdView.class);
        TickerAdView ticker = child(TickerAdView.class);
        // Frame 20 is 780 ms, where the object, poster and ticker are all due.
        player.position = at(20);
        waitFor(() -> object.isVisible() && poster.isVisible() && ticker.isVisible());
        // the video size comes once the ads have shown, as a live stream's does: all three move to their corners
        adView.setVideoSize(1280, 720);
        // Each quad must match to within half a pixel. At 960x540 the scale is 0.75 with no
        // offset, so the object's frame-20 corners (300,320)-(460,440) become (225,240)-(345,330).
        waitFor(() -> near(onScreen(POSTER), poster.getFrameDest()) && near(onScreen(TICKER), ticker.getFrameDest())
                && near(onScreen(objectAt(20)), object.getFrameDest()));
        assertEquals("large", object.getAdUnit().getAdSize());
        assertEquals("16:9", poster.getAdUnit().getAdSize());
        // The text view is searched for anywhere under the ticker, since find walks the whole
        // subtree.
        TextView text = find(ticker, TextView.class);
        assertEquals("Stand-in ticker: the demo video's news line", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        // Ten frames on, the object has moved 100 px right and 20 px down in video pixels, which
        // is 75 and 15 on screen, and the wait needs its quad to follow.
        player.position = at(30);
        waitFor(() -> near(onScreen(objectAt(30)), object.getFrameDest()));
        // Frame 60 (2380 ms) lies past the object's frames but not past the poster's.
        player.position = at(60);
        waitFor(() -> !object.isVisible());
        assertTrue(poster.isVisible());

        // Each of the three ads must have hit all three tracker paths, each tagged with the ad's
        // name; the order of the hits is not checked.
        for (String ad : new String[]{"object", "poster", "ticker"}) {
            for (String tracker : new String[]{"impression", "creativeView", "start"}) {
                waitFor(() -> adServer.hits.contains("/track/" + tracker + "?ad=" + ad));
            }
        }

        // turned upright: the static poster is placed again for the new size
        adView.setLayoutParams(new FrameLayout.LayoutParams(540, 960));
        // A bare Configuration is enough to make the view react. The wait then needs the new 540
        // width laid out and the poster mapped with scale min(540/1280, 960/720) = 0.421875 and a
        // vertical offset of 480 - 360 x 0.421875 = 328.125.
        adView.dispatchConfigurationChanged(new Configuration());
        waitFor(() -> adView.getWidth() == 540 && near(onScreen(POSTER), poster.getFrameDest()));

        // the views leave with the player: each shown ad reports its time and space on screen
        ((ViewGroup) adView.getParent()).removeView(adView);
        // An impression event must carry exactly these four segmentation keys, no more and no
        // fewer.
        Set<String> impression = new HashSet<>(Arrays.asList("timeOfFlight", "widthOnScreen", "heightOnScreen", "quartile"));
        // Exactly three such events are expected, one per shown ad.
        waitFor(() -> analyticsServer.events.stream().filter(e -> e.key.equals("adImpression")
                && e.segmentation.keySet().equals(impression)).count() == 3);
    }

    @Test
    public void tapsOpenTheAdsAndThePosterClosesOnItsSquare() throws Exception {
        startAdView("demo");
        // Here the video size is set before playback, so ads are placed as soon as they show.
        adView.setVideoSize(1280, 720);
        waitFor(() -> player.playing);
        ObjectAdView object = child(ObjectAdView.class);
        PosterAdView poster = child(PosterAdView.class);
        player.position = at(20);
        // A nonzero x for the close square shows that the poster has placed it, which the tap at
        // the end of the test needs.
        waitFor(() -> object.isVisible() && poster.isVisible() && poster.getCancelFrameDest()[0] != 0);

        // The tap lands on the middle of the object's quad, and the object's action adds a browser
        // as a child of the ad view.
        tap(object.getFrameDest());
        FenvarixBrowser browser = child(FenvarixBrowser.class);
        assertEquals(adServer.url() + "/landing/object", shadowOf(find(browser, WebView.class)).getLastLoadedUrl());
        // The click event's segmentation must equal this map exactly; frameNumber is 20 because
        // at(20) put the player there.
        Map<String, String> click = new HashMap<>();
        click.put("spotId", "obj-1");
        click.put("frameNumber", "20");
        click.put("actionType", "standard");
        click.put("url", adServer.url() + "/landing/object");
        waitFor(() -> analyticsServer.events.stream().anyMatch(e -> e.key.equals("adClick") && e.segmentation.equals(click)));
        // A market link reached in the browser is handed on as an ACTION_VIEW intent started from
        // the activity.
        browser.onRedirection("market://details?id=com.example.ad");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.ad", store.getDataString());
        browser.closeFenvarixBrowser();
        // The browser has to leave the ad view's children before the poster is tapped.
        waitFor(() -> child(FenvarixBrowser.class) == null);

        // the poster's action type ("popup" in the stand-in's configuration) opens a popover
        tap(poster.getFrameDest());
        FenvarixPopoverView popover = child(FenvarixPopoverView.class);
        WebView page = find(popover, WebView.class);
        assertEquals(adServer.url() + "/landing/poster", shadowOf(page).getLastLoadedUrl());
        // The popover's own WebViewClient receives the market link: it starts an activity for it,
        // and the page keeps its landing URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.popover");
        assertEquals("market://details?id=com.example.popover", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(adServer.url() + "/landing/poster", shadowOf(page).getLastLoadedUrl());
        // While the popover is open, a press over the object is not intercepted by the ad view.
        assertFalse(adView.onInterceptTouchEvent(down(object.getFrameDest())));
        popover.dissmissPopover(false);
        assertNull(child(FenvarixPopoverView.class));

        // Tapping the close square makes the poster GONE, and after that a press where it stood is
        // no longer intercepted.
        tap(poster.getCancelFrameDest());
        assertEquals(View.GONE, poster.getVisibility());
        assertFalse(adView.onInterceptTouchEvent(down(poster.getFrameDest())));
    }

    @Test
    public void aFrameMissingFromATrackIsAskedForAgain() throws Exception {
        startAdView("demo");
        adView.setVideoSize(1280, 720);
        waitFor(() -> player.playing);
        ObjectAdView object = child(ObjectAdView.class);
        // Kept so that the wait below can tell when a newer request has been made.
        MetadataServer.Request request = lastRequest();
        // frame 20 arrives again without its corners
        object.onTracksParseSuccess(20, null, "obj-1");
        // Completing the track at frame 49 makes the object ask again for the frame that lacks
        // corners.
        object.onTracksParseComplete(49, "obj-1", "objects");
        // The new request must also have been answered before its contents are checked.
        waitFor(() -> lastRequest() != request && lastRequest().answer != null);
        MetadataServer.Request again = lastRequest();
        assertEquals("getObjectTrack", again.event);
        // Only frame 20 is missing, so the one interval asked for is [20, 20], and the answer's
        // track holds only that frame.
        assertEquals(Collections.singletonList(Arrays.asList(20, 20)), again.data.get("intervals"));
        assertEquals(Collections.singleton("20"), ((Map<?, ?>) again.answer.get("track")).keySet());
        player.position = at(20);
        // With the refetched corners, the object then shows at frame 20 in its proper place.
        waitFor(() -> object.isVisible() && near(onScreen(objectAt(20)), object.getFrameDest()));
    }

    @Test
    public void aVideoTheServerDoesNotKnowPlaysWithoutAds() throws Exception {
        startAdView("no-such-video");
        waitFor(() -> player.playing);
        // No ad view was added, yet playback still started.
        assertEquals(0, adView.getChildCount());
        assertNotNull(lastRequest().answer.get("error"));
        // The metadata request names Android as its platform even when the video is unknown.
        assertEquals("android", ((Map<?, ?>) lastRequest().data.get("environment")).get("platform"));
    }

    @Test
    public void anAdFirstReachedOnItsEndFrameIsNotPlacedThereAndShowsOnItsFramesAfter() throws Exception {
        startAdView("demo");
        adView.setVideoSize(1280, 720);
        waitFor(() -> player.playing);
        ObjectAdView object = child(ObjectAdView.class);
        // The image must be downloaded first, so its absence at frame 49 cannot come from a
        // pending download.
        waitFor(object::getImageDownloaded);
        // straight to the object's last frame, where no ad of its view runs any more
        player.position = at(49);
        // The counter makes waitFor step exactly ten 16 ms frames, 160 ms in all, because the
        // eleventh call is the first to exceed 10.
        int[] frames = {0};
        waitFor(() -> ++frames[0] > 10);
        assertFalse(object.isVisible());
        // Going back to frame 30 must show the object and place it at its frame-30 corners.
        player.position = at(30);
        waitFor(() -> object.isVisible() && near(onScreen(objectAt(30)), object.getFrameDest()));
    }

    @Test
    public void anAdThatLeavesBeforeItShowsStillReportsItsImpression() throws Exception {
        startAdView("demo");
        waitFor(() -> player.playing);
        ObjectAdView object = child(ObjectAdView.class);
        // Once the object has its ad unit, removing the view, still before its frames, must report
        // an impression whose quartile is empty.
        waitFor(() -> object.getAdUnit() != null);
        // the player is still before the object's frames
        ((ViewGroup) adView.getParent()).removeView(adView);
        waitFor(() -> analyticsServer.events.stream().anyMatch(e -> e.key.equals("adImpression")
                && "".equals(e.segmentation.get("quartile"))));
    }

    private void startAdView(String videoId) {
        // The video id chooses what the metadata server answers: "demo" gives three ads, and an
        // unknown id gives an error.
        adView = new FenvarixAdView(activity, "api-key", videoId);
        // The controls read the fake player directly, so the view sees each assigned position at
        // its next query.
        adView.setFenvarixViewControls(new FenvarixAdView.FenvarixViewControls() {
            @Override
            public long getPlayerCurrentPosition() {
                return player.position;
            }

            @Override
            public long getPlayerDuration() {
                return player.getDuration();
            }
        });
        // the demo's poster and ticker come through the player's (DFP) tags, its object through the configuration's
        adView.setPosterTag(adServer.url() + "/vast/poster?iu=/1234/demo&correlator=[timestamp]");
        adView.setTickerTag(adServer.url() + "/vast/ticker?iu=/1234/demo");
        // The ad view gets the player through the controller, and after start() the tests wait on
        // player.playing.
        FenvarixPlayerController controller = new FenvarixPlayerController(activity);
        controller.setMediaPlayer(player);
        adView.setPlayerController(controller);
        // The view fills the activity's 960x540 content, so onScreen's scale is 0.75 until a test
        // resizes it.
        activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView.start();
    }

    private MetadataServer.Request lastRequest() {
        // Throws if the metadata server has not had a request yet.
        return metadataServer.requests.get(metadataServer.requests.size() - 1);
    }

    // the middle of frame f
    private static int at(int frame) {
        // At 25 frames a second each frame lasts 40 ms, with frame f covering (f-1)x40 to fx40 ms.
        // So frame 20 gives 780 ms, frame 49 gives 1940 ms and frame 60 gives 2380 ms.
        return frame * 40 - 20;
    }

    // the moving object's corners in the demo's track
    private static double[] objectAt(int frame) {
        // At frame 10 the box's top left is (200, 300), and it moves 10 px right and 2 px down per
        // frame, so at frame 30 it is (400, 340). Its size stays 160x120.
        double x = 200 + 10 * (frame - 10), y = 300 + 2 * (frame - 10);
        return new double[]{x, y, x + 160, y, x + 160, y + 120, x, y + 120};
    }

    // video points on the ad view: the video fitted into it and centred
    private float[] onScreen(double[] corners) {
        // The smaller ratio is used so the whole video fits. On 960x540 both ratios are 0.75 and
        // both offsets are 0; on 540x960 the scale is 0.421875 and the video is centred
        // vertically.
        double scale = Math.min(adView.getWidth() / 1280.0, adView.getHeight() / 720.0);
        float[] points = new float[8];
        for (int i = 0; i < 8; i += 2) {
            points[i] = (float) (corners[i] * scale + adView.getWidth() / 2.0 - 640 * scale);
            points[i + 1] = (float) (corners[i + 1] * scale + adView.getHeight() / 2.0 - 360 * scale);
        }
        return points;
    }

    /**
     * Both arrays hold eight coordinates in the same corner order, and every coordinate must be
     * within half a pixel.
     */
    private static boolean near(float[] expected, float[] actual) {
        for (int i = 0; i < 8; i++) {
            if (!(Math.abs(expected[i] - actual[i]) <= 0.5f)) { // NaN is never near
                return false;
            }
        }
        return true;
    }

    // a touch at the middle of the quad
    private static MotionEvent down(float[] quad) {
        // The touch point is the average of the four corners, which is the centre of the quad.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (quad[0] + quad[2] + quad[4] + quad[6]) / 4,
                (quad[1] + quad[3] + quad[5] + quad[7]) / 4, 0);
    }

    private void tap(float[] quad) {
        // Only the down event is sent; no up event follows it.
        adView.dispatchTouchEvent(down(quad));
    }

    /**
     * Only direct children are checked, and the first match wins; null means there is none.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (type.isInstance(adView.getChildAt(i))) {
                return type.cast(adView.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Searches depth first, with the view itself included, and returns null if no view of the type
     * is in the subtree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Frame by frame. Robolectric runs a repeating view animation for one period only, so the ad
    // views' repeating animations are stepped here, as a device does on every frame.
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 60 seconds; the assert fails the test once it has passed.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock by one 16 ms frame, matching the frame
            // delay set in start().
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            for (int i = 0; i < adView.getChildCount(); i++) {
                Animation animation = adView.getChildAt(i).getAnimation();
                if (animation != null && animation.getRepeatCount() == Animation.INFINITE) {
                    // Asking for the transformation at the current animation time is what applies
                    // the repeating animation's next step.
                    animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
                }
            }
            // The short real sleep gives the servers' and the SDK's other threads time to progress
            // between frames.
            Thread.sleep(5);
        }
    }
}
