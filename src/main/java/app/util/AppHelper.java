/*
 * Stateless static helpers that read the app instance and platform services on each call. The
 * helpers cover log setup, time formatting and comparison, device lock and clipboard access,
 * status-bar colouring, and the four plain-text sections of a support report. The report builders
 * each return one titled block of "Label: value" lines, so a caller can join them.
 */
package app.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.TypedValue;

import com.belrorix.voxox.internal.VoxoxApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.logging.FileLogger;
import app.ui.SessionManager2;

/**
 * Small app-wide helpers: time formatting, support-report sections, clipboard and window state.
 */
public final class AppHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private AppHelper() {
    }

    /** Log setup for a process started by a receiver rather than by an activity. */
    public static void initialize(Context context) {
        // getSubdirectory returns null when the "logs" folder can't be created, and that null is
        // passed to FileLogger.init as it is.
        FileLogger.init(AppStorage.getSubdirectory(context.getApplicationContext(), "logs"));
        // The debug flag is copied once here, so a later change to the session setting is not seen
        // until this runs again.
        AppLog.debugEnabled = SessionManager2.INSTANCE.isDebugLoggingEnabled();
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        // Two nulls count as equal. A null and a non-null never do. Otherwise equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /** Now plus the given hours (negative goes back), in epoch milliseconds. */
    public static long getPstTimeAfterHours(int hours) {
        // The int hours is widened to long by the multiplication with HOUR_IN_MILLIS, so large
        // counts don't overflow int. For example, -2 gives now minus 7,200,000 ms.
        return System.currentTimeMillis() + hours * DateUtils.HOUR_IN_MILLIS;
    }

    /** The backend's time format, in its Pacific time zone. */
    public static String formatLogTimestamp(long timeInMillis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return format.format(new Date(timeInMillis));
    }

    public static String formatTime(long timeInMillis) {
        // Shows only the time of day, in the device's locale and 12/24-hour setting.
        return DateUtils.formatDateTime(VoxoxApp.getInstance(), timeInMillis, DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatDateDivider(long timeInMillis) {
        return DateUtils.formatDateTime(VoxoxApp.getInstance(), timeInMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatRelativeTimestamp(long timeInMillis) {
        // Relative to now, with minute resolution and abbreviated units, so anything under a
        // minute reads as "0 min. ago" or similar.
        return DateUtils.getRelativeTimeSpanString(timeInMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        // For example, 75 gives "1:15" and 3725 gives "1:02:05".
        return DateUtils.formatElapsedTime(seconds);
    }

    public static boolean isSameDay(long first, long second) {
        // Both instants are read in the default time zone, so the same pair can be one day or two
        // depending on the device's zone.
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMinute(long first, long second) {
        // Compares whole epoch minutes, in UTC. For example, 59,999 and 60,000 fall in different
        // minutes even though they are 1 ms apart.
        return first / DateUtils.MINUTE_IN_MILLIS == second / DateUtils.MINUTE_IN_MILLIS;
    }

    public static boolean isDeviceLocked() {
        KeyguardManager km = (KeyguardManager) VoxoxApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) VoxoxApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The text also serves as the clip's label. Nothing is copied when the clipboard
            // service is unavailable.
            cm.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /** Colours the status bar with the theme's colorPrimaryDark. */
    public static void applyStatusBarColor(Activity activity) {
        TypedValue value = new TypedValue();
        // The colour is only applied when the theme defines the attribute. Otherwise the window
        // keeps its current status bar colour.
        if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, value, true)) {
            activity.getWindow().setStatusBarColor(value.data);
        }
    }

    public static String buildAccountInfo() {
        Context context = VoxoxApp.getInstance();
        SessionManager2 session = SessionManager2.INSTANCE;
        // Each value is appended as the session returns it, so a null shows as "null".
        return "Account info"
                + "\nAccount: " + session.getAccountId(context)
                + "\nName: " + session.getAccountName(context)
                + "\nPlan: " + session.getPlanName(context)
                + "\nSIP user: " + session.getSipUsername();
    }

    public static String buildAppInfo() {
        Context context = VoxoxApp.getInstance();
        String version = "";
        try {
            // Reads this app's own package, so NameNotFoundException is not expected. If it
            // happens, the version line is left empty and a warning is logged.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logWarning("AppHelper", "buildAppInfo() : " + e);
        }
        return "App info\nPackage: " + context.getPackageName() + "\nVersion: " + version;
    }

    public static String buildDeviceInfo() {
        // Reads static Build fields only, so no context is needed.
        return "Device info"
                + "\nManufacturer: " + Build.MANUFACTURER
                + "\nModel: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String buildNetworkInfo() {
        // The network name is one of NetworkUtils' labels ("WIFI", "MOBILE", "ETHERNET", "OTHER",
        // "NONE"). The IP line is getIpVersion's enum value.
        return "Network info"
                + "\nNetwork: " + NetworkUtils.getNetworkState(VoxoxApp.getInstance()).getNetworkName()
                + "\nIP: " + NetworkUtils.getIpVersion();
    }
}
