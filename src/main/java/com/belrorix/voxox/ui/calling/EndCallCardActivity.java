/*
 * Shows a short card after a call ends, with the formatted caller name and call duration from the
 * launching intent and an avatar taken from AvatarCache. onCreate reads the "totalTime", "number"
 * and "name" extras, fills the views and decides whether to show the avatar. It then schedules the
 * activity to close itself after 3.5 seconds, clearing the cached avatar at that moment. Back
 * presses are ignored.
 */
package com.belrorix.voxox.ui.calling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.common.AvatarCache;

import app.ui.ContactManager;
import app.util.PhoneNumbers;
import shared.core.app.util.KeyboardUtils;

public class EndCallCardActivity extends Activity {

    private TextView durationView;
    private TextView contactNameView;
    private ImageView avatarView;

    private void scheduleFinish() {
        // The Handler is created on the main thread during onCreate, so the runnable runs there.
        // Clearing the shared cache before finishing means a later card finds no bitmap unless one
        // has been cached again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AvatarCache.setCachedAvatar(null);
                EndCallCardActivity.this.finish();
            }
        }, 3500);
    }

    /**
     * Shows the cached avatar bitmap, or hides the avatar view when none is cached.
     */
    private void showAvatar() {
        Bitmap bitmap = AvatarCache.getCachedAvatar();
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_call_card);
        Intent data = getIntent();
        String total = data.getStringExtra("totalTime");
        String number = data.getStringExtra("number");
        String name = PhoneNumbers.formatForDisplay(data.getStringExtra("name"));
        avatarView = findViewById(R.id.EndCallCard_avatar);
        contactNameView = findViewById(R.id.EndCallCard_contact_name_display_name);
        durationView = findViewById(R.id.EndCallCard_duration);
        contactNameView.setText(name);
        durationView.setText(total);
        // With no number, the avatar is shown whenever one is cached. With a number, showAvatar
        // runs only when the contact lookup finds a match; otherwise the avatar view keeps the
        // visibility set in the layout.
        if (TextUtils.isEmpty(number)) {
            showAvatar();
        } else {
            if (ContactManager.INSTANCE.lookupPhoneNumber(number) != null) {
                showAvatar();
            }
        }
        scheduleFinish();
        // Hides any soft keyboard left open from the calling screen, since the card has no input.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        /* The card cannot be dismissed; it closes itself after 3.5 seconds. */
    }

}
