/*
 * Works out which output a call's audio uses (Bluetooth SCO, speaker, wired headset or earpiece)
 * and announces it inside the process as an AudioRoutingState each time something may have
 * changed. The constructor records the current audio mode and registers three system broadcast
 * receivers and a call-event listener. These update the shared fields scoState,
 * bluetoothHeadsetConnected and wiredHeadsetState, then call updateAudioRoute, which asks
 * getAudioRoute for the route and broadcasts the result. onCallConfirmed switches to communication
 * mode once per call and starts SCO when a headset profile device is connected. cleanup undoes
 * this, so it belongs once per instance, after construction, with the context used to register.
 */
package com.belrorix.voxox.internal.mediamanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.sip.CallEventReceiver;

import app.util.AppLog;

public class AudioRouter {
	
	private static final String TAG = "AudioRouter";
	
    	/**
    	 * 0 means unplugged, 1 plugged, and -1 means the plug broadcast carried some other value;
    	 * only 1 counts as a headset, so -1 is treated as unplugged.
    	 */
    	private int wiredHeadsetState = 0;
    	/**
    	 * Set by the headset profile receiver and read again from the adapter in onCallConfirmed;
    	 * it is passed into the broadcast state but getAudioRoute does not consult it.
    	 */
    	private boolean bluetoothHeadsetConnected;


	/**
	 * -1 until an SCO broadcast arrives, 0 disconnected, 1 connected, 2 set by startBluetoothSco
	 * while waiting, 3 set by stopBluetoothSco; only 1 makes getAudioRoute pick Bluetooth on its
	 * own.
	 */
	private int scoState = -1;
	/**
	 * Captured once in the constructor so cleanup can put the mode back.
	 */
	private final int previousAudioMode;
	
	/**
	 * Guards onCallConfirmed so the mode switch and SCO start happen once; cleanup clears it.
	 */
	private boolean callConfirmed;
	private final AudioManager audioManager;


	/* Broadcast Register to listen Bluetooth SCO State updates */
	private final BroadcastReceiver bluetoothScoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    // A missing extra reads as -1, which lands in the default branch, logs an error and
		    // leaves scoState unchanged.
		    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			AppLog.logDebug(TAG, "mBluetoothScoReceiver.onReceive() : " + intent.getAction() + ", state = " + state + ", sticky broadcast = " + isInitialStickyBroadcast());
			switch (state) {
				case AudioManager.SCO_AUDIO_STATE_CONNECTED:
					AppLog.logDebug(TAG, "mBluetoothScoReceiver.onReceive() : SCO_AUDIO_STATE_CONNECTED");
					scoState = 1;
					break;
				// Connecting leaves scoState alone, so a 2 written by startBluetoothSco stays
				// until CONNECTED or DISCONNECTED arrives.
				case AudioManager.SCO_AUDIO_STATE_CONNECTING:
					AppLog.logDebug(TAG,"mBluetoothScoReceiver.onReceive() : SCO_AUDIO_STATE_CONNECTING");
					break;
				case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
					AppLog.logDebug(TAG, "mBluetoothScoReceiver.onReceive() : SCO_AUDIO_STATE_DISCONNECTED");
					scoState = 0;
					break;
				// An error shares the default branch: scoState keeps its value but the route is
				// still recomputed below.
				case AudioManager.SCO_AUDIO_STATE_ERROR:
				default:
					AppLog.logError(TAG, "mBluetoothScoReceiver.onReceive() : Invalid state!");
			}
			AppLog.logDebug(TAG, "mBluetoothScoReceiver.onReceive() : Bluetooth Sco State = " + scoState);
            // Runs after every SCO broadcast, including connecting and unknown states, so
            // listeners always receive a fresh snapshot.
            updateAudioRoute();
		}
	};
	
	
	/* Broadcast Register to listen Bluetooth Headset Profile State updates */
	private final BroadcastReceiver bluetoothHeadsetReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // A missing extra is read as disconnected.
	        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
			AppLog.logDebug(TAG, "mBluetoothHeadsetReceiver.onReceive() : " + intent.getAction() + ", state = " + state + ", sticky broadcast = " + isInitialStickyBroadcast());
            
            switch (state) 
			{
				case BluetoothHeadset.STATE_CONNECTED:
					AppLog.logDebug(TAG, "mBluetoothHeadsetReceiver.onReceive() : STATE_CONNECTED");
					bluetoothHeadsetConnected = true;
					updateAudioRoute();
					break;
				// The two transitional states clear the flag without broadcasting; the route is
				// only republished on CONNECTED or DISCONNECTED.
				case BluetoothHeadset.STATE_CONNECTING:
					AppLog.logDebug(TAG, "mBluetoothHeadsetReceiver.onReceive() : STATE_CONNECTING");
					bluetoothHeadsetConnected = false;
					break;
				case BluetoothHeadset.STATE_DISCONNECTED:
					AppLog.logDebug(TAG, "mBluetoothHeadsetReceiver.onReceive() : STATE_DISCONNECTED");
					bluetoothHeadsetConnected = false;
					updateAudioRoute();
					break;
				case BluetoothHeadset.STATE_DISCONNECTING:
					AppLog.logDebug(TAG, "mBluetoothHeadsetReceiver.onReceive() : STATE_DISCONNECTING");
					bluetoothHeadsetConnected = false;
					break;
				default:
					AppLog.logDebug(TAG, "mBluetoothHeadsetReceiver.onReceive() : Invalid state!");
					break;
			}
      }
	};
	
	
    	/* Broadcast Register to listen Headset Plug Unplug State updates */
	private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This is a sticky broadcast.
			int state = intent.getIntExtra("state", 0);
			int hasMic = intent.getIntExtra("microphone", 0);
			String name = intent.getStringExtra("name");
			AppLog.logDebug(TAG,"mWiredHeadsetReceiver.onReceive : action =" + intent.getAction() + ", state = " + state + ", microphone = " + hasMic + ", name = " + name + ", sticky broadcast = " + isInitialStickyBroadcast());
			// State 1 means plugged, 0 unplugged, and a missing extra reads as 0; any other value
			// stores -1.
			switch (state) {
				case 0:
					AppLog.logDebug(TAG, "mWiredHeadsetReceiver.onReceive : Headset Unplugged");
					wiredHeadsetState = 0;
					break;
				case 1:
					AppLog.logDebug(TAG, "mWiredHeadsetReceiver.onReceive : Headset plugged");
					wiredHeadsetState = 1;
					break;
				default:
					AppLog.logDebug(TAG, "mWiredHeadsetReceiver.onReceive : Invalid state");
					wiredHeadsetState = -1;
					break;
               }
		       updateAudioRoute();
		  }
	};
	
   
   
	/* Call State Listener */
	private final CallEventReceiver callStateListener = new CallEventReceiver(){
		@Override
		public void handleCallMediaState(int mediaStatus) {
			// The base handling runs first, then the route is republished for every media state
			// change.
			super.handleCallMediaState(mediaStatus);
			updateAudioRoute();
		}
		
		@Override
		public void handleCallState(int callId, int state) {
			// Only state 5 goes on to onCallConfirmed, which ignores repeats through
			// callConfirmed.
			super.handleCallState(callId, state);
			
			// 5 : call confirmed
			if (state == 5) {
                onCallConfirmed();
			}
		}
	};
	
	
	/*
	 * input parameter
	 * direction : AudioManager adjust direction
	 * */
	public void adjustVolume(int direction) {
		int streamType = 0;
		int audioRoute = getAudioRoute();
		
		// Route 3 selects the SCO stream, and every other route adjusts the voice call stream; the
		// direction is passed through unchanged, e.g. AudioManager.ADJUST_RAISE.
		if (3 == audioRoute) {
			// bluetooth SCO stream
			streamType = 6;
		} else {
			streamType = AudioManager.STREAM_VOICE_CALL;
		}
		
        audioManager.adjustStreamVolume(streamType, direction, AudioManager.FLAG_SHOW_UI);
	}
	
	/**
	 * Builds a snapshot from the current route plus the cached plug and profile flags and sends it
	 * to local listeners; called by every receiver and every route-changing method.
	 */
	public void updateAudioRoute() {
		boolean wiredHeadsetPlugged = ((1 == wiredHeadsetState)? true : false);
		boolean bluetoothHeadsetConnected	= this.bluetoothHeadsetConnected;
		
		int audioRoute = getAudioRoute();
		
		boolean headsetOn = false;
		boolean speakerOn = false;
		boolean bluetoothOn = false;
		
		// Flags not set in a case keep their false default. Route 3 yields only bluetoothOn true,
		// and route 2 only headsetOn. Plug state is reported separately: a plugged headset with
		// speakerphone on gives route 1 with speakerOn and wiredHeadsetPlugged both true.
		switch (audioRoute) {
			case 0 : // earpiece
				speakerOn = false;
				headsetOn = false;
				break;
				
			case 1 : // speaker
				speakerOn = true;
				headsetOn = false;
				bluetoothOn = false;
				break;
				
			case 2 : // headset
				speakerOn = false;
				headsetOn = true;
				break;
			
			case 3 : // bluetooth
				bluetoothOn = true;
				break;
		}
		
		AudioRoutingState audioRoutingState = new AudioRoutingState.Builder().setBluetoothHeadsetConnected(bluetoothHeadsetConnected)
										  .setBluetoothOn(bluetoothOn)
										  .setSpeakerOn(speakerOn)
										  .setWiredHeadsetPlugged(wiredHeadsetPlugged)
										  .setHeadsetOn(headsetOn)
										  .build();
		
		
		// Listeners must filter on this exact action and read the parcelable under the key
		// AUDIO_ROUTE_STATE.
		Intent intent = new Intent("com.belrorix.voxox.internal.mediamanager.AudioRouter.AUDIO_ROUTE_UPDATE");
		intent.putExtra("AUDIO_ROUTE_STATE", audioRoutingState);
		
		// Uses the application instance for LocalBroadcastManager, so delivery stays within this
		// process and does not depend on the caller's context.
		LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);	
	}
	
	/**
	 * Registers for call state, Bluetooth and headset broadcast notifications.
	 * Remembers the audio mode prior to creating this instance of the manager.
	 */
	public AudioRouter(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read before this class changes anything, so cleanup restores the mode the app had
		// before.
		previousAudioMode = audioManager.getMode();
		
		// register Call State Listener
		callStateListener.registerReceiver();
        
        // register Bluetooth SCO, Bluetooth headset and wired headset State Listeners
		context.registerReceiver(bluetoothScoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
		context.registerReceiver(bluetoothHeadsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
		// ACTION_HEADSET_PLUG is a sticky broadcast, so the wired receiver fires right after
		// registration with the current plug state.
		context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

    /**
     * Cleans up resources, unregister Broadcast listeners and resets any Audio/Telephony settings
     * that were changed during the operation of this instance.
     */
    public void cleanup(Context context) {
     
        // Cleared so a later instance or call can run onCallConfirmed's setup again.
        callConfirmed = false;
        
        AppLog.logDebug(TAG, "cleanup() : mPreviousAudioMode = " + previousAudioMode);
        
        // MODE_INVALID is never written back; any other recorded mode is restored.
        if (AudioManager.MODE_INVALID != previousAudioMode) {
        	AppLog.logDebug(TAG, "cleanup() : reset AudioManager to previous mode = " + previousAudioMode);
        	audioManager.setMode(previousAudioMode);
        }

        // Speaker and SCO are turned off whatever the current route is, before the receivers go
        // away.
        audioManager.setSpeakerphoneOn(false);
        stopBluetoothSco();

        callStateListener.unregisterReceiver();
        context.unregisterReceiver(bluetoothScoReceiver);
        context.unregisterReceiver(bluetoothHeadsetReceiver);
        context.unregisterReceiver(wiredHeadsetReceiver);
    }


    /**
     * Method used to enable the bluetooth headset for the current call, if one is connected.
     */
	public void enableBluetoothSco() {
		AppLog.logDebug(TAG, "enableBluetoothSco() : called");
        // Queries the adapter directly rather than trusting the cached flag.
        if (hasBluetoothHeadset()) {
            startBluetoothSco();
        }
    }
	
	public void enableEarpiece() {
		AppLog.logDebug(TAG, "enableEarpiece() : called ");
        // Without telephony there is no earpiece, and getAudioRoute would report speaker anyway,
        // so the request is ignored.
        if (!hasTelephony()) {
        	return;
        }
        
        int audioRoute = getAudioRoute();
        // A plugged headset already takes the audio when speaker and SCO are off, so nothing is
        // changed or broadcast.
        if (2 == audioRoute) {
        	return;
        }
        
        // SCO outranks everything in getAudioRoute, so it must be stopped before turning the
        // speaker off lets the route fall to earpiece.
        if (3 == audioRoute) {
        	stopBluetoothSco();
        }
        
        audioManager.setSpeakerphoneOn(false);
        updateAudioRoute();
	}
	
	public void enableSpeaker() {
		AppLog.logDebug(TAG, "enableSpeaker() : called");
        // SCO is checked before the speaker in getAudioRoute, so it is stopped first.
        if (3 == getAudioRoute()) {
        	stopBluetoothSco();
        }
        
        audioManager.setSpeakerphoneOn(true);
        updateAudioRoute();
	}
	
	/**
	 * This method returns the Audio Route
	 * returns 3 for bluetooth route
	 * returns 2 for headset route
	 * returns 1 for speaker route
	 * returns 0 for earpiece route
	 * */ 

	public int getAudioRoute() {
		// Priority is Bluetooth, then speaker, then wired headset, then earpiece. For example,
		// scoState 0, SCO off, speakerphone off and wiredHeadsetState 1 gives 2, even on a device
		// with telephony.
		if (1 == scoState || audioManager.isBluetoothScoOn()) {
			AppLog.logDebug(TAG, "getAudioRoute() : BLUETOOTH");
            return 3;
		} else if (audioManager.isSpeakerphoneOn()) {
			AppLog.logDebug(TAG, "getAudioRoute() : SPEAKER");
			return 1;
		} else if (1 == wiredHeadsetState) {
			AppLog.logDebug(TAG, "getAudioRoute() : HEADSET");
			return 2;					
		} else if (hasTelephony()) {
			AppLog.logDebug(TAG, "getAudioRoute() : EARPIECE");
            return 0;
        } 
		
        // Reached only when nothing else applies and the device lacks telephony, so the speaker is
        // the fallback.
        AppLog.logDebug(TAG,"getAudioRoute() : SPEAKER");
        return 1;
	}
	
	
	/**
	 * Switches to communication mode the first time a call is confirmed, then routes to a
	 * connected Bluetooth headset and broadcasts.
	 */
	public void onCallConfirmed() {
		AppLog.logDebug(TAG, "onCallConfirmed() : mPreviousAudioMode=" + previousAudioMode);
		if (!callConfirmed) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			callConfirmed = true;
			// Overwrites whatever the headset receiver last stored with the adapter's answer at
			// confirmation time.
			bluetoothHeadsetConnected = hasBluetoothHeadset();
						
			if (bluetoothHeadsetConnected) {
				AppLog.logDebug(TAG, "onCallConfirmed() : calling to startBluetoothSco()");
				startBluetoothSco();
			}

			updateAudioRoute();
		}
    }
	
	
	private boolean hasTelephony()	{
		PackageManager packagemanager = VoxoxApp.getInstance().getPackageManager();
		return packagemanager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
	
	// Checks whether bluetooth is enabled and a headset profile device is connected
    private boolean hasBluetoothHeadset() {
        BluetoothAdapter bluetoothAdapter;

        try {
            // Any exception while getting the service or its adapter makes the check answer false.
            BluetoothManager blueToothManager = (BluetoothManager) VoxoxApp.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = blueToothManager.getAdapter();
        } catch (Exception ex) {
            AppLog.logError(TAG, "hasBluetoothHeadset() : BluetoothManager.getAdapter exception");
            return false;
        }

        if (bluetoothAdapter == null) {
            return false;
        }

        // Starts as disconnected, so a failing profile query leaves the answer false.
        int status = BluetoothProfile.STATE_DISCONNECTED;
        try {
            status = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        } catch (Exception ex) {
            AppLog.logError(TAG, "BluetoothAdapter.getProfileConnectionState exception");
        }

        // Bluetooth must be enabled and the headset profile connected; either alone returns false.
        return bluetoothAdapter.isEnabled()
                && status == BluetoothProfile.STATE_CONNECTED;
    }
    

    /**
     * Calls into the android framework to initiate turning on bluetooth SCO.
     */
    private void startBluetoothSco() {
    	// States 1 and 2 mean SCO is on or starting, so a second request does nothing.
    	if ((1 == scoState) || (2 == scoState)) {
    		AppLog.logDebug(TAG, "startBluetoothSco() : Bluetooth already turned on or turning on !!");
    		return;
    	}
    	
    	// The framework already reports SCO on, so the cache is brought in line without a new
    	// request.
    	if (audioManager.isBluetoothScoOn()) {
            scoState = 1;
    		AppLog.logDebug(TAG, "startBluetoothSco() : Bluetooth already on !!");
    		return;
    	}
    	
    	// Marked as starting before the request; the SCO receiver later stores 1 or 0.
    	scoState = 2;
    	AppLog.logDebug(TAG, "startBluetoothSco() : turning Bluetooth SCO on...");
    	try {
    		audioManager.startBluetoothSco();
    		// The speakerphone is switched off once SCO has been requested.
    		audioManager.setSpeakerphoneOn(false);
    	} catch (NullPointerException e) {
    		AppLog.logError(TAG, "startBluetoothSco() : failed. no bluetooth device connected.");
    	}
    }

    /**
     * Calls into the android framework to initiate turning off bluetooth SCO.
     */
    private void stopBluetoothSco() {
    	// When the framework reports SCO off this returns without touching scoState.
    	if (!audioManager.isBluetoothScoOn()) {
            AppLog.logDebug(TAG, "stopBluetoothSco() : Unable to stop BT SCO since it is already disabled!");
    		return;
    	}
    	
    	AppLog.logDebug(TAG, "stopBluetoothSco(): turning BT SCO off...");
        // 3 marks stopping; the DISCONNECTED broadcast later sets 0.
        scoState = 3;
        audioManager.stopBluetoothSco();
    }
    
    
    
    public String getOutputSampleRate() {
    	// Returns the framework's string for the output sample rate, which can be null where the
    	// property is not supported.
    	return audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
    }
}
