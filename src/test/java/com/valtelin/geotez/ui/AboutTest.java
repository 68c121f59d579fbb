/*
 * Robolectric tests of the About screen: reaching it from the LiveStream drawer, its title, text
 * and version, the contact button's mail chooser, the demographics switch, and the thumbnail width
 * AppData computes for the other-apps list. Each test builds its activities with Robolectric and
 * reads the outcome from the shadow's next started intent, from view texts, or from the hit maps
 * returned by GoogleAnalytics.getInstance(...).getHits(). The switch test relies on the setting
 * outliving the About activity, because its effect is checked on the hit of the next screen
 * opened.
 */
package com.valtelin.geotez.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutOpensFromTheDrawerWithTextsVersionAndTracksTheScreen() {
		LiveStream live = Robolectric.setupActivity(LiveStream.class);
		((ListView) live.findViewById(R.id.listview_drawer)).performItemClick(null, 2, 2);
		// The intent the drawer click started is handed to a new About activity, so the screen is
		// built exactly as the drawer launched it.
		About about = Robolectric.buildActivity(About.class, shadowOf(live).getNextStartedActivity()).setup().get();
		assertEquals("About Geo Tez", ((TextView) about.findViewById(R.id.title_about)).getText().toString());
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		// The last entry is the newest hit, and its "&cd" key holds the screen name sent with it.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(about).getHits();
		assertEquals("About", hits.get(hits.size() - 1).get("&cd"));
		// Opening About through the drawer leaves AppData's drawer position on the About entry.
		assertEquals(2, AppData.getDrawerItemPosition());
	}

	@Test
	public void contactUsOpensMailChooserToSupport() {
		About about = Robolectric.setupActivity(About.class);
		about.findViewById(R.id.contact_btn).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in its EXTRA_INTENT extra, and the rfc822 type
		// narrows the choice to mail apps.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("support@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void demographicsSwitchAppliesToTheNextScreensHit() {
		About about = Robolectric.setupActivity(About.class);
		Switch toggle = (Switch) about.findViewById(R.id.btn_toggle_demographics_prefs);
		// The switch starts checked, meaning demographics are on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertEquals("OFF", toggle.getText().toString());
		// Toggling sends no hit of its own: the setting shows up as "&ate" on the hit of the next
		// screen opened, "0" after switching off.
		assertEquals("0", lastHitAfterOpening(LiveStream.class).get("&ate"));
		toggle.performClick();
		assertEquals("ON", toggle.getText().toString());
		assertEquals("1", lastHitAfterOpening(About.class).get("&ate"));
	}

	/**
	 * Builds the given activity and returns the last hit recorded after it; if no hit exists the
	 * index is -1 and get throws.
	 */
	private static Map<String, String> lastHitAfterOpening(Class<? extends Activity> screen) {
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(Robolectric.setupActivity(screen)).getHits();
		return hits.get(hits.size() - 1);
	}

	@Test
	public void screenMetricsGiveOtherAppsThumbAThirdOfTheWidth() {
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic truncates: on a 480-pixel-wide display, 480 * 33 / 100 = 158, not
		// 158.4.
		assertEquals(width * 33 / 100, AppData.getdimOtherAppsThumb(RuntimeEnvironment.getApplication()));
	}
}
