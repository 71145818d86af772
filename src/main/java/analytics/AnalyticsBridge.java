/*
 * Connects a deferred analytics connector to the listener and logger this object hands out. Until
 * the connector arrives, listeners go to the initial handler and are queued while it is a z4.c_2,
 * and logged events go to the initial logger. onConnectorAvailable then registers an
 * AnalyticsListener, replays the queue into a new y4.d_2, wires it and a y4.c_2 into that
 * listener, and swaps both volatile fields under the object lock.
 */
package analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import y4.f_2;

import z4.b_2;
import z4.c_2;

public class AnalyticsBridge {

    private final u5.a_2<u4.a_2> connectorProvider;

    private volatile b_2 handler;
    /**
     * Guarded by this object's lock; listeners that arrive before the swap are kept here so
     * onConnectorAvailable can replay them onto the replacement handler.
     */
    private final List<z4.a_2> pendingListeners;
    private volatile y4.a_2 analyticsLogger;

    public AnalyticsBridge(u5.a_2<u4.a_2> connectorProvider) {
        this(connectorProvider, new c_2(), new f_2());
    }

    public AnalyticsBridge(u5.a_2<u4.a_2> connectorProvider, b_2 handler, y4.a_2 analyticsLogger) {
        this.connectorProvider = connectorProvider;
        this.handler = handler;
        pendingListeners = new ArrayList<>();
        this.analyticsLogger = analyticsLogger;

        // Subscribing last means every field is assigned before onConnectorAvailable can run.
        subscribeToConnector();
    }

    private void subscribeToConnector() {
        connectorProvider.a(
                (u5.b_2<u4.a_2> provider) -> {
                    onConnectorAvailable(provider);
                });
    }

    private void onConnectorAvailable(u5.b_2<u4.a_2> connectorProvider) {
        x4.f_2.f().b("AnalyticsConnector now available.");
        u4.a_2 analyticsConnector = connectorProvider.get();
        y4.e_2 firebaseLogger = new y4.e_2(analyticsConnector);

        AnalyticsListener listener = new AnalyticsListener();
        u4.a_2.a_3 analyticsConnectorHandle = registerListener(analyticsConnector, listener);

        // A null handle means neither origin could be registered, so the initial handler and
        // logger stay in place.
        if (analyticsConnectorHandle == null) {
            x4.f_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }

        x4.f_2.f().b("Registered Firebase Analytics listener.");
        y4.d_2 analyticsHandler = new y4.d_2();
        y4.c_2 connectorLogger =
                new y4.c_2(firebaseLogger, 500, TimeUnit.MILLISECONDS);

        // Holding the lock that addListener also takes means a concurrent listener lands either in
        // pendingListeners before this replay or on the new handler after it.
        synchronized (this) {
            for (z4.a_2 listener1 : pendingListeners) {
                analyticsHandler.a(listener1);
            }

            // Set the handlers.
            listener.setFallbackHandler(analyticsHandler);
            listener.setClxHandler(connectorLogger);

            handler = analyticsHandler;
            analyticsLogger = connectorLogger;
        }
    }

    private void addListener(z4.a_2 listener) {
        synchronized (this) {
            if (handler instanceof c_2) {
                pendingListeners.add(listener);
            }
            handler.a(listener);
            return;
        }
    }

    public b_2 getListener() {
        // Each call of the returned lambda goes through addListener, so callers always reach
        // whichever handler is current.
        return listener -> addListener(listener);
    }

    public y4.a_2 getLogger() {
        return (name, bundle) -> logEvent(name, bundle);
    }

    private void logEvent(String name, Bundle bundle) {
        analyticsLogger.a(name, bundle);
    }

    private static u4.a_2.a_3 registerListener(u4.a_2 connector, AnalyticsListener listener) {
        // Registers under origin "clx" first and only tries "crash" when that returns null; the
        // result is null if both fail.
        u4.a_2.a_3 handle = connector.a("clx", listener);
        if (handle == null) {
            x4.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            handle = connector.a("crash", listener);
            if (handle != null) {
                x4.f_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now "
                                        + "available. For improved performance and compatibility "
                                        + "with Crashlytics, please update to the latest version.");
            }
        }
        return handle;
    }
}
