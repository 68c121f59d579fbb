/*
 * A full-screen activity that plays the VideoListItem passed in the videoitem extra. The surface
 * callback attaches the display, prepareAsync loads the URL, and onPrepared starts playback.
 * onDestroy releases the player.
 */
package com.velsarix.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The player for non-live items below API 16: plays the item's URL with the framework MediaPlayer
 * on a full-screen surface.
 */
public class MediaPlayerActivity extends Activity {
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires extras that contain a videoitem entry. Without any extras, getExtras returns
		// null and this line throws.
		VideoListItem videoItem = (VideoListItem) getIntent().getExtras().get("videoitem");
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);

		mediaPlayer = new MediaPlayer();
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mediaPlayer.setDisplay(null);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(videoItem.url);
			// Prepares asynchronously so loading does not block the main thread. Playback starts
			// in onPrepared whether or not the surface has been created yet.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("MediaPlayerActivity", "Cannot play " + videoItem.url, e);
		}
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}
}
