/*
 * Builds SIP URI and host:port strings by plain concatenation for dialed numbers, transport
 * endpoints and user addresses. Only the phone number is cleaned up: its separators are stripped
 * and it is percent-encoded, while host names and user names are inserted as given.
 */
package com.belrorix.voxox.sip;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

final class SipUriUtils {

    static String buildNumberUri(String phoneNumber, String hostName, int portNumber) {
        return "sip:"
                + encodeUriPart(PhoneNumberUtils.stripSeparators(phoneNumber))
                + "@"
                + hostName
                + ":"
                + portNumber;
    }

    static String buildTransportUri(SipTypes.TransportType transportType, String hostName, int portNumber) {
        return "sip:"
                + hostName
                + ":"
                + portNumber
                + SipTypes.TransportType.getTransportParameter(transportType);
    }

    static String encodeUriPart(String input) {
        // Letters, digits and the listed characters stay literal and everything else is escaped,
        // so "+1555*72#" becomes "+1555*72%23".
        return Uri.encode(input, "&=+$,;?/-_.!~*'()");
    }

    static String formatHostPort(String hostName, int port) {
        return hostName + ":" + String.valueOf(port);
    }

    static String buildAddressUri(String userName, String hostName) {
        return "sip:" + userName + "@" + hostName;
    }

}
