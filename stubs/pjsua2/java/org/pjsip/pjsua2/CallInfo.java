/*
 * Keeps at most one audio media per call, dropped on MEDIA_NONE, unlike pjsua2, which lists each
 * media.
 */
package org.pjsip.pjsua2;

/** Stand-in for pjsua2's CallInfo: a snapshot of a call's id, state, remote URI, media and connect time. */
public class CallInfo {
    private final int id;
    private final int state;
    private final String remoteUri;
    private final CallMediaInfoVector media = new CallMediaInfoVector();
    private final TimeVal connectDuration;

    CallInfo(int id, int state, String remoteUri, int mediaStatus, long connectedSec) {
        this.id = id;
        this.state = state;
        this.remoteUri = remoteUri;
        if (mediaStatus != Call.MEDIA_NONE) {
            media.add(new CallMediaInfo(1, mediaStatus));
        }
        this.connectDuration = new TimeVal(connectedSec);
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public TimeVal getConnectDuration() {
        return connectDuration;
    }
}
