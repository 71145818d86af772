/*
 * Returns Glide's request manager for a context, cast to AppRequestManager.
 */
package app.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static AppRequestManager with(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
