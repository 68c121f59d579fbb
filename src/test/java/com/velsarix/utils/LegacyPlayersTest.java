/*
 * Robolectric tests of the older players. MediaPlayerActivity plays the item's URL through a
 * shadowed MediaPlayer. LiveStreamRTMP fills the intent's URL template with an MD5 token, the
 * session key and device values, loads the result in a WebView, and confirms JavaScript alerts
 * through its chrome client. The token check expects lowercase hex in which every byte keeps two
 * digits.
 */
package com.velsarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LegacyPlayersTest {

	@Test
	public void mediaPlayerActivityPlaysTheItemsUrl() {
		String url = "http://media.example/old.mp4";
		// 60 s clip with a 500 ms preparation delay. The 500 ms idle below covers that delay, so
		// the player is playing by then.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects the players the activity creates, so the test can reach the one it made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		VideoListItem item = new VideoListItem("old-1", "Old", null, url, null, null, null, null, null, null, null, false);
		Robolectric.buildActivity(MediaPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MediaPlayerActivity.class).putExtra("videoitem", item).putExtra("live", false)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		int reached = player.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		// No tolerance here: the shadow player's position follows the simulated clock exactly.
		assertEquals(reached + 1000, player.getCurrentPosition());
	}

	// MD5("key1sess") = dd0b73...: its second byte 0x0b must keep its leading zero.
	@Test
	public void liveStreamRtmpLoadsTheLiveUrlWithTheMd5Token() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamRTMP.class)
				.putExtra("sessionKey", "sess").putExtra("LIVETV_PRIVATE_KEY", "key1")
				.putExtra("URL_LIVE_TV", "http://live.example/tv?t=%s&s=%s&p=%s&w=%s&h=%s&d=%s&dn=%s&v=%s");
		LiveStreamRTMP activity = Robolectric.buildActivity(LiveStreamRTMP.class, intent).setup().get();
		// The WebView is the layout's first child.
		WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.livetv_layout)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://live.example/tv?t=dd0b7322411ceddfb3fad94397b1dea8&s=sess&p=android&w="));
		assertTrue(url, url.endsWith("&v=1.0"));
		// an alert on the page is answered, so its script goes on
		boolean[] answered = {false};
		// The JsResult sets the flag once it is completed. onJsAlert returning true means the
		// client handled the alert, and the flag shows it also completed the result so the page's
		// script resumes.
		JsResult alert = new JsResult(result -> answered[0] = true);
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "hello", alert));
		assertTrue(answered[0]);
	}
}
