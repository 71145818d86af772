package org.pjsip.pjsua2;

/** Stand-in for pjsua2's AudDevManager: the sound device's capture (microphone) and playback (speaker) ports. */
public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    /**
     * Separate objects here; pjsua2 uses bridge port 0 for both capture and playback.
     */
    public AudioMedia getCaptureDevMedia() {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() {
        return playbackDevMedia;
    }
}
