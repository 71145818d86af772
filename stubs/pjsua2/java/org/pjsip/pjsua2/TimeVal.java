package org.pjsip.pjsua2;

/** Stand-in for pjsua2's TimeVal: a duration in seconds. */
public class TimeVal {
    /**
     * Whole seconds only; pjsua2's TimeVal also carries msec.
     */
    private final long sec;

    TimeVal(long sec) {
        this.sec = sec;
    }

    public long getSec() {
        return sec;
    }
}
