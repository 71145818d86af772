/*
 * Holds app-level state for one call: the number, the caller extension, a SipCallSession snapshot,
 * the push listener id, one-way outcome flags, accept state, gain state and conference role.
 * equals compares only the listener id, so calls without one are equal only to themselves. The
 * state and timer methods write through to the session, so callInfo must be non-null when they are
 * used.
 */
package com.belrorix.voxox.sip;

import java.util.ArrayList;
import java.util.List;

public final class SipCall {
    private final String phoneNumber;
    private final String callerExt;
    private String callUid;
    private SipCallSession callInfo;
    private String httpListenerId;
    private boolean declined;
    private boolean forwarded;
    private boolean ended;
    private boolean canceled;
    private String transferTarget;
    private String remoteUri;
    private boolean answered;
    private GainState gainState = GainState.GAIN;
    private ConferenceState conferenceState = ConferenceState.NONE;
    private String conferenceAssignedId;
    private CallAcceptState acceptState = CallAcceptState.NONE;
    /**
     * Listener ids of the calls merged into this one while it acts as the conference host.
     */
    private final List<String> listeners = new ArrayList<String>();
    private long timerValue;

    public SipCall(String phoneNumber, SipCallSession callInfo, String callerExt) {
        super();
        this.phoneNumber = phoneNumber;
        this.callInfo = callInfo;
        this.callerExt = callerExt;
    }

    /**
     * Writes only to the session, setting it disconnected with status 603 "Declined". The declined
     * flag is separate and is set by markDeclined.
     */
    void decline() {
        // state 6 is the disconnected state
        callInfo.setCallState(6);
        callInfo.setStatusCode(603);
        callInfo.setStatusText("Declined");
    }

    /**
     * Same pattern as decline, but with status 487 and the text "Not Answered".
     */
    void markNoAnswer() {
        callInfo.setCallState(6);
        callInfo.setStatusCode(487);
        callInfo.setStatusText("Not Answered");
    }

    /**
     * Called on the host call: this call becomes CONFERENCE, the joined call becomes MERGED, and
     * the joined call's listener id, which may be null, is added to the list. Joining the same
     * call twice adds its id twice.
     */
    void joinConference(String conferenceAssignedId, SipCall sipCall) {
        this.conferenceState = ConferenceState.CONFERENCE;
        sipCall.markMerged();
        this.conferenceAssignedId = conferenceAssignedId;
        this.listeners.add(sipCall.getHttpListenerId());
    }

    void setGainState(GainState gainState) {
        this.gainState = gainState;
    }

    void setAcceptState(CallAcceptState acceptState) {
        this.acceptState = acceptState;
    }

    CallAcceptState getAcceptState() {
        return acceptState;
    }

    /**
     * Starts session recording and stores the timer value. stopTimer undoes both and sets the
     * value back to 0.
     */
    void startTimer(long value) {
        callInfo.startRecording();
        this.timerValue = value;
    }

    void stopTimer() {
        callInfo.stopRecording();
        this.timerValue = 0;
    }

    void setCallUid(String uid) {
        this.callUid = uid;
    }

    public void setHttpListenerId(String id) {
        this.httpListenerId = id;
    }

    void markMerged() {
        this.conferenceState = ConferenceState.MERGED;
    }

    void setTransferTarget(String transferTarget) {
        this.transferTarget = transferTarget;
    }

    void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    void setCallInfo(SipCallSession callInfo) {
        this.callInfo = callInfo;
    }


    public void markAnswered() {
        this.answered = true;
    }

    public void markEnded() {
        this.ended = true;
    }

    public void markForwarded() {
        this.forwarded = true;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void markDeclined() {
        declined = true;
    }

    public void markCanceled() {
        this.canceled = true;
    }

    public long getTimerValue() {
        return timerValue;
    }

    public String getCallUid() {
        return callUid;
    }

    public String getCallerExt() {
        return callerExt;
    }

    public String getConferenceAssignedId() {
        return conferenceAssignedId;
    }

    List<String> getListeners() {
        return listeners;
    }

    public String getHttpListenerId() {
        return httpListenerId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    String getTransferTarget() {
        return transferTarget;
    }

    String getRemoteUri() {
        return remoteUri;
    }

    public SipCallSession getCallInfo() {
        return callInfo;
    }

    public boolean isAcceptCallPending() {
        return CallAcceptState.ACCEPT_CALL_PENDING == this.acceptState;
    }

    public boolean isAcceptNone() {
        return CallAcceptState.NONE == this.acceptState;
    }

    public boolean isSendToVmPending() {
        return CallAcceptState.SEND_TO_VM_PENDING == this.acceptState;
    }

    /**
     * True if the local ended flag is set or the session reports ended. With a null session, only
     * the flag counts.
     */
    public boolean isTerminated() {
        return (this.callInfo != null && this.callInfo.isEnded()) || this.ended;
    }

    boolean isGainLost() {
        return GainState.LOST == gainState;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public boolean isConference() {
        return ConferenceState.CONFERENCE == conferenceState;
    }

    public boolean isDeclined() {
        return declined;
    }

    public boolean isCanceled() {
        return canceled;
    }

    boolean isMerged() {
        return ConferenceState.MERGED == conferenceState;
    }

    public boolean isNotInConference() {
        return ConferenceState.NONE == conferenceState;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof SipCall)) {
            return false;
        }

        SipCall sipCall = (SipCall) o;
        String ownId = this.getHttpListenerId();
        // Equality needs a non-null listener id on this side that matches the other call's. For
        // example, two distinct calls with null ids are unequal, so a set can hold both.
        return ownId != null && ownId.equals(sipCall.getHttpListenerId());
    }

    @Override
    public String toString() {
        // Builds "[a, b]" by adding a separator after every element except the last, and an empty
        // list gives "[]".
        StringBuilder listenersBuilder = new StringBuilder();
        listenersBuilder.append("[");
        int size = listeners.size();
        int index = 0;
        for (String l : listeners) {
            listenersBuilder.append(l);
            if (size != ++index) {
                listenersBuilder.append(", ");
            }
        }
        listenersBuilder.append("]");
        return "SipCall : httpListenerId = " + this.httpListenerId + " phoneNumber = " + this.phoneNumber + " callerExt = " + this.callerExt +
                " callUid = " + this.callUid + " conferenceState = " + conferenceState + " conferenceCallAssignedId = " + conferenceAssignedId
                + " listeners = " + listenersBuilder + " sipCallInfo = " + this.callInfo.toString();
    }

    public enum CallAcceptState {
        NONE, ACCEPT_CALL_PENDING, SEND_TO_VM_PENDING
    }

    public enum GainState {
        GAIN, LOST
    }

    public enum ConferenceState {
        NONE, CONFERENCE, MERGED
    }

}
