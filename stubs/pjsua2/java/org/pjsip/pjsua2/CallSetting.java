package org.pjsip.pjsua2;

/** Stand-in for pjsua2's CallSetting: audio/video stream counts and flags (1 = PJSUA_CALL_UNHOLD). */
public class CallSetting {
    private long audioCount = 1;
    private long videoCount;
    private long flag;

    public void setAudioCount(long value) {
        audioCount = value;
    }

    public void setVideoCount(long value) {
        videoCount = value;
    }

    public void setFlag(long value) {
        flag = value;
    }

    long getFlag() {
        return flag;
    }
}
