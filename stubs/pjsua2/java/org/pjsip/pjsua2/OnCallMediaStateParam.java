package org.pjsip.pjsua2;

/** Stand-in for pjsua2's OnCallMediaStateParam: the media state is read through Call.getInfo(). */
public class OnCallMediaStateParam {
}
