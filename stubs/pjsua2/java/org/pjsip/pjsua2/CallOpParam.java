package org.pjsip.pjsua2;

/** Stand-in for pjsua2's CallOpParam: the status code and call setting of a call operation. */
public class CallOpParam {
    private final CallSetting opt = new CallSetting();
    private int statusCode;

    public void setStatusCode(int value) {
        statusCode = value;
    }

    public CallSetting getOpt() {
        return opt;
    }

    int getStatusCode() {
        return statusCode;
    }
}
