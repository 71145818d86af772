package com.belrorix.voxox.sip;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

/**
 * A service that implements a Worker thread running in the background.
 * post allows running operations on the worker thread.
 */
class WorkerService extends Service {

    /**
     * Commands run in order on a single background looper thread.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // The partial wake lock is held for the service's whole life and released in onDestroy.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                this.getClass().getSimpleName());
        this.wakeLock.acquire();

        workerThread = new HandlerThread(getClass().getSimpleName(),
                Process.THREAD_PRIORITY_FOREGROUND);
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /*
     * Called to tell you that the service has been destroyed. Give you the
     * chance to clean up before getting destroyed at android level.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued work is dropped before the thread quits, so no task runs after destroy.
        workerHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        this.wakeLock.release();
    }

    /**
     * Posts a runnable to the worker queue
     */
    protected void post(Runnable r) {
        workerHandler.post(r);
    }

    /**
     * Not available because we are not binding this service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
