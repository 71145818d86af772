/*
 * Application subclass that owns objects shared across the process (a fixed thread pool sized to
 * the processor count, a single-thread executor, an async main-thread Handler, a phone-number
 * cache and a registry), reached through getters and a static instance. onCreate initializes the
 * SDK and session settings, registers activity lifecycle callbacks, sends analytics install or
 * upgrade events, and sets up notification channels and file logging. The lifecycle callbacks
 * count started activities to track whether the app is in the foreground. The first start runs an
 * API version check, and the last stop clears the phone-number cache.
 */
package com.belrorix.voxox.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.work.Data;

import audio.AudioRouter;

import cache.PhoneNumberCache;
import cache.Registry;

import com.belrorix.voxox.ui.main.MainActivity;

import sdk.SdkInitializer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.NotificationsGenerator;
import app.ui.PhoneNumberResolver;
import app.ui.SessionManager2;

import app.util.AnalyticsTracker;
import app.logging.FileLogger;
import app.util.AppLog;
import app.util.AppStorage;
import app.util.DeviceInfo;

public class VoxoxApp extends Application {

    /**
     * Written only by LifecycleCallbacks; true while at least one activity is started.
     */
    private boolean appForeground;
    /**
     * Incremented on each start and decremented on each stop, e.g. A starts (1), B starts (2), A
     * stops (1), B stops (0).
     */
    private int startedActivityCount;
    private final PhoneNumberCache dataStore = new PhoneNumberCache();
    private final Registry registry = new Registry();
    /**
     * processorCount is static, so it is set when the class loads, before this instance field, and
     * the pool gets one thread per available processor.
     */
    private final ExecutorService workerPool = Executors.newFixedThreadPool(processorCount);
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    /**
     * createAsync gives a Handler whose messages are not held back by synchronization barriers on
     * the main looper.
     */
    private final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Set in the constructor rather than in onCreate, so getInstance returns this object as soon
     * as it exists; before that it is null.
     */
    private static VoxoxApp instance;

    public VoxoxApp() {
        instance = this;
    }

    /**
     * Both branches enqueue the same input with the mismatch-activity flag set; they differ only
     * in when. A known mismatch enqueues every time, while a match enqueues only when the stored
     * check time is stale.
     */
    private void checkApiVersion() {
        if (!SessionManager2.INSTANCE.isServerApiVersionMatched(this)) {
            Data inputData =
                    new Data.Builder()
                            .putBoolean(
                                    "com.belrorix.voxox.services.CheckApiVersionWorker.launchMismatchActivity",
                                    true)
                            .build();
            AudioRouter.INSTANCE.enqueue(inputData);
        } else {
            long lastCheckTime = SessionManager2.INSTANCE.getServerApiVersionCheckTime(this);
            // check again once the last check is older than 15 minutes
            if ((System.currentTimeMillis() - lastCheckTime) > 900000L) {
                Data inputData =
                        new Data.Builder()
                                .putBoolean(
                                        "com.belrorix.voxox.services.CheckApiVersionWorker.launchMismatchActivity",
                                        true)
                                .build();
                AudioRouter.INSTANCE.enqueue(inputData);
            }
        }
    }

    /**
     * Does nothing unless the tracker initializes. When consumeRetryFlag returns true the install
     * event is sent; otherwise the upgrade event is sent only if updateDeviceId returns true, so
     * each call sends at most one event.
     */
    public void refreshPushRegistration() {
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        if (tracker.initialize(this)) {
            final String deviceId = DeviceInfo.getDeviceId();
            if (SessionManager2.INSTANCE.consumeRetryFlag(this)) {
                tracker.trackInstall(deviceId);
            } else if (SessionManager2.INSTANCE.updateDeviceId(this, deviceId)) {
                tracker.trackUpgrade(deviceId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        SessionManager2.INSTANCE.applyServerEnvironment(this);
        // Registering in onCreate, before any activity is started, lets the start counter see the
        // first activity.
        registerLifecycleCallbacks();
        refreshPushRegistration();
        NotificationsGenerator.createNotificationChannels(this);
        AppLog.debugEnabled = SessionManager2.INSTANCE.isDebugLoggingEnabled();
        FileLogger.init(AppStorage.getSubdirectory(this, "logs"));
    }

    public static VoxoxApp getInstance() {
        return instance;
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        PhoneNumberResolver.INSTANCE.attach(this);

    }

    public ExecutorService getWorkerPool() {
        return workerPool;
    }

    public ExecutorService getSerialExecutor() {
        return serialExecutor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public PhoneNumberCache getDataStore() {
        return dataStore;
    }

    public Registry getRegistry() {
        return registry;
    }

    public boolean isAppForeground() {
        return appForeground;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * Android delivers these callbacks on the main thread, so the counter and the flag are updated
     * without locking.
     */
    public class LifecycleCallbacks implements ActivityLifecycleCallbacks {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityStarted(Activity activity) {
            ++startedActivityCount;
            // Only the change from 0 to 1 counts, so moving between activities does not run the
            // API check again.
            if (1 == startedActivityCount) {
                appForeground = true;
                checkApiVersion();
            }
        }

        /**
         * The analytics session starts and ends with each resume and pause, so moving between
         * activities produces one pause and one resume.
         */
        public void onActivityResumed(Activity activity) {
            AnalyticsTracker.getInstance().startSession();
        }

        public void onActivityPaused(Activity activity) {
            AnalyticsTracker.getInstance().trackSessionEnd();
        }

        public void onActivityStopped(Activity activity) {
            --startedActivityCount;
            // The phone-number cache is cleared only when no activity is still started, so it
            // stays filled while the user moves between screens.
            if (startedActivityCount == 0) {
                appForeground = false;
                dataStore.clear();
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {
            // Matches by simple class name and ignores case, so an activity class with that simple
            // name in another package also triggers the flush.
            if (activity.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                AnalyticsTracker.getInstance().flush();
            }
        }
    }
}
