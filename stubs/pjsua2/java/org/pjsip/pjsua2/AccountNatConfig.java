package org.pjsip.pjsua2;

/** Stand-in for pjsua2's AccountNatConfig: ICE, NAT64 and TURN settings. */
public class AccountNatConfig {
    /**
     * Never read here, so ICE, NAT64 and TURN settings change nothing in this stub.
     */
    private boolean iceEnabled;
    private int iceTrickle;
    private int nat64Opt;
    private boolean turnEnabled;
    private String turnServer = "";
    private String turnUserName = "";
    private String turnPassword = "";

    public void setIceEnabled(boolean value) {
        iceEnabled = value;
    }

    public void setIceTrickle(int value) {
        iceTrickle = value;
    }

    public void setNat64Opt(int value) {
        nat64Opt = value;
    }

    public void setTurnEnabled(boolean value) {
        turnEnabled = value;
    }

    public void setTurnServer(String value) {
        turnServer = value;
    }

    public void setTurnUserName(String value) {
        turnUserName = value;
    }

    public void setTurnPassword(String value) {
        turnPassword = value;
    }
}
