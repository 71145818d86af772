package org.pjsip.pjsua2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for pjsua2's Call (a call in the native pjsip engine). Ids are pjsua's call slots
 * (four, pjsua's default max_calls). makeCall reports CALLING at once, as pjsua does; the far end
 * then rings (EARLY, 180), answers (CONNECTING, 200 with active audio) and acknowledges
 * (CONFIRMED) on the worker thread. hangup ends the call at once (DISCONNECTED); setHold and
 * reinvite are answered by the far end, which then reports the new media state; dialDtmf needs
 * active audio. The far end's responses carry the call's details in an X-Call-Details header:
 * "code=<status>" and, for a call to a number, the httpListenerId its platform gives the call (by
 * which the call-control API knows it: the platform announces it to the URL in the system property
 * "sip.platform.calls", which the backend stand-in sets when it runs in this process); a "pushcall" leg picks up a call the app already knows by
 * its listener id. States (pjsip_inv_state): 1 CALLING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED,
 * 6 DISCONNECTED; media status: 0 NONE, 1 ACTIVE, 2 LOCAL_HOLD.
 */
public class Call {
    static final int CALLING = 1, EARLY = 3, CONNECTING = 4, CONFIRMED = 5, DISCONNECTED = 6;
    static final int MEDIA_NONE = 0, MEDIA_ACTIVE = 1, MEDIA_LOCAL_HOLD = 2;
    // PJSUA_CALL_UNHOLD in CallSetting flags
    private static final long FLAG_UNHOLD = 1;
    private static final long RING_MS = 150, ANSWER_MS = 150, REINVITE_MS = 50;
    private static final Call[] SLOTS = new Call[4];
    private static final AtomicLong LISTENER_IDS = new AtomicLong();
    private static final String[] STATE_NAMES = {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED"};

    private final Account account;
    private final AudioMedia audioMedia = new AudioMedia();
    private int id = -1;
    private int state;
    private int mediaStatus = MEDIA_NONE;
    private int lastStatusCode;
    private String remoteUri = "";
    private String httpListenerId;
    private long connectTime;
    private boolean deleted;
    private final StringBuilder dtmfSent = new StringBuilder();

    public Call(Account account) {
        this.account = account;
    }

    public int getId() {
        return id;
    }

    public synchronized CallInfo getInfo() throws Exception {
        checkNotDeleted();
        if (id < 0) {
            throw new Exception("getInfo: call has no id (PJ_EINVAL)");
        }
        long connectedSec = connectTime > 0 ? (System.currentTimeMillis() - connectTime) / 1000 : 0;
        return new CallInfo(id, state, remoteUri, mediaStatus, connectedSec);
    }

    public synchronized Media getMedia(long medIdx) {
        return medIdx == 0 && mediaStatus != MEDIA_NONE ? audioMedia : null;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        synchronized (this) {
            checkNotDeleted();
            if (account == null || !account.isValid()) {
                throw new Exception("makeCall: invalid account (PJ_EINVAL)");
            }
            if (!isValidUri(dstUri)) {
                throw new Exception("makeCall: invalid URI " + dstUri + " (PJSIP_EINVALIDURI)");
            }
            synchronized (SLOTS) {
                for (int i = 0; i < SLOTS.length && id < 0; i++) {
                    if (SLOTS[i] == null) {
                        SLOTS[i] = this;
                        id = i;
                    }
                }
            }
            if (id < 0) {
                throw new Exception("makeCall: too many calls (PJ_ETOOMANY)");
            }
            remoteUri = dstUri;
            httpListenerId = dstUri.startsWith("sip:pushcall") ? null : "sip-" + LISTENER_IDS.incrementAndGet();
            state = CALLING;
        }
        Endpoint.log(4, "Making call " + id + " to " + dstUri);
        // Unlike pjsua2, this is a blocking HTTP POST on the caller's thread, made before CALLING
        // is reported.
        announce(httpListenerId);
        Endpoint ep = Endpoint.instance();
        if (ep != null) {
            ep.connectTransport();
        }
        onCallState(new OnCallStateParam());
        Endpoint.schedule(() -> remoteResponse(CALLING, 180, "Ringing", EARLY, MEDIA_NONE), RING_MS);
        Endpoint.schedule(() -> remoteResponse(EARLY, 200, "OK", CONNECTING, MEDIA_ACTIVE), RING_MS + ANSWER_MS);
    }

    /** The platform tells its call-control API of a new call by its listener id. */
    private static void announce(String httpListenerId) throws Exception {
        String platform = System.getProperty("sip.platform.calls");
        if (httpListenerId == null || platform == null) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(platform).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("httpListenerId=" + httpListenerId).getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        connection.disconnect();
    }

    public void hangup(CallOpParam prm) throws Exception {
        synchronized (this) {
            checkNotDeleted();
            if (id < 0 || state == DISCONNECTED) {
                throw new Exception("hangup: call is not active (PJSIP_ESESSIONTERMINATED)");
            }
            // a confirmed call ends with BYE; an unanswered one is cancelled (487)
            lastStatusCode = state == CONFIRMED ? 200 : (prm.getStatusCode() != 0 ? prm.getStatusCode() : 487);
        }
        disconnect();
    }

    public void setHold(CallOpParam prm) throws Exception {
        requireConfirmed("setHold");
        Endpoint.log(4, "Putting call " + id + " on hold");
        Endpoint.schedule(() -> remoteMediaUpdate(MEDIA_LOCAL_HOLD), REINVITE_MS);
    }

    public void reinvite(CallOpParam prm) throws Exception {
        requireConfirmed("reinvite");
        Endpoint.log(4, "Sending re-INVITE on call " + id);
        final boolean unhold = (prm.getOpt().getFlag() & FLAG_UNHOLD) != 0;
        Endpoint.schedule(() -> {
            int status;
            synchronized (Call.this) {
                status = unhold || mediaStatus == MEDIA_NONE ? MEDIA_ACTIVE : mediaStatus;
            }
            remoteMediaUpdate(status);
        }, REINVITE_MS);
    }

    /**
     * Digits are only recorded for dump; pjsua2 sends them to the far end.
     */
    public synchronized void dialDtmf(String digits) throws Exception {
        requireConfirmed("dialDtmf");
        if (mediaStatus != MEDIA_ACTIVE) {
            throw new Exception("dialDtmf: no active audio (PJ_EINVALIDOP)");
        }
        if (digits == null || digits.isEmpty() || !digits.matches("[0-9*#A-Da-d]+")) {
            throw new Exception("dialDtmf: invalid digits " + digits + " (PJ_EINVAL)");
        }
        dtmfSent.append(digits);
        Endpoint.log(4, "Call " + id + " sent DTMF " + digits);
    }

    public synchronized String dump(boolean withMedia, String indent) throws Exception {
        checkNotDeleted();
        String text = indent + "Call " + id + " " + STATE_NAMES[state] + " to " + remoteUri
                + ", last status " + lastStatusCode;
        if (withMedia) {
            text += "\n" + indent + "  audio: " + (mediaStatus == MEDIA_ACTIVE ? "active" : mediaStatus == MEDIA_LOCAL_HOLD ? "local hold" : "none")
                    + ", DTMF sent: " + dtmfSent;
        }
        return text;
    }

    public synchronized void delete() {
        deleted = true;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallTsxState(OnCallTsxStateParam prm) {
    }

    static boolean isValidUri(String uri) {
        // Narrower than pjsip's parser: display names, angle brackets and tel: URIs are rejected
        // here.
        return uri != null && uri.matches("sips?:([^@\\s:;]+@)?[^@\\s:;]+(:\\d+)?(;\\S*)?");
    }

    private void checkNotDeleted() throws Exception {
        if (deleted) {
            throw new Exception("call object was deleted");
        }
    }

    private synchronized void requireConfirmed(String op) throws Exception {
        checkNotDeleted();
        if (state != CONFIRMED) {
            throw new Exception(op + ": call " + id + " is not confirmed (PJSIP_ESESSIONSTATE)");
        }
    }

    /** The far end answers the INVITE; nothing happens once the call left the state it was in. */
    private void remoteResponse(int expectedState, int code, String reason, int newState, int newMediaStatus) {
        synchronized (this) {
            if (deleted || state != expectedState) {
                return;
            }
            state = newState;
            lastStatusCode = code;
        }
        Endpoint.log(4, "Call " + id + " received " + code + " " + reason);
        onCallTsxState(new OnCallTsxStateParam("SIP/2.0 " + code + " " + reason + "\r\nTo: <" + remoteUri + ">\r\nX-Call-Details: code="
                + code + (httpListenerId == null ? "" : ";httpListenerId=" + httpListenerId) + "\r\n\r\n"));
        onCallState(new OnCallStateParam());
        if (newState == CONNECTING) {
            remoteMediaUpdate(newMediaStatus);
            synchronized (this) {
                if (deleted || state != CONNECTING) {
                    return;
                }
                state = CONFIRMED;
                connectTime = System.currentTimeMillis();
            }
            onCallState(new OnCallStateParam());
        }
    }

    private void remoteMediaUpdate(int newMediaStatus) {
        synchronized (this) {
            if (deleted || state == DISCONNECTED) {
                return;
            }
            mediaStatus = newMediaStatus;
        }
        onCallMediaState(new OnCallMediaStateParam());
    }

    private void disconnect() {
        synchronized (this) {
            state = DISCONNECTED;
            mediaStatus = MEDIA_NONE;
        }
        audioMedia.disconnectAll();
        Endpoint.log(4, "Call " + id + " disconnected, status " + lastStatusCode);
        onCallState(new OnCallStateParam());
        synchronized (SLOTS) {
            if (id >= 0 && SLOTS[id] == this) {
                SLOTS[id] = null;
            }
        }
    }
}
