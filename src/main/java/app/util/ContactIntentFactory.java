/*
 * Turns a ContactIntentRequest into an Android contacts Intent for inserting, editing or
 * insert-or-edit. The request's constructor calls createIntent once and caches the result, so
 * callers set fields on the Builder, call build() and read getIntent(). The result is null when
 * the operation cannot be served.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.text.TextUtils;

public final class ContactIntentFactory {

    /**
     * Picks the intent shape from the operation. NONE matches no branch and yields null, as does
     * EDIT without a usable id.
     */
    public static Intent createIntent(final ContactIntentRequest request) {
        Intent intent = null;
        if ( ContactIntentRequest.OperationType.INSERT == request.getOperation() ) {
            intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
            // Phone takes priority over name: a request with phone "555" and name "Ann" carries
            // only the PHONE extra. The name is used only when the phone is null or empty.
            if ( !TextUtils.isEmpty(request.getPhone()) ) {
                intent.putExtra(Insert.PHONE, request.getPhone());
            }
            else if (!TextUtils.isEmpty(request.getName()))
                intent.putExtra(Insert.NAME, request.getName());

        } else if ( ContactIntentRequest.OperationType.EDIT == request.getOperation() ) {
            // The Builder leaves contactId at 0 unless it is set, so EDIT without setContactId, or
            // with a negative id, returns null.
            if (request.getContactId() > 0) {
                intent = new Intent(Intent.ACTION_EDIT);
                // Appends the id as a path segment to the contacts URI, e.g. id 42 gives
                // CONTENT_URI/42.
                final Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(request.getContactId()));
                intent.setDataAndType(contactUri, Contacts.CONTENT_ITEM_TYPE);
            }
        } else
        if ( ContactIntentRequest.OperationType.INSERT_OR_EDIT == request.getOperation() ) {
            // No data URI is set here, only the contact item type, so no particular contact is
            // targeted; the phone is added only when it is non-empty.
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(Contacts.CONTENT_ITEM_TYPE);

            if ( !TextUtils.isEmpty(request.phone) ) {
                intent.putExtra(Insert.PHONE, request.getPhone());
            }
        }
        if ( null != intent ) {
            // Added to every intent built above, and skipped when the result is null so that no
            // NullPointerException is thrown.
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        return intent;
    }

    /**
     * Immutable request whose intent is computed once at construction; later reads of getIntent()
     * return the same instance.
     */
    public static final class ContactIntentRequest {
        private final OperationType operation;
        private final String phone;
        private final String name;
        private final int contactId;
        private final Intent intent;

        public enum OperationType {
            NONE, INSERT, EDIT, INSERT_OR_EDIT
        }

        public ContactIntentRequest(final ContactIntentRequest.Builder builder) {
            this.operation = builder.operation;
            this.phone = builder.phone;
            this.name = builder.name;
            this.contactId = builder.contactId;
            // Must stay last: createIntent reads operation, phone, name and contactId back through
            // this object, so running it earlier would see null and zero.
            this.intent = ContactIntentFactory.createIntent(this);
        }

        int getContactId() {
            return contactId;
        }

        String getName() {
            return name;
        }

        public Intent getIntent() {
            return intent;
        }

        OperationType getOperation() {
            return operation;
        }

        String getPhone() {
            return phone;
        }

        /**
         * Mutable builder; operation is the only required value, and phone and contactId may be
         * left unset.
         */
        public static final class Builder {
            private OperationType operation;
            private String phone;
            private String name;
            private int contactId;

            public ContactIntentRequest build() {
                // A missing operation fails fast with IllegalStateException. NONE is accepted but
                // leads to a null intent.
                if ( null == this.operation )
                    throw new IllegalStateException("operation type must be initialized");
                return new ContactIntentRequest(this);
            }

            public Builder setContactId(final int contactId) {
                this.contactId = contactId;
                return this;
            }

            public Builder setOperation(final ContactIntentRequest.OperationType operation) {
                this.operation = operation;
                return this;
            }

            public Builder setPhone(final String phone) {
                this.phone = phone;
                return this;
            }
        }
    }

}
