/*
 * Holds the state of one SIP call as a plain mutable record: an integer call state, status code
 * and text, hold state, mute and recording flags, remote contact and display name. The two static
 * factories set up the starting state for an incoming or outgoing call, and package code then
 * updates the fields through the setters. The boolean queries sort the integer call state into
 * overlapping sets: active is 1 to 5, ongoing is 1 to 4, inactive is -1, 0 and 6, and idle is -1
 * and 0. So state 5 is active but not ongoing.
 */
package com.belrorix.voxox.sip;

import android.os.SystemClock;
import android.text.TextUtils;

public final class SipCallSession {
    /**
     * Stays -1 until setCallId runs. createOutgoing never sets it, so outgoing sessions keep -1
     * here and must be looked up by dummyId or listener id.
     */
    private int callId = -1;
    /**
     * Local id given at creation. For incoming sessions it equals callId.
     */
    private int dummyId = -1;
    /**
     * Starts at -1, which counts as both inactive and idle.
     */
    private int callState = -1;
    private String remoteContact;
    private String displayName = "";
    private boolean isIncoming;
    private String httpListenerId;
    private boolean isEnded;
    private boolean isRecording;
    /**
     * Holds elapsedRealtime milliseconds for outgoing and ringing incoming calls, and stays 0
     * otherwise. In start-time comparisons a 0 sorts as the earliest.
     */
    private long startTime;
    private int attemptCount;
    private int statusCode;
    private String statusText;
    /**
     * isOnHold tests for 2 and isPendingAcceptance requires 0, while the call list's
     * hasActiveMedia tests for 1.
     */
    private int holdState = 0;
    private boolean isMuted;

    /**
     * Only state 3 marks the call as ringing with status 180 and stamps the start time. Any other
     * state records status 487 "Not Answered", which isNotAnswered later reports, and leaves
     * startTime at 0. callId and dummyId get the same value, so a lookup by either finds the
     * session.
     */
    static SipCallSession createIncoming(final int callId, final String httpListenerId, final String remoteContact,
                                         final String callerExtension, final int callState) {
        SipCallSession sipCallSession = new SipCallSession();
        sipCallSession.setIncoming(true);
        sipCallSession.setAttemptCount(0);
        if (3 == callState) {
            sipCallSession.setStatusText("Ringing");
            sipCallSession.setStatusCode(180);
            sipCallSession.setStartTime(SystemClock.elapsedRealtime());
        } else {
            sipCallSession.setStatusText("Not Answered");
            sipCallSession.setStatusCode(487);
        }
        sipCallSession.setCallState(callState);
        sipCallSession.setCallId(callId);
        sipCallSession.setDummyId(callId);
        sipCallSession.setHttpListenerId(httpListenerId);
        // Example: a remoteContact of "pushcall1000" becomes "sip:1000". The argument must not be
        // null, or replace throws.
        sipCallSession.setRemoteContact(remoteContact.replace("pushcall", "sip:"));
        // The caller extension goes into the display-name field.
        sipCallSession.setDisplayName(callerExtension);
        return sipCallSession;
    }

    /**
     * Outgoing sessions start at state 3 (ringing) with status 100 "Trying". The phoneNumber
     * argument is stored as the remote contact; the listener id stays null.
     */
    static SipCallSession createOutgoing(final int dummyId, final String phoneNumber, final String displayName) {
        SipCallSession sipCallSession = new SipCallSession();
        sipCallSession.setIncoming(false);
        sipCallSession.setAttemptCount(0);
        sipCallSession.setStatusText("Trying");
        sipCallSession.setStatusCode(100);
        sipCallSession.setStartTime(SystemClock.elapsedRealtime());
        sipCallSession.setCallState(3);
        sipCallSession.setDummyId(dummyId);
        sipCallSession.setRemoteContact(phoneNumber);
        sipCallSession.setDisplayName(displayName);
        return sipCallSession;
    }

    /**
     * Compares only callId. Two sessions whose callId is still -1, such as fresh outgoing ones,
     * compare equal.
     */
    public boolean equals(final Object o) {
        boolean equal = true;
        if (o == this) {
            equal = true;
        } else if (!(o instanceof SipCallSession)) {
            equal = false;
        } else if (((SipCallSession) o).getCallId() != callId) {
            equal = false;
        }
        return equal;
    }

    /**
     * Outgoing sessions always yield an empty string here, whatever the field holds. Incoming ones
     * fall back to a name derived from the remote contact when the field is empty. Use
     * getDisplayNameField for the raw value.
     */
    public String getDisplayName() {
        String displayName = "";
        if (isIncomingCall()) {
            displayName = getDisplayNameField();
            if (TextUtils.isEmpty(displayName)) {
                displayName = DisplayNames.fromRemoteContact(getRemoteContact());
            }
        }
        return displayName;
    }

    /**
     * Tests the display-name field, not remoteContact, and only for incoming sessions; outgoing
     * sessions return false.
     */
    public boolean hasRemoteContact() {
        boolean hasDisplayName = false;
        if (isIncomingCall()) {
            hasDisplayName = !TextUtils.isEmpty(getDisplayNameField());
        }
        return hasDisplayName;
    }

    /**
     * Given the state sets, this holds only for call state 5 with hold state 0. For example, state
     * 3 fails because it is ongoing.
     */
    public boolean isPendingAcceptance() {
        return holdState == 0 && isActive() && !isOngoing();
    }

    public boolean isNotAnswered() {
        return 487 == statusCode;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(final int callId) {
        this.callId = callId;
    }

    public int getCallState() {
        return callState;
    }

    public String getDisplayNameField() {
        return displayName;
    }

    public long getStartTime() {
        return startTime;
    }

    int getDummyId() {
        return dummyId;
    }

    public String getHttpListenerId() {
        return httpListenerId;
    }

    public String getStatusText() {
        return statusText;
    }

    int getHoldState() {
        return holdState;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    void setCallState(final int callState) {
        this.callState = callState;
    }

    void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    void setDummyId(final int dummyId) {
        this.dummyId = dummyId;
    }

    public void setHttpListenerId(final String httpListenerId) {
        this.httpListenerId = httpListenerId;
    }

    void setIncoming(final boolean isIncoming) {
        this.isIncoming = isIncoming;
    }

    /**
     * No method in this class clears the ended flag again.
     */
    void markEnded() {
        isEnded = true;
    }

    void setRecording(final boolean isRecording) {
        this.isRecording = isRecording;
    }

    void setAttemptCount(final int attemptCount) {
        this.attemptCount = attemptCount;
    }

    void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    void setStatusText(final String statusText) {
        this.statusText = statusText;
    }

    void setHoldState(final int holdState) {
        this.holdState = holdState;
    }

    void setMuted(final boolean isMuted) {
        this.isMuted = isMuted;
    }

    void setRemoteContact(final String remoteContact) {
        this.remoteContact = remoteContact;
    }

    void startRecording() {
        isRecording = true;
    }

    void stopRecording() {
        isRecording = false;
    }

    public boolean isActive() {
        return callState == 2 
        		|| callState == 3
        		|| callState == 1 
        		|| callState == 5
        		|| callState == 4;
    }

    public boolean isInactive() {
        return callState == 6 
        		|| callState == -1
        		|| callState == 0;
    }

    public boolean isOngoing() {
        return callState == 1
        		|| callState == 2 
        		|| callState == 3
        		|| callState == 4;
    }

    public boolean isConfirmed() {
        return callState == 5;
    }

    /**
     * Only 603 counts as declined. Neither factory sets that code, so it can only come through
     * setStatusCode.
     */
    public boolean isDeclined() {
        return 603 == statusCode;
    }

    public boolean isRinging() {
        return 3 == callState;
    }

    public boolean isIncomingCall() {
        return isIncoming;
    }

    /**
     * Leaves out status, hold, mute and display name. This text appears in the call list's debug
     * log after each session update.
     */
    public String toString() {
        return "SipCallSession: callId = " + callId
        		+ " dummyId = " + dummyId
        		+ " callState = " + callState
        		+ " remoteContact = " + remoteContact
        		+ " isIncoming = " + isIncoming
        		+ " isRecording = " + isRecording
        		+ " httpListenerId = " + httpListenerId;
    }

    public boolean isEnded() {
        return isEnded;
    }

    public boolean isIdle() {
        return callState == -1
        		|| callState == 0;
    }

    public boolean isOnHold() {
        return holdState == 2;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isOutgoing() {
        return !isIncoming;
    }

    public boolean isRecordingFlag() {
        return isRecording;
    }
}
