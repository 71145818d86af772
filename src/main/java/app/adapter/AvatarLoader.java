package app.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a contact's photo in a row's avatar, or its initial when there is no photo.
 */
final class AvatarLoader {

    private AvatarLoader() {
    }

    static void loadInitialAvatar(ImageView avatar, TextView initial, String photoUri) {
        show(avatar, initial, photoUri);
    }

    static void loadThumbnail(ImageView avatar, TextView initial, String thumbnailUri) {
        show(avatar, initial, thumbnailUri);
    }

    private static void show(ImageView avatar, TextView initial, String uri) {
        final boolean hasPhoto = !TextUtils.isEmpty(uri);
        avatar.setImageURI(hasPhoto ? Uri.parse(uri) : null);
        avatar.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        initial.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
    }
}
