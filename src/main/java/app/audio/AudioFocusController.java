package app.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioManagerCompat;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Holds audio focus for one player or call at a time: requests it, remembers whether it was
 * granted, and gives it back.
 */
public class AudioFocusController {
    private final AudioManager audioManager;
    private AudioFocusRequest heldRequest;
    private boolean focused;

    public AudioFocusController() {
        audioManager = (AudioManager) VoxoxApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestFocus(AudioFocusRequest request) {
        focused = AudioManagerCompat.requestAudioFocus(audioManager, request.getRequest())
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (focused) {
            heldRequest = request;
        }
    }

    public boolean hasFocus() {
        return focused;
    }

    public void abandonFocus() {
        if (heldRequest != null) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, heldRequest.getRequest());
            heldRequest = null;
        }
        focused = false;
    }

    /**
     * A transient loss pauses the player and a ducking loss lowers it; a permanent loss stops it.
     * Regaining focus restores the volume and resumes what a transient loss paused.
     */
    public AudioManager.OnAudioFocusChangeListener createFocusChangeListener(final PlayerControls player) {
        return new AudioManager.OnAudioFocusChangeListener() {
            private boolean pausedByLoss;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        focused = true;
                        player.setVolumeLevel(1f);
                        if (pausedByLoss) {
                            pausedByLoss = false;
                            player.play();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        player.setVolumeLevel(0.2f);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (player.isPlaying()) {
                            pausedByLoss = true;
                            player.pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        focused = false;
                        pausedByLoss = false;
                        player.stop();
                        break;
                }
            }
        };
    }
}
