/*
 * Defines the immutable base for messages and the builder that creates them, plus static
 * conversions between enum values and ordinals, server codes and display labels. A subclass
 * builder fills a MessageBuilder and passes it to the protected constructor, which copies the
 * shared fields and defaults status and both timestamps. Status changes go through the abstract
 * withStatus, so instances are never mutated. Display helpers combine direction, type and, for
 * call types, the caller fields of FileMessage. The ordinal conversions depend on enum declaration
 * order.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.ui.MessageManager;

import app.util.AppHelper;

public abstract class Message2  {
	private final String id;
	private final Status status;
	private final long serverTimestamp;
	private final long scheduledTime;
	private final Direction direction;
	private final String body;
	private final long localTimestamp;
	private final int priority;
	private final String fromDid;
	private final String toDid;
	private final MessageType messageType;
	private final boolean extension;
	
    /**
     * A null builder status becomes NEW, so getStatus and getStatusText never see null on a
     * constructed message.
     */
    protected Message2(MessageBuilder<?> builder) {
    	messageType = builder.messageType;    	

    	fromDid = builder.fromDid;
    	toDid = builder.toDid;
    	body = builder.body;	

    	id = builder.id;
    	direction = builder.direction;
    	status = builder.status == null? Status.NEW : builder.status;
    	priority = builder.priority;
    	
    	// unset server timestamp defaults to two seconds from now
    	serverTimestamp = builder.serverTimestamp == 0? System.currentTimeMillis() + 2000 : builder.serverTimestamp;
    	// The local timestamp defaults to the current time with no offset. For example, with the
    	// clock at 1000 and both builder timestamps 0, localTimestamp is 1000 and serverTimestamp
    	// is 3000.
    	localTimestamp = builder.localTimestamp == 0? System.currentTimeMillis() : builder.localTimestamp;
    	scheduledTime = builder.scheduledTime;   
    	extension = builder.extension;
    }
	
	/**
	 * statusFromOrdinal and getStatusLabel match these constants by ordinal, so inserting or
	 * reordering entries changes which status a given integer means. The PLACE_HOLDER entries
	 * occupy positions that set the ordinals of UNKNOWN and ALL.
	 */
	public static enum Status {
		NEW, READ, 
		PENDING, PENDING_WIFI, SCHEDULED, INTRANSITION, SENT, FAILED, RETRY,
		UPLOADING, DELIVERED,TRANSLATING, 
		ARCHIVED, DRAFT, DELETED, READ_LOCALLY, 
		
		PLACE_HOLDER_1, 
		PLACE_HOLDER_2, 
		PLACE_HOLDER_3,
		PLACE_HOLDER_4,
		PLACE_HOLDER_5, 
		PLACE_HOLDER_6, 		
		UNKNOWN, ALL
	}
	
	public static enum Direction {
		INBOUND, OUTBOUND, ALL
	}

    /**
     * Declaration order matters here too, because messageTypeFromOrdinal compares against these
     * ordinals.
     */
    public static enum MessageType {
    	ALL, SMS, CHAT, VOICEMAIL, FAX, RECORDCALLS, 
    	PLACE_HOLDER, 
    	PLACE_HOLDER_1, 
    	PLACE_HOLDER_2, 
    	UNKNOWN}

	/**
	 * Maps back eleven statuses. Any other ordinal returns UNKNOWN rather than throwing, including
	 * those of SCHEDULED, DELIVERED, ARCHIVED or DRAFT, and negative values.
	 */
	public static Status statusFromOrdinal(int ordinal) {
		
		if (Status.NEW.ordinal() == ordinal) {
			return Status.NEW;
		} else if (Status.READ.ordinal() == ordinal) {
			return Status.READ;	
		} else if (Status.READ_LOCALLY.ordinal() == ordinal) {
			return Status.READ_LOCALLY;				
		} else if (Status.PENDING.ordinal() == ordinal) {
			return Status.PENDING;							
		} else if (Status.PENDING_WIFI.ordinal() == ordinal) {
			return Status.PENDING_WIFI;
		} else if (Status.INTRANSITION.ordinal() == ordinal) {
			return Status.INTRANSITION;				
		} else if (Status.SENT.ordinal() == ordinal) {
			return Status.SENT;	
		} else if (Status.FAILED.ordinal() == ordinal) {
			return Status.FAILED;	
		} else if (Status.RETRY.ordinal() == ordinal) {
			return Status.RETRY;	
		} else if (Status.UPLOADING.ordinal() == ordinal) {
			return Status.UPLOADING;	
		} else if (Status.DELETED.ordinal() == ordinal) {
			return Status.DELETED;				
		} else {
			return Status.UNKNOWN;
		}
	}

	/**
	 * Recognises ALL, SMS, FAX, RECORDCALLS and VOICEMAIL. CHAT, the placeholder ordinals and
	 * out-of-range values come back as UNKNOWN.
	 */
	public static MessageType messageTypeFromOrdinal(int ordinal) {
		if (MessageType.ALL.ordinal() == ordinal) {
			return MessageType.ALL;
		} else if (MessageType.SMS.ordinal() == ordinal) {
			return MessageType.SMS;		
		} else if (MessageType.FAX.ordinal() == ordinal) {
			return MessageType.FAX;				
		} else if (MessageType.RECORDCALLS.ordinal() == ordinal) {
			return MessageType.RECORDCALLS;				
		} else if (MessageType.VOICEMAIL.ordinal() == ordinal) {
			return MessageType.VOICEMAIL;				
		} else {
			return MessageType.UNKNOWN;
		}		
	}

	/**
	 * Both read states share code "2". Every status other than the five listed, including null,
	 * yields "-1".
	 */
	public static String toStatusCode(Status status) {
		if (status == Message2.Status.READ || status == Message2.Status.READ_LOCALLY) {
			return "2";
		} else if (status == Message2.Status.NEW) {
			return "1";
		} else if (status == Message2.Status.ARCHIVED) {
			return "3";
		} else if (status == Message2.Status.DELETED) {
			return "4";
        } else {
			return "-1";
		}
	}
	
	/**
	 * Inverse of toMessageTypeCode for the four coded types. A null or unrecognised code throws
	 * IllegalStateException.
	 */
	public static MessageType messageTypeFromCode(String messageTypeCode) {
		if ("1".equals(messageTypeCode)) {
			return MessageType.VOICEMAIL;
		} else if ("2".equals(messageTypeCode)) {
			return MessageType.FAX;
		} else if ("3".equals(messageTypeCode)) {
			return MessageType.RECORDCALLS;
		} else if ("4".equals(messageTypeCode)) {
			return MessageType.SMS;
		} else {
			throw new IllegalStateException();
		}
	}	
	
	/**
	 * Covers only SMS, VOICEMAIL, FAX and RECORDCALLS. CHAT, ALL, UNKNOWN, the placeholders and
	 * null throw IllegalStateException, so callers must filter types first.
	 */
	public static String toMessageTypeCode(MessageType messageType) {
		if (messageType == MessageType.SMS) {
			return "4";
		} else if (messageType == MessageType.VOICEMAIL) {
			return "1";
		} else if (messageType == MessageType.FAX) {
			return "2";			
		} else if (messageType == MessageType.RECORDCALLS) {
			return "3";
		} else {
			throw new IllegalStateException();
		}
	}	
	
	public String getId() {
		return id;
	}
	
	public long getScheduledTime() {
		return scheduledTime;
	}	

	public String getFromDid() {
		return fromDid;
	}

	public Message2.Direction getDirection() {
		return direction;
	}

	public int getPriority() {
		return priority;
	}

	public long getLocalTimestamp() {
		return localTimestamp;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	/**
	 * Returns the remote party: the sender for inbound messages, otherwise the recipient, which
	 * also covers a null direction.
	 */
	public String getAddress() {
		return isInbound()?getFromDid():getToDid();
	}
	
	/**
	 * Builds through build4, which forces the SMS type and throws IllegalStateException if source
	 * or messageText is null. The destination is stored in normalized form.
	 */
	public static Message2 createDraft(
			PhoneNumber destinationNumber,	
			String source,
			long time,
			String messageText) {
		
		return new SmsMessage.SmsBuilder()
			.setStatus(Status.DRAFT)
			.setDirection(Direction.OUTBOUND)
			.setLocalTimestamp(time)
			.setFromDid(source)
			.setToDid(destinationNumber.getNormalizedNumber())
			.setBody(messageText)
			.build4();
	}	
	
	/**
	 * Reuses only the body of the stored message with this id. Status becomes NEW and the local
	 * time becomes now, because build4 fills both. If the lookup returns null, getBody throws
	 * NullPointerException.
	 */
	public static Message2 createOutbound(
			String source,
			String dest,
			long messageId) {
		
		Message2 message = MessageManager.INSTANCE.getMessageById(messageId);
		
		return new SmsMessage.SmsBuilder()
			.setDirection(Direction.OUTBOUND)
			.setFromDid(source)
			.setToDid(dest)
			.setBody(message.getBody())
			.build4();
	}	
	
	public String getBody() {
		return body;
	}

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public Status getStatus() {
		return status;
	}
	
	/**
	 * The constructor guarantees a non-null status, so ordinal() here needs no null check.
	 */
	public String getStatusText() {
		return getStatusLabel(status.ordinal());
	}

	public String getToDid() {
		return toDid;
	}
	
	public boolean isExtension() {
		return extension;
	}

	/**
	 * Self-typed so each setter returns the concrete builder subtype. The protected fields are
	 * read by subclass build methods to apply defaults before construction.
	 */
	public static abstract class MessageBuilder<T extends MessageBuilder<T>> {

		private String body;
		private String id;
		protected Status status;
		private Direction direction;
		private String fromDid;
		private String toDid;
		protected long localTimestamp;
		private long serverTimestamp;
		protected long scheduledTime;
		private int priority;
		private boolean extension;
		protected MessageType messageType;

    	public T setBody(String body) {
			this.body = body;
			return self();
		}

        public T setScheduledTime(long scheduledTime) {
            this.scheduledTime = scheduledTime;
            return self();
        }
		
		public T setDirection(Direction direction) {
			this.direction = direction;
			return self();
		}

		public T setFromDid(String fromDid) {
			this.fromDid = fromDid;
			return self();
		}

		public T setPriority(int priority) {
			this.priority = priority;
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

		public T setId(String id) {
			this.id = id;
			return self();
		}

		public T setServerTimestamp(long serverTimestamp) {
			this.serverTimestamp = serverTimestamp;
			return self();
		}

		public T setStatus(Status status) {
			this.status = status;
			return self();
		}

		public T setToDid(String toDid) {
			this.toDid = toDid;
			return self();
		}		

		public T setMessageType(MessageType messageType) {
			this.messageType = messageType;
			return self();
		}			
		
		protected MessageBuilder() {
		}

		/**
		 * Each concrete builder returns this, and every setter relies on it to keep chaining in
		 * the subtype.
		 */
		protected abstract T self();
	}	

    public boolean isOutbound() {
    	return this.direction == Direction.OUTBOUND;
    }
    
    /**
     * Only 0 maps to INBOUND. Every other value, including ALL's ordinal 2 and negatives, maps to
     * OUTBOUND.
     */
    public static Direction directionFromOrdinal(int ordinal){
    	if(ordinal == 0) return Direction.INBOUND;
    	return Direction.OUTBOUND;
    } 	
		
    /**
     * Unlike directionFromOrdinal, an ordinal outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isInbound(int ordinal){
    	return isInbound(Direction.values()[ordinal]);
    }  	
		
    public static boolean isInbound(Direction direction){
    	return direction == Direction.INBOUND;
    }
    
    public boolean isInbound(){
    	return isInbound(this.direction);
    } 	
    
    public boolean isRecordCall() {
    	return MessageType.RECORDCALLS == messageType;
    }      
    
    public boolean isSms() {
    	return MessageType.SMS == messageType;
    } 
    
    public boolean isDeleted(){
    	return Status.DELETED == status;
    }
    
    public boolean isFailed(){
    	return Status.FAILED == status;
    }
    
    public boolean isNew(){
    	return Status.NEW == status;
    }
    
    public boolean isPending(){
    	return Status.PENDING == status;
    }

    /**
     * A message counts as sendable when new, marked for retry or scheduled. PENDING, FAILED and
     * every other status are excluded.
     */
    public boolean isSendable(){
    	return Status.NEW == status || Status.RETRY == status || Status.SCHEDULED == status;
    }

    public boolean isSent(){
    	return Status.SENT == status;
    } 
    
    public boolean isUploading(){
    	return Status.UPLOADING == status;
    } 
    
    public boolean isUnreadInbound(){
    	return Status.NEW == status && direction == Direction.INBOUND ;
    }    
            
    public boolean isCallType() {
    	return MessageType.VOICEMAIL == messageType || MessageType.RECORDCALLS == messageType;
    }  
    
    public boolean isVoicemail() {
    	return MessageType.VOICEMAIL == messageType;
    }
    
    /**
     * SMS returns the caller's label unchanged, and the other coded types look up localised
     * strings through the app instance. CHAT and any remaining type return an empty string.
     */
    public static String getTypeLabel(String smsIconLabel, MessageType messageType){
		if (MessageType.SMS == messageType) {
			return smsIconLabel;
		} else if (MessageType.RECORDCALLS == messageType) {
			return VoxoxApp.getInstance().getString(R.string.info_msg_type_recording);							
		} else if (MessageType.VOICEMAIL == messageType) {
			return VoxoxApp.getInstance().getString(R.string.info_msg_type_voicemail);			
		} else if (MessageType.FAX == messageType) {
			return VoxoxApp.getInstance().getString(R.string.info_msg_type_fax);
		} else {
			return "";
		}
    }    
    
    public static String getStatusLabel(int statusOrdinal) {
    	return getStatusLabel(VoxoxApp.getInstance(), statusOrdinal);
    }
    
    /**
     * NEW returns a fixed English word rather than a resource. FAILED and RETRY share the failed
     * label, READ and READ_LOCALLY share the read label, and anything unlisted gets the unknown
     * label.
     */
    public static String getStatusLabel(Context context, int statusOrdinal) {
		if (Message2.Status.NEW.ordinal() == statusOrdinal) {
			return "New";
		} else if (Message2.Status.READ.ordinal() == statusOrdinal || Status.READ_LOCALLY.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_read_status);
		} else if (Message2.Status.PENDING.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_pending_status);
		} else if (Message2.Status.PENDING_WIFI.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_pending_wifi_status);
		} else if (Message2.Status.INTRANSITION.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_sending_status);
		} else if (Message2.Status.SENT.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_sent_status);
		} else if (Message2.Status.FAILED.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_failed_status);
		} else if (Message2.Status.RETRY.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_failed_status);		
		} else if (Message2.Status.UPLOADING.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_uploading_status);	
		} else if (Message2.Status.DELETED.ordinal() == statusOrdinal) {
			return context.getString(R.string.message_deleted_status);			
		} else {
			return context.getString(R.string.message_unknown_status);
		}
	}	

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
            return true;
        }
        if (!(obj instanceof Message2)) {
            return false;
        }
        
        Message2 other = (Message2)obj;
        
		// Equality requires a non-empty id, so messages without an id are equal only to
		// themselves. Two messages with the same id and type but different statuses are also
		// unequal. hashCode uses the same three fields.
		return !TextUtils.isEmpty(this.id) && AppHelper.equalsNullSafe(id, other.id) 
			&& this.messageType == other.messageType
			&& AppHelper.equalsNullSafe(status, other.status);
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] {id, messageType, status});
	}
	
	public abstract Message2 withStatus(Status status);
	
	/**
	 * Produces "name - number" only for extension messages. For example, an inbound voicemail with
	 * from name X and fromDid 100 gives "X - 100"; non-extension messages get "".
	 */
	public String getSummary() {
		return isExtension() ? getContactName() +" - "+ getDisplayName() : "";
	}
	
	/**
	 * Call types are cast to FileMessage, so a voicemail or recorded-call message of another
	 * subclass throws ClassCastException here. Outbound recordings use the dialed name, and
	 * inbound ones use the sender's name.
	 */
	private String getContactName() {
		if (isCallType()) {
			FileMessage fileMessage = (FileMessage) this;
			if (isVoicemail()) {
				return fileMessage.getFromName();
			} else if (isRecordCall()) {
				return isOutbound() ? fileMessage.getDialedName() : fileMessage.getFromName();
			}
		} 
		return "";
	}
	
	/**
	 * Mirrors getContactName but returns numbers: the dialed number for outbound recordings,
	 * otherwise fromDid. Non-call types return "".
	 */
	public String getDisplayName() {
		if (isCallType()) {
			FileMessage fileMessage = (FileMessage) this;
			if (isVoicemail()) {
				return fileMessage.getFromDid();
			} else if (isRecordCall()) {
				return isOutbound() ? fileMessage.getDialedNumber() : fileMessage.getFromDid();
			}
		} 
		return "";
	} 
	
	/**
	 * Non-call messages always have an empty display name, so they fall back to getAddress.
	 */
	public String getDisplayLabel() {
		String name = getDisplayName();
		return TextUtils.isEmpty(name) ? getAddress() : name;
	}
}
