package util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.util.AppLog;

/**
 * Starts a service, as a foreground service where the platform requires it.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void startService(Context context, Intent intent) {
        try {
            // Below API 26 this starts an ordinary service. From 26 on, the service must call
            // startForeground soon after it starts.
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            AppLog.logErrorWithException("ServiceHelper", "startService() failed", e);
        }
    }
}
