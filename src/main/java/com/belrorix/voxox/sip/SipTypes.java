/*
 * Groups the SIP enums for transport, IP version and media encryption, plus the default media mode
 * that SipConnectionConfig applies.
 */
package com.belrorix.voxox.sip;

public final class SipTypes {

    public enum TransportType { UNSPECIFIED, UDP, TCP, TLS , TLS6 ;

        /**
         * Returns the URI transport suffix: TCP gives ";transport=tcp", TLS and TLS6 give
         * ";transport=tls", and UDP or UNSPECIFIED give an empty string. A null type throws
         * NullPointerException.
         */
        public static String getTransportParameter(TransportType type) {
            String transport;
            switch (type) {
                case TCP :
                    transport = ";transport=tcp";
                    break;
                case TLS  :
                case TLS6 :
                    transport = ";transport=tls";
                    break;
                default :
                    transport = "";
                    break;
            }
            return transport;
        }
    }

    public enum IpVersion { IPv4, IPv6 , UNKNOWN;
         /**
          * This is a mutable field on an enum constant, so any change to it is shared by every
          * user of that constant.
          */
         public boolean preferred;
    }

    public enum SecureMediaMode {
        DISABLED,
        OPTIONAL,
        MANDATORY,
    }

    public static final SecureMediaMode DEFAULT_SECURE_MEDIA_MODE = SecureMediaMode.DISABLED;



}
