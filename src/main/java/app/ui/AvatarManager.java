/*
 * Builds circular avatar bitmaps, held as an enum singleton. The constructor reads display density
 * and colors, then initPaint renders one 100x100 base per AvatarStyle, a border ring around a
 * filled circle, plus the shared avatarMask, and loadIcons rasterizes the fallback icons. The
 * public getters go through createAvatar or createFromName, which try a contact photo cut to the
 * circle, then initials drawn on the style base, then the AvatarType icon overlaid on the base.
 * All calls share one Paint, one Rect and the geometry fields set by createStyle.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;

import app.util.AppLog;
import app.util.ContactPhotos;
import app.util.LocaleUtils;
import app.util.PhoneNumbers;

public enum AvatarManager {
    INSTANCE;

    public enum AvatarStyle {
        WithColor,
        WithColorForContactDetails,
        WithColorMessageMe,
        WithColorMessageThem,
        Transparent
    }

    private enum AvatarType {
        Calling,
        Contact,
        Messaging,
        Conference
    }

    // Config ---------------------------------------------------------------------------------------------

    private final boolean useCircle = true;
    /**
     * Inner circle diameter in pixels; createStyle adds strokeWidth on each side, so bases are 96
     * + 2 * 2 = 100 pixels square.
     */
    private final int defaultWidth = 96;
    private final int defaultHeight = 96;
    private final float defaultTextSize = 40;
    private final int strokeWidth = 2;
    private final Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    /**
     * Reused by createInitialsBitmap for every text measurement.
     */
    private final Rect textBounds = new Rect();

    // Drawing Artifacts ----------------------------------------------------------------------------------

    private int avatarWidth;
    private int avatarHeight;
    private float centerX;
    private float centerY;
    /**
     * Mask-space center: the mask is defaultWidth square without the border, so this is 48 while
     * centerY is 50.
     */
    private float innerCenterY;
    private float innerRadius;

    // Avatar Base Layers ----------------------------------------------------------------------------------

    private Bitmap defaultAvatar;
    private Bitmap transparentAvatar;
    private Bitmap messageMeAvatar;
    private Bitmap messageThemAvatar;
    private Bitmap contactDetailsAvatar;
    /**
     * 96x96 and opaque outside the inner circle, transparent inside; applyMask uses it with
     * DST_OUT to keep only the circle.
     */
    private Bitmap avatarMask;

    // Icons ---------------------------------------------------------------------------------------------

    private Bitmap contactIcon;
    private Bitmap messagingIcon;
    private Bitmap callingIcon;
    private Bitmap conferenceIcon;

    // Colors ---------------------------------------------------------------------------------------------

    private float baseDp = 2;
    private float density, scale;

    private Paint paint;
    private int transparentColor;
    private int backgroundColor;
    private int messageMeColor;
    private int messageThemColor;
    private int foregroundColor;
    private int contactDetailsForeground;
    private int borderColor;

    /**
     * Order matters: density must be known before loadIcons scales icons, and borderColor and the
     * style colors before initPaint draws the bases.
     */
    AvatarManager() {
        // Init Density
        Context context = VoxoxApp.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
        // Depends on the default display's metrics; a density of 2 gives a scale of 1.
        scale = baseDp / density;

        // Fetch Colors
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
        backgroundColor = ContextCompat.getColor(context, R.color.avatarBackground);
        messageMeColor = ContextCompat.getColor(context, R.color.messageAvatarMe);
        messageThemColor = ContextCompat.getColor(context, R.color.messageAvatarThem);
        foregroundColor = ContextCompat.getColor(context, R.color.avatarForeground);
        contactDetailsForeground = ContextCompat.getColor(context, R.color.avatarForContactDetailsForeground);
        borderColor = ContextCompat.getColor(context, R.color.avatarBorder);

        // Init.
        initPaint();
        loadIcons();
    }

    // Init ---------------------------------------------------------------------------------------------

    private void loadIcons() {
        callingIcon = loadDrawable(R.drawable.icon_call_divider);
        contactIcon = loadDrawable(R.drawable.icon_user);
        messagingIcon = loadDrawable(R.drawable.icon_user);
        conferenceIcon = loadDrawable(R.drawable.icon_avatar_group);
    }

    private void initPaint() {
        paint = new Paint();
        // SRC mode replaces destination pixels, alpha included, instead of blending; createStyle
        // relies on this to punch a transparent circle into the mask and to let each inner fill
        // overwrite the border color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setTextSize(defaultTextSize);
        paint.setTextScaleX(1.0f);
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);

        createStyle(AvatarStyle.WithColor);
        createStyle(AvatarStyle.WithColorMessageMe);
        createStyle(AvatarStyle.WithColorMessageThem);
        createStyle(AvatarStyle.WithColorForContactDetails);
        createStyle(AvatarStyle.Transparent);
    }

    private void createStyle(AvatarStyle style) {

        int color;
        // Every call recomputes the same geometry: a 100x100 bitmap, centers at 50 and inner
        // radius 48, leaving a 2-pixel ring between the outer circle of radius centerX and the
        // inner circle.
        avatarWidth = defaultWidth + strokeWidth * 2;
        avatarHeight = defaultHeight + strokeWidth * 2;

        innerRadius = defaultWidth / 2f;
        innerCenterY = defaultWidth / 2f;
        centerX = avatarWidth / 2f;
        centerY = avatarHeight / 2f;

        color = getBackgroundColor(style);

        // Build Default
        Bitmap bitmap = Bitmap.createBitmap(avatarWidth, avatarHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(borderColor);
        canvas.drawCircle(centerX, centerY, centerX, paint);
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        // Create Mask
        Bitmap mask = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(mask);
        // Opaque fill; only its alpha matters, because the mask is applied with DST_OUT.
        imageCanvas.drawARGB(0xFF, 0, 0xFF, 0);
        paint.setColor(Color.TRANSPARENT);
        // Under SRC this clears a circle of radius 48 at (48, 48), leaving the mask opaque only at
        // the corners outside it.
        imageCanvas.drawCircle(innerRadius, innerCenterY, innerRadius, paint);
        // Reassigned on every createStyle call with identical content; the last one is kept.
        avatarMask = mask;

        // Done
        switch (style) {
            case Transparent:
                transparentAvatar = bitmap;
                break;
            case WithColor:
                defaultAvatar = bitmap;
                break;
            case WithColorForContactDetails:
                contactDetailsAvatar = bitmap;
                break;
            case WithColorMessageMe:
                messageMeAvatar = bitmap;
                break;
            case WithColorMessageThem:
                messageThemAvatar = bitmap;
                break;
        }
    }

    // Caller Avatars ------------------------------------------------------------------------------------------

    private Bitmap createForNumber(PhoneNumber phoneNumber, AvatarType avatarType, AvatarStyle style) {
        // Null numbers and numbers shared by several contacts pass an empty name and id -1, so
        // createAvatar skips photo and initials and returns the type's default icon.
        if (phoneNumber == null || phoneNumber.hasMultipleContacts()) {
            return createAvatar("", -1, avatarType, style);
        }
        // The name here is the international number, which becomes initials only if
        // PhoneNumbers.isValidPhoneFormat rejects it.
        return createAvatar(phoneNumber.getInternationalNumber(), phoneNumber.getAndroidId(), avatarType, style);
    }

    private Bitmap createAvatar(String name, int contactId, AvatarType avatarType, AvatarStyle style) {
        Bitmap bitmap = null;

        // Fallback order: contact photo for a non-negative id, then initials if the name passes
        // isValidName, then the default icon; each step runs only when the previous one gave null.
        if (contactId > -1) {
            bitmap = createPhotoBitmap(contactId, style);
        }
        if (bitmap == null && isValidName(name)) {
            bitmap = createInitialsBitmap(name, style);
        }
        if (bitmap == null) {
            bitmap = getDefaultAvatar(avatarType, style);
        }
        return bitmap;
    }

    private Bitmap createPhotoBitmap(int contactId, AvatarStyle style) {
        Bitmap bitmap = null;

        if (contactId > -1) {
            bitmap = ContactPhotos.getContactPhoto(contactId);

            if (bitmap != null) {
                bitmap = overlayOnStyle(bitmap, style);
            }
        }
        return bitmap;
    }

    private Bitmap createInitialsBitmap(String name, AvatarStyle style) {

        Bitmap bitmap = getStyleBitmap(style);
        String letters = getInitials(name);

        // Names whose leading letters all fall outside A to Z give no initials, and the null
        // result lets createAvatar fall back to the default icon.
        if (TextUtils.isEmpty(letters)) {
            return null;
        }

        bitmap = Bitmap.createBitmap(bitmap);
        Canvas canvas = new Canvas(bitmap);

        paint.getTextBounds(letters, 0, letters.length(), textBounds);
        paint.setColor(getForegroundColor(style));
        paint.setTextSize(getTextSize(style));
        paint.setTypeface(getTypeface(style));

        // Subtracting the bounds' exact center puts the text's visual center on the avatar center;
        // for bounds centered at (14, -15) the text is drawn at (36, 65).
        canvas.drawText(letters, centerX - textBounds.exactCenterX(), centerY - textBounds.exactCenterY(), paint);

        return bitmap;
    }

    private Bitmap overlayOnStyle(Bitmap source, AvatarStyle style) {
        Bitmap destination = getStyleBitmap(style);

        // cutOutMask always returns a mask-sized 96x96 bitmap trimmed to the circle.
        source = cutOutMask(source);
        destination = Bitmap.createBitmap(destination);
        Canvas canvas = new Canvas(destination);
        int x = 0;
        int y = 0;
        int padding = strokeWidth;

        // Center the image when it is narrower than the avatar
        if (source.getWidth() < defaultWidth) {
            x += (defaultWidth - source.getWidth()) / 2;
            y += (defaultHeight - source.getHeight()) / 2;
        }
        // Shifting by strokeWidth places the 96x96 image inside the border: drawn at (2, 2) it
        // covers 2 to 98, matching the inner circle of radius 48 around 50.
        x += padding;
        y += padding;

        canvas.drawBitmap(source, x, y, null);
        return destination;
    }

    private Bitmap cutOutMask(Bitmap source) {
        // DST_OUT erases the source wherever the mask is opaque, so only the inside of the circle
        // survives.
        return applyMask(source, PorterDuff.Mode.DST_OUT);
    }

    private Bitmap applyMask(Bitmap source, PorterDuff.Mode mode) {
        Bitmap masked = null;

        int sourceW = source.getWidth();
        int maskW = avatarMask.getWidth();
        int maskH = avatarMask.getHeight();

        int x = 0;
        int y = 0;

        // Center the image when it is narrower than the mask
        if (sourceW < maskW) {
            x += (maskW - source.getWidth()) / 2;
            y += (maskH - source.getHeight()) / 2;
        }

        masked = Bitmap.createBitmap(maskW, maskH, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));

        Canvas imageCanvas = new Canvas(masked);
        imageCanvas.drawBitmap(source, x, y, null);
        // Drawn after the source so DST_OUT acts on the source pixels already in the canvas.
        imageCanvas.drawBitmap(avatarMask, 0, 0, paint);

        paint.setXfermode(null);

        return masked;
    }

    public Bitmap getConferenceAvatar(AvatarStyle style) {
        return getDefaultAvatar(AvatarType.Conference, style);
    }

    public Bitmap getContactAvatar(int androidId, String name, AvatarStyle style) {
        return createAvatar(name, androidId, AvatarType.Contact, style);
    }

    public Bitmap getContactAvatarForNumber(PhoneNumber phoneNumber, AvatarStyle style) {
        return createForNumber(phoneNumber, AvatarType.Contact, style);
    }

    public Bitmap getMessagingAvatarForNumber(PhoneNumber phoneNumber, AvatarStyle style) {
        return createForNumber(phoneNumber, AvatarType.Messaging, style);
    }

    public Bitmap getMessagingAvatarForName(AvatarStyle style) {
        return createFromName(AvatarType.Messaging, style);
    }

    private Bitmap createFromName(AvatarType avatarType, AvatarStyle style) {
        Bitmap bitmap = null;
        // Built from two stored preferences rather than a contact, so no photo step is tried.
        String name = getDisplayName();

        if (isValidName(name)) {
            bitmap = createInitialsBitmap(name, style);
        }
        if (bitmap == null) {
            bitmap = getDefaultAvatar(avatarType, style);
        }
        return bitmap;
    }

    private String getDisplayName() {
        String name = "";

        VoxoxApp context = VoxoxApp.getInstance();
        String first = SessionManager2.INSTANCE.getPreference18(context);
        String last = SessionManager2.INSTANCE.getPreference19(context);

        // Joins the two values with one space when both are set, or uses whichever is non-empty;
        // both empty gives "", which isValidName rejects.
        if (!TextUtils.isEmpty(first)) {
            name = name + first;

            if (!TextUtils.isEmpty(last)) {
                name = name + " " + last;
            }
        } else if (!TextUtils.isEmpty(last)) {
            name = name + last;
        }

        return name;
    }

    private Bitmap getDefaultAvatar(AvatarType avatarType, AvatarStyle style) {

        Bitmap bitmap;
        // Contact and Messaging rasterize the same drawable but hold separate bitmaps; the chosen
        // icon is cut to the circle and overlaid on the style base.
        switch (avatarType) {
            case Contact:
                bitmap = contactIcon;
                break;
            case Messaging:
                bitmap = messagingIcon;
                break;
            case Calling:
                bitmap = callingIcon;
                break;
            case Conference:
                bitmap = conferenceIcon;
                break;
            default:
                AppLog.logWarning("AvatarManager", "Unknown Avatar Type: " + avatarType);
                return null;
        }

        return overlayOnStyle(bitmap, style);

    }

    // Utilities  ---------------------------------------------------------------------------------------------

    private int getBackgroundColor(AvatarStyle style) {
        switch (style) {
            case WithColor:
                return backgroundColor;
            case WithColorMessageMe:
                return messageMeColor;
            case WithColorMessageThem:
                return messageThemColor;
            case Transparent:
                return transparentColor;
            // Contact details share the default background and differ from WithColor only in
            // foreground color and typeface.
            case WithColorForContactDetails:
                return backgroundColor;
        }
        return backgroundColor;
    }

    private Bitmap getStyleBitmap(AvatarStyle style) {
        switch (style) {
            case WithColor:
                return defaultAvatar;
            case WithColorMessageMe:
                return messageMeAvatar;
            case WithColorMessageThem:
                return messageThemAvatar;
            case WithColorForContactDetails:
                return contactDetailsAvatar;
            case Transparent:
                return transparentAvatar;
        }

        return defaultAvatar;
    }

    /**
     * Every style maps to defaultTextSize, 40.
     */
    private float getTextSize(AvatarStyle style) {
        switch (style) {
            case WithColor:
            case WithColorMessageMe:
            case WithColorMessageThem:
            case WithColorForContactDetails:
            case Transparent:
            default:
                return defaultTextSize;
        }
    }

    /**
     * The two message styles fall through to foregroundColor after the switch.
     */
    private int getForegroundColor(AvatarStyle style) {
        switch (style) {
            case WithColor:
            case Transparent:
                return foregroundColor;
            case WithColorForContactDetails:
                return contactDetailsForeground;
        }
        return foregroundColor;
    }

    private Typeface getTypeface(AvatarStyle style) {
        switch (style) {
            case WithColor:
            case Transparent:
                return typeface;
            case WithColorForContactDetails:
                // A new thin Typeface is created on each call for this style.
                return Typeface.create("sans-serif-thin", Typeface.NORMAL);
        }
        return typeface;
    }

    private boolean isValidName(String name) {
        boolean isValid = !TextUtils.isEmpty(name);
        // Empty names and strings in phone-number format are rejected, so numbers never become
        // initials.
        return isValid ? !PhoneNumbers.isValidPhoneFormat(name) : isValid;
    }

    /**
     * name must be non-null. Trimming first guarantees the first part after splitting on runs of
     * spaces is non-empty, so substring(0, 1) is safe; at most two parts count and only letters A
     * to Z are kept, so "ana  maria lopez" gives "AM" and "émile zola" gives "Z".
     */
    public String getInitials(String name) {
        name = name.trim();
        String initials = "";
        if (!TextUtils.isEmpty(name) && !PhoneNumbers.isValidPhoneFormat(name)) {
            String[] parts = name.split(" +");
            int len = Math.min(2, parts.length);
            for (int i = 0; i < len; ++i) {
                String initial = parts[i].substring(0, 1).toUpperCase(LocaleUtils.getDisplayLocale());
                if (initial.charAt(0) >= 'A' && initial.charAt(0) <= 'Z') {
                    initials = initials + initial;
                }
            }
        }
        return initials;
    }

    private Bitmap loadDrawable(int resId) {
        Context context = VoxoxApp.getInstance();
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Intrinsic size is scaled by 2 / density: on a density-3 display a 144-pixel icon becomes
        // 96 pixels; a size that truncates to zero or below makes Bitmap.createBitmap throw.
        int w = (int) (drawable.getIntrinsicWidth() * scale);
        int h = (int) (drawable.getIntrinsicHeight() * scale);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
