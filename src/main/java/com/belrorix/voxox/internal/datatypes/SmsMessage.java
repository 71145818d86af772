/*
 * Implements the SMS message subtype. Its builder forces the SMS type, fills the local time and
 * NEW status when unset, and rejects messages missing direction, sender, recipient or body.
 * withStatus copies the shared fields into a new SmsBuilder, changes only the status, and rebuilds
 * through the same validation.
 */
package com.belrorix.voxox.internal.datatypes;

public final class SmsMessage extends Message2 {

	@Override
	public SmsMessage withStatus(Status status) {
		// Rebuilding through build4 re-runs validation, so a copy of a message missing any
		// required field throws here as well.
		return new SmsBuilder(this)
			.setStatus(status)
			.build4();		
	}
	@Override
	public String toString() {
		return "{ "
			+ "{type : " + (getMessageType()!= null ? getMessageType().toString() : "null") + "} "
			+ "{from did : " + getFromDid() + "} "
			+ "{to did : " + getToDid() + "} "
			+ "{body : " + getBody() + "} "
			+ "{time stamp server : " + getServerTimestamp() + "} " 
			+ "{creation time stamp local : " + getLocalTimestamp()
			+ "} {Id : " + getId()
			+ "} {direction : " + (getDirection()!= null ? getDirection().toString() : "null")
			+ "} {status : " + (getStatus()!= null ? getStatus().toString() : "null")
			+ "} } ";
	}	
	
	public static class SmsBuilder extends SmsBaseBuilder<SmsBuilder> {

		public SmsBuilder() {
		}

		/**
		 * Used by withStatus. Timestamps are copied as set values, so build4 and the superclass
		 * keep them instead of applying fresh defaults.
		 */
		protected SmsBuilder(SmsMessage sms) {
			super.setMessageType(sms.getMessageType())
				.setFromDid(sms.getFromDid())
				.setToDid(sms.getToDid())	
				.setBody(sms.getBody())
				.setId(sms.getId())
				.setDirection(sms.getDirection())
				.setPriority(sms.getPriority())
				.setServerTimestamp(sms.getServerTimestamp())
				.setLocalTimestamp(sms.getLocalTimestamp())
				.setStatus(sms.getStatus())
				.setScheduledTime(sms.getScheduledTime());
		}
		
		@Override
		protected SmsBuilder self() {
			return this;
		}		
	}

	protected SmsMessage(SmsBaseBuilder<?> builder) {
		super(builder);
	}	

	protected static abstract class SmsBaseBuilder<T extends SmsBaseBuilder<T>> extends MessageBuilder<T> {
		
		public SmsMessage build4() {
			// The type is overwritten on every build, so any earlier setMessageType call is
			// discarded.
			super.setMessageType(MessageType.SMS);
			
			if (localTimestamp == 0) {
				super.setLocalTimestamp(System.currentTimeMillis());
			}
			
			if (status == null) {
				super.setStatus(Status.NEW);
			}
						
			SmsMessage sms = new SmsMessage(this);
			
			// Direction must be INBOUND or OUTBOUND, and sender, recipient and body must be
			// non-null. The exception text lists those values for diagnosis.
			if (sms.getDirection() == null || sms.getDirection() == Direction.ALL 
					|| sms.getFromDid() == null 
					|| sms.getToDid() == null || sms.getBody() == null 
					|| sms.getStatus() == null ) {
				
				String log = "SMSMessage build() : "					
						+ sms.getDirection() + " : "
						+ sms.getFromDid() + " : "		
						+ sms.getToDid() + " : "						
						+ sms.getBody() + " : "						
						+ sms.getStatus();
				throw new IllegalStateException(log);
			}
			
			return sms;
		}
	}
}
