/*
 * Keeps the process-wide list of SIP calls in a single enum instance, answers queries about it and
 * forwards call actions to a SipRestfulApi. Calls enter the list through createIncomingCall,
 * driven by a push notification, or through createOutgoingCall. They are later matched by HTTP
 * listener id, call id or dummy id, and updateSession swaps in fresh session state using that same
 * lookup order. Action methods such as hangUp, acceptCall and transferCall set operationState to
 * RUNNING, do their lookup and API request, then set FINISHED. The list is a CopyOnWriteArrayList,
 * so each scan walks a snapshot and can run alongside adds and clears.
 */
package com.belrorix.voxox.sip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.pushnotification.PushNotification;

import app.domain.CallContact;
import app.ui.ContactManager;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import calls.CallUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public enum SipCallsState {
    INSTANCE;

	/**
	 * Entries are added only by the two create methods and removed only by clearCalls.
	 */
	private final CopyOnWriteArrayList<SipCall> sessions;
	private final SipRestfulApi callActions;
	/**
	 * nextCallId returns the current value and then increments it: a counter at 0 yields 0, then
	 * 1. The field is public, so writes from elsewhere change the next id.
	 */
	public int idCounter;
	/**
	 * Written only by setRunning and setFinished around each action.
	 */
	private OperationState operationState;

	private SipCallsState() {
		sessions = new CopyOnWriteArrayList<SipCall>();
		callActions = new SipRestfulApi();
		operationState = SipCallsState.OperationState.FINISHED;
	}

	/**
	 * phoneNumber must not be null. Only the first call with a matching phone number is checked; if it
	 * is not active, the loop keeps looking.
	 */
	private boolean hasActiveCallFor(final String phoneNumber) {
		boolean hasActive = false;
		for (SipCall call : sessions) {
			if (phoneNumber.equals(call.getPhoneNumber())) {
				final SipCallSession callInfo = call.getCallInfo();
				if (callInfo.isActive()) {
					hasActive = true;
					break;
				}
				continue;
			}
		}
		return hasActive;
	}

	public SipCall findByCallId(final int callId) {
		SipCall sipCall = null;
		// Negative ids never match, including the -1 of an unset session. Such sessions are
		// reachable only by dummy id or listener id.
		if (callId >= 0) {
			for (SipCall call : sessions) {
				if (call != null) {
					final SipCallSession callInfo = call.getCallInfo();
					if (callInfo != null && callInfo.getCallId() == callId) {
						sipCall = call;
						break;
					}
					continue;
				}
			}
		}
		return sipCall;
	}

	public SipCall findByDummyId(final int dummyId) {
		SipCall sipCall = null;
		if (dummyId >= 0) {
			for (SipCall call : sessions) {
				if (call != null) {
					final SipCallSession callInfo = call.getCallInfo();
					if (callInfo != null && callInfo.getDummyId() == dummyId) {
						sipCall = call;
						break;
					}
					continue;
				}
			}
		}
		return sipCall;
	}

	public SipCall findByHttpListenerId(final String httpListenerId) {
		SipCall sipCall = null;
		// A null or empty id returns null without scanning, so calls with no listener id can't be
		// found this way.
		if (!TextUtils.isEmpty(httpListenerId)) {
			for (SipCall call : sessions) {
				if (!httpListenerId.equals(call.getHttpListenerId())) {
					continue;
				}
				sipCall = call;
				break;
			}
		}
		return sipCall;
	}

	/**
	 * Has no break, so it returns the last confirmed call for which isNotInConference is true, not
	 * the first.
	 */
	public SipCall findPendingCall() {
		SipCall pendingCall = null;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo == null || !callInfo.isConfirmed() || !call.isNotInConference()) {
				continue;
			}
			pendingCall = call;
		}
		return pendingCall;
	}

	/**
	 * Unlike findPendingCall, this stops at the first confirmed session.
	 */
	public SipCallSession getFirstConfirmedSession() {
		SipCallSession callInfo = null;
		for (SipCall call : sessions) {
			final SipCallSession session = call.getCallInfo();
			if (session != null && session.isConfirmed()) {
				callInfo = session;
				break;
			}
		}
		return callInfo;
	}

	/**
	 * Gives the same count as countConfirmed; hasTwoConfirmed uses this one.
	 */
	int countConfirmedCalls() {
		int count = 0;
		for (SipCall call : sessions) {
			if (call != null) {
				final SipCallSession callInfo = call.getCallInfo();
				if (callInfo != null && callInfo.isConfirmed()) {
					++count;
				}
			}
		}
		return count;
	}

	public SipCall findOnHoldActive() {
		SipCall onHold = null;
		for (SipCall activeCall : sessions) {
			final SipCallSession callInfo = activeCall.getCallInfo();
			if (callInfo != null && callInfo.isOnHold() && callInfo.isActive()) {
				onHold = activeCall;
				break;
			}
		}
		return onHold;
	}

	/**
	 * Keeps overwriting its pick, so the last ongoing session (states 1 to 4) in list order wins.
	 */
	public SipCallSession getEstablishedSession() {
		SipCallSession callInfo = null;
		for (SipCall call : sessions) {
			final SipCallSession session = call.getCallInfo();
			if (session != null && session.isOngoing()) {
				callInfo = session;
			}
		}
		return callInfo;
	}

	public boolean hasConnectedCall() {
		boolean found = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.isActive() && call.isConference()) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Looks the call up by listener id and, when found, calls markNoAnswer on it before returning
	 * it. Returns null if nothing matches.
	 */
	SipCall acquireCall(final String httpListenerId) {
		final SipCall sipCall = findByHttpListenerId(httpListenerId);
		if (sipCall != null) {
			sipCall.markNoAnswer();
		}
		return sipCall;
	}

	public int countActiveCalls() {
		int count = 0;
		for (SipCall call : sessions) {
			if (call != null) {
				final SipCallSession callInfo = call.getCallInfo();
				if (callInfo == null || !callInfo.isActive()) {
					continue;
				}
				++count;
			}
		}
		return count;
	}

	public int countConfirmed() {
		int count = 0;
		for (SipCall sipCall : sessions) {
			if (sipCall != null) {
				final SipCallSession callInfo = sipCall.getCallInfo();
				if (callInfo == null || !callInfo.isConfirmed()) {
					continue;
				}
				++count;
			}
		}
		return count;
	}

	/**
	 * Folds the list through pickPreferred, starting from null. The first call that has a session
	 * always beats null, and each later call replaces the pick only when comparePriority ranks it
	 * first. Example: of two confirmed, unheld calls started at 200 and 100, the one started at
	 * 100 ends up picked.
	 */
	public SipCall findPrimaryCall() {
		SipCall primaryCall = null;
		for (SipCall call : sessions) {
			primaryCall = pickPreferred(call, primaryCall);
		}
		return primaryCall;
	}

	/**
	 * A negative id skips the lookup but still sets operationState to RUNNING and then FINISHED.
	 */
	public void hangUp(final int callId) {
		setRunning();
		if (callId >= 0) {
			final SipCall sipCall = findByCallId(callId);
			if (sipCall != null) {
				callActions.hangupCall(sipCall);
			}
		}
		setFinished();
	}

	public boolean isCallConnected(final int callId) {
		boolean found = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.getCallId() == callId && call.isConference()) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean hasOutgoingActive() {
		boolean found = false;
		for (SipCall sipCall : sessions) {
			final SipCallSession callInfo = sipCall.getCallInfo();
			if (callInfo != null && callInfo.isActive() && sipCall.isCanceled()) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * True when a session with this callId has hold state 1 and is not inactive. isOnHold tests
	 * for 2, so this checks a different hold value.
	 */
	public boolean hasActiveMedia(final int callId) {
		boolean found = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.getCallId() == callId && callInfo.getHoldState() == 1
					&& !callInfo.isInactive()) {
				found = true;
			}
		}
		return found;
	}

	public boolean isCallMerged(final int callId) {
		final SipCall sipCall = findByCallId(callId);
		boolean merged = false;
		if (sipCall != null) {
			merged = sipCall.isMerged();
		}
		return merged;
	}

	/**
	 * Calls getCallInfo() without a null check, so it relies on every listed call having a
	 * session.
	 */
	public boolean hasSingleActive() {
		boolean single = false;
		int activeCount = 0;
		for (SipCall sipCall : sessions) {
			if (sipCall.getCallInfo().isActive()) {
				++activeCount;
			}
		}
		if (1 == activeCount) {
			single = true;
		}
		return single;
	}

	/**
	 * True only when exactly one call is active and that call is on hold. One held active call
	 * plus any number of inactive calls gives true; two active calls give false even if one is
	 * held.
	 */
	public boolean hasOneHeld() {
		int result = 0;
		int activeCount = 0;
		int anyOnHold = 0;
		for (SipCall sipCall : sessions) {
			final SipCallSession callInfo = sipCall.getCallInfo();
			if (callInfo.isActive()) {
				++activeCount;
				if (callInfo.isOnHold()) {
					anyOnHold = 1;
				}
			}
		}
		if (anyOnHold != 0 && 1 == activeCount) {
			result = 1;
		}
		return result != 0;
	}

	/**
	 * Does nothing unless both a primary call and a held active call exist.
	 */
	public void mergeCalls() {
		setRunning();
		final SipCall primaryCall = findPrimaryCall();
		final SipCall onHoldActiveCall = findOnHoldActive();
		if (primaryCall != null && onHoldActiveCall != null) {
			callActions.mergeCalls(this, primaryCall, onHoldActiveCall);
		}
		setFinished();
	}

	/**
	 * Matches the first call that is both active and on hold; the call's direction is not checked.
	 */
	public boolean hasConnectedIncoming() {
		boolean found = false;
		for (SipCall call : sessions) {
			if (call == null) {
				continue;
			}
			final SipCallSession callInfo = call.getCallInfo();
			if (!callInfo.isActive() || !callInfo.isOnHold()) {
				continue;
			}
			found = true;
			break;
		}
		return found;
	}

	/**
	 * Only incoming calls get the accept state. An outgoing call or an unknown listener id is
	 * ignored without any log line.
	 */
	public void setApiRequest(String httpListenerId, SipCall.CallAcceptState acceptState) {
		final SipCall sipCall = findByHttpListenerId(httpListenerId);
		if (sipCall != null && sipCall.getCallInfo().isIncomingCall()) {
			sipCall.setAcceptState(acceptState);
			AppLog.logDebug("SipCallsState",
					"setApiRequest() : callId = " + sipCall.getCallInfo().getCallId()
							+ ", httpListenerId = " + httpListenerId + ", apiRequest = " + acceptState);
		}
	}

	/**
	 * Tries listener id, then callId, then dummyId, because a new outgoing session has no listener
	 * id and a callId of -1 that findByCallId rejects. On a match the whole session object is
	 * replaced, and the listener id is copied onto the call only if the call has none yet. With no
	 * match the session is only logged.
	 */
	public void updateSession(final SipCallSession session) {
		SipCall sipCall = findByHttpListenerId(session.getHttpListenerId());
		if (sipCall == null) {
			sipCall = findByCallId(session.getCallId());
			if (sipCall == null) {
				sipCall = findByDummyId(session.getDummyId());
			}
		}
		if (sipCall == null) {
			AppLog.logDebug("SipCallsState",
					"setSipSession() : callId = " + session.getCallId() + ", httpListenerId = "
							+ session.getHttpListenerId() + " was NOT found in the list");
		} else {
			AppLog.logDebug("SipCallsState",
					"setSipSession() : callId = " + session.getCallId() + ", httpListenerId = "
							+ session.getHttpListenerId() + " was found in the list");
			sipCall.setCallInfo(session);
			final String httpListenerId = session.getHttpListenerId();
			if (!TextUtils.isEmpty(httpListenerId) && TextUtils.isEmpty(sipCall.getHttpListenerId())) {
				sipCall.setHttpListenerId(httpListenerId);
			}
		}
		AppLog.logDebug("SipCallsState", "setSipSession() : done. sipCallSession = "
				+ session.toString());
	}

	public void setCallHold(final int callId, final boolean onHold) {
		setRunning();
		if (callId >= 0) {
			final SipCall sipCall = findByCallId(callId);
			if (sipCall != null) {
				callActions.toggleCallHold(sipCall, onHold);
			}
		}
		setFinished();
	}

	/**
	 * Does nothing unless the call is found and isAcceptCallPending holds. The accept state is
	 * reset to NONE before the API request is sent.
	 */
	public void acceptCall(final String httpListenerId) {
		setRunning();
		final SipCall sipCall = findByHttpListenerId(httpListenerId);
		if (sipCall != null && sipCall.isAcceptCallPending()) {
			setApiRequest(httpListenerId, SipCall.CallAcceptState.NONE);
			this.callActions.acceptCall(httpListenerId);
		}
		setFinished();
	}

	boolean hasTwoConfirmed() {
		return countConfirmedCalls() >= 2;
	}

	public void toggleCallRecording(final int callId) {
		setRunning();
		final SipCall sipCall = findByCallId(callId);
		if (sipCall != null) {
			callActions.toggleRecording(sipCall);
		}
		setFinished();
	}

	/**
	 * Returns null when a call for this listener id already exists, and the new session starts in
	 * state 3. The SipCall's first argument falls back to the number extracted from the SIP
	 * address when the caller extension is empty, while the third argument still receives the raw
	 * extension.
	 */
	public synchronized SipCall createIncomingCall(final PushNotification pushNotification) {
		SipCall sipCall = null;
		if (!hasCallFor(pushNotification.getHttpListenerId())) {
			final SipCallSession incoming = SipCallSession.createIncoming(this.nextCallId(),
					pushNotification.getHttpListenerId(), pushNotification.getSipAddress(),
					pushNotification.getCallerExtension(), 3);
			String callerExtension;
			if (!TextUtils.isEmpty(pushNotification.getCallerExtension())) {
				callerExtension = pushNotification.getCallerExtension();
			}else {
				callerExtension = CallUtils.extractPhoneNumber(pushNotification.getSipAddress());
			}

			sipCall = new SipCall(callerExtension, incoming, pushNotification.getCallerExtension());
			sipCall.setTransferTarget(pushNotification.getSipAddress());
			sipCall.setHttpListenerId(pushNotification.getHttpListenerId());
			sipCall.setRemoteUri(pushNotification.getRingDuration());
			sipCall.setCallUid(pushNotification.getCallUid());
			sessions.add(sipCall);
		}
		return sipCall;
	}

	void clearCalls() {
		sessions.clear();
	}

	public void transferCall(final int callId, final String targetNumber) {
		this.setRunning();
		if (callId >= 0 && !TextUtils.isEmpty(targetNumber)) {
			final SipCall sipCall = this.findByCallId(callId);
			if (sipCall != null) {
				this.callActions.transferCall(sipCall, targetNumber);
			}
		}
		this.setFinished();
	}

	boolean hasCallFor(final String httpListenerId) {
		return findByHttpListenerId(httpListenerId) != null;
	}

	int nextCallId() {
		return idCounter++;
	}

	/**
	 * Returns null while an active call to the same number exists. The display name is the number
	 * itself for pinned contacts and null otherwise.
	 */
	public synchronized SipCall createOutgoingCall(final String phoneNumber) {
		SipCall sipCall = null;
		if (!this.hasActiveCallFor(phoneNumber)) {
			String displayName = null;
			if (ContactManager.INSTANCE.isPinned(phoneNumber)) {
				displayName = phoneNumber;
			}
			final SipCallSession outgoing = SipCallSession.createOutgoing(this.nextCallId(), phoneNumber, displayName);
			sipCall = new SipCall(phoneNumber, outgoing, displayName);
			this.sessions.add(sipCall);
		}
		return sipCall;
	}

	/**
	 * Marks the call ended before the API request, then broadcasts call id -1 through
	 * broadcastEnded.
	 */
	public void bargeInCall(final String httpListenerId) {
		this.setRunning();
		final SipCall sipCall = this.findByHttpListenerId(httpListenerId);
		if (sipCall != null) {
			sipCall.markEnded();
			this.callActions.bargeInCall(httpListenerId);
			this.broadcastEnded(VoxoxApp.getInstance());
		}
		this.setFinished();
	}

	/**
	 * Acts only when isSendToVmPending holds. The call is marked forwarded and its accept state
	 * cleared before answerCallOrReject is sent.
	 */
	public void sendToVoicemail(final String httpListenerId) {
		this.setRunning();
		final SipCall sipCall = this.findByHttpListenerId(httpListenerId);
		if (sipCall != null && sipCall.isSendToVmPending()) {
			sipCall.markForwarded();
			this.setApiRequest(httpListenerId, SipCall.CallAcceptState.NONE);
			this.callActions.answerCallOrReject(httpListenerId);
		}
		this.setFinished();
	}

	/**
	 * Needs both a primary call and a call from findOnHoldCall. It then appends the latter, found
	 * again by its own listener id, followed by each call named in its listener list. An unknown
	 * id yields null, which is passed to addCallContact as is.
	 */
	public void collectCallContacts(final ArrayList<CallContact> list) {
		final SipCall primaryCall = this.findPrimaryCall();
		final SipCall onHoldCall = this.findOnHoldCall();
		if (primaryCall != null && onHoldCall != null) {
			final SipCallSession primaryInfo = primaryCall.getCallInfo();
			final SipCallSession onHoldInfo = onHoldCall.getCallInfo();
			if (primaryInfo != null && onHoldInfo != null) {
				CallUtils.addCallContact(list, this.findByHttpListenerId(onHoldCall.getHttpListenerId()));
				for (final String listenerId : onHoldCall.getListeners()) {
					CallUtils.addCallContact(list, this.findByHttpListenerId(listenerId));
				}
			}
		}
	}

	/**
	 * Sends rejectCall without checking that the listener id matches any call in the list.
	 */
	public void completeCall(final String httpListenerId) {
		this.setRunning();
		this.setApiRequest(httpListenerId, SipCall.CallAcceptState.NONE);
		this.callActions.rejectCall(httpListenerId);
		this.setFinished();
	}

	/**
	 * Declines the call locally before completeCall sends the reject. Returns null and sends
	 * nothing when the id is unknown; the nested completeCall leaves operationState at FINISHED.
	 */
	SipCall releaseCall(final String httpListenerId) {
		final SipCall sipCall = this.findByHttpListenerId(httpListenerId);
		if (sipCall != null) {
			sipCall.decline();
			this.completeCall(httpListenerId);
		}
		return sipCall;
	}

	public SipCallSession getActiveSession() {
		final SipCall primaryCall = findPrimaryCall();
		SipCallSession callInfo = null;
		if (primaryCall != null) {
			callInfo = primaryCall.getCallInfo();
		}
		return callInfo;
	}

	private SipCall pickPreferred(final SipCall candidate, final SipCall current) {
		SipCall preferred;
		if (1 == comparePriority(candidate, current)) {
			preferred = candidate;
		} else {
			preferred = current;
		}
		return preferred;
	}

	// Returns 1 when the first call takes precedence over the second, otherwise 2.
	public int comparePriority(final SipCall sipCall, final SipCall sipCall2) {
		SipCallSession secondInfo = null;
		SipCallSession firstInfo;
		if (sipCall == null) {
			firstInfo = null;
		} else {
			firstInfo = sipCall.getCallInfo();
		}
		if (sipCall2 != null) {
			secondInfo = sipCall2.getCallInfo();
		}
		int result;
		// A call with no session always loses, and against a missing session the first call wins.
		// An inactive first call loses. The first call wins if the second is inactive or the first
		// is ongoing, and loses if only the second is ongoing. When neither is ongoing and both
		// are held, the first wins unless only the second reports isGainLost. Otherwise an unheld
		// first call wins if the second is held or it started no later, so equal start times
		// favour the first. Both calls are non-null wherever isGainLost is reached.
		if (firstInfo != null && (secondInfo == null || (!firstInfo.isInactive() && (secondInfo.isInactive()
				|| firstInfo.isOngoing() || (!secondInfo.isOngoing() && (firstInfo.isOnHold() && secondInfo.isOnHold()
						? sipCall.isGainLost() || !sipCall2.isGainLost()
						: !firstInfo.isOnHold() && (secondInfo.isOnHold()
								|| firstInfo.getStartTime() <= secondInfo.getStartTime()))))))) {
			result = 1;
		} else {
			result = 2;
		}
		return result;
	}

	/**
	 * Has no break, so it returns the last active call for which isConference is true. This is the
	 * same test hasConnectedCall uses.
	 */
	public SipCall findOnHoldCall() {
		SipCall onHoldCall = null;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo == null || !callInfo.isActive() || !call.isConference()) {
				continue;
			}
			onHoldCall = call;
		}
		return onHoldCall;
	}

	public boolean hasCalls() {
		return this.countActiveCalls() > 0;
	}

	boolean hasNoCalls() {
		return sessions.isEmpty();
	}

	public boolean isIdle() {
		return this.countActiveCalls() == 0;
	}

	/**
	 * Matches any incoming call in states 1 to 4, not only the ringing state 3.
	 */
	public boolean hasRingingIncoming() {
		boolean found = false;
		for (SipCall call : sessions) {
			if (call == null) {
				continue;
			}
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo == null || !callInfo.isOngoing() || !callInfo.isIncomingCall()) {
				continue;
			}
			found = true;
			break;
		}
		return found;
	}

	public boolean hasConfirmedCall() {
		boolean found = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.isConfirmed()) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Sends a local broadcast with action sipCallsState.action.STATE and the id in extra "callId".
	 * broadcastEnded sends -1.
	 */
	void broadcastState(final Context context, final int callId) {
		final Intent intent = new Intent("sipCallsState.action.STATE");
		intent.putExtra("callId", callId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	void broadcastEnded(final Context context) {
		broadcastState(context, -1);
	}

	/**
	 * The checks run in order, and the first failing one is logged and reported. A new inbound
	 * call is refused for a known listener id, while any incoming call is in states 1 to 4, or
	 * when two or more calls are confirmed.
	 */
	boolean canAcceptInboundCall(final String httpListenerId) {
		boolean canAccept = true;
		if (this.hasCallFor(httpListenerId)) {
			AppLog.logDebug("SipCallsState",
					"canAcceptNewInboundCall() : already called for http listener id = " + httpListenerId);
			AnalyticsTracker.getInstance().trackInvalidDevice("SipCallsState",
					"canAcceptNewInboundCall() : httpListenerId listener id " + httpListenerId + "already exist. return.",
					this.toString());
			canAccept = false;
		} else if (this.hasRingingIncoming()) {
			AppLog.logDebug("SipCallsState",
					"canAcceptNewInboundCall() : already has one incoming call");
			AnalyticsTracker.getInstance().trackInvalidDevice("SipCallsState",
					"canAcceptNewInboundCall() : non confirmed call is in progress. return.", this.toString());
			canAccept = false;
		} else if (this.hasTwoConfirmed()) {
			AppLog.logDebug("SipCallsState",
					"canAcceptNewInboundCall() : already has two confirmed calls");
			AnalyticsTracker.getInstance().trackInvalidDevice("SipCallsState",
					"canAcceptNewInboundCall() : two confirmed call already in progress. return.", this.toString());
			canAccept = false;
		}
		return canAccept;
	}

	private void setFinished() {
		operationState = SipCallsState.OperationState.FINISHED;
	}

	private void setRunning() {
		operationState = SipCallsState.OperationState.RUNNING;
	}

	/**
	 * Passed as context to the analytics reports in canAcceptInboundCall; each call goes on its
	 * own line.
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		if (sessions.isEmpty()) {
			sb.append("list is empty!");
		} else {
			for (SipCall sipCall : sessions) {
				sb.append("\n");
				sb.append(sipCall.toString());
			}
		}
		return sb.toString();
	}

	public enum OperationState {
		FINISHED, RUNNING;
	}
}
