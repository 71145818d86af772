/*
 * Gives the default Locale for displaying text or for formatting values. On Nougat and later it
 * uses the per-category default, and on older versions both fall back to the single default
 * locale.
 */
package app.util;

import java.util.Locale;

public final class LocaleUtils {

    public static Locale getDisplayLocale() {
        if (BuildVersion.isAtLeastNougat()) {
            return Locale.getDefault(Locale.Category.DISPLAY);
        }
        return Locale.getDefault();
    }

    public static Locale getFormatLocale() {
        if (BuildVersion.isAtLeastNougat()) {
            return Locale.getDefault(Locale.Category.FORMAT);
        }
        return Locale.getDefault();
    }
}
