package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for pjsua2's CallMediaInfoVector: a call's media, in SDP order. */
public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
