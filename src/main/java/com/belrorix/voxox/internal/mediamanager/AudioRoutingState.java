/*
 * Holds five immutable audio-route flags that AudioRouter fills through the Builder and sends as a
 * Parcelable broadcast extra. Each flag is written to a Parcel as an int, 1 or 0, in a fixed order
 * that the Parcel constructor reads back in the same order. equals compares all five flags.
 */
package com.belrorix.voxox.internal.mediamanager;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioRoutingState implements Parcelable {
	
	private final boolean headsetOn;
	private final boolean speakerOn;
	private final boolean bluetoothHeadsetConnected;
	private final boolean bluetoothOn;
	private final boolean wiredHeadsetPlugged;
	
	@Override
	public boolean equals(Object that) {
		// For null or another class this falls back to Object.equals, which is false because the
		// objects differ.
		if (that == null || that.getClass() != AudioRoutingState.class) {
			return super.equals(that);
		}
		AudioRoutingState audioRoutingState = (AudioRoutingState) that;
		return audioRoutingState.speakerOn == speakerOn &&
			audioRoutingState.bluetoothHeadsetConnected == bluetoothHeadsetConnected &&
			audioRoutingState.bluetoothOn == bluetoothOn && 
			audioRoutingState.wiredHeadsetPlugged == wiredHeadsetPlugged &&
			audioRoutingState.headsetOn == headsetOn;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of the five writes must stay identical to the reads in the Parcel constructor,
		// or flags would swap on the receiving side.
		dest.writeInt(speakerOn ? 1 : 0);
		dest.writeInt(bluetoothHeadsetConnected ? 1 : 0);
		dest.writeInt(bluetoothOn ? 1 : 0);
		dest.writeInt(wiredHeadsetPlugged ? 1 : 0);
		dest.writeInt(headsetOn ? 1 : 0);
	}
	
	/**
	 * Android finds this creator by its name when it unparcels the extra.
	 */
	public final static Parcelable.Creator<AudioRoutingState> CREATOR = new Creator<AudioRoutingState>() {
		@Override
		public AudioRoutingState createFromParcel(Parcel source) {
			return new AudioRoutingState(source);
		}

		@Override
		public AudioRoutingState[] newArray(int size) {
			return new AudioRoutingState[size];
		}
	};
	
	/**
	 * Any setter that is not called leaves its flag false in the built state.
	 */
	public static class Builder {
		private boolean headsetOn;       			
		private boolean speakerOn;       		
		private boolean bluetoothHeadsetConnected;
	    private boolean bluetoothOn;             	
		private boolean wiredHeadsetPlugged;		
		
		public AudioRoutingState build() {
			return new AudioRoutingState(this);
		}
		
		public Builder setBluetoothHeadsetConnected(boolean bluetoothHeadsetConnected) {
			this.bluetoothHeadsetConnected = bluetoothHeadsetConnected;
			return this;
		}
		
		public Builder setBluetoothOn(boolean bluetoothOn) {
			this.bluetoothOn = bluetoothOn;
			return this;
		}
		
		public Builder setSpeakerOn(boolean speakerOn) {
			this.speakerOn = speakerOn;
			return this;
		}
		
		
		public Builder setHeadsetOn(boolean headsetOn) {
			this.headsetOn = headsetOn;
			return this;
		}
		
		public Builder setWiredHeadsetPlugged(boolean wiredHeadsetPlugged) {
			this.wiredHeadsetPlugged = wiredHeadsetPlugged;
			return this;
		}
	}
	
	private AudioRoutingState(Builder builder) {
		this.speakerOn = builder.speakerOn;
		this.bluetoothHeadsetConnected = builder.bluetoothHeadsetConnected;
		this.bluetoothOn = builder.bluetoothOn;
		this.wiredHeadsetPlugged = builder.wiredHeadsetPlugged;
		this.headsetOn = builder.headsetOn;
	}
	
	private AudioRoutingState(Parcel source) {
		// Only the value 1 reads as true; any other int becomes false.
		speakerOn = source.readInt() == 1;
		bluetoothHeadsetConnected = source.readInt() == 1;
		bluetoothOn = source.readInt() == 1;
		wiredHeadsetPlugged = source.readInt() == 1;
		headsetOn = source.readInt() == 1;
	}
	
	/**
	 * Only three flags have getters; headsetOn and wiredHeadsetPlugged are only carried through
	 * the parcel and compared in equals.
	 */
	public boolean isBluetoothHeadsetConnected() {
		return bluetoothHeadsetConnected;
	}
	
	public boolean isBluetoothOn() {
		return bluetoothOn;
	}
	
	public boolean isSpeakerOn() {
		return speakerOn;
	}
}
