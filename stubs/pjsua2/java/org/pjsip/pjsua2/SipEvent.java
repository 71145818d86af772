package org.pjsip.pjsua2;

/** Stand-in for pjsua2's SipEvent: a SIP event with its body. */
public class SipEvent {
    private final SipEventBody body;

    SipEvent(String wholeMsg) {
        this.body = new SipEventBody(wholeMsg);
    }

    public SipEventBody getBody() {
        return body;
    }
}
