/*
 * Drives a MediaPlayerControl from a controller bar laid over an anchor view: play/pause, an 8 s
 * rewind, a 5 s skip forward, a seek bar on a 0–1000 scale, time labels and optional prev/next
 * buttons. setAnchorView inflates the layout and binds its views, and touches on the anchor toggle
 * show and hide. show adds this view to the bottom of the anchor, queues a delayed hide, and
 * starts a once-a-second progress loop run by ControllerHandler. The playing flag holds the wanted
 * play state; it goes to the player at once when playerReady is true, otherwise later through
 * isFenvarixReady. While the player is not ready, seekPosition stands in for its position.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import io.fenvarix.sdk.R;
import io.fenvarix.sdk.log.FenvarixLog;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class FenvarixPlayerController extends FrameLayout {
	private MediaPlayerControl mediaPlayer;
	private Context context;
	private ViewGroup anchorView;
	private View controllerView;
	private ImageButton playPauseButton;
	private ImageButton forwardButton;
	private ImageButton rewindButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private ProgressBar progressBar;
	private TextView endTimeView, currentTimeView;
	/**
	 * Recreated by each bindViews and shared by every formatTime call, which clears the builder
	 * before formatting.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	private boolean showing;
	private boolean fromXml;
	private boolean showSkipButtons;

	private int layoutFileId;
	private int playPauseButtonId;
	private int forwardButtonId;
	private int rewindButtonId;
	private int nextButtonId;
	private int prevButtonId;
	private int seekbarId;
	private int currentTimeTextviewId;
	private int endTimeTextviewId;
	private int playButtonDrawable;
	private int pauseButtonDrawable;

	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;

	/**
	 * Once true, bindViews no longer hides next and prev for controllers built in code.
	 */
	private boolean prevNextListenersSet;

	/**
	 * Message 1 hides the controller; message 2 refreshes progress and reschedules itself.
	 */
	private Handler handler = new ControllerHandler(this);
	/**
	 * playerReady starts true; durationKnown becomes true on the first updateProgress that reads
	 * the duration, and stays true.
	 */
	boolean playerReady = true, durationKnown = false;
	private SeekEventListener seekListener;

	/**
	 * When built from XML, fromXml is true, so bindViews leaves skip, next and prev
	 * visibility untouched. The other constructors keep it false.
	 */
	public FenvarixPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);

		controllerView = null;

		this.context = context;
		this.showSkipButtons = true;
		this.fromXml = true;
		initIds();

		Log.i("FenvarixMediaController", "FenvarixMediaController");
	}

	public FenvarixPlayerController(Context context, boolean skipButtons) {
		super(context);
		this.context = context;
		this.showSkipButtons = skipButtons;
		initIds();

		Log.i("FenvarixMediaController", "FenvarixMediaController");
	}

	public FenvarixPlayerController(Context context) {
		this(context, true);
		// this(context, true) has already run initIds, so this call sets the same defaults again.
		initIds();

		Log.i("FenvarixMediaController", "FenvarixMediaController");
	}

	@Override
	public void onFinishInflate() {
		// With the XML constructor, controllerView is still null here, so binding waits until
		// setAnchorView inflates the layout.
		if (controllerView != null) {
			bindViews(controllerView);
		}
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mediaPlayer = player;
		// Returns early inside updatePausePlay until setAnchorView has bound the play/pause
		// button.
		updatePausePlay();
	}

	/**
	 * Fills in the SDK's default layout, drawables and view ids; setters called later take effect
	 * only at the next inflation.
	 */
	private void initIds() {

		// XML layout file
		setLayoutFileId(R.layout.controller_layout);

		// Drawables
		setPlayButtonDrawable(R.drawable.ic_media_play);
		setPauseButtonDrawable(R.drawable.ic_media_pause);

		// View IDs
		setSeekbarId(R.id.mediacontroller_progress);
		setPlayPauseButtonId(R.id.pause);
		setForwardButtonId(R.id.ffwd);
		setRewindButtonId(R.id.rew);
		setNextButtonId(R.id.next);
		setPrevButtonId(R.id.prev);
		setEndTimeTextviewId(R.id.time);
		setCurrentTimeTextviewId(R.id.time_current);

	}

	/**
	 * Holds the controller weakly, so queued delayed messages do not keep it reachable; a
	 * collected controller or a missing player drops the message.
	 */
	private static class ControllerHandler extends Handler {
		private final WeakReference<FenvarixPlayerController> controllerRef;

		ControllerHandler(FenvarixPlayerController controller) {
			controllerRef = new WeakReference<FenvarixPlayerController>(
					controller);
		}

		@Override
		public void handleMessage(Message msg) {
			FenvarixPlayerController controller = controllerRef.get();
			if (controller == null || controller.mediaPlayer == null) {
				return;
			}

			try {
				int pos;
				switch (msg.what) {
				case 1:
					controller.hide();
					break;

				case 2:
					pos = controller.updateProgress();
					if (!controller.seeking && controller.showing
							&& controller.mediaPlayer.isPlaying()) {
						msg = obtainMessage(2);
						// Aligns the next tick to the next whole second of playback. For example,
						// pos 12,345 gives a delay of 655 ms, landing at 13,000. The loop goes on
						// only while not seeking, shown and playing.
						sendMessageDelayed(msg, 1000 - pos % 1000);
					}
				}
			} catch (Exception e) {
				// An exception in either case is logged, and no further refresh is queued for that
				// tick.
				Log.e("FenvarixMediaController",
						"Player object is null. " + e.toString());
			}
		}
	}

	/**
	 * Each call replaces every child with a freshly inflated controller; the anchor must be a
	 * ViewGroup because show adds this view into it.
	 */
	public void setAnchorView(ViewGroup view) {
		anchorView = view;
		anchorView.setOnTouchListener(touchListener);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		removeAllViews();
		addView(makeControllerView(), frameParams);
	}

	public void setCustomControllerLayout(int layout) {
		// Used at the next setAnchorView, which inflates this id.
		layoutFileId = layout;
	}

	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the layout params come from the addView call in setAnchorView.
		controllerView = inflater.inflate(layoutFileId, null);
		bindViews(controllerView);

		return controllerView;
	}

	private void bindViews(View v) {
		// Any lookup may return null, and missing views are skipped, so a custom layout can omit
		// any control.
		playPauseButton = (ImageButton) v.findViewById(playPauseButtonId);
		if (playPauseButton != null) {
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(playPauseListener);
		}

		forwardButton = (ImageButton) v.findViewById(forwardButtonId);
		if (forwardButton != null) {
			forwardButton.setOnClickListener(forwardListener);
			if (!fromXml) {
				forwardButton.setVisibility(showSkipButtons ? View.VISIBLE
						: View.GONE);
			}
		}

		rewindButton = (ImageButton) v.findViewById(rewindButtonId);
		if (rewindButton != null) {
			rewindButton.setOnClickListener(rewindListener);
			if (!fromXml) {
				rewindButton.setVisibility(showSkipButtons ? View.VISIBLE
						: View.GONE);
			}
		}

		nextButton = (ImageButton) v.findViewById(nextButtonId);
		// Next and prev stay hidden on controllers built in code until setPrevNextListeners has
		// been called.
		if (nextButton != null && !fromXml && !prevNextListenersSet) {
			nextButton.setVisibility(View.GONE);
		}

		prevButton = (ImageButton) v.findViewById(prevButtonId);
		if (prevButton != null && !fromXml && !prevNextListenersSet) {
			prevButton.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) v.findViewById(seekbarId);
		if (progressBar != null) {
			if (progressBar instanceof SeekBar) {
				((SeekBar) progressBar).setOnSeekBarChangeListener(seekBarListener);
			}
			// A max of 1000 makes progress thousandths of the duration, the scale also used by
			// updateProgress and onProgressChanged.
			progressBar.setMax(1000);
		}

		endTimeView = (TextView) v.findViewById(endTimeTextviewId);
		currentTimeView = (TextView) v.findViewById(currentTimeTextviewId);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		updatePrevNextButtons();
	}

	private View.OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {

			// Acts only on ACTION_DOWN and returns false, so the anchor still gets the rest of the
			// touch.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				if (!isShowing()) {
					show();
				} else {
					hide();
				}
			}

			return false;
		}
	};

	public void show() {
		show(3000);
	}

	private void updateButtonStates() {
		// disable the buttons the player doesn't support
		if (mediaPlayer != null) {
			// Only disables controls; setEnabled turns them back on and then calls this again to
			// re-disable the unsupported ones.
			try {
				if (playPauseButton != null && !mediaPlayer.canPause()) {
					playPauseButton.setEnabled(false);
				}
				if (rewindButton != null && !mediaPlayer.canSeekBackward()) {
					rewindButton.setEnabled(false);
				}
				if (forwardButton != null && !mediaPlayer.canSeekForward()) {
					forwardButton.setEnabled(false);
				}
			} catch (IncompatibleClassChangeError ex) {
				// We were given an old version of the interface, that doesn't
				// have
				// the canPause/canSeekXYZ methods. This is OK, it just means
				// we assume the media can be paused and seeked, and so we don't
				// disable
				// the buttons.
			}
		}
	}

	public void show(int timeout) {
		// The showing guard adds this view only once; without an anchor nothing is added, but the
		// refresh and hide messages are still queued.
		if (!showing && anchorView != null) {
			updateProgress();
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}

			updateButtonStates();

			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);

			anchorView.addView(this, frameParams);

			showing = true;

		}
		updatePausePlay();

		// cause the progress bar to be updated even if showing
		// was already true. This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		handler.sendEmptyMessage(2);

		Message msg = handler.obtainMessage(1);
		// Removing the pending hide first means only the latest timeout decides when the
		// controller hides, and a timeout of 0 keeps it shown.
		handler.removeMessages(1);
		if (timeout != 0) {
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public void hide() {
		if (anchorView == null) {
			return;
		}

		try {
			anchorView.removeView(this);
			// Stops the progress loop together with the removal; showing is cleared even when the
			// removal threw.
			handler.removeMessages(2);
		} catch (IllegalArgumentException ex) {
			Log.w("FenvarixMediaController", "already removed");
		}
		showing = false;
	}

	private String formatTime(int timeMs) {
		// Integer division drops the milliseconds. For example, 3,725,000 ms gives "1:02:05" and
		// 65,000 ms gives "01:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		return hours > 0 ? formatter
				.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Last position in ms chosen by dragging or by the skip buttons; it replaces the player's
	 * position while playerReady is false.
	 */
	long seekPosition;

	/**
	 * Returns 0 and leaves the views untouched when there is no player, while seeking, or before
	 * the first buffering is reported. For example, position 30,000 of 120,000 sets progress 250,
	 * and a 40 % buffer sets secondary progress 400.
	 */
	private int updateProgress() {

		int position = 0;
		if (mediaPlayer == null || seeking) {
			return position;
		}

		if (!durationKnown && mediaPlayer.getBufferPercentage() <= 0) {
			return position;
		}

		try {

			int duration = mediaPlayer.getDuration();
			if (!durationKnown) {
				durationKnown = true;
			}
			if (!playerReady) {
				position = (int) seekPosition;
			} else {
				position = mediaPlayer.getCurrentPosition();
			}

			// default to 1000 to work with the SeekBar
			if (progressBar != null) {
				if (duration > 0) {
					// use long to avoid overflow
					progressBar.setProgress((int) (1000L * position / duration));
				}
				int percent = mediaPlayer.getBufferPercentage();
				progressBar.setSecondaryProgress(percent * 10);
			}

			if (endTimeView != null) {
				endTimeView.setText(formatTime(duration));
			}
			if (currentTimeView != null) {
				currentTimeView.setText(formatTime(position));
			}
		} catch (Exception e) {
			Log.e("FenvarixMediaController",
					"Player object is null. " + e.toString());
			position = 0;
		}

		return position;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(3000);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With no player every key is consumed. For handled keys, only the first ACTION_DOWN acts,
		// while repeats and key-ups are still consumed.
		if (mediaPlayer == null) {
			return true;
		}

		int keyCode = event.getKeyCode();
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				togglePlayPause();
				show(3000);
				if (playPauseButton != null) {
					playPauseButton.requestFocus();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				playing = true;
				updatePausePlay();
				show(3000);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playing = false;
				updatePausePlay();
				show(3000);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Volume keys pass through without showing the controller.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
			return true;
		}

		show(3000);
		return super.dispatchKeyEvent(event);
	}

	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			togglePlayPause();
			show(3000);
		}
	};

	public void updatePausePlay() {
		if (controllerView == null || playPauseButton == null
				|| mediaPlayer == null) {
			return;
		}

		// The icon follows the playing flag, not mediaPlayer.isPlaying(), so it can show the
		// wanted state before the player applies it.
		if (playing) {
			playPauseButton.setImageResource(pauseButtonDrawable);
		} else if (!playing) {
			playPauseButton.setImageResource(playButtonDrawable);
		}
	}

	/**
	 * Starts true, so the first isFenvarixReady call starts playback unless a toggle or an
	 * end-of-track drag has cleared it.
	 */
	boolean playing = true;

	/**
	 * The flag flips even while the player is not ready; isFenvarixReady applies it later.
	 */
	private void togglePlayPause() {
		if (mediaPlayer != null) {

			FenvarixLog.e("yolo", "isPlayerReady: " + playerReady);
			if (playing) {
				playing = false;
				if (playerReady) {
					mediaPlayer.pause();
				}
			} else {
				playing = true;
				if (playerReady) {
					mediaPlayer.start();
				}
			}
			updatePausePlay();
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStartTrackingTouch(SeekBar bar) {
			// 3,600,000 ms, one hour, keeps the controller up for the whole drag; the progress
			// loop is stopped so it does not move the thumb.
			show(3600000);
			seeking = true;
			handler.removeMessages(2);
			if (seekListener != null) {
				seekListener.onSeekStart();
			}
			FenvarixLog.e("yolo", "startTouch: isPlayerReady: " + playerReady);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (mediaPlayer == null) {
				return;
			}

			long duration = mediaPlayer.getDuration();
			// Maps the 0–1000 scale back to ms. For example, a duration of 200,000 and progress
			// 250 give 50,000.
			long newposition = (duration * progress) / 1000L;

			int positionSeconds = (int) (newposition / 1000);
			int durationSeconds = (int) (duration / 1000);
			// Within the last second counts as the end. For example, with a 200 s duration any
			// position from 199,000 ms shows the play icon and clears playing.
			if (positionSeconds >= durationSeconds - 1) {
				if (playPauseButton != null) {
					playPauseButton.setImageDrawable(getResources().getDrawable(
							playButtonDrawable));
				}
				playing = false;
			}

			// Calls from updateProgress's setProgress have fromuser false; while not ready they
			// are ignored, so seekPosition keeps the position the user picked.
			if (fromuser || playerReady) {
				seekPosition = newposition;
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			seeking = false;
			// Seeks to the last stored seekPosition; a drag with no progress change seeks to
			// whatever was stored before.
			mediaPlayer.seekTo((int) seekPosition);
			updateProgress();
			updatePausePlay();
			if (currentTimeView != null) {
				currentTimeView.setText(formatTime((int) seekPosition));
			}
			// Restarts the refresh loop that onStartTrackingTouch stopped.
			handler.sendEmptyMessage(2);
			if (seekListener != null) {
				seekListener.onSeekEnd();
			}
		}
	};

	boolean seeking;

	@Override
	public void setEnabled(boolean enabled) {
		if (playPauseButton != null) {
			playPauseButton.setEnabled(enabled);
		}
		if (forwardButton != null) {
			forwardButton.setEnabled(enabled);
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			// Next and prev are enabled only when they have a listener; updateButtonStates then
			// re-disables what the player cannot do.
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		updateButtonStates();
		super.setEnabled(enabled);
	}

	private View.OnClickListener rewindListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mediaPlayer == null) {
				return;
			}
			if (seekListener != null) {
				seekListener.onSeekStart();
			}
			int position;
			if (!playerReady) {
				position = (int) seekPosition;
			} else {
				position = mediaPlayer.getCurrentPosition();
			}
			// Clamped at 0. For example, 5,000 ms becomes 0 rather than −3,000.
			position = Math.max(0, position - 8000);
			mediaPlayer.seekTo(position);
			seekPosition = position;
			updateProgress();
			show(3000);
			if (seekListener != null) {
				seekListener.onSeekEnd();
			}
		}
	};

	private View.OnClickListener forwardListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mediaPlayer == null) {
				return;
			}
			if (seekListener != null) {
				seekListener.onSeekStart();
			}
			int position;
			if (!playerReady) {
				position = (int) seekPosition;
			} else {
				position = mediaPlayer.getCurrentPosition();
			}
			// The new position is also stored in seekPosition, so a not-ready player continues
			// from it on the next skip.
			position += 5000;
			mediaPlayer.seekTo(position);
			seekPosition = position;
			updateProgress();
			show(3000);
			if (seekListener != null) {
				seekListener.onSeekEnd();
			}
		}
	};

	private void updatePrevNextButtons() {
		if (nextButton != null) {
			// Reattaches the current listeners; a button is enabled only when its listener is
			// non-null.
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}

		if (prevButton != null) {
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);
		}
	}

	public void setPrevNextListeners(View.OnClickListener next,
			View.OnClickListener prev) {
		nextListener = next;
		prevListener = prev;
		prevNextListenersSet = true;

		// Before setAnchorView the listeners are only stored, and bindViews applies them later;
		// visibility is changed only for controllers built in code.
		if (controllerView != null) {
			updatePrevNextButtons();
			if (nextButton != null && !fromXml)
				nextButton.setVisibility(View.VISIBLE);
			if (prevButton != null && !fromXml)
				prevButton.setVisibility(View.VISIBLE);
		}
	}

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		int getAudioSessionId();
	}

	public void isFenvarixReady(boolean ready) {
		// Applies the pending playing flag to the player unless a drag is in progress; the flag is
		// applied whether ready is true or false.
		playerReady = ready;
		if (!seeking) {
			if (playing) {
				mediaPlayer.start();
			} else {
				mediaPlayer.pause();
			}
			updatePausePlay();
		}
	}

	public void setSeekEventListener(SeekEventListener seekListener) {
		this.seekListener = seekListener;
	}

	/**
	 * onSeekStart and onSeekEnd bracket both seek-bar drags and rewind or skip-forward clicks.
	 */
	public interface SeekEventListener {

		void onSeekStart();

		void onSeekEnd();
	}

	// Set IDs

	public void setLayoutFileId(int layoutFileId) {
		this.layoutFileId = layoutFileId;
	}

	public void setPlayPauseButtonId(int playPauseButtonId) {
		this.playPauseButtonId = playPauseButtonId;
	}

	public void setForwardButtonId(int forwardButtonId) {
		this.forwardButtonId = forwardButtonId;
	}

	public void setRewindButtonId(int rewindButtonId) {
		this.rewindButtonId = rewindButtonId;
	}

	public void setPrevButtonId(int prevButtonId) {
		this.prevButtonId = prevButtonId;
	}

	public void setNextButtonId(int nextButtonId) {
		this.nextButtonId = nextButtonId;
	}

	public void setSeekbarId(int seekbarId) {
		this.seekbarId = seekbarId;
	}

	public void setCurrentTimeTextviewId(int currentTimeTextviewId) {
		this.currentTimeTextviewId = currentTimeTextviewId;
	}

	public void setEndTimeTextviewId(int endTimeTextviewId) {
		this.endTimeTextviewId = endTimeTextviewId;
	}

	public void setPlayButtonDrawable(int playButtonDrawable) {
		this.playButtonDrawable = playButtonDrawable;
	}

	public void setPauseButtonDrawable(int pauseButtonDrawable) {
		this.pauseButtonDrawable = pauseButtonDrawable;
	}
}
