/*
 * Represents an immutable file-based message that adds transfer progress, file name and caller
 * details to the shared fields in Message2. Message2's naming helpers cast voicemail and
 * recorded-call messages to this type. Instances come only from FileBaseBuilder: the protected
 * constructor lets Message2 copy and default the shared fields, then copies the file fields.
 * withStatus rebuilds a full copy through FileBuilder's copying constructor with a new status, so
 * a status change yields a new object and leaves the original untouched.
 */
package com.belrorix.voxox.internal.datatypes;

public final class FileMessage extends Message2 {
	
	private final int progress;
	private final TransferState transferState;
	private final String fileName;
	/**
	 * Backs isExtension for file messages. This flag, not the base flag set by setExtension,
	 * decides whether getSummary produces text.
	 */
	private final boolean extension2;
	private final String dialedName;
	private final String dialedNumber;
	private final String fromName;
	
	public enum TransferState {PARTIALLY, COMPLETE, FAILED}
	
	/**
	 * The superclass sets status to NEW and fills unset timestamps, so a builder holding only file
	 * fields still yields a non-null status.
	 */
	protected FileMessage(FileBaseBuilder<?> builder) {
		super(builder);

		progress = builder.progress;		
		transferState = builder.transferState;
		fileName = builder.fileName;
		extension2 = builder.extension2;
		dialedName = builder.dialedName;
		dialedNumber = builder.dialedNumber;
		fromName = builder.fromName;
	}

	@Override
	public Message2 withStatus(Status status) {
		return new FileBuilder(this)
			.setStatus(status)
			.build();
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
			.append("{ {type : " + (getMessageType()!= null ? getMessageType().toString() : "null") + "} ")
			.append("{from did : " + getFromDid() + "} ")
			.append("{to did : " + getToDid() + "} ")
			.append("{body : " + getBody() + "} ")
			.append("{time stamp server : " + getServerTimestamp() + "} ")
			.append("{creation time stamp local : " + getLocalTimestamp() + "} ")
			.append("{Id : " + getId() + "} ")
			.append("{direction : " + (getDirection()!= null ? getDirection().toString() : "null") + "} ")
			.append("{file name : " + (getFileName()!= null ? getFileName() : "null") + "} ")
			.append("{status : " + (getStatus()!= null ? getStatus().toString() : "null") + "} } ")
			
			.append("{isExtension : " + isExtension() + "} } ")
			.append("{dialedName : " + getDialedName() + "} } ")
			.append("{dialedNumber : " + getDialedNumber() + "} } ")
			.append("{fromName : " + getFromName() + "} } ").toString();
	}	
	
	public String getDialedName() {
		return dialedName;
	}

	public String getDialedNumber() {
		return dialedNumber;
	}

	public int getProgress() {
		return progress;
	}

	public TransferState getTransferState() {
		return transferState;
	} 
	
	public String getFileName() {
		return fileName;
	}
	
	public String getFromName() {
		return fromName;
	}

	@Override
	public boolean isExtension() {
		return extension2;
	}
	
	/**
	 * Self-typed builder, so setters inherited from MessageBuilder and these file setters chain
	 * and still return the concrete type T.
	 */
	public static abstract class FileBaseBuilder<T extends FileBaseBuilder<T>> extends MessageBuilder<T> {
		
		private int progress;
		private TransferState transferState;
		private String fileName;
		private boolean extension2;
		private String dialedName;
		private String dialedNumber;
		private String fromName;
		
		/**
		 * Unlike SmsBaseBuilder.build4, this defaults neither message type nor direction. Any
		 * field left unset stays null in the result, except status and the timestamps, which the
		 * superclass constructor fills.
		 */
		public FileMessage build() {
			FileMessage file = new FileMessage(this);
			
			// fields are checked, but the message is returned either way
			if (!(file.getDirection() == null || file.getDirection() == Direction.ALL 
					|| file.getToDid() == null
					|| file.getBody() == null || file.getStatus() == null
					|| file.getMessageType() == null || file.getFromDid() == null)) {
			}
			return file;
		}

		protected FileBaseBuilder() {
		}
		
		public T setDialedName(String dialedName) {
			this.dialedName = dialedName;
			return self();
		}

		public T setDialedNumber(String dialedNumber) {
			this.dialedNumber = dialedNumber;
			return self();
		}
		
		/**
		 * No range check is made; any int, including a negative one or one above 100, is stored as
		 * given.
		 */
		public T setProgress(int progress) {
			this.progress = progress;
			return self();
		}		

		public T setTransferState(TransferState transferState) {
			this.transferState = transferState;
			return self();
		}
		
		public T setFileName(String name) {
			this.fileName = name;
			return self();
		}
		
		public T setFromName(String name) {
			this.fromName = name;
			return self();
		}		
		
		public T setExtension2(boolean b) {
			this.extension2 = b;
			return self();
		}
	}
	
	public static class FileBuilder extends FileBaseBuilder<FileBuilder> {

		public FileBuilder() {
		}

		/**
		 * Used by withStatus. setExtension2 receives isExtension(), which for a FileMessage
		 * returns extension2, so that flag survives the copy.
		 */
		protected FileBuilder(FileMessage message) {
			super.setMessageType(message.getMessageType())
				.setFromDid(message.getFromDid())
				.setToDid(message.getToDid())
				.setBody(message.getBody())
				.setId(message.getId())
				.setDirection(message.getDirection())
				.setPriority(message.getPriority())
				.setLocalTimestamp(message.getLocalTimestamp())
				.setServerTimestamp(message.getServerTimestamp())
				.setStatus(message.getStatus())
				.setScheduledTime(message.getScheduledTime())
				.setProgress(message.getProgress())
				.setTransferState(message.getTransferState())
				.setFileName(message.getFileName())
				.setExtension2(message.isExtension())
				.setDialedName(message.getDialedName())
				.setDialedNumber(message.getDialedNumber())
				.setFromName(message.getFromName());
		}
		
		@Override
		protected FileBuilder self() {
			return this;
		}		
	}	
}
