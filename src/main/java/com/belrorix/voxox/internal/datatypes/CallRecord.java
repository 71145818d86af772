/*
 * Immutable history record for a call, voicemail or recorded call, created through a self-typed
 * builder and passed between components as a Parcelable. The message type decides the kind: isCall
 * tests the raw value 2, while isVoicemail and isRecording compare against ordinals of
 * Message2.MessageType. Display helpers combine that kind with the direction flags and the remote
 * PhoneNumber to choose a name, an icon and a subtitle. isIncoming and isMissed are always false
 * here, and subclasses such as SimpleCall override them. Field order in writeToParcel must match
 * both the Parcel constructor and any subclass CREATOR that reads these fields.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.util.AppHelper;

public class CallRecord implements Parcelable {

    private final int messageType;
    private final String toAddress;
    private final String fromAddress;
    private final PhoneNumber remoteNumber;
    private final int dbId;
    private final long serverTimestamp;
    private final long localTimestamp;
    private final long duration;
    private final boolean extension;
    private final String fromName;
    private final String dialedName;
    private final String dialedNumber;

    /**
     * Protected, so only subclasses can construct one, passing their own builder; each field is
     * copied once and never changes.
     */
    protected CallRecord(CallRecordBuilder<?> builder) {
        this.toAddress = builder.toAddress;
        this.fromAddress = builder.fromAddress;
        this.remoteNumber = builder.remoteNumber;
        this.dbId = builder.dbId;
        this.serverTimestamp = builder.serverTimestamp;
        this.localTimestamp = builder.localTimestamp;
        this.duration = builder.duration;
        this.messageType = builder.messageType;
        this.extension = builder.extension;
        this.fromName = builder.fromName;
        this.dialedName = builder.dialedName;
        this.dialedNumber = builder.dialedNumber;
    }

    /**
     * Only VOICEMAIL and RECORDEDCALL have counterparts. CALL and UNKNOWN both map to UNKNOWN, and
     * a null argument throws NullPointerException from the enum switch.
     */
    public static Message2.MessageType toMessageType(CallType callType) {
        Message2.MessageType messageType = Message2.MessageType.UNKNOWN;
        switch (callType) {
            case VOICEMAIL:
                messageType = Message2.MessageType.VOICEMAIL;
                break;
            case RECORDEDCALL:
                messageType = Message2.MessageType.RECORDCALLS;
                break;
        }
        return messageType;

    }

    /**
     * Used only for extension records, by getDisplayName. Incoming, missed and voicemail entries
     * show the caller's name and outgoing ones the dialed name; a kind that matches none of these
     * gives an empty string. The returned names may be null.
     */
    private String resolveDisplayName() {
        if (isCall()) {
            if (isMissed()) {
                return getFromName();
            } else if (isIncoming()) {
                return getFromName();
            } else {
                return getDialedName();
            }
        } else if (isVoicemail()) {
            return getFromName();
        } else if (isRecording()) {
            if (isIncoming()) {
                return getFromName();
            } else {
                return getDialedName();
            }
        }
        return "";
    }

    /**
     * Checks run in the same order as the other helpers, call first, so all of them agree on a
     * record's kind.
     */
    public CallType getCallType() {
        if (isCall()) {
            return CallType.CALL;
        } else if (isVoicemail()) {
            return CallType.VOICEMAIL;
        } else if (isRecording()) {
            return CallType.RECORDEDCALL;
        }
        return CallType.UNKNOWN;
    }

    public String getDisplayName() {
        PhoneNumber phoneNumber = getRemoteNumber();
        // Precedence: extension records use resolveDisplayName. Otherwise a missing number shows
        // the localized unknown text, a number whose normalized and international forms match is
        // shown formatted, and any other number shows getBestNumber.
        String name = isExtension() ? resolveDisplayName()
                : phoneNumber == null ? VoxoxApp.getInstance().getString(R.string.info_unknown)
                : phoneNumber.matchesNormalizedNumber() ? phoneNumber.getDisplayNumber()
                : phoneNumber.getBestNumber();
        // Fallback for an empty or null name. For example, an extension voicemail whose fromName
        // is null returns the best number instead; with no remote number the empty result is
        // returned as is.
        if (TextUtils.isEmpty(name) && phoneNumber != null) {
            name = phoneNumber.getBestNumber();
        }
        return name;
    }

    // drawable resource ids
    public int getIconResource() {
        // Only outgoing calls get a call icon. Incoming and missed calls, like an unknown kind,
        // fall through to 0, which is never a valid resource id.
        if (isCall()) {
            if (isOutgoing()) {
                return R.drawable.ic_history_outgoing_call;
            }
        } else if (isVoicemail()) {
            return R.drawable.ic_history_voicemail;
        } else if (isRecording()) {
            return R.drawable.ic_history_recorded_call;
        }
        return 0;
    }

    public enum CallType {
        UNKNOWN,
        CALL,
        VOICEMAIL,
        RECORDEDCALL,

    }

    @Override
    public String toString() {
        return "CallRecord {"
                + " {to : " + getToAddress() + "}"
                + " {from : " + getFromAddress() + "}"
                + " {isExtension : " + isExtension() + "}"
                + " {fromName : " + getFromName() + "}"
                + " {dialedName : " + getDialedName() + "}"
                + " {dialedNumber : " + getDialedNumber() + "}"
                + " {remote Phone Number : " + getRemoteNumber() + "}"
                + " {DB id : " + getDbId() + "}"
                + " {server timestamp : " + getServerTimestamp() + "}"
                + " {local timestamp : " + getLocalTimestamp() + "}"
                + " {Duration : " + getDuration() + "}"
                + " {message type : " + getCallType() + "}"
                + "  } ";
    }

    /**
     * Always yields a base CallRecord; SimpleCall declares its own CREATOR to restore its extra
     * fields.
     */
    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {
        @Override
        public CallRecord createFromParcel(Parcel in) {
            return new CallRecord(in);
        }

        @Override
        public CallRecord[] newArray(int size) {
            return new CallRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as an int of 1 or 0, and remoteNumber as a nested Parcelable at
        // the end. The Parcel constructor and SimpleCall.CREATOR read in exactly this order.
        dest.writeInt(messageType);
        dest.writeString(toAddress);
        dest.writeString(fromAddress);
        dest.writeInt(extension ? 1 : 0);
        dest.writeString(fromName);
        dest.writeString(dialedName);
        dest.writeString(dialedNumber);
        dest.writeInt(dbId);
        dest.writeLong(serverTimestamp);
        dest.writeLong(localTimestamp);
        dest.writeLong(duration);
        dest.writeParcelable(remoteNumber, flags);
    }

    /**
     * Builds "type - duration - label" from the parts that apply. Example: an incoming 65-second
     * call whose number has the label Work yields the incoming-call string, then " - " and the
     * formatted duration, then " - Work". A missed call leaves out the duration.
     */
    public String getSubtitle(Context context) {
        int typeStringId = 0;
        boolean addDuration = true;

        if (isCall()) {
            if (isMissed()) {
                addDuration = false;
                typeStringId = R.string.info_call_type_missed;
            } else if (isIncoming()) {
                typeStringId = R.string.info_call_type_incoming;
            } else {
                typeStringId = R.string.info_call_type_outgoing;
            }
        } else if (isVoicemail()) {
            typeStringId = R.string.info_call_type_voicemail;
        } else if (isRecording()) {
            typeStringId = R.string.info_call_type_recording;
        }
        // A kind with no string leaves subType empty, so the duration text is used alone, without
        // a leading separator.
        String subType = (typeStringId > 0) ? context.getResources().getString(typeStringId) : "";
        if (addDuration) {
            String durationText = AppHelper.formatDuration(getDuration());
            if (TextUtils.isEmpty(subType)) {
                subType = durationText;
            } else {
                subType += " - " + durationText;
            }
        }

        // The number's label is preferred; the contact key is appended only when the label is
        // empty.
        if (remoteNumber != null) {
            String remoteLabel = remoteNumber.getLabel();
            if (!TextUtils.isEmpty(remoteLabel)) {
                subType += " - " + remoteLabel;
            } else {
                String contactKey = remoteNumber.getContactKey();
                if (!TextUtils.isEmpty(contactKey)) {
                    subType += " - " + contactKey;
                }
            }
        }
        return subType;
    }

    /**
     * Reads values in writeToParcel's order; any mismatch shifts every later field.
     */
    protected CallRecord(Parcel in) {
        messageType = in.readInt();
        toAddress = in.readString();
        fromAddress = in.readString();
        extension = in.readInt() == 1;
        fromName = in.readString();
        dialedName = in.readString();
        dialedNumber = in.readString();
        dbId = in.readInt();
        serverTimestamp = in.readLong();
        localTimestamp = in.readLong();
        duration = in.readLong();
        // readParcelable returns null when a null remoteNumber was written.
        remoteNumber = in.readParcelable(PhoneNumber.class.getClassLoader());
    }

    public boolean isCall() {
        // 2 is compared with the raw stored value, not with an enum ordinal as in the two checks
        // below.
        return 2 == getMessageType();
    }

    public boolean isExtension() {
        return extension;
    }

    public boolean isIncoming() {
        return false;
    }

    public boolean isMissed() {
        return false;
    }

    /**
     * In this class isIncoming is always false, so every plain CallRecord counts as outgoing.
     */
    public boolean isOutgoing() {
        return !isIncoming();
    }

    public boolean isRecording() {
        // Comparing ordinals ties the stored value to the declaration order of
        // Message2.MessageType; reordering that enum changes which records match.
        return Message2.MessageType.RECORDCALLS.ordinal() == getMessageType();
    }

    public boolean isVoicemail() {
        return Message2.MessageType.VOICEMAIL.ordinal() == getMessageType();
    }

    public int getDbId() {
        return dbId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDialedName() {
        return this.dialedName;
    }

    public String getDialedNumber() {
        return this.dialedNumber;
    }

    public long getDuration() {
        return duration;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public PhoneNumber getRemoteNumber() {
        return remoteNumber;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * The type parameter lets subclass builders inherit these setters and still get their own type
     * back from each call, through self(). Unset strings stay null and numbers stay zero.
     */
    public static abstract class CallRecordBuilder<T extends CallRecordBuilder<T>> {

        protected String toAddress, fromAddress, fromName, dialedName, dialedNumber;
        private PhoneNumber remoteNumber;
        private int dbId, messageType;
        private long serverTimestamp, localTimestamp, duration;
        protected boolean extension;

        public T setDbId(int dbId) {
            this.dbId = dbId;
            return self();
        }

        /**
         * Implemented by the concrete builder, which returns itself.
         */
        protected abstract T self();

        public T setDialedName(String dialedName) {
            this.dialedName = dialedName;
            return self();
        }

        public T setDialedNumber(String dialedNumber) {
            this.dialedNumber = dialedNumber;
            return self();
        }

        public T setDuration(long duration) {
            this.duration = duration;
            return self();
        }

        public T setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
            return self();
        }

        public T setFromName(String fromName) {
            this.fromName = fromName;
            return self();
        }

        public T setExtension(boolean extension) {
            this.extension = extension;
            return self();
        }

        public T setLocalTimestamp(long localTimestamp) {
            this.localTimestamp = localTimestamp;
            return self();
        }

        public T setRemoteNumber(PhoneNumber remoteNumber) {
            this.remoteNumber = remoteNumber;
            return self();
        }

        public T setServerTimestamp(long serverTimestamp) {
            this.serverTimestamp = serverTimestamp;
            return self();
        }

        public T setToAddress(String toAddress) {
            this.toAddress = toAddress;
            return self();
        }

        public T setMessageType(int messageType) {
            this.messageType = messageType;
            return self();
        }

        protected CallRecordBuilder() {

        }

    }

}
