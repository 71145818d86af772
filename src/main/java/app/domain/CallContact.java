package app.domain;

import android.graphics.Bitmap;

/**
 * One party of a call as the call screens show it: the name, the number and the avatar.
 */
public class CallContact {
    private final String name;
    private final String number;
    private final Bitmap avatar;

    /**
     * All fields are fixed here; the bitmap is held by reference, not copied.
     */
    public CallContact(String name, String number, Bitmap avatar) {
        this.name = name;
        this.number = number;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public Bitmap getAvatar() {
        return avatar;
    }
}
