package org.pjsip.pjsua2;

/** Stand-in for pjsua2's pjsip_transport_type_e constants (enums are ints in the Java binding). */
public final class pjsip_transport_type_e {
    public static final int PJSIP_TRANSPORT_TLS = 3;
}
