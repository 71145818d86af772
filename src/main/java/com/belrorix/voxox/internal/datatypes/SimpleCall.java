/*
 * Concrete call record that adds a uid and the seen, incoming, blocked and missed flags to
 * CallRecord. Its overrides of isIncoming and isMissed feed the inherited display logic, so names,
 * icons and subtitles follow the real direction. Instances are made only through build2, which
 * turns null addresses into empty strings and rejects a null uid, and they never change; withSeen
 * returns a changed copy through the copy-constructor builder. The parcel holds the CallRecord
 * fields first, then the uid and the four flags.
 */
package com.belrorix.voxox.internal.datatypes;

import android.os.Parcel;

import app.util.AppLog;

public final class SimpleCall extends CallRecord {
    private final String uid;
    private final boolean seen, incoming, blocked, missed;

    /**
     * Reads the fields itself instead of using CallRecord's Parcel constructor, so they can be
     * passed through the builder. The order must match CallRecord.writeToParcel followed by this
     * class's writeToParcel.
     */
    public static final Creator<SimpleCall> CREATOR = new Creator<SimpleCall>() {
        @Override
        public SimpleCall createFromParcel(Parcel in) {
            int messageType = in.readInt();
            String toAddress = in.readString();
            String fromAddress = in.readString();
            boolean extension = in.readInt() == 1;
            String fromName = in.readString();
            String dialedName = in.readString();
            String dialedNumber = in.readString();
            int dbId = in.readInt();
            long serverTimestamp = in.readLong();
            long localTimestamp = in.readLong();
            long duration = in.readLong();
            PhoneNumber remoteNumber = in.readParcelable(PhoneNumber.class.getClassLoader());
            String uid = in.readString();
            boolean missed = in.readInt() != 0;
            boolean seen = in.readInt() != 0;
            boolean incoming = in.readInt() != 0;
            boolean blocked = in.readInt() != 0;

            SimpleCallBuilder builder = new SimpleCallBuilder();

            builder.setMessageType(messageType)
                    .setToAddress(toAddress)
                    .setFromAddress(fromAddress)
                    .setDbId(dbId)
                    .setServerTimestamp(serverTimestamp)
                    .setLocalTimestamp(localTimestamp)
                    .setDuration(duration)
                    .setRemoteNumber(remoteNumber)
                    .setExtension(extension)
                    .setFromName(fromName)
                    .setDialedName(dialedName)
                    .setDialedNumber(dialedNumber)
                    .setUid(uid)
                    .setMissed(missed)
                    .setSeen(seen)
                    .setIncoming(incoming)
                    .setBlocked(blocked);

            // Because this goes through build2, a parcel with a null uid throws
            // IllegalStateException here.
            return builder.build2();

        }

        @Override
        public SimpleCall[] newArray(int size) {
            return new SimpleCall[size];
        }
    };

    /**
     * The receiver stays unchanged; every other field is carried over by the copy constructor.
     */
    public SimpleCall withSeen(boolean seen) {
        return new SimpleCallBuilder(this)
                .setSeen(seen)
                .build2();

    }

    @Override
    public String toString() {
        return "SimpleCall {  "
                + super.toString()
                + "{uid : " + getUid() + "}"
                + " {Missed : " + isMissed() + "}"
                + " {Seen : " + isSeen() + "}"
                + " {Incoming : " + isIncoming() + "}"
                + " {Blocked : " + isBlocked() + "}"
                + "  } ";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must come first, because CREATOR reads them before the uid and the flags.
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
        dest.writeInt(missed ? 1 : 0);
        dest.writeInt(seen ? 1 : 0);
        dest.writeInt(incoming ? 1 : 0);
        dest.writeInt(blocked ? 1 : 0);

    }

    /**
     * Private, so build2 is the only way to create one and its null checks always run.
     */
    private SimpleCall(SimpleCallBaseBuilder<?> builder) {
        super(builder);
        uid = builder.uid;
        missed = builder.missed;
        seen = builder.seen;
        incoming = builder.incoming;
        blocked = builder.blocked;
    }

    @Override
    public boolean isIncoming() {
        return incoming;
    }

    @Override
    public boolean isMissed() {
        return missed;
    }

    public String getUid() {
        return uid;
    }

    public String getPeerAddress() {
        // Outgoing records report the to address and incoming ones the from address, whatever the
        // missed flag says.
        return isIncoming() ? getFromAddress() : getToAddress();
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isSeen() {
        return seen;
    }

    // 3 = missed, 1 = incoming, 2 = outgoing
    public int getCallKind() {
        // The missed flag counts only for incoming calls; an outgoing record with missed set still
        // gives 2.
        if (isIncoming()) {
            return isMissed() ? 3 : 1;
        } else {
            return 2;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A separate generic base, so further builders can extend it and keep their own return type;
     * SimpleCallBuilder below fixes T to itself.
     */
    public static abstract class SimpleCallBaseBuilder<T extends SimpleCallBaseBuilder<T>> extends CallRecordBuilder<T> {

        private String uid;
        private boolean seen, incoming, blocked, missed;


        public T setUid(String uid) {
            this.uid = uid;
            return self();
        }

        public T setIncoming(boolean incoming) {
            this.incoming = incoming;
            return self();
        }

        public T setMissed(boolean missed) {
            this.missed = missed;
            return self();
        }

        public T setSeen(boolean seen) {
            this.seen = seen;
            return self();
        }

        public T setBlocked(boolean blocked) {
            this.blocked = blocked;
            return self();
        }

        public SimpleCall build2() {
            // Null addresses become empty strings, so of the checks below only a null uid can
            // fail. Example: a builder with both addresses unset and uid "a1" produces a call
            // whose addresses are "" and "".
            if (this.toAddress == null) {
                super.setToAddress("");
            }

            if (this.fromAddress == null) {
                super.setFromAddress("");
            }

            SimpleCall simpleCall = new SimpleCall(this);
            if (simpleCall.getToAddress() == null || simpleCall.getFromAddress() == null || simpleCall.getUid() == null) {
                AppLog.logError("SimpleCall", "build() : " + simpleCall.getToAddress() + " : " + simpleCall.getFromAddress() + " : " + simpleCall.getUid());
                // Logged before throwing, so the to, from and uid values show up in the log.
                throw new IllegalStateException();
            }

            return simpleCall;
        }

        protected SimpleCallBaseBuilder() {

        }

    }


    /**
     * Concrete builder, used by CREATOR, by withSeen and by any caller building a fresh call.
     */
    public static class SimpleCallBuilder extends SimpleCallBaseBuilder<SimpleCallBuilder> {

        public SimpleCallBuilder() {
        }

        /**
         * Copy constructor used by withSeen; it must list every field or the copy loses it.
         */
        protected SimpleCallBuilder(SimpleCall simpleCall) {
            // Starts from the inherited defaults. Each setter returns this builder through self(),
            // so one chain restores every field.
            super();

            this.setToAddress(simpleCall.getToAddress())
                    .setFromAddress(simpleCall.getFromAddress())
                    .setRemoteNumber(simpleCall.getRemoteNumber())
                    .setDbId(simpleCall.getDbId())
                    .setServerTimestamp(simpleCall.getServerTimestamp())
                    .setLocalTimestamp(simpleCall.getLocalTimestamp())
                    .setDuration(simpleCall.getDuration())
                    .setMessageType(simpleCall.getMessageType())
                    .setExtension(simpleCall.isExtension())
                    .setFromName(simpleCall.getFromName())
                    .setDialedName(simpleCall.getDialedName())
                    .setDialedNumber(simpleCall.getDialedNumber())
                    .setUid(simpleCall.getUid())
                    .setMissed(simpleCall.isMissed())
                    .setSeen(simpleCall.isSeen())
                    .setIncoming(simpleCall.isIncoming())
                    .setBlocked(simpleCall.isBlocked());

        }

        @Override
        protected SimpleCallBuilder self() {
            return this;
        }
    }
}
