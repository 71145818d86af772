/*
 * Opens the system contacts editor for one contact and waits for its result. Callers build a
 * LaunchRequest through IntentBuilder with a contact id and a request code. launch turns that
 * request into an ACTION_EDIT intent on the contact's URI.
 */
package shared.core.app.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Starts the system contacts editor for a launch request, for a result.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, LaunchRequest request) {
        // The contact id is appended to the contacts URI, e.g. id 7 gives .../contacts/7.
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, request.contactId));
        // The editor returns to this app when done instead of staying in the contacts app.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        // The result reaches the activity's onActivityResult under this request code.
        activity.startActivityForResult(intent, request.requestCode);
    }

    public static final class LaunchRequest {

        /**
         * EDIT is the only mode, and launch always builds an edit intent.
         */
        public enum LaunchMode {
            EDIT
        }

        private final int contactId;
        private final int requestCode;

        /**
         * Private, so requests can only come from IntentBuilder.build().
         */
        private LaunchRequest(IntentBuilder builder) {
            this.contactId = builder.contactId;
            this.requestCode = builder.requestCode;
        }

        public static final class IntentBuilder {
            /**
             * Both values stay 0 when their setters are never called.
             */
            private int contactId;
            private int requestCode;

            public IntentBuilder setMode(LaunchMode mode) {
                return this;
            }

            public IntentBuilder setContactId(int contactId) {
                this.contactId = contactId;
                return this;
            }

            public IntentBuilder setRequestCode(int requestCode) {
                this.requestCode = requestCode;
                return this;
            }

            public LaunchRequest build() {
                return new LaunchRequest(this);
            }
        }
    }
}
