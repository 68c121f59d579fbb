/*
 * Drives the player controller over a fake player in one pass. It shows the controller at 8.5 s of
 * a 10 s video, seeks with the buttons and the seek bar, toggles play and pause by clicks and
 * media keys, lets the controller hide, and finally shows a layout without a play/pause button.
 * Each step starts from the state the step before it left.
 */
package io.fenvarix.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.fenvarix.sdk.FakePlayer;
import io.fenvarix.sdk.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenvarixPlayerControllerTest {

    @Test
    public void controlsSeekToggleShowTheTimesAndHideAfterThreeSeconds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        FakePlayer player = new FakePlayer();
        player.position = 8500;
        FenvarixPlayerController controller = new FenvarixPlayerController(activity);
        controller.setMediaPlayer(player);
        controller.setAnchorView(anchor);
        controller.show();
        // Times are shown as minutes and seconds, and 8500 ms shows as 00:08, cut down to whole
        // seconds.
        assertEquals("00:10", ((TextView) controller.findViewById(R.id.time)).getText().toString());
        assertEquals("00:08", ((TextView) controller.findViewById(R.id.time_current)).getText().toString());
        SeekBar seekBar = (SeekBar) controller.findViewById(R.id.mediacontroller_progress);
        // The bar runs to 1000, so 8500 of 10000 ms gives 850.
        assertEquals(850, seekBar.getProgress());

        controller.findViewById(R.id.rew).performClick();
        controller.findViewById(R.id.ffwd).performClick();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 500, true);
        drag.onStopTrackingTouch(seekBar);
        // Seeks are recorded in call order. The drag's 500 of 1000 maps to 5000 ms of the 10 s
        // video, which the current time then shows as 00:05.
        assertEquals(Arrays.asList(500, 5500, 5000), player.seeks);
        assertEquals("00:05", ((TextView) controller.findViewById(R.id.time_current)).getText().toString());

        controller.findViewById(R.id.pause).performClick();
        assertFalse(player.playing);
        // After the pause click, the toggle key starts playback again.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(player.playing);
        // the play and pause keys keep the play/pause toggle in step
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(player.playing);
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(player.playing);

        assertTrue(controller.isShowing());
        // Three seconds of looper time with no input hide the controller and remove it from the
        // anchor.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertFalse(controller.isShowing());
        assertEquals(0, anchor.getChildCount());

        // a layout without a play/pause button plays on to its last second
        FenvarixPlayerController bare = new FenvarixPlayerController(activity);
        // With the play/pause id set to NO_ID, this controller has no play/pause button to look
        // up.
        bare.setPlayPauseButtonId(View.NO_ID);
        bare.setMediaPlayer(player);
        bare.setAnchorView(anchor);
        bare.show();
        SeekBar bareBar = (SeekBar) bare.findViewById(R.id.mediacontroller_progress);
        // Dragging to 999 of 1000, which is 9990 ms, must leave the controller showing even though
        // there is no button to update.
        shadowOf(bareBar).getOnSeekBarChangeListener().onProgressChanged(bareBar, 999, true);
        assertTrue(bare.isShowing());
    }
}
