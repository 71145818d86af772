package com.belrorix.voxox.sip;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Holds one call's state: ids, call-state code, SIP-style status code and text, hold state and
 * flags. Call states 1 to 5 count as active and 6, -1 and 0 as inactive; -1 is also the value
 * before any state is set.
 */
public final class SipCallSession {
    /**
     * Stays -1 for outgoing sessions from createOutgoing, so lookups by call id skip them until it
     * is set.
     */
    private int callId = -1;
    private int dummyId = -1;
    private int callState = -1;
    private String remoteContact;
    private String displayName = "";
    private boolean isIncoming;
    private String httpListenerId;
    private boolean isEnded;
    private boolean isRecording;
    private long startTime;
    private int attemptCount;
    private int statusCode;
    private String statusText;
    private int holdState = 0;
    private boolean isAnswered;

    /**
     * Only call state 3 counts as ringing (status 180) and gets a start time; any other state is
     * recorded as 487 "Not Answered" with start time left at 0.
     */
    static SipCallSession createIncoming(final int callId, final String httpListenerId, final String displayName,
                                         final String phoneNumber, final int callState) {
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
        // The dummy id mirrors the call id so findByDummyId also matches incoming calls.
        sipCallSession.setDummyId(callId);
        sipCallSession.setHttpListenerId(httpListenerId);
        // Example: a displayName of "pushcall1000" becomes "sip:1000". The argument must not be
        // null, or replace throws.
        sipCallSession.setRemoteContact(displayName.replace("pushcall", "sip:"));
        // The phone number goes into the display-name field, not the displayName argument.
        sipCallSession.setDisplayName(phoneNumber);
        return sipCallSession;
    }

    /**
     * Outgoing sessions start at state 3 (ringing) with status 100 "Trying". The httpListenerId
     * argument is stored as the remote contact, not as the listener id, which stays null.
     */
    static SipCallSession createOutgoing(final int dummyId, final String httpListenerId, final String displayName) {
        SipCallSession sipCallSession = new SipCallSession();
        sipCallSession.setIncoming(false);
        sipCallSession.setAttemptCount(0);
        sipCallSession.setStatusText("Trying");
        sipCallSession.setStatusCode(100);
        sipCallSession.setStartTime(SystemClock.elapsedRealtime());
        sipCallSession.setCallState(3);
        sipCallSession.setDummyId(dummyId);
        sipCallSession.setRemoteContact(httpListenerId);
        sipCallSession.setDisplayName(displayName);
        return sipCallSession;
    }

    /**
     * Equality rests on callId alone. hashCode is not overridden, so equal sessions may hash apart
     * in hash-based collections.
     */
    public boolean equals(final Object o) {
        boolean b = true;
        if (o == this) {
            b = true;
        } else if (!(o instanceof SipCallSession)) {
            b = false;
        } else if (((SipCallSession) o).getCallId() != callId) {
            b = false;
        }
        return b;
    }

    /**
     * Outgoing calls always yield an empty string here, whatever the stored field holds.
     */
    public String getDisplayName() {
        String displayName = "";
        if (isIncomingCall()) {
            displayName = getDisplayNameField();
            if (TextUtils.isEmpty((CharSequence) displayName)) {
                displayName = DisplayNames.fromRemoteContact(getRemoteContact());
            }
        }
        return displayName;
    }

    /**
     * Despite the name, this tests the stored display-name field, and only for incoming calls.
     */
    public boolean hasRemoteContact() {
        boolean b = false;
        if (isIncomingCall()) {
            b = !TextUtils.isEmpty((CharSequence) getDisplayNameField());
        }
        return b;
    }

    /**
     * True for a not-held call in states 1 to 5 that is not in 1 to 4, which means state 5 only.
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

    void setAnswered(final boolean isAnswered) {
        this.isAnswered = isAnswered;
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

    /**
     * State 5 is active but not ongoing; isOngoing covers only 1 to 4.
     */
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

    public boolean isDeclined() {
        return 603 == statusCode;
    }

    public boolean isRinging() {
        return 3 == callState;
    }

    public boolean isIncomingCall() {
        return isIncoming;
    }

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

    /**
     * Hold state 2 means on hold; 1 is tested elsewhere as a separate condition and 0 is the
     * default.
     */
    public boolean isOnHold() {
        return holdState == 2;
    }

    public boolean isAnsweredFlag() {
        return isAnswered;
    }

    public boolean isOutgoing() {
        return !isIncoming;
    }

    public boolean isRecordingFlag() {
        return isRecording;
    }
}
