package org.pjsip.pjsua2;

/** Stand-in for pjsua2's TsxStateEvent: what changed a transaction's state. */
public class TsxStateEvent {
    private final TsxStateEventSrc src;

    TsxStateEvent(String wholeMsg) {
        this.src = new TsxStateEventSrc(wholeMsg);
    }

    public TsxStateEventSrc getSrc() {
        return src;
    }
}
