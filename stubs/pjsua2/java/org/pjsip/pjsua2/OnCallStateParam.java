package org.pjsip.pjsua2;

/** Stand-in for pjsua2's OnCallStateParam: the call's state is read through Call.getInfo(). */
public class OnCallStateParam {
}
