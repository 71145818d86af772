package org.pjsip.pjsua2;

/** Stand-in for pjsua2's TlsInfo: the TLS side of a transport. */
public class TlsInfo {
    private final boolean established;

    TlsInfo(boolean established) {
        this.established = established;
    }

    public boolean getEstablished() {
        return established;
    }
}
