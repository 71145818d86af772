/*
 * One pjsua2 SIP account. It builds its configuration from SipConnectionConfig, registers, places
 * outgoing and push-triggered calls, and keeps two maps keyed by pjsua2 call id: live PjCall
 * objects and their SipCallSession snapshots. PjCall callbacks come back through
 * onCallStateChanged, notifyCallTsxState and notifyCallState. Each refreshes the snapshot with
 * updateCallInfo and then forwards an event to the SipUserAgent. A call leaves calls once it
 * reaches the disconnected state, but its session stays in callInfos until clearCalls.
 */
package com.belrorix.voxox.sip;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountMediaConfig;
import org.pjsip.pjsua2.AccountNatConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pj_qos_type;

import app.util.AppLog;

class SipAccount extends Account {

    private final SipUserAgent eventListener;
    private final SipConnectionConfig settings;
    /**
     * Keyed by the pjsua2 id that getId returns after makeCall succeeds.
     */
    private final HashMap<Integer, PjCall> calls = new HashMap<Integer, PjCall>();
    private final HashMap<Integer, SipCallSession> callInfos = new HashMap<Integer, SipCallSession>();

    SipAccount(SipUserAgent events, SipConnectionConfig settings) {
        this.eventListener = events;
        this.settings = settings;
    }

    AudDevManager getAudioDevManager() {
        return eventListener.getEndpoint().audDevManager();
    }

    PjCall getCall(int callKey) {
        return calls.get(callKey);
    }

    /**
     * Returns the map's live key-set view rather than a copy, so it changes as calls are added or
     * removed.
     */
    Set<Integer> getCallIds() {
        return calls.keySet();
    }

    /**
     * The registrar URI is empty, so pjsua2 creates the account without registering. Calls are
     * routed through one proxy built from the local address and port 443. ICE is on with trickle
     * off and TURN is on. IPv6 media and NAT64 are switched on together, and only when the
     * settings ask for IPv6.
     */
    private AccountConfig buildAccountConfig() {
        AccountConfig accountConfig = new AccountConfig();

        accountConfig.setIdUri(settings.buildUserUri());
        AccountMediaConfig mediaCfg = accountConfig.getMediaConfig();
        mediaCfg.getTransportConfig().setQosType(pj_qos_type.PJ_QOS_TYPE_VOICE);
        mediaCfg.setSrtpUse(SrtpModeMapper.toPjSrtpUse(this.settings.getSecureMediaMode()));
        if (settings.isIPv6()) {
            mediaCfg.setIpv6Use(1);
            AppLog.logDebug("PjAccount", "getPjAccountConfig() : set media ipv6Use PJSUA_IPV6_ENABLED");
        }

        accountConfig.getRegConfig().setRegistrarUri("");

        // The realm "*" lets this single credential answer a challenge from any realm.
        AuthCredInfo cred = new AuthCredInfo("digest", "*", settings.getUserName(), 0, settings.getDomain());
        accountConfig.getSipConfig().getAuthCreds().add(cred);

        accountConfig.getSipConfig().getProxies().add(buildProxyUri());
        AppLog.logDebug("PjAccount", "getPjAccountConfig() : sip proxy uri = " + buildProxyUri());
        AppLog.logDebug("PjAccount", "getPjAccountConfig() : set transport id = 0");
        accountConfig.getSipConfig().setTransportId(0);

        AccountNatConfig natCfg = accountConfig.getNatConfig();
        natCfg.setIceEnabled(true);
        natCfg.setIceTrickle(0);
        if (settings.isIPv6()) {
            natCfg.setNat64Opt(1);
            AppLog.logDebug("PjAccount", "getPjAccountConfig() : set nat64Opt PJSUA_NAT64_ENABLED");
        }
        natCfg.setTurnEnabled(true);
        natCfg.setTurnServer(settings.buildProxyUri());
        natCfg.setTurnUserName(settings.getMediaServer());
        natCfg.setTurnPassword(settings.getSipServer());
        AppLog.logNoOp("PjAccount", "getPjAccountConfig() : turn server = " + settings.buildProxyUri());
        return accountConfig;
    }

    /**
     * Connects a push-notified call by dialing out to "sip:" plus the number, with the PjCall
     * marked incoming and holding the listener id and extension. It is added to calls only after
     * makeCall succeeds. Null means the prefix check failed or an exception was caught, and a null
     * number also ends there.
     */
    PjCall connectIncomingCall(String httpListenerId, String number, String extension, int callKey) {
        PjCall pjCall = new PjCall(this, httpListenerId, extension, callKey);
        CallOpParam callOpParam = new CallOpParam();

        try {
            AppLog.logDebug("PjAccount", "addConnectCall() : httpListenerId = " + httpListenerId + ", extension = " + extension + ", uri = " + number);
            // A number without the "pushcall" prefix is logged and not dialed, and null is
            // returned.
            if (number.startsWith("pushcall")) {
                pjCall.makeCall("sip:" + number, callOpParam);
            } else {
                AppLog.logError("PjAccount", "addConnectCall() : Error while connecting incoming call. uri with added prefix = " + number);
                return null;
            }
            int pjCallId = pjCall.getId();
            calls.put(pjCallId, pjCall);
            AppLog.logDebug("PjAccount", "addConnectCall() : new connecting call. httpListenerId = " + httpListenerId + ", callId = " + pjCallId);
            return pjCall;
        } catch (Exception e) {
            AppLog.logErrorWithException("PjAccount", "Error while connecting incoming call", e);
        }

        return null;
    }


    /**
     * The built URI is written to the session's remote contact before dialing, so it is set even
     * if makeCall throws. The PjCall's key is the session's dummy id, which links later session
     * updates back to that session.
     */
    PjCall addOutgoingCall(SipCall sipCall) {
        String outgoingUri = buildCallUri(sipCall.getPhoneNumber());
        sipCall.getCallInfo().setRemoteContact(outgoingUri);
        PjCall pjCall = new PjCall(this, sipCall.getCallInfo().getDummyId());
        CallOpParam callOpParam = new CallOpParam();

        try {
            pjCall.makeCall(outgoingUri, callOpParam);
            calls.put(pjCall.getId(), pjCall);
            return pjCall;
        } catch (Exception e) {
            AppLog.logErrorWithException("PjAccount", "addOutgoingCall() : Error while making outgoing call", e);
        }

        return null;
    }

    private String buildCallUri(String number) {
        return SipUriUtils.buildNumberUri(number, settings.getLocalAddress(), 443);
    }

    private String buildProxyUri() {
        SipTypes.TransportType transport = settings.getTransport();
        String host = settings.getLocalAddress();
        return SipUriUtils.buildTransportUri(transport, host, 443);
    }

    /**
     * Passing true to create makes this the endpoint's default account, and any failure is thrown
     * to the caller.
     */
    public void register() throws Exception {
        this.create(buildAccountConfig(), true);
    }

    /**
     * Each map is cleared under its own lock. The pjsua2 calls are not hung up or deleted.
     */
    void clearCalls() {
        synchronized (callInfos) {
            callInfos.clear();
        }
        synchronized (calls) {
            calls.clear();
        }
    }

    String getIdUri() {
        return settings.buildUserUri();
    }

    /**
     * The PjCall is removed before updateCallInfo runs, so the session of a disconnected call is
     * still written and kept after its PjCall has left calls.
     */
    public void onCallStateChanged(PjCall pjCall, CallInfo sipCallInfo, int state) {
        final int id = sipCallInfo.getId();
        // state 6 is the disconnected state
        if (6 == state) {
            if (AppLog.debugEnabled) {
                AppLog.logDebug("PjAccount", "Removing call with id = " + id);
            }
            calls.remove(id);
        }
        updateCallInfo(pjCall, id, sipCallInfo);
        // The state event reaches the user agent only after the session snapshot is up to date.
        eventListener.notifyCallEvent(id, state);
    }

    /**
     * Refreshes the session, then passes the call's current state to the agent's notifyMediaEvent.
     */
    public void notifyCallTsxState(PjCall pjCall, CallInfo sipCallInfo, int callId, int state) {
        updateCallInfo(pjCall, callId, sipCallInfo);
        eventListener.notifyMediaEvent(callId, state);
    }

    void notifyCallState(PjCall pjCall, CallInfo sipCallInfo, int callId) {
        updateCallInfo(pjCall, callId, sipCallInfo);
        eventListener.notifyStateChanged(callId);
    }

    /**
     * Merges the pjsua2 CallInfo and the PjCall's flags into the existing session for callId,
     * creating one if none exists, and a non-empty listener id is the only kind that overwrites
     * the stored one. The start time is worked back from the connected duration: at
     * elapsedRealtime 100000 ms with 12 s connected, it is 88000. After storing, every session in
     * the map, ended or not, is pushed to SipCallsState.
     */
    void updateCallInfo(PjCall pjCall, Integer callId, CallInfo sipCallInfo) {
        SipCallSession sipCallSession = callInfos.get(callId);
        if (sipCallSession == null) {
            sipCallSession = new SipCallSession();
            sipCallSession.setCallId(callId);
        }
        sipCallSession.setDummyId(pjCall.getCallKey());
        String httpListenerId = pjCall.getHttpListenerId();
        if (!TextUtils.isEmpty(httpListenerId)) {
            sipCallSession.setHttpListenerId(httpListenerId);
        }
        sipCallSession.setCallState(sipCallInfo.getState());
        CallMediaInfoVector mediaInfoVector = sipCallInfo.getMedia();
        // With several media lines, the hold state ends up as the status of the last line.
        for (int i = 0; i < mediaInfoVector.size(); i++) {
            CallMediaInfo mediaInfo = mediaInfoVector.get(i);
            sipCallSession.setHoldState(mediaInfo.getStatus());
        }

        sipCallSession.setRemoteContact(sipCallInfo.getRemoteUri());
        // Flags are copied across under differing names: isSipRedirected sets recording.
        sipCallSession.setIncoming(pjCall.isIncoming());
        sipCallSession.setStartTime(SystemClock.elapsedRealtime() - sipCallInfo.getConnectDuration().getSec() * 1000L);
        sipCallSession.setRecording(pjCall.isSipRedirected());
        // A provisional response seen at any earlier point makes every later update mark the
        // session ended.
        if (pjCall.isProvisionalSeen()) {
            sipCallSession.markEnded();
        }
        sipCallSession.setMuted(pjCall.isMuted());

        sipCallSession.setDisplayName(pjCall.getExtension());
        synchronized (callInfos) {
            callInfos.put(callId, sipCallSession);
        }

        for (SipCallSession session : callInfos.values()) {
            SipCallsState.INSTANCE.updateSession(session);
        }
    }


}
