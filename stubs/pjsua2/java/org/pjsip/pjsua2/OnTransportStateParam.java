/*
 * Carries only state, type and TLS-established flag, without pjsua2's error status.
 */
package org.pjsip.pjsua2;

/** Stand-in for pjsua2's OnTransportStateParam: a SIP transport's state change. */
public class OnTransportStateParam {
    private final int state;
    private final String type;
    private final TlsInfo tlsInfo;

    OnTransportStateParam(int state, String type, boolean established) {
        this.state = state;
        this.type = type;
        this.tlsInfo = new TlsInfo(established);
    }

    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public TlsInfo getTlsInfo() {
        return tlsInfo;
    }
}
