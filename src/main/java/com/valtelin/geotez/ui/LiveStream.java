/*
 * Shows the live channels in a ViewPager inside the drawer layout, and plays this app's own stream
 * when playLive is called through LiveActivityInterface. playLive builds a VideoListItem from
 * string resources for the current quality. It then either hands the item to a connected cast
 * session or plays it locally through Utils.playUrl. The HD/SD menu item toggles the quality
 * stored in AppData, and the next playLive call reads that value. onResume and onPause register
 * and unregister the cast consumer in matching pairs.
 */
package com.valtelin.geotez.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.toolbox.ImageLoader;
import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;
import com.valtelin.geotez.utils.Utils;
import com.valtelin.live.LiveActivityInterface;
import com.valtelin.live.LiveStreamPagerAdapter;
import com.valtelin.live.Settings;
import com.velsarix.utils.VideoListItem;

import java.io.UnsupportedEncodingException;

/**
 * Live screen: a pager of the live channels with this app's own channel first, the HD/SD switch
 * and the cast button in the menu. Sister apps open it with the action
 * com.valtelin.geotez.ui.LiveStream and the INDIRECT_CALL and TRACKER_MSG extras.
 */
public class LiveStream extends Drawer implements LiveActivityInterface {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // An indirect call reports the screen name it passes in TRACKER_MSG. A direct launch, or
        // one with no extras at all, is tracked as Live.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null && intentExtras.getBoolean(Settings.INDIRECT_CALL)) {
            Utils.trackScreen(LiveStream.this, intentExtras.getString(Settings.TRACKER_MSG));
        } else {
            Utils.trackScreen(LiveStream.this, "Live");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity);
        // "live" must match a drawer item title ignoring case.
        prepareDrawerLayout("live");
        // Runs after setContentView so that R.id.mini_controller is already in the inflated
        // layout.
        prepareCast(R.id.mini_controller);
        // The pager puts the channel of CALLER_PACKAGE first, at fragment position 1.
        Bundle extras = new Bundle();
        extras.putString(Settings.CALLER_PACKAGE, getPackageName());
        ViewPager pager = (ViewPager) findViewById(R.id.live_pager);
        pager.setAdapter(new LiveStreamPagerAdapter(getSupportFragmentManager(), extras));
    }

    @Override
    public void playLive() {
        // The quality is read at call time, so a toggle in the menu applies from the next playLive
        // onward.
        String url = getString(AppData.isLiveQualityHD(this) ? R.string.live_url_hd : R.string.live_url_sd);
        // Each ad tag resource is a path appended to adBase. Setting the property replaces the
        // default base for all four tags at once.
        String adBase = System.getProperty("geotez.ads.base", "https://ads.example");
        VideoListItem item = new VideoListItem(getString(R.string.live_remote_id),
                getString(R.string.live_title), getString(R.string.live_show_name), url,
                getString(R.string.live_overlay_unit), getString(R.string.live_overlay_size),
                adBase + getString(R.string.live_preroll_tag), adBase + getString(R.string.live_poster_tag),
                adBase + getString(R.string.live_product_tag), adBase + getString(R.string.live_ticker_tag),
                imageUrl(getString(R.string.live_cast_wallpaper)),
                getResources().getBoolean(R.bool.live_cast_enabled));
        // With a connected cast session the stream goes only to the receiver, and nothing plays
        // locally.
        if (mCastManager.isConnected()) {
            // Title and subtitle as the player sends them when it hands over to cast.
            startCast(true, item.showName, item.title, item.castWallPaper, item.castWallPaper, item.url, this);
            return;
        }
        try {
            // The key, URL format and session key are used below API 16 only.
            Utils.playUrl(this, item, true, getString(R.string.livetv_private_key),
                    getString(R.string.livetv_url), String.valueOf(System.currentTimeMillis() / 1000));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged, and local playback does not start.
            e.printStackTrace();
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return AppData.getImageloader(this);
    }

    @Override
    public String getBrandingURL() {
        return imageUrl(getString(R.string.live_branding_image));
    }

    /**
     * Image paths of the settings and the other-apps data are resolved against the
     * geotez.image.base setting.
     */
    static String imageUrl(String path) {
        // The base and path are joined by plain concatenation with no separator added, so either
        // the base must end with a slash or the path must begin with one.
        return System.getProperty("geotez.image.base", "https://api.example/tez/") + path;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_menu, menu);
        mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        // LiveStreamFragment hides live_quality on the sister channels' pages.
        menu.findItem(R.id.live_quality).setTitle(AppData.isLiveQualityHD(this) ? "HD" : "SD");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.live_quality) {
            // Toggles the stored setting and then relabels from the value read back, so the label
            // cannot drift from the setting.
            AppData.switchLiveQuality(this);
            item.setTitle(AppData.isLiveQualityHD(this) ? "HD" : "SD");
            return true;
        }
        // Any other item falls through to Drawer's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adding the consumer and raising the UI counter here, then undoing both in onPause before
        // super, keeps the cast manager's counts balanced across every resume/pause cycle.
        mCastManager.addVideoCastConsumer(mCastConsumer);
        mCastManager.incrementUiCounter();
    }

    @Override
    public void onPause() {
        // Runs in the reverse order of onResume.
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
        super.onPause();
    }
}
