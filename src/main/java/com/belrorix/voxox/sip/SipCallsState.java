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

/**
 * Process-wide registry of calls. The list is copy-on-write, so iteration never sees concurrent
 * changes, but compound check-then-add steps rely on the synchronized create methods.
 */
public enum SipCallsState {
    INSTANCE;

	private final CopyOnWriteArrayList<SipCall> sessions;
	private final SipRestfulApi callActions;
	/**
	 * Public and unsynchronized; only the synchronized create methods call nextCallId, which
	 * guards it there.
	 */
	public int idCounter;
	/**
	 * Set to RUNNING around each action and back to FINISHED; it is not read anywhere in this
	 * class.
	 */
	private OperationState operationState;

	private SipCallsState() {
		sessions = new CopyOnWriteArrayList<SipCall>();
		callActions = new SipRestfulApi();
		operationState = SipCallsState.OperationState.FINISHED;
	}

	/**
	 * userId must not be null. Only the first call with a matching phone number is checked; if it
	 * is not active, the loop keeps looking.
	 */
	private boolean hasActiveCallFor(final String userId) {
		boolean b = false;
		for (SipCall call : sessions) {
			if (userId.equals(call.getPhoneNumber())) {
				final SipCallSession callInfo = call.getCallInfo();
				if (callInfo.isActive()) {
					b = true;
					break;
				}
				continue;
			}
		}
		return b;
	}

	/**
	 * Negative ids never match, which keeps unset sessions (-1) out of the result.
	 */
	public SipCall findByCallId(final int callId) {
		SipCall sipCall = null;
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
	 * Returns the last match, not the first, because the loop does not break.
	 */
	public SipCall findPendingCall() {
		SipCall sipCall = null;
		for (SipCall sipCall2 : sessions) {
			final SipCallSession callInfo = sipCall2.getCallInfo();
			if (callInfo == null || !callInfo.isConfirmed() || !sipCall2.isNotInConference()) {
				continue;
			}
			sipCall = sipCall2;
		}
		return sipCall;
	}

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

	int countConfirmedCalls() {
		int n = 0;
		for (SipCall call : sessions) {
			if (call != null) {
				final SipCallSession callInfo = call.getCallInfo();
				if (callInfo != null && callInfo.isConfirmed()) {
					++n;
				}
			}
		}
		return n;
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
	 * Also returns the last ongoing session in list order.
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
		boolean b = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.isActive() && call.isConference()) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Marks the found call as not answered before handing it back; returns null when no call has
	 * that listener id.
	 */
	SipCall acquireCall(final String httpListenerId) {
		final SipCall byHttpListenerId = findByHttpListenerId(httpListenerId);
		if (byHttpListenerId != null) {
			byHttpListenerId.markNoAnswer();
		}
		return byHttpListenerId;
	}

	public int countActiveCalls() {
		int n = 0;
		for (SipCall call : sessions) {
			if (call != null) {
				final SipCallSession callInfo = call.getCallInfo();
				if (callInfo == null || !callInfo.isActive()) {
					continue;
				}
				++n;
			}
		}
		return n;
	}

	public int countConfirmed() {
		int n = 0;
		for (SipCall sipCall : sessions) {
			if (sipCall != null) {
				final SipCallSession callInfo = sipCall.getCallInfo();
				if (callInfo == null || !callInfo.isConfirmed()) {
					continue;
				}
				++n;
			}
		}
		return n;
	}

	/**
	 * Folds the list through comparePriority, so the result is the highest-priority call, or null
	 * for an empty list.
	 */
	public SipCall findPrimaryCall() {
		SipCall pickPreferred = null;
		for (SipCall call : sessions) {
			pickPreferred = pickPreferred(call, pickPreferred);
		}
		return pickPreferred;
	}

	public void hangUp(final int callId) {
		setRunning();
		if (callId >= 0) {
			final SipCall byCallId = findByCallId(callId);
			if (byCallId != null) {
				callActions.hangupCall(byCallId);
			}
		}
		setFinished();
	}

	public boolean isCallConnected(final int callId) {
		boolean b = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.getCallId() == callId && call.isConference()) {
				b = true;
				break;
			}
		}
		return b;
	}

	public boolean hasOutgoingActive() {
		boolean b = false;
		for (SipCall sipCall : sessions) {
			final SipCallSession callInfo = sipCall.getCallInfo();
			if (callInfo != null && callInfo.isActive() && sipCall.isCanceled()) {
				b = true;
			}
		}
		return b;
	}

	public boolean hasEarlyMedia(final int callId) {
		boolean b = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.getCallId() == callId && callInfo.getHoldState() == 1
					&& !callInfo.isInactive()) {
				b = true;
			}
		}
		return b;
	}

	public boolean isCallRecording(final int callId) {
		final SipCall byCallId = findByCallId(callId);
		boolean merged = false;
		if (byCallId != null) {
			merged = byCallId.isMerged();
		}
		return merged;
	}

	/**
	 * Throws NullPointerException if any call has no session, unlike the null-checking scans.
	 */
	public boolean hasSingleActive() {
		boolean b = false;
		int n = 0;
		for (SipCall sipCall : sessions) {
			if (sipCall.getCallInfo().isActive()) {
				++n;
			}
		}
		if (1 == n) {
			b = true;
		}
		return b;
	}

	/**
	 * True only when exactly one call is active and some active call is on hold.
	 */
	public boolean hasOneHeld() {
		int n = 0;
		int n2 = 0;
		int n3 = 0;
		for (SipCall sipCall : sessions) {
			final SipCallSession callInfo = sipCall.getCallInfo();
			if (callInfo.isActive()) {
				++n2;
				if (callInfo.isOnHold()) {
					n3 = 1;
				}
			}
		}
		if (n3 != 0 && 1 == n2) {
			n = 1;
		}
		return n != 0;
	}

	public void swapActiveAndHeld() {
		setRunning();
		final SipCall primaryCall = findPrimaryCall();
		final SipCall onHoldActiveCall = findOnHoldActive();
		if (primaryCall != null && onHoldActiveCall != null) {
			callActions.mergeCalls(this, primaryCall, onHoldActiveCall);
		}
		setFinished();
	}

	public boolean hasConnectedIncoming() {
		boolean b = false;
		for (SipCall call : sessions) {
			if (call == null) {
				continue;
			}
			final SipCallSession callInfo = call.getCallInfo();
			if (!callInfo.isActive() || !callInfo.isOnHold()) {
				continue;
			}
			b = true;
			break;
		}
		return b;
	}

	public void setApiRequest(String httpListenerId, SipCall.CallAcceptState apiRequest) {
		final SipCall byHttpListenerId = findByHttpListenerId(httpListenerId);
		if (byHttpListenerId != null && byHttpListenerId.getCallInfo().isIncomingCall()) {
			byHttpListenerId.setAcceptState(apiRequest);
			AppLog.logDebug("SipCallsState",
					"setApiRequest() : callId = " + byHttpListenerId.getCallInfo().getCallId()
							+ ", httpListenerId = " + httpListenerId + ", apiRequest = " + apiRequest);
		}
	}

	/**
	 * Match order is listener id first, then call id, then dummy id, so an outgoing session
	 * without a call id can still attach to its placeholder. An unmatched session is only logged,
	 * never added.
	 */
	public void updateSession(final SipCallSession sipCall2) {
		SipCall sipCall = findByHttpListenerId(sipCall2.getHttpListenerId());
		if (sipCall == null) {
			sipCall = findByCallId(sipCall2.getCallId());
			if (sipCall == null) {
				sipCall = findByDummyId(sipCall2.getDummyId());
			}
		}
		if (sipCall == null) {
			AppLog.logDebug("SipCallsState",
					"setSipSession() : callId = " + sipCall2.getCallId() + ", httpListenerId = "
							+ sipCall2.getHttpListenerId() + " was NOT found in the list");
		} else {
			AppLog.logDebug("SipCallsState",
					"setSipSession() : callId = " + sipCall2.getCallId() + ", httpListenerId = "
							+ sipCall2.getHttpListenerId() + " was found in the list");
			sipCall.setCallInfo(sipCall2);
			final String httpListenerId = sipCall2.getHttpListenerId();
			// Keeps an existing listener id on the call and only fills in a missing one.
			if (!TextUtils.isEmpty(httpListenerId) && TextUtils.isEmpty(sipCall.getHttpListenerId())) {
				sipCall.setHttpListenerId(httpListenerId);
			}
		}
		AppLog.logDebug("SipCallsState", "setSipSession() : done. sipCallSession = "
				+ sipCall2.toString());
	}

	public void setCallRecording(final int callId, final boolean recording) {
		setRunning();
		if (callId >= 0) {
			final SipCall byCallId = findByCallId(callId);
			if (byCallId != null) {
				callActions.toggleCallHold(byCallId, recording);
			}
		}
		setFinished();
	}

	public void cancelCall(final String text) {
		setRunning();
		final SipCall byHttpListenerId = findByHttpListenerId(text);
		if (byHttpListenerId != null && byHttpListenerId.isAcceptCallPending()) {
			setApiRequest(text, SipCall.CallAcceptState.NONE);
			this.callActions.acceptCall(text);
		}
		setFinished();
	}

	boolean hasTwoConfirmed() {
		return countConfirmedCalls() >= 2;
	}

	public void unholdCall(final int callId) {
		setRunning();
		final SipCall byCallId = findByCallId(callId);
		if (byCallId != null) {
			callActions.toggleRecording(byCallId);
		}
		setFinished();
	}

	/**
	 * Synchronized so the duplicate check and the add happen as one step. Returns null when a call
	 * for that listener id already exists.
	 */
	public synchronized SipCall createIncomingCall(final PushNotification pushNotification) {
		SipCall sipCall = null;
		if (!hasCallFor(pushNotification.getHttpListenerId())) {
			final SipCallSession incoming = SipCallSession.createIncoming(this.nextCallId(),
					pushNotification.getHttpListenerId(), pushNotification.getSipAddress(),
					pushNotification.getCallerExtension(), 3);
			String callerExtension;
			// Falls back to a number parsed from the SIP address when the push has no caller
			// extension.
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

	public void setCallDisplayName(final int callId, final String text) {
		this.setRunning();
		if (callId >= 0 && !TextUtils.isEmpty((CharSequence) text)) {
			final SipCall byCallId = this.findByCallId(callId);
			if (byCallId != null) {
				this.callActions.transferCall(byCallId, text);
			}
		}
		this.setFinished();
	}

	boolean hasCallFor(final String s) {
		return findByHttpListenerId(s) != null;
	}

	int nextCallId() {
		return idCounter++;
	}

	/**
	 * Returns null if the number already has an active call. The display name is set only for
	 * pinned contacts and is otherwise null.
	 */
	public synchronized SipCall createOutgoingCall(final String s) {
		SipCall sipCall = null;
		if (!this.hasActiveCallFor(s)) {
			String displayName = null;
			if (ContactManager.INSTANCE.isPinned(s)) {
				displayName = s;
			}
			final SipCallSession outgoing = SipCallSession.createOutgoing(this.nextCallId(), s, displayName);
			sipCall = new SipCall(s, outgoing, displayName);
			this.sessions.add(sipCall);
		}
		return sipCall;
	}

	public void terminateCall(final String s) {
		this.setRunning();
		final SipCall byHttpListenerId = this.findByHttpListenerId(s);
		if (byHttpListenerId != null) {
			byHttpListenerId.markEnded();
			this.callActions.bargeInCall(s);
			// A callId of -1 in the state broadcast signals that a call ended.
			this.broadcastEnded(VoxoxApp.getInstance());
		}
		this.setFinished();
	}

	public void answerCall(final String s) {
		this.setRunning();
		final SipCall byHttpListenerId = this.findByHttpListenerId(s);
		if (byHttpListenerId != null && byHttpListenerId.isSendToVmPending()) {
			byHttpListenerId.markForwarded();
			this.setApiRequest(s, SipCall.CallAcceptState.NONE);
			this.callActions.answerCallOrReject(s);
		}
		this.setFinished();
	}

	public void collectCallContacts(final ArrayList<CallContact> list) {
		final SipCall primaryCall = this.findPrimaryCall();
		final SipCall onHoldCall = this.findOnHoldCall();
		if (primaryCall != null && onHoldCall != null) {
			final SipCallSession callInfo = primaryCall.getCallInfo();
			final SipCallSession callInfo2 = onHoldCall.getCallInfo();
			if (callInfo != null && callInfo2 != null) {
				CallUtils.addCallContact(list, this.findByHttpListenerId(onHoldCall.getHttpListenerId()));
				for (final String s : onHoldCall.getListeners()) {
					CallUtils.addCallContact(list, this.findByHttpListenerId(s));
				}
			}
		}
	}

	public void completeCall(final String s) {
		this.setRunning();
		this.setApiRequest(s, SipCall.CallAcceptState.NONE);
		this.callActions.rejectCall(s);
		this.setFinished();
	}

	/**
	 * Marks the call declined before sending the rejection; returns null without any request when
	 * the id is unknown.
	 */
	SipCall releaseCall(final String s) {
		final SipCall byHttpListenerId = this.findByHttpListenerId(s);
		if (byHttpListenerId != null) {
			byHttpListenerId.decline();
			this.completeCall(s);
		}
		return byHttpListenerId;
	}

	public SipCallSession getActiveSession() {
		final SipCall primaryCall = findPrimaryCall();
		SipCallSession callInfo = null;
		if (primaryCall != null) {
			callInfo = primaryCall.getCallInfo();
		}
		return callInfo;
	}

	private SipCall pickPreferred(final SipCall sipCall, final SipCall sipCall2) {
		SipCall sipCall3;
		if (1 == comparePriority(sipCall, sipCall2)) {
			sipCall3 = sipCall;
		} else {
			sipCall3 = sipCall2;
		}
		return sipCall3;
	}

	// Returns 1 when the first call takes precedence over the second, otherwise 2.
	public int comparePriority(final SipCall sipCall, final SipCall sipCall2) {
		SipCallSession callInfo = null;
		SipCallSession callInfo2;
		if (sipCall == null) {
			callInfo2 = null;
		} else {
			callInfo2 = sipCall.getCallInfo();
		}
		if (sipCall2 != null) {
			callInfo = sipCall2.getCallInfo();
		}
		int n;
		if (callInfo2 != null && (callInfo == null || (!callInfo2.isInactive() && (callInfo.isInactive()
				|| callInfo2.isOngoing() || (!callInfo.isOngoing() && (callInfo2.isOnHold() && callInfo.isOnHold()
						? sipCall.isGainLost() || !sipCall2.isGainLost()
						: !callInfo2.isOnHold() && (callInfo.isOnHold()
								|| callInfo2.getStartTime() <= callInfo.getStartTime()))))))) {
			n = 1;
		} else {
			n = 2;
		}
		return n;
	}

	public SipCall findOnHoldCall() {
		SipCall sipCall = null;
		for (SipCall sipCall2 : sessions) {
			final SipCallSession callInfo = sipCall2.getCallInfo();
			if (callInfo == null || !callInfo.isActive() || !sipCall2.isConference()) {
				continue;
			}
			sipCall = sipCall2;
		}
		return sipCall;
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

	public boolean hasRingingIncoming() {
		boolean b = false;
		for (SipCall call : sessions) {
			if (call == null) {
				continue;
			}
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo == null || !callInfo.isOngoing() || !callInfo.isIncomingCall()) {
				continue;
			}
			b = true;
			break;
		}
		return b;
	}

	public boolean hasConfirmedCall() {
		boolean b = false;
		for (SipCall call : sessions) {
			final SipCallSession callInfo = call.getCallInfo();
			if (callInfo != null && callInfo.isConfirmed()) {
				b = true;
				break;
			}
		}
		return b;
	}

	void broadcastState(final Context context, final int n) {
		final Intent intent = new Intent("sipCallsState.action.STATE");
		intent.putExtra("callId", n);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	void broadcastEnded(final Context context) {
		broadcastState(context, -1);
	}

	/**
	 * Refuses a duplicate listener id, a second ringing incoming call, or a third confirmed call,
	 * logging and reporting the reason to analytics.
	 */
	boolean canAcceptInboundCall(final String s) {
		boolean b = true;
		if (this.hasCallFor(s)) {
			AppLog.logDebug("SipCallsState",
					"canAcceptNewInboundCall() : already called for http listener id = " + s);
			AnalyticsTracker.getInstance().trackInvalidDevice("SipCallsState",
					"canAcceptNewInboundCall() : httpListenerId listener id " + s + "already exist. return.",
					this.toString());
			b = false;
		} else if (this.hasRingingIncoming()) {
			AppLog.logDebug("SipCallsState",
					"canAcceptNewInboundCall() : already has one incoming call");
			AnalyticsTracker.getInstance().trackInvalidDevice("SipCallsState",
					"canAcceptNewInboundCall() : non confirmed call is in progress. return.", this.toString());
			b = false;
		} else if (this.hasTwoConfirmed()) {
			AppLog.logDebug("SipCallsState",
					"canAcceptNewInboundCall() : already has two confirmed calls");
			AnalyticsTracker.getInstance().trackInvalidDevice("SipCallsState",
					"canAcceptNewInboundCall() : two confirmed call already in progress. return.", this.toString());
			b = false;
		}
		return b;
	}

	private void setFinished() {
		operationState = SipCallsState.OperationState.FINISHED;
	}

	private void setRunning() {
		operationState = SipCallsState.OperationState.RUNNING;
	}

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
