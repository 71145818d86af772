package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for pjsua2's AudioMedia: an audio port of the conference bridge; startTransmit and
 * stopTransmit connect and disconnect it to another port, the levels scale what it sends and hears.
 */
public class AudioMedia extends Media {
    private final Set<AudioMedia> sinks = Collections.synchronizedSet(new HashSet<>());
    private float rxLevel = 1f;
    private float txLevel = 1f;

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    /**
     * Stored only; unlike pjsua2, the level never scales any audio.
     */
    public void adjustRxLevel(float level) throws Exception {
        rxLevel = level;
    }

    public void adjustTxLevel(float level) throws Exception {
        txLevel = level;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        sinks.remove(sink);
    }

    boolean isTransmittingTo(AudioMedia sink) {
        return sinks.contains(sink);
    }

    /** A call's port leaves the bridge when the call ends. */
    void disconnectAll() {
        sinks.clear();
        Endpoint ep = Endpoint.instance();
        if (ep != null) {
            ep.audDevManager().getCaptureDevMedia().sinks.remove(this);
        }
    }
}
