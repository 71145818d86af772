/*
 * Reports the device's network state in two independent ways. The first reads the active network's
 * transport and internet capability from ConnectivityManager. The second walks every network
 * interface to find which IP family is available. The transport name feeds support reports. The IP
 * family also decides whether a host counts as reachable.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belrorix.voxox.sip.SipTypes;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network state: the active transport and the IP family of its addresses.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Holds only the transport label built by getNetworkState.
     */
    public static final class NetworkState {
        private final String networkName;

        NetworkState(String networkName) {
            this.networkName = networkName;
        }

        public String getNetworkName() {
            return networkName;
        }
    }

    public static NetworkState getNetworkState(Context context) {
        NetworkCapabilities caps = getCapabilities(context);
        // "NONE" remains when there is no connectivity service or no capabilities for the active
        // network.
        String name = "NONE";
        if (caps != null) {
            // Checked in this order, so a network that reports both Wi-Fi and cellular transports
            // is labelled "WIFI".
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                name = "WIFI";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                name = "MOBILE";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                name = "ETHERNET";
            } else {
                name = "OTHER";
            }
        }
        return new NetworkState(name);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkCapabilities caps = getCapabilities(context);
        // Looks only at the INTERNET capability, not at whether the network was validated.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** True when an interface other than loopback is up, so a call to the host can go out. */
    public static boolean isHostReachable(String host) {
        // The result is getIpVersion's. It is true when any up, non-loopback interface has an IPv4
        // address or a non-link-local IPv6 address.
        return getIpVersion() != SipTypes.IpVersion.UNKNOWN;
    }

    /** IPv4 when an interface has a routable IPv4 address, else IPv6 when one has IPv6, else UNKNOWN. */
    public static SipTypes.IpVersion getIpVersion() {
        // Remembers IPv6 while the walk keeps looking for IPv4, which wins as soon as one is
        // found.
        boolean v6 = false;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return SipTypes.IpVersion.IPv4;
                    }
                    // Link-local IPv6 (fe80::/10) is present on most up interfaces and does not
                    // count.
                    if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        v6 = true;
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // A SocketException, or a NullPointerException from Collections.list on a null
            // enumeration, ends the walk. Any IPv6 found before that is still reported.
            AppLog.logWarning("NetworkUtils", "getIpVersion() : " + e);
        }
        return v6 ? SipTypes.IpVersion.IPv6 : SipTypes.IpVersion.UNKNOWN;
    }

    private static NetworkCapabilities getCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable.
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }
}
