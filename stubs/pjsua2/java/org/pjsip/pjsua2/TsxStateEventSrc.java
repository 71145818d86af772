package org.pjsip.pjsua2;

/** Stand-in for pjsua2's TsxStateEventSrc: the received message that drove the transaction. */
public class TsxStateEventSrc {
    private final SipRxData rdata;

    TsxStateEventSrc(String wholeMsg) {
        this.rdata = new SipRxData(wholeMsg);
    }

    public SipRxData getRdata() {
        return rdata;
    }
}
