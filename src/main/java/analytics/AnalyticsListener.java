/*
 * Unpacks each connector message into an event name and a params bundle and routes it to one of
 * two handlers that AnalyticsBridge sets after registration: the clx handler when param "_o"
 * equals "clx", else the fallback.
 */
package analytics;

import android.os.Bundle;

import java.util.Locale;

import y4.b_2;

class AnalyticsListener implements u4.a_2.b_2 {

    private b_2 clxHandler;
    private b_2 fallbackHandler;

    @Override
    public void a(int i, Bundle bundle) {
        x4.f_2.f().i(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));
        if (bundle == null) {
            return;
        }

        String eventName = bundle.getString("name");
        // Messages without a "name" string are dropped.
        if (eventName == null) {
            return;
        }
        Bundle eventParams = bundle.getBundle("params");
        if (eventParams == null) {
            // A missing params bundle becomes empty so dispatchEvent can read "_o" without a null
            // check.
            eventParams = new Bundle();
        }
        dispatchEvent(eventName, eventParams);
    }

    public void setFallbackHandler(b_2 handler) {
        fallbackHandler = handler;
    }

    public void setClxHandler(b_2 handler) {
        clxHandler = handler;
    }

    private void dispatchEvent(String eventName, Bundle eventParams) {
        b_2 destinationHandler;
        if ("clx".equals(eventParams.getString("_o"))) {
            destinationHandler = clxHandler;
        } else {
            destinationHandler = fallbackHandler;
        }

        sendToHandler(destinationHandler, eventName, eventParams);
    }

    private static void sendToHandler(b_2 destinationHandler, String eventName, Bundle eventParams) {
        // Events arriving before the setters run are dropped.
        if (destinationHandler == null) {
            return;
        }
        destinationHandler.l(eventName, eventParams);
    }
}
