/*
 * Holds back a stop request that arrives while a service is still starting, so that the service
 * stops itself once it reports started. The expected order is markStarting and then markStarted; a
 * requestStop between them is only recorded. Every method locks the guard.
 */
package com.belrorix.voxox.sip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ServiceStopGuard {
    private Class<? extends Service> serviceClass;
    /**
     * markStarting has an effect only while idle is true, and only reset sets it back.
     */
    private boolean idle = true;
    private boolean starting = false;
    private boolean stopRequested = false;

    public ServiceStopGuard(Class<? extends Service> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public synchronized void markStarted(Service service) {
        starting = false;
        if (stopRequested) {
            stopRequested = false;
            service.stopSelf();
        }
    }

    public synchronized void reset() {
        idle = true;
    }

    public synchronized void markStarting() {
        if (idle) {
            starting = true;
            stopRequested = false;
            idle = false;
        }
    }

    public synchronized void requestStop(Context context) {
        if (starting) {
            stopRequested = true;
        } else {
            Intent stopService = new Intent(context, serviceClass);
            context.stopService(stopService);
        }
    }
}
