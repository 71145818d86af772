/*
 * Loads contact photos from the Android contacts provider as Bitmaps, returning null when the
 * contacts permission is missing, the id is not positive, or nothing can be read. getDisplayPhoto
 * first resolves a raw contact id through getRawContactId, then opens that raw contact's
 * display_photo file for the full-size image. getContactPhoto instead reads the photo blob from
 * the contact's photo directory through the application's content resolver. Both decode through
 * BitmapFactoryInstrumentation.
 */
package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.voxox.internal.VoxoxApp;

import account.AccountManager;
import permissions.PermissionChecker;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;

@Instrumented
public final class ContactPhotos {
    /**
     * Only the _id column is requested, and getRawContactId reads it back by that name.
     */
    private static final String[] PROJECTION = new String[]{"_id"};

    public static Bitmap getDisplayPhoto(Context context, long contactId) {
        if (!PermissionChecker.hasPermission(VoxoxApp.getInstance(), AccountManager.getContactsPermission()) || contactId <= 0) {
            return null;
        }
        AssetFileDescriptor fd = null;
        Bitmap result = null;

        // Read the full-size photo of the contact's raw contact
        long rawContactID = getRawContactId(context, contactId);
        // getRawContactId gives -1 when permission is lacking or no raw contact matches, so the
        // read is skipped and result stays null.
        if (rawContactID > 0) {
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactID);
            Uri photoUriFinal = Uri.withAppendedPath(photoUri, "display_photo");
            // An IOException from opening or reading the descriptor is swallowed, leaving result
            // null for the caller.
            try {
                // The descriptor is closed in the finally block below.
                fd = context.getContentResolver().openAssetFileDescriptor(photoUriFinal, "r");
                if (fd != null) {
                    FileInputStream input = fd.createInputStream();
                    if (input != null) {
                        result = BitmapFactoryInstrumentation.decodeStream(input);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                // Runs whether decoding finished or threw, so the descriptor is released either
                // way; a failing close is ignored and does not replace the result.
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return result;
    }

    public static Bitmap getContactPhoto(long contactId) {
        if (PermissionChecker.hasPermission(VoxoxApp.getInstance(), AccountManager.getContactsPermission()) && contactId > 0L) {
            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            contactPhotoUri = Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            Cursor c = VoxoxApp.getInstance().getContentResolver().query(contactPhotoUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                    null, null, null);
            if (c == null) {
                return null;
            }
            try {
                // Only the first row is read; an empty cursor or a null blob falls through to the
                // final null.
                if (c.moveToFirst()) {
                    byte[] data = c.getBlob(0);
                    if (data != null) {
                        return BitmapFactoryInstrumentation.decodeStream(new ByteArrayInputStream(data));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if decoding throws.
                c.close();
            }
        }
        return null;
    }

    private static long getRawContactId(Context context, long contactId) {
        // -1 marks no result; getDisplayPhoto only proceeds when the returned id is above 0.
        int rawContactId = -1;
        if (PermissionChecker.hasPermission(VoxoxApp.getInstance(), AccountManager.getContactsPermission())) {
            String selection = ContactsContract.RawContacts.CONTACT_ID + " = ? ";
            String[] selectionArgs = new String[]{String.valueOf(contactId)};
            Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, PROJECTION, selection,
                    selectionArgs, null);
            if (c == null || !c.moveToFirst()) {
                return rawContactId;
            }
            // The id is read with getInt and widened to long on return, so only the first matching
            // raw contact is used.
            rawContactId = c.getInt(c.getColumnIndex("_id"));
            c.close();
        }
        return rawContactId;
    }
}
