package org.pjsip.pjsua2;

/** Stand-in for pjsua2's SipEventBody: the transaction-state part of an event. */
public class SipEventBody {
    private final TsxStateEvent tsxState;

    SipEventBody(String wholeMsg) {
        this.tsxState = new TsxStateEvent(wholeMsg);
    }

    public TsxStateEvent getTsxState() {
        return tsxState;
    }
}
