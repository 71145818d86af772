/*
 * Gives keypad feedback. A key press vibrates, plays a short tone, or does both, depending on
 * system settings and the ringer mode, and a key release vibrates again. prepare() must run before
 * key events: it reads the settings and the ringer mode, creates the timer and tone generator, and
 * fetches the vibrator. release() stops the generator and cancels the timer. Each tone starts on
 * its own thread and is stopped by a timer task 80 ms later, and the shared lock guards those uses
 * of the generator.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.Timer;
import java.util.TimerTask;

import app.util.CompatUtils;

public class KeyToneFeedback {
	private Activity act;
	private Vibrator vibrator;
	private Timer timer;
	private ToneGenerator toneGenerator;

	/** Synchronize on this object whenever accessing toneGenerator. */
	private Object lock = new Object();

	/**
	 * Fixed at construction: the voice-call stream when in a call, otherwise the music stream.
	 */
	private int streamType;

	/**
	 * Stays 0 until prepare() runs, and 0 is RINGER_MODE_SILENT, so key presses and releases give
	 * no feedback before prepare().
	 */
	private int ringerMode;

	/**
	 * These true defaults are overwritten from system settings by each prepare() call.
	 */
	private boolean dtmfEnabled = true;
	private boolean hapticEnabled = true;
	private boolean inCall;

	public KeyToneFeedback(Activity act, boolean inCall) {
		super();
		this.act = act;
		this.inCall = inCall;
		streamType = (inCall) ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;

	}

	/**
	 * Vibrates first, then plays the tone on a new thread so the caller never waits on the lock.
	 */
	private void startFeedback(int toneType) {

		if (hapticEnabled) {
			vibrate();
		}
		if (dtmfEnabled) {
			new ToneStartThread(toneType).start();

		}

	}
	/**
	 * Silent mode gives nothing, vibrate mode gives haptics only, normal mode gives haptics and
	 * tone, and any other value gives nothing.
	 */
	public void onKeyPressed(int toneType) {
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (hapticEnabled) {
				vibrate();
			}
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			startFeedback(toneType);

			break;
		default:
			break;
		}
	}

	public void onKeyReleased() {

		// Release vibrates in both vibrate and normal mode.
		if (hapticEnabled && ringerMode != AudioManager.RINGER_MODE_SILENT) {
			vibrate();
		}

	}

	public void release() {

		// Clearing the fields under the lock makes a pending ToneStartThread or ToneStopTask see
		// null and return, and a later prepare() can then recreate them.
		synchronized (lock) {

			if (toneGenerator != null) {
				toneGenerator.stopTone();
				toneGenerator.release();
				toneGenerator = null;
			}
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
	}

	/**
	 * Reads the dial tone and haptic feedback settings and the ringer mode,
	 * and sets up the tone generator and vibrator accordingly.
	 */

	public void prepare() {

		dtmfEnabled = isDtmfToneEnabled(inCall);
		hapticEnabled = isHapticFeedbackEnabled();

		if (dtmfEnabled) {
			synchronized (lock) {
				if (timer == null) {
					timer = new Timer("Dialtone-timer");
				}

				if (toneGenerator == null) {
					try {
						// 50 is the volume on ToneGenerator's 0 to 100 scale.
						toneGenerator = new ToneGenerator(streamType, 50);

						if (!inCall) {
							// If we are playing local tones, we need to ensure
							// that we are in
							// STREAM_MUSIC mode.
							act.setVolumeControlStream(streamType);
						}
					} catch (RuntimeException e) {

						// If construction fails, the generator stays null and each later
						// ToneStartThread returns without sound.
						toneGenerator = null;
					}
				}
			}

		} else {
			timer = null;
			toneGenerator = null;
		}
		if (hapticEnabled) {
			if (vibrator == null) {
				vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
			}
		} else {
			vibrator = null;
		}

		// The ringer mode is sampled only here, so a change takes effect at the next prepare().
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		ringerMode = am.getRingerMode();

	}

	private boolean isDtmfToneEnabled(boolean inCall) {

		// A missing setting reads as 1, so the tone counts as enabled by default.
		return Settings.System.getInt(act.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

	}

	private boolean isHapticFeedbackEnabled() {
		return Settings.System.getInt(act.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
	}

	private void vibrate() {
		// Every haptic pulse passes the same duration, 50, to CompatUtils.vibrateFor.
		CompatUtils.vibrateFor(vibrator, 50);
	}

	class ToneStartThread extends Thread {
		private final int toneType;

		ToneStartThread(int toneType) {
			this.toneType = toneType;
		}

		public void run() {
			synchronized (lock) {
				if (toneGenerator == null) {
					// vaihtoehtoinen ToneGenerator prepare ei ole onnistunut j.
					// on remnant asynkroninen task
					return;
				}
				// Stopping first lets a quick second press restart the tone instead of overlapping
				// the first one.
				toneGenerator.stopTone();
				toneGenerator.startTone(toneType);

				timer.schedule(new ToneStopTask(), 80);
			}
		}

	}

	/**
	 * Checks for null because release() may run between scheduling and firing.
	 */
	class ToneStopTask extends TimerTask {

		@Override
		public void run() {
			synchronized (lock) {
				if (toneGenerator == null) {
					return;
				}
				toneGenerator.stopTone();

			}
		}
	}
}
