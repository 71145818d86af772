package org.pjsip.pjsua2;

/** Stand-in for pjsua2's CallMediaInfo: one media's type (1 audio) and status (1 active, 2 local hold). */
public class CallMediaInfo {
    private final int type;
    private final int status;

    CallMediaInfo(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
