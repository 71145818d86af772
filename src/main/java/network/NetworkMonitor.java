/*
 * Registers one default-network callback with ConnectivityManager when the first listener arrives
 * and removes it when the last one leaves. Each callback becomes a network and a type, which are
 * compared with the cached pair; only a change is forwarded to listeners. A change of type is also
 * reported as a network change, except for the first report after registration.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.belrorix.voxox.internal.VoxoxApp;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network while anyone listens. Listeners hear of every new default network
 * or its loss (onNetworkStateChanged), and of moves to another kind of network (onNetworkChanged).
 */
public enum NetworkMonitor {
    INSTANCE;

    public enum NetworkType {
        CONNECTED_WIFI, CONNECTED_MOBILE, CONNECTED_OTHER, DISCONNECTED
    }

    public interface NetworkListener {
        void onNetworkStateChanged(NetworkType type);

        void onNetworkChanged(NetworkType type);
    }

    /**
     * Copy-on-write, so iterating the listeners tolerates concurrent adds and removes; addIfAbsent
     * keeps a listener from being notified twice.
     */
    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private ConnectivityManager.NetworkCallback callback;
    private Network currentNetwork;
    /**
     * Null until the first callback after registration, which suppresses onNetworkChanged for that
     * first report.
     */
    private NetworkType currentType;

    public synchronized void registerListener(NetworkListener listener) {
        listeners.addIfAbsent(listener);
        if (callback == null) {
            final ConnectivityManager cm = getConnectivityManager();
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    onDefaultNetwork(network, typeOf(cm.getNetworkCapabilities(network)));
                }

                @Override
                public void onLost(Network network) {
                    onDefaultNetwork(null, NetworkType.DISCONNECTED);
                }
            };
            cm.registerDefaultNetworkCallback(callback);
        }
    }

    public synchronized void unregisterListener(NetworkListener listener) {
        listeners.remove(listener);
        // Clearing the cache here makes the next registration start as if new.
        if (listeners.isEmpty() && callback != null) {
            getConnectivityManager().unregisterNetworkCallback(callback);
            callback = null;
            currentNetwork = null;
            currentType = null;
        }
    }

    private synchronized void onDefaultNetwork(Network network, NetworkType type) {
        // Repeat reports, such as a second onAvailable for the same network, are dropped.
        if (Objects.equals(network, currentNetwork) && type == currentType) {
            return;
        }
        NetworkType previousType = currentType;
        currentNetwork = network;
        currentType = type;
        for (NetworkListener listener : listeners) {
            listener.onNetworkStateChanged(type);
        }
        // For example, Wi-Fi to cellular gives both calls with CONNECTED_MOBILE, while one Wi-Fi
        // network to another gives only onNetworkStateChanged.
        if (previousType != null && previousType != type) {
            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(type);
            }
        }
    }

    private static NetworkType typeOf(NetworkCapabilities caps) {
        // Wi-Fi is tested before cellular, so a network with both transports counts as Wi-Fi;
        // missing capabilities count as disconnected.
        if (caps == null) {
            return NetworkType.DISCONNECTED;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.CONNECTED_WIFI;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CONNECTED_MOBILE;
        }
        return NetworkType.CONNECTED_OTHER;
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) VoxoxApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
