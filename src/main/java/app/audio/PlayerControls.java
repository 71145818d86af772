package app.audio;

/**
 * What an audio focus change may do to a player: pause or stop it, resume it, or lower its volume.
 */
public interface PlayerControls {
    void play();

    void pause();

    void stop();

    void setVolumeLevel(float volumeLevel);

    boolean isPlaying();
}
