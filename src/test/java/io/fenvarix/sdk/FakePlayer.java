/*
 * Minimal MediaPlayerControl for the SDK's controller in tests: a fixed 10-second, fully buffered
 * video that always allows pause and seeking, whose position and playing state the test sets and
 * reads directly.
 */
package io.fenvarix.sdk;

import io.fenvarix.sdk.views.FenvarixPlayerController;

import java.util.ArrayList;
import java.util.List;

/** A 10 s video for the SDK's controller: it plays, pauses and seeks where it is told. */
public class FakePlayer implements FenvarixPlayerController.MediaPlayerControl {
    /**
     * Written by the test and read by the controller, possibly on another thread, so volatile
     * keeps the writes visible.
     */
    public volatile int position;
    public volatile boolean playing;
    /**
     * Every seek target in call order. seekTo also moves position, so getCurrentPosition reports
     * the last target.
     */
    public final List<Integer> seeks = new ArrayList<>();

    public void start() { playing = true; }
    public void pause() { playing = false; }
    public int getDuration() { return 10000; }
    public int getCurrentPosition() { return position; }
    public void seekTo(int pos) { seeks.add(pos); position = pos; }
    public boolean isPlaying() { return playing; }
    public int getBufferPercentage() { return 100; }
    public boolean canPause() { return true; }
    public boolean canSeekBackward() { return true; }
    public boolean canSeekForward() { return true; }
    public int getAudioSessionId() { return 0; }
}
