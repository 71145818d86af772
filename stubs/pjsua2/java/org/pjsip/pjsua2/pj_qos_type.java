package org.pjsip.pjsua2;

/** Stand-in for pjsua2's pj_qos_type constants (enums are ints in the Java binding). */
public final class pj_qos_type {
    public static final int PJ_QOS_TYPE_VOICE = 3;
}
