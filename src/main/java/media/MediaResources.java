package media;

import android.content.Context;
import android.media.AudioManager;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * The device audio settings calls share; release() hands them back once the call service ends.
 */
public enum MediaResources {
    INSTANCE;

    public void release() {
        AudioManager audioManager = (AudioManager) VoxoxApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // With no audio service there is nothing to release.
        if (audioManager != null) {
            // Unmuting keeps a mute set during a call from outlasting it.
            audioManager.setMicrophoneMute(false);
        }
    }
}
