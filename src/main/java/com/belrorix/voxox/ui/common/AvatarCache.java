package com.belrorix.voxox.ui.common;

import android.graphics.Bitmap;

/**
 * Holds the avatar of the call on screen, so the call-summary card can show it after the call.
 */
public class AvatarCache {
    /**
     * Static, so it outlives the activity that set it until it is replaced; null when nothing has
     * been set.
     */
    private static Bitmap cachedAvatar;

    public static Bitmap getCachedAvatar() {
        return cachedAvatar;
    }

    public static void setCachedAvatar(Bitmap avatar) {
        cachedAvatar = avatar;
    }
}
