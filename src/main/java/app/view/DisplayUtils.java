package app.view;

import android.content.res.Resources;
import android.view.View;

/**
 * Small view helpers: visibility from a flag and the display density.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int toVisibility(boolean visible) {
        // GONE frees the space, while the INVISIBLE variant below keeps it.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static int toVisibilityOrInvisible(boolean visible) {
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    public static float getDensity() {
        // System resources give the device density, unaffected by the app's configuration.
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
