package org.pjsip.pjsua2;

/** Stand-in for pjsua2's MediaConfig: the media settings (defaults as in pjsua). */
public class MediaConfig {
    private boolean hasIoqueue = true;
    private long threadCnt = 1;
    /**
     * Only stored here; pjsua2 runs its media clock at this rate.
     */
    private long clockRate = 16000;
    private long quality = 8;

    public void setHasIoqueue(boolean value) {
        hasIoqueue = value;
    }

    public void setThreadCnt(long value) {
        threadCnt = value;
    }

    public void setClockRate(long value) {
        clockRate = value;
    }

    public long getQuality() {
        return quality;
    }
}
