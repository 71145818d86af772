package app.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.cloudphone.R;

import app.ui.AvatarManager;
import app.ui.ContactManager;

/**
 * Fills a list row's avatar: the contact's photo when there is one, else the drawn avatar for the
 * number, else the plain contact icon.
 */
final class AvatarHelper {

    private AvatarHelper() {
    }

    static void showForNumber(ImageView avatar, TextView initial, String number) {
        initial.setVisibility(View.GONE);
        avatar.setImageBitmap(AvatarManager.INSTANCE.getContactAvatarForNumber(
                ContactManager.INSTANCE.lookupPhoneNumber(number), AvatarManager.AvatarStyle.WithColor));
    }

    static void showPhoto(ImageView avatar, TextView initial, String photoUri) {
        initial.setVisibility(View.GONE);
        if (TextUtils.isEmpty(photoUri)) {
            avatar.setImageResource(R.drawable.icon_user);
        } else {
            avatar.setImageURI(Uri.parse(photoUri));
        }
    }
}
