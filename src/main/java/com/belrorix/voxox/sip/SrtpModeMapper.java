/*
 * Maps the app's secure-media setting to the integer SRTP use value that pjsua2 expects.
 */
package com.belrorix.voxox.sip;

public class SrtpModeMapper {

    // 0: SRTP disabled, 1: optional, 2: mandatory
    public static int toPjSrtpUse(SipTypes.SecureMediaMode mode) {
        int srtpUse = 2;
        // MANDATORY keeps the starting value 2, and every mode other than DISABLED and MANDATORY
        // becomes 1.
        switch (mode) {
            case DISABLED:
                srtpUse = 0;
                break;
            case MANDATORY:
                break;
            default:
                srtpUse = 1;
                break;
        }
        return srtpUse;
    }

}
