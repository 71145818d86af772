/*
 * Extends a call record with the message id, direction, body and status of a voicemail or recorded
 * call, and makes it Parcelable for passing between Android components. writeToParcel appends
 * these four fields after the superclass data, and the Parcel constructor reads them back in the
 * same order, so the two must change together. Direction and status travel as enum ordinals, which
 * ties the parcel to Message2's declaration order. Builders create instances through build3, which
 * defaults missing addresses.
 */
package com.belrorix.voxox.internal.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppLog;

public final class VoicemailOrRecordedCall extends CallRecord {
	
	private final String messageId;
	private final Message2.Direction direction;
	private final String body;
	private final Message2.Status status;

    /**
     * Android finds this public static field by name when recreating instances from a Parcel.
     */
    public static final Parcelable.Creator<VoicemailOrRecordedCall> CREATOR = new Parcelable.Creator<VoicemailOrRecordedCall>() {
        public VoicemailOrRecordedCall createFromParcel(Parcel in) {
            return new VoicemailOrRecordedCall(in);
        }

        public VoicemailOrRecordedCall[] newArray(int size) {
            return new VoicemailOrRecordedCall[size];
        }
    };    
    
    @Override
	public String toString() {
    	return super.toString() + 
    		"VoicemailOrRecordedCall" + " { "
    		+ "{message ID : " + getMessageId() + "} "
    		+ "{direction : " + getDirection() + "} "
    		+ "{body : " + getBody() + "} "
    		+ "{status : " + getStatus() + "} ";
    }	    
	    
    @Override
    public void writeToParcel(Parcel dest, int flag) {
    	super.writeToParcel(dest, flag);
    	dest.writeString(messageId);
    	// Direction and status are written as ordinals, so both must be non-null here or ordinal()
    	// throws NullPointerException.
    	dest.writeInt(direction.ordinal());
    	dest.writeString(body);
    	dest.writeInt(status.ordinal());
    }	

	private VoicemailOrRecordedCall(VoicemailBaseBuilder<?> builder) {
		super(builder);
		
		messageId = builder.messageId;
		direction = builder.direction;
		body = builder.body;
		status = builder.status;
	}

	private VoicemailOrRecordedCall(Parcel in) {
		super(in);
		
		messageId = in.readString();
    	// Expects the ordinal written by writeToParcel; a value outside the enum's range throws
    	// ArrayIndexOutOfBoundsException.
    	direction = Message2.Direction.values()[in.readInt()];
    	body = in.readString();
    	status = Message2.Status.values()[in.readInt()];
	}
	
    @Override
    public boolean isIncoming() {
        // Only INBOUND counts as incoming. OUTBOUND, ALL and a null direction return false.
        return direction == Message2.Direction.INBOUND;
    }	

	public String getBody() {
		return body;
	}

	public Message2.Direction getDirection() {
		return direction;
	}


	public String getMessageId() {
		return messageId;
	}

	public Message2.Status getStatus() {
		return status;
	}

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no special objects such as file descriptors.
        return 0; 
    }	
	
	/**
	 * Uses the self type of CallRecordBuilder so these setters chain with the inherited ones.
	 */
	public static abstract class VoicemailBaseBuilder<T extends VoicemailBaseBuilder<T>> extends CallRecordBuilder<T> {

		private String messageId;
		private Message2.Direction direction;
		private String body;
		private Message2.Status status;
		
		protected  VoicemailBaseBuilder() {
		}		

		public T setMessageId(String id) {
			this.messageId = id;
			return self();
		}
		
		public T setStatus(Message2.Status status) {
			this.status = status;
			return self();
		}		
		
		public T setBody(String body) {
			this.body = body;
			return self();
		}		
		
		public T setDirection(Message2.Direction direction) {
			this.direction = direction;
			return self();
		}

		/**
		 * Direction and status are not defaulted here. Set both before build3 if the result will
		 * be parcelled, because writeToParcel needs them.
		 */
		public VoicemailOrRecordedCall build3() {
			// Missing addresses default to empty strings
			if (toAddress == null) {
				super.setToAddress("");
			}
			if (fromAddress == null) {
				super.setFromAddress("");
			}		
			
			VoicemailOrRecordedCall vrc = new VoicemailOrRecordedCall(this);
			
			// If either address is still null, it is logged under the class tag before
			// IllegalStateException is thrown.
			if ( vrc.getToAddress() == null || vrc.getFromAddress() == null) {
				String log = "build() : "					
						+ vrc.getToAddress() + " : "
						+ vrc.getFromAddress();
						
				AppLog.logError("VoicemailOrRecordedCall", log);
				throw new IllegalStateException();
			}
			return vrc;
		}
	}
	
	/**
	 * Concrete builder for {@link VoicemailOrRecordedCall}.
	 */
	public static class VoicemailBuilder extends VoicemailBaseBuilder<VoicemailBuilder> {
		/**
		 * Returns this so inherited setters yield VoicemailBuilder.
		 */
		@Override
		protected VoicemailBuilder self() {
			return this;
		}
	}	
}
