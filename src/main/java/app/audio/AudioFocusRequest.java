package app.audio;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;

/**
 * One audio focus request: the gain asked for, the attributes of what will play and the listener
 * told of focus changes.
 */
public final class AudioFocusRequest {
    private final AudioFocusRequestCompat request;

    private AudioFocusRequest(AudioFocusRequestCompat request) {
        this.request = request;
    }

    AudioFocusRequestCompat getRequest() {
        return request;
    }

    public static final class AudioFocusRequestBuilder {
        private final AudioFocusRequestCompat.Builder builder;

        public AudioFocusRequestBuilder(int focusGain) {
            builder = new AudioFocusRequestCompat.Builder(focusGain);
        }

        public AudioFocusRequestBuilder setAudioAttributes(AudioAttributesCompat attributes) {
            builder.setAudioAttributes(attributes);
            return this;
        }

        public AudioFocusRequestBuilder setOnFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
            builder.setOnAudioFocusChangeListener(listener);
            return this;
        }

        public AudioFocusRequest build() {
            return new AudioFocusRequest(builder.build());
        }
    }
}
