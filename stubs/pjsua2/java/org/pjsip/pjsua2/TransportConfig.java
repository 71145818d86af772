package org.pjsip.pjsua2;

/** Stand-in for pjsua2's TransportConfig: SIP or media transport settings. */
public class TransportConfig {
    private int qosType;

    public void setQosType(int value) {
        qosType = value;
    }

    int getQosType() {
        return qosType;
    }
}
