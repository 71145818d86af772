package org.pjsip.pjsua2;

/** Stand-in for pjsua2's OnCallTsxStateParam: a transaction event carrying the received message. */
public class OnCallTsxStateParam {
    private final SipEvent e;

    OnCallTsxStateParam(String wholeMsg) {
        this.e = new SipEvent(wholeMsg);
    }

    public SipEvent getE() {
        return e;
    }
}
