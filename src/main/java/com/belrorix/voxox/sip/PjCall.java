/*
 * Wraps one pjsua2 call and keeps app-side flags for it: hold, mute, redirect, provisional
 * response seen, and the push listener id. The pjsua2 callbacks onCallState, onCallTsxState and
 * onCallMediaState each read fresh CallInfo and hand it to the owning SipAccount, which rebuilds
 * the SipCallSession from this object's flags, so any flag must be changed before those notify
 * calls. Active audio media is connected to the account's sound device on every media-state
 * change. The hold and mute setters return early when the requested state already holds, and the
 * toggles report whether the flag really changed.
 */
package com.belrorix.voxox.sip;

import android.text.TextUtils;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;

import calls.CallUtils;
import app.util.AppLog;
import app.util.CompatUtils;

public final class PjCall extends Call {
    /**
     * The owning account supplies the audio device manager and receives every state notification.
     */
    private final SipAccount account;
    /**
     * Set only after a hold, un-hold or reinvite call returns without throwing.
     */
    private boolean onHold;
    /**
     * Cleared by an un-hold as well as by setMute(false).
     */
    private boolean muted;
    /**
     * Changed only when CallUtils reports a response kind of 0 or above: kind 1 sets it, and any
     * other non-negative kind clears it.
     */
    private boolean sipRedirected;
    private boolean incoming;
    private String extension;
    /**
     * Sticky: once a transaction message is judged provisional, the flag stays true.
     */
    private boolean provisionalSeen;
    /**
     * Passed to the session as its dummy id. It is separate from the pjsua2 id returned by getId,
     * which keys the account's maps.
     */
    private int callKey;
    /**
     * Can be replaced later by a non-empty listener id found in a transaction message.
     */
    private String httpListenerId;

    /**
     * Used for outgoing calls. incoming stays false, and the extension and listener id stay null
     * until a response supplies a listener id.
     */
    PjCall(SipAccount account, int callKey) {
        super(account);
        this.account = account;
        this.callKey = callKey;
    }

    /**
     * This constructor sets incoming to true; callKey is the dummy id of the push call's session.
     */
    PjCall(SipAccount account, String httpListenerId, String extension, int callKey) {
        super(account);
        this.account = account;
        this.httpListenerId = httpListenerId;
        this.extension = extension;
        this.callKey = callKey;
        incoming = true;
    }

    int getCallKey() {
        return callKey;
    }

    String getExtension() {
        return extension;
    }

    public String getHttpListenerId() {
        return httpListenerId;
    }

    @Override
    public int getId() {
        return super.getId();
    }

    boolean isSipRedirected() {
        return sipRedirected;
    }

    boolean isIncoming() {
        return incoming;
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        /** Retrieve the call information. */
        CallInfo ci;
        // If call info cannot be read, the media change is ignored completely, including the
        // account notification.
        try {
            ci = getInfo();
        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "onCallMediaState() : error while getting call info", e);
            return;
        }

        int callId = getId();
        // The account is notified before the media is connected, so the session shows the call
        // state but not whether connecting the audio worked.
        account.notifyCallState(this, ci, callId);
        /**
         * Iterate all the call medias, and connect to the sound device if the
         * media is active.
         */
        for (int i = 0; i < ci.getMedia().size(); i++) {

            // getMedia(i) can return null for a slot that has no media object, and such slots are
            // skipped.
            Media media = getMedia(i);
            if (media != null) {
                CallMediaInfo cmi = ci.getMedia().get(i);

                // type 1 is audio, status 1 is active
                if (cmi.getType() == 1
                        && media != null && cmi.getStatus() == 1) {
                    AudioMedia am = AudioMedia.typecastFromMedia(media);

                    if (am != null) {
                        try {

                            // Connect the call audio media to sound device
                            AudDevManager mgr = account.getAudioDevManager();
                            // Receive and transmit levels are both scaled by 1.5. A failure here
                            // is logged, and the audio is still connected.
                            try {
                                am.adjustRxLevel(1.5f);
                                am.adjustTxLevel(1.5f);
                            } catch (Exception e) {
                                AppLog.logErrorWithException("PjCall", "Error while adjusting levels", e);
                            }
                            // Makes two one-way links, call audio to the playback device and then
                            // the capture device to the call. setMute later breaks or restores
                            // only the second link.
                            am.startTransmit(mgr.getPlaybackDevMedia());
                            mgr.getCaptureDevMedia().startTransmit(am);

                        } catch (Exception e) {
                            AppLog.logErrorWithException("PjCall", "Error while connecting audio media to sound device", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
            // The account is told before the delete below, so it removes its map entry and copies
            // this object's flags while the call is still valid.
            account.onCallStateChanged(this, ci, ci.getState());
            // state 6 is the disconnected state
            if (6 == ci.getState()) {
                if (AppLog.debugEnabled) {
                    AppLog.logDebug("PjCall", "delete call");
                }
                // delete frees the native call, so no pjsua2 operation may be made on this object
                // afterwards.
                delete();
            }

        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "onCallState() : error while getting call info", e);
            return;
        }
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        try {
            // Only transactions with an event are examined. The raw SIP message is cut from its
            // first "code=" onward, and a message without it changes no flag and sends no
            // notification.
            if (prm.getE() != null) {

                String details = prm.getE().getBody().getTsxState().getSrc().getRdata().getWholeMsg();
                int index = details.indexOf("code=");
                if (index >= 0) {
                    details = details.substring(index);
                    if (!TextUtils.isEmpty(details)) {
                        CallInfo ci = getInfo();
                        int callId = ci.getId();
                        int state = ci.getState();
                        // The text is passed through the HTML conversion and back to a plain
                        // string before CallUtils parses it.
                        details = CompatUtils.fromHtmlCompat(details).toString();
                        int responseKind = CallUtils.getResponseKind(details);
                        // A kind of -1 means none was found, which leaves sipRedirected as it was.
                        // For example, kind 1 makes it true and kind 0 makes it false.
                        if (responseKind > -1) {
                            sipRedirected = (1 == responseKind);
                        }
                        String responseHttpListenerId = CallUtils.extractHttpListenerId(details);
                        if (!TextUtils.isEmpty(responseHttpListenerId)) {
                            httpListenerId = responseHttpListenerId;
                        }
                        // Once the flag is true it is not checked again, so a later final response
                        // cannot clear it.
                        if (!provisionalSeen) {
                            provisionalSeen = CallUtils.isProvisionalResponse(details);
                        }
                        // The flags above are updated first so that updateCallInfo copies their
                        // new values into the session.
                        account.notifyCallTsxState(this, ci, callId, state);
                    }
                }

            }
        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "onCallTsxState() : error while getting call info", e);
        }
    }

    /**
     * Hangs up with SIP status 603 (Decline). Returns false only when pjsua2 throws.
     */
    boolean decline() {
        {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(603);

            try {
                hangup(prm);
                return true;
            } catch (Exception e) {
                AppLog.logErrorWithException("PjCall", "Failed to hangUp call", e);
            }
        }
        return false;
    }

    /**
     * Sends a re-INVITE that offers one audio stream and no video, and clears onHold if it
     * succeeds. Unlike setHold2(false), it does not check the current hold flag, does not clear
     * muted, and does not refresh the session.
     */
    void reinvite2() {
        CallOpParam prm = new CallOpParam();
        try {
            AppLog.logDebug("PjCall", "reinvite() : callId = " + getId() + ", httpListenerId = " + httpListenerId);
            CallSetting callSetting = prm.getOpt();
            callSetting.setAudioCount(1L);
            callSetting.setVideoCount(0L);
            callSetting.setFlag(1L);
            reinvite(prm);
            onHold = false;
        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "reinvite() : error while trying to reinvite callId = " + getId(), e);
        }
    }

    /**
     * Does nothing if onHold already equals on. Holding uses pjsua2 setHold. Releasing sends the
     * same audio-only re-INVITE as reinvite2 and also clears muted.
     */
    public void setHold2(boolean on) {

        if (onHold && on)
            return;

        if (!onHold && !on)
            return;

        CallInfo ci;
        // If call info cannot be read, nothing is sent and both flags stay unchanged.
        try {
            ci = getInfo();
        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "setHold(): error while getting call info", e);
            return;
        }

        CallOpParam prm = new CallOpParam();

        int callId = getId();
        try {
            if (on) {
                AppLog.logDebug("PjCall", "holding call with ID " + callId);
                setHold(prm);
                onHold = true;
            } else {
                AppLog.logDebug("PjCall", "un-holding call with ID " + callId);
                CallSetting callSetting = prm.getOpt();
                callSetting.setAudioCount(1L);
                callSetting.setVideoCount(0L);
                callSetting.setFlag(1L);
                reinvite(prm);
                muted = false;
                onHold = false;
            }
            // ci was read before the hold operation, so the session receives the SIP state from
            // before the change but the new hold and mute flags.
            account.updateCallInfo(this, callId, ci);
        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "Error while trying to " + (on ? "hold" : "unhold") + " call", e);
            return;
        }
    }

    /**
     * Mutes by cutting the link from the capture device to each active audio media, with no SIP
     * signalling. The session is refreshed once per active audio stream. A failure on one stream
     * is logged and the loop goes on, so muted changes if at least one stream succeeds.
     */
    void setMute(boolean on) {

        if (muted && on)
            return;

        if (!muted && !on)
            return;

        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            AppLog.logErrorWithException("PjCall", "setMute: error while getting call info", e);
            return;
        }

        // With no active audio media, nothing is changed and muted keeps its old value.
        for (int i = 0; i < ci.getMedia().size(); i++) {
            Media media = getMedia(i);
            CallMediaInfo cmi = ci.getMedia().get(i);
            // type 1 is audio
            if (cmi.getType() == 1 && (media != null)) {

                // status 1 is active
                if (cmi.getStatus() == 1) {
                    AudioMedia am = AudioMedia.typecastFromMedia(media);

                    try {
                        AudDevManager mgr = account.getAudioDevManager();
                        if (on) {
                            // Stop sending the captured audio to the call
                            mgr.getCaptureDevMedia().stopTransmit(am);
                            muted = true;
                        } else {
                            mgr.getCaptureDevMedia().startTransmit(am);
                            muted = false;
                        }
                        int callId = getId();
                        account.updateCallInfo(this, callId, ci);

                    } catch (Exception e) {
                        AppLog.logErrorWithException("PjCall", "setMute: error while connecting audio media to sound device", e);
                    }

                }

            }
        }
    }

    /**
     * Returns true only when the hold flag really changed. For example, if the call is on hold and
     * the un-hold fails, onHold stays true and this returns false.
     */
    boolean toggleHold() {
        if (onHold) {
            setHold2(false);
            return !onHold;
        } else {
            setHold2(true);
            return onHold;
        }
    }

    /**
     * Returns true only when the mute flag really changed, so it also returns false when no active
     * audio media exists.
     */
    boolean toggleMute() {
        if (muted) {
            setMute(false);
            return !muted;
        } else {
            setMute(true);
            return muted;
        }
    }

    boolean isOnHold() {
        return onHold;
    }

    boolean isMuted() {
        return muted;
    }

    boolean isProvisionalSeen() {
        return provisionalSeen;
    }

}
