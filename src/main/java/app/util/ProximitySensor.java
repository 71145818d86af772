/*
 * Keeps the screen from reacting to the user's face during a call, either through a proximity
 * screen-off wake lock or, when that lock level is not used, by listening to the proximity sensor
 * and reporting near or far to a callback. createWakeLock first releases any previous lock or
 * listener, then builds and acquires a new lock or registers or unregisters the sensor listener;
 * updateWakeLock chooses the lock kind and release flags, while releaseWakeLock and destroy undo
 * the setup. supportsProximity is re-evaluated on each call, so every method picks its path from
 * the constructor flag, the device name and the power manager. The static setAlternativeOverlay
 * dims the window and blocks touches, for callers to show when the callback reports active.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ProximitySensor implements SensorEventListener {
    
    private final Sensor proximitySensor;
    private final SensorManager sensorManager;
    private final PowerManager powerManager;
    private final ProximityCallback listener;
    private final boolean proximityEnabled;
    
    private int orientation;
    /**
     * Flags passed to WakeLock.release; only the non-call branch of updateWakeLock assigns it, so
     * a call-path update keeps whatever value was last stored.
     */
    private int releaseFlags = 0;
    
    /**
     * Null whenever supportsProximity is false; replaced on each createWakeLock call.
     */
    private PowerManager.WakeLock wakeLock;

    public ProximitySensor(final Context context, final ProximityCallback listener) {
        this(context, listener, true);
    }
    
    /**
     * Passing false for useProximitySensor makes supportsProximity false, so the sensor listener
     * path is used instead of a proximity wake lock.
     */
    public ProximitySensor(final Context context, final ProximityCallback listener, final boolean useProximitySensor) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.proximityEnabled = useProximitySensor;
    }

    /**
     * Sets alternative proximity overlay, which blocks user input and dims the screen in place of the proximity sensor
     *
     * @param activity Activity reference
     * @param alternativeOverlay Alternative overlay to be shown
     * @param active If we should show alternative proximity overlay
     */
    public static void setAlternativeOverlay(final Activity activity, final View alternativeOverlay, final boolean active) {

        // A null overlay makes the whole call a no-op, including the window brightness changes.
        if (alternativeOverlay != null) {
            if (active) {
                AppLog.logDebug("Proximity", "setAlternativeProximityOverlay() : alternative proximity sensor activated");
                alternativeOverlay.setVisibility(View.VISIBLE);
                // Returning true consumes every touch, so controls beneath the visible overlay
                // receive none.
                alternativeOverlay.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Block pressings to contained elements
                        return true;
                    }
                    
                });
                alternativeOverlay.setKeepScreenOn(false);
                
                Window window = activity.getWindow();
                
                // The window flag keeps the display awake, so the dimmed overlay stays shown
                // instead of the device going to sleep.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Screen brightness cannot be completely turned off. Set it and buttonBrightness to the minimum.
                WindowManager.LayoutParams layout = window.getAttributes();
                layout.screenBrightness = 0.01f;
                layout.buttonBrightness = 0.01f;
                
                window.setAttributes(layout);
            }
            else {
                AppLog.logDebug("Proximity", "setAlternativeProximityOverlay() : alternative proximity sensor deactivated");
                alternativeOverlay.setVisibility(View.GONE);
                
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                WindowManager.LayoutParams layout = window.getAttributes();
                // BRIGHTNESS_OVERRIDE_NONE hands screen and button brightness back to the system
                // setting.
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                layout.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                
                window.setAttributes(layout);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean supportsProximity() {
        // All three conditions must hold; a device whose name starts with MEKONG always falls back
        // to the sensor listener, even when the lock level is supported.
        return proximityEnabled && !Build.DEVICE.toUpperCase().startsWith("MEKONG")
                && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
    }

    public void acquireWakeLock() {
        AppLog.logDebug("Proximity", "acquireWakeLock() : Acquire wake up lock");
        // Only a lock that exists and is not yet held is acquired; the other cases are just
        // logged.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        else {
            if (wakeLock == null) {
                AppLog.logWarning("Proximity", "acquireWakeLock() : mWakeLock = null !");
            }
            else {
                AppLog.logWarning("Proximity", "acquireWakeLock() : mWakeLock = " + wakeLock + ", is held = " + wakeLock.isHeld());
            }
        }
    }

    public void createWakeLock(final boolean active) {
        // Releasing first drops the previous lock, or in sensor mode unregisters the listener and
        // reports inactive, before the new state is set up.
        releaseWakeLock();

        if (supportsProximity()) {
            AppLog.logDebug("Proximity", "createWakeLock() : Setting wakelock with proximity " + active);
            // When active, the screen turns off while something is near; otherwise a partial lock
            // is used, and ON_AFTER_RELEASE resets the user activity timer when it is released, so
            // the screen stays on a little longer.
            int wakeLockType = active? PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK : (PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE);
            wakeLock = powerManager.newWakeLock(wakeLockType, "com.example.phone:" + "InCallWakeLock");
            // Without reference counting, one release frees the lock however many acquires came
            // before.
            wakeLock.setReferenceCounted(false);
            
            acquireWakeLock();
        }
        else {
            wakeLock = null;
            if (sensorManager != null) {
                if (active) {
                    AppLog.logDebug("Proximity", "createWakeLock() : Register sensor manager listener");
                    sensorManager.registerListener(this,
                            proximitySensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
                else {
                    AppLog.logDebug("Proximity", "createWakeLock() : Unregister sensor manager listener");
                    sensorManager.unregisterListener(this);
                }
            }
        }
    }
    
    public void destroy() {
        releaseWakeLock();
        if (sensorManager != null) {
            AppLog.logDebug("Proximity", "destroy() : Unregister sensor manager listener");
            sensorManager.unregisterListener(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void releaseWakeLock() {
        if (supportsProximity()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                AppLog.logDebug("Proximity", "releaseWakeLock(): Releasing wake up lock");
                // With RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY the screen stays off until the nearby
                // object moves away; with 0 it is released at once.
                wakeLock.release(releaseFlags);
            }
        }
        else {
            // In sensor mode, releasing means stopping the listener and reporting inactive so the
            // overlay is hidden.
            AppLog.logDebug("Proximity", "releaseWakeLock(): Unregister sensor manager listener");
            sensorManager.unregisterListener(this);
            // Make sure to disable overlay
            listener.onProximityChanged(false);
        }
    }
    
    public void updateWakeLock(boolean activeForCalls) {
        boolean isHorizontalOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE;
        AppLog.logDebug("Proximity", "updateWakelock() : Horizontal : " + isHorizontalOrientation + " and activate for calls " + activeForCalls);

        if (activeForCalls) {
            // Always reset wakelock if on a call, whether it has changed or not
            createWakeLock(true);
        }
        else {
            // Landscape gives RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY, portrait gives 0; the value is
            // used by the release inside the following createWakeLock call and by later releases.
            releaseFlags = isHorizontalOrientation?
                    PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY :
                        0;
            
            createWakeLock(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent != null) {
            AppLog.logDebug("Proximity", "onSensorChanged() : " + sensorEvent.values[0]);

            // Without a proximity wake lock, the sensor drives the overlay
            if (!supportsProximity()) {
                float distance = sensorEvent.values[0];
                // Near means within both 5 and the sensor's maximum range: with a maximum range of
                // 8, a reading of 3 gives true and 5 gives false; a sensor reporting only 0 or its
                // maximum of 5 gives true and false respectively.
                boolean active = distance >= 0.0 && distance < 5.0f && distance < sensorEvent.sensor.getMaximumRange();
                listener.onProximityChanged(active);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){}
    
    /**
     * Receives true when the proximity overlay should be shown and false when it should be hidden.
     */
    public interface ProximityCallback {
        void onProximityChanged(boolean active);
    }
    
}
