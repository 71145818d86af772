package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Ringer class provides functionality for playing rings, based on current ringer mode
 * 
 */
public class Ringer {
    
    private enum RingerEvent {
        INIT, STOP, SILENT, VIBRATE, RING, RING_BACK, CALL_WAITING
    }
    
    private final Context context;
    
    private final HandlerThread ringerThread;
    private final RingerHandler handler;
    
    private boolean ringing;
    
    public Ringer() {
        this.context = VoxoxApp.getInstance();
        this.ringerThread = new HandlerThread("Ringer");
        this.ringerThread.start();
        this.handler = new RingerHandler(ringerThread.getLooper());
    }
    
    /**
     * Releases all Android ringer-based resources
     */
    public void release() {
        stop();
        // quitSafely lets the STOP message queued by stop() run before the thread exits.
        ringerThread.quitSafely();
    }
    
    /**
     * Starts the 'ring back' tone
     */
    public void startRingBack() {
        if (!ringing) {
            ringing = true;
            sendRingerEvent(RingerEvent.RING_BACK);
        }
    }
    
    /**
     * Plays the ringer, according to current ringer mode profile
     */
    public void ringByRingerMode() {
        int ringerMode = getAudioManager().getRingerMode();
        switch (ringerMode) {
        case AudioManager.RINGER_MODE_SILENT:
            sendRingerEvent(RingerEvent.SILENT);
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            sendRingerEvent(RingerEvent.VIBRATE);
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            sendRingerEvent(RingerEvent.RING);
            break;
        }
    }
    
    /**
     * Stops ringer from playing anything, until next invocation to start/playCallWait..
     */
    public void stop() {
        handler.requestStop();
        // This flag is checked by startRingBack only, so a ringback cannot start twice until stop
        // is called.
        ringing = false;
    }
    
    /**
     * Plays 'call waiting' tone
     */
    public void playCallWaiting() {
        sendRingerEvent(RingerEvent.CALL_WAITING);
    }
    
    // ===========================================================
    // Internal Methods
    // ===========================================================
    
    /**
     * Get the audio manager instance
     * 
     * @return The AudioManager
     */
    private AudioManager getAudioManager() {
        return (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sends ringer event to the ringer thread
     * 
     * @param ringerEvent Event to send
     */
    private void sendRingerEvent(RingerEvent ringerEvent) {
        // Make sure we always initialize beforehand
        handler.sendMessage(handler.obtainMessage(RingerEvent.INIT.ordinal()));
        // Send the event itself
        handler.sendMessage(handler.obtainMessage(ringerEvent.ordinal()));
    }
    
    /**
     * Returns if vibrate is set when ringing
     * 
     * @return True if vibrate is active or False if not
     */
    private boolean isVibrateWhenRinging() {
        // The setting counts as on only when it is exactly 1, and a missing setting counts as off.
        return 1 == Settings.System.getInt(VoxoxApp.getInstance().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
    }

    /**
     * Ringer handler - handles all ringer work on a single handler thread
     * 
     */
    private class RingerHandler extends Handler {
        
        private boolean active;
        
        private ToneGenerator toneGenerator;
        private Ringtone ringtone;
        private Vibrator vibrator;
        
        private final Object loopToken = new Object();
        
        RingerHandler(Looper looper) {
            super(looper);
        }
        
        /**
         * Stops all sound/vibration
         */
        private void stopAll() {
            // Delayed RING, VIBRATE and other looping messages are removed as well, so the loops
            // end here.
            removeCallbacksAndMessages(loopToken);
            if (toneGenerator != null) {
                toneGenerator.stopTone();
                toneGenerator = null;
            }
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
        }
        
        /**
         * Initializes the ringtone, tone generator and vibrator
         * 
         * @return Always true
         */
        private boolean initialize() {
            // Stop ringing if it is ringing before changing the ringtone
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
            
            try {
                // Get the default ringtone
                ringtone = RingtoneManager.getRingtone(context, Uri.parse(Settings.System.DEFAULT_RINGTONE_URI.toString()));
            } catch (SecurityException se) {
                // Without permission to read storage the ringtone stays null or keeps its earlier
                // value, and RING falls back to the tone generator.
                AnalyticsTracker.getInstance().trackInvalidDevice("Ringer", "SecurityException", "initialize() SecurityException permission required READ_EXTERNAL_STORAGE");
            }

            if (toneGenerator == null) {
                // Need to create a tone generator if we don't have one already
                toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            }

            if (vibrator == null) {
                // Create a vibrator instance
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            return true;
        }

        /**
         * Requests ringer observer to stop at it's correct time, synchronized
         */
        private void requestStop() {
            // Mark ringer faster as inactive, not to process anything that
            // is left in the queue to process
            active = false;
            // Request the stop on the handler thread
            sendMessage(obtainMessage(RingerEvent.STOP.ordinal()));
        }

        @Override
        public void handleMessage(Message msg) {
            // Initialize if we should
            if (RingerEvent.INIT.ordinal() == msg.what) {
                // INIT always sets active to true, so any event queued after INIT runs even when
                // stop was requested before it.
                active = initialize();
            }
            // Stop all operations if requested
            else if (RingerEvent.STOP.ordinal() == msg.what) {
                active = false;
            }
            // Start ringing
            else if (RingerEvent.RING.ordinal() == msg.what) {
                if (active) {
                    if (ringtone != null) {
                        if (!ringtone.isPlaying()) {
                            ringtone.play();
                        }
                        if (isVibrateWhenRinging()) {
                            // Vibration is queued as its own looping message next to the ringtone;
                            // it keeps repeating while active stays true.
                            sendMessage(obtainMessage(RingerEvent.VIBRATE.ordinal(), loopToken));
                        }
                    }
                    else {
                        // No ringtone available, fall back to the tone generator
                        
                        // Play 2 seconds of ring tone, then pause for 2 seconds, and so forth
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL, 2000);
                        // The tone is played for 2 s and the message repeats every 4 s, which
                        // gives 2 s of sound and 2 s of silence until a STOP arrives.
                        sendMessageDelayed(obtainMessage(RingerEvent.RING.ordinal(), loopToken), 4000);
                    }
                }
            }
            // Vibrate if we should
            else if (RingerEvent.VIBRATE.ordinal() == msg.what) {
                if (active) {
                    // The device vibrates 1 s in every 2 s cycle.
                    CompatUtils.vibrateFor(vibrator, 1000);
                    // Create another message, so that we can check if should vibrate.
                    // Makes sure we get this eliminated, once we are canceled.
                    sendMessageDelayed(obtainMessage(RingerEvent.VIBRATE.ordinal(), loopToken), 2000);
                    
                }
            }
            // Play "call waiting" element
            else if (RingerEvent.CALL_WAITING.ordinal() == msg.what) {
                if (active) {
                    // A 300 ms beep is repeated every 5 s.
                    toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING, 300);
                    // Create another message, so that we can check if we should cancel playing.
                    // Makes sure we get this eliminated, once we are canceled.
                    sendMessageDelayed(obtainMessage(RingerEvent.CALL_WAITING.ordinal(), loopToken), 5000);
                }
            }
            // Play "ringback" element
            else if (RingerEvent.RING_BACK.ordinal() == msg.what) {
                if (active) {
                    // Play 2 seconds of ringback tone, then pause for 2 seconds, and so forth
                    toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK, 2000);
                    sendMessageDelayed(obtainMessage(RingerEvent.RING_BACK.ordinal(), loopToken), 4000);
                }
            }
            
            // If we are not active, stop all operations when we are here
            if (!active) {
                // Runs after every message while inactive, so a STOP, or any event that arrives
                // after a stop, clears queued messages and playing sound.
                stopAll();
            }
        }
        
    }
    
    
}
