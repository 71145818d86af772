/*
 * Wrappers that pick the right platform call or flags for the running Android version, so callers
 * don't branch on SDK levels themselves.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;

/**
 * Calls whose form depends on the platform version.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    public static Spanned fromHtmlCompat(String html) {
        // A null string becomes an empty Spanned instead of reaching HtmlCompat.
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static int withImmutableFlag(int flags) {
        // Adds FLAG_IMMUTABLE to whatever the caller passes. For example, FLAG_UPDATE_CURRENT
        // becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    public static void vibrateFor(Vibrator vibrator, long millis) {
        // A device without a vibrator service may hand in null, and then nothing happens.
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Before API 26 only the plain duration overload exists.
            vibrator.vibrate(millis);
        }
    }
}
