/*
 * Sends in-call control requests for existing calls to the client REST endpoint. Each method
 * builds an ApiRequest from RequestParams and a response parser, runs it through execute or
 * executeWithRetry, and treats status 0 as success. On failure most methods pass the response's
 * error message and status code to recordInCallState. Whether a toast follows varies, and some
 * methods handle status 1 and 2 separately. Calls are identified by their HTTP listener id, and
 * methods given a SipCall send nothing when its session or listener id is missing.
 */
package com.belrorix.voxox.sip;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiRequest;
import app.api.BaseApiTask;
import app.api.RequestParams;
import app.api.ServerUrls;
import app.parsers.JsonResponseParser;
import app.parsers.MergeResponseParser;
import responses.MergeResponse;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.PhoneNumbers;

public final class SipRestfulApi extends BaseApiTask {

    private static final String LOG_TAG = "SipRestfulApi";

    /**
     * Every request sent through this method shows a connection-error toast on status 2, the
     * unreachable-server case, before the status reaches the caller.
     */
    @Override
    protected int executeWithRetry(ApiRequest<?, ?> request, RetryMode retry) {
        int status = super.executeWithRetry(request, retry);

        // 2: the server could not be reached
        if (2 == status) {
            DialogHelper.postLongToast(R.string.error_connecting_to_server);
        }
        return status;
    }


    void acceptCall(String httpListenerId) {
        final ApiRequest request =
                new ApiRequest<>(ServerUrls.getClientRestUrl(), RequestParams.getAcceptCallParams(httpListenerId), new JsonResponseParser());
        // Sent with retry; any non-zero status records the failure and shows the answer-failed
        // toast.
        int status = executeWithRetry(request, RetryMode.YES);

        if (0 == status) {
            AppLog.logDebug(LOG_TAG, "acceptCall() : httpListenerId = " + httpListenerId + " succeeded");
        } else {
            String message = VoxoxApp.getInstance().getString(R.string.error_answer_call_failed);
            recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), message);
            DialogHelper.postLongToast(message);
        }
    }

    void bargeInCall(String httpListenerId) {
        final ApiRequest request =
                new ApiRequest<>(ServerUrls.getClientRestUrl(), RequestParams.getBargeInParams(httpListenerId), new JsonResponseParser());
        // Sent once without retry; both success and failure show a toast.
        int status = execute(request);

        if (0 == status) {
            DialogHelper.postLongToast(R.string.info_barge_in_on_call_succeeded);
        } else {
            String errorMessage = VoxoxApp.getInstance().getString(R.string.error_barge_in_on_call_failed);
            recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), errorMessage);
            DialogHelper.postLongToast(errorMessage);
        }
    }

    void rejectCall(String httpListenerId) {
        final ApiRequest request =
                new ApiRequest<>(ServerUrls.getClientRestUrl(), RequestParams.getDeclineCallParams(httpListenerId), new JsonResponseParser());
        // The result is ignored: no retry, no logging and no toast.
        execute(request);
    }


    void answerCallOrReject(String httpListenerId) {
        final ApiRequest request =
                new ApiRequest<>(ServerUrls.getClientRestUrl(), RequestParams.getSendToVmParams(httpListenerId), new JsonResponseParser());
        // On success only analytics is updated. On failure the error toast is shown, and for
        // status 1 the call is also rejected with a second request.
        int status = executeWithRetry(request, RetryMode.YES);

        if (0 == status) {
            AnalyticsTracker.getInstance().trackEavesdrop();
        } else {
            String message = VoxoxApp.getInstance().getString(R.string.error_answer_call_failed);
            recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), message);

            DialogHelper.postLongToast(message);

            if (1 == status) {
                rejectCall(httpListenerId);
            }
        }
    }

    void hangupCall(SipCall sipCall) {
        SipCallSession callSession = sipCall.getCallInfo();
        // Nothing is sent without a session or a listener id.
        if (callSession != null) {
            String httpListenerId = callSession.getHttpListenerId();
            if (!TextUtils.isEmpty(httpListenerId)) {
                AppLog.logDebug(LOG_TAG, "hangup() : callId = " + callSession.getCallId()
                        + ", httpListenerId = " + httpListenerId + ", number = " + sipCall.getPhoneNumber());
                final List parameters = RequestParams.getHangupParams(httpListenerId);
                final ApiRequest request =
                        new ApiRequest<>(ServerUrls.getClientRestUrl(), parameters, new JsonResponseParser());

                // No retry here; a failure is only logged and recorded, never shown as a toast.
                int status = executeWithRetry(request, RetryMode.NO);
                if (0 == status) {
                    AppLog.logDebug(LOG_TAG, "hangup() : succeeded");
                } else {
                    AppLog.logDebug(LOG_TAG, "hangup() : failed");
                    recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), "hangup API call failed");
                }
            }
        }
    }

    void mergeCalls(SipCallsState callsState, SipCall activeCall, SipCall newCall) {
        // When a call is already connected, the passed calls are replaced: the on-hold call owns
        // the conference and the pending call is the one added. A null call from either source
        // ends the method with no request and no toast.
        boolean joinCall = callsState.hasConnectedCall();
        if (joinCall) {
            // join call
            activeCall = callsState.findOnHoldCall();
            newCall = callsState.findPendingCall();
        }

        if (activeCall != null && newCall != null) {
            final int activeSipCallId = activeCall.getCallInfo().getCallId();
            final String conferenceCallHttpListenerId = activeCall.getHttpListenerId();
            final String conferenceCallAssignedId = activeCall.getConferenceAssignedId();

            final int mergedSipCallId = newCall.getCallInfo().getCallId();
            final String mergedCallHttpListenerId = newCall.getHttpListenerId();

            AppLog.logDebug(LOG_TAG, "mergeCalls() : callId's = [" + activeSipCallId + "," + mergedSipCallId
                    + "], conferenceCallHttpListenerId = " + conferenceCallHttpListenerId
                    + ", mergedCallHttpListenerId = " + mergedCallHttpListenerId + ", join existing conference call? " + joinCall);

            // Both listener ids must be present; otherwise only the generic merge-error toast is
            // shown.
            if (!TextUtils.isEmpty(conferenceCallHttpListenerId) && !TextUtils.isEmpty(mergedCallHttpListenerId)) {
                final List requestParams;

                // Joining sends the active call's conference-assigned id; starting sends the
                // active call's listener id with a one-element list holding the new call's
                // listener id.
                if (joinCall) {
                    requestParams = RequestParams.getConferenceJoinParams(conferenceCallAssignedId, mergedCallHttpListenerId);
                } else {
                    ArrayList<String> httpListenerIds = new ArrayList<>(Arrays.asList(mergedCallHttpListenerId));
                    requestParams = RequestParams.getConferenceStartParams(conferenceCallHttpListenerId, httpListenerIds);
                }

                final ApiRequest request =
                        new ApiRequest<>(ServerUrls.getClientRestUrl(), requestParams, new MergeResponseParser());
                int status = execute(request);

                if (0 == status) {
                    String conferenceId = ((MergeResponse) request.getResponse()).getConferenceId();
                    // When the response has no conference id, the active call's assigned id is
                    // used instead.
                    if (conferenceId == null) {
                        conferenceId = conferenceCallAssignedId;
                    }
                    activeCall.joinConference(conferenceId, newCall);

                } else {
                    String errorMessage = ((MergeResponse) request.getResponse()).getErrorMessage();
                    String statusCode = ((MergeResponse) request.getResponse()).getStatusCode();

                    String message = VoxoxApp.getInstance().getString(R.string.error_can_not_mergecalls);
                    recordInCallState(errorMessage, statusCode, message);

                    AppLog.logError(LOG_TAG, "mergeCalls() : Failed");

                    // Only status 1 shows a toast. Codes 413 and 414 show the server's own error
                    // text and other numeric codes show the generic merge text. Example: "413"
                    // toasts errorMessage and "500" toasts the generic message; a non-numeric or
                    // null code throws NumberFormatException, which is caught, so nothing is
                    // shown.
                    if (1 == status) {
                        try {
                            int code = Integer.valueOf(statusCode);
                            if (code == 413 || code == 414) {
                                DialogHelper.postLongToast(errorMessage);
                            } else {
                                DialogHelper.postLongToast(message);
                            }
                        } catch (NumberFormatException nfe) {

                        }
                    }
                }
            } else {
                DialogHelper.postLongToast(R.string.error_can_not_mergecalls);
            }
        }
    }

    void toggleCallHold(SipCall sipCall, boolean wantHold) {
        SipCallSession callSession = sipCall.getCallInfo();
        if (callSession != null) {
            String httpListenerId = callSession.getHttpListenerId();
            if (!TextUtils.isEmpty(httpListenerId)) {
                AppLog.logDebug(LOG_TAG, "toggleCallHold() : callId = " + callSession.getCallId()
                        + ", httpListenerId = " + httpListenerId + ", number = " + sipCall.getPhoneNumber() + ", place on hold ? " + wantHold);

                // wantHold chooses the hold or off-hold parameters; there is no retry, and
                // failures are recorded without a toast.
                final List parameters =
                        (wantHold ? RequestParams.getOnHoldParams(httpListenerId) : RequestParams.getOffHoldParams(httpListenerId));
                final ApiRequest request =
                        new ApiRequest<>(ServerUrls.getClientRestUrl(), parameters, new JsonResponseParser());

                int status = executeWithRetry(request, RetryMode.NO);
                if (0 == status) {
                    AppLog.logDebug(LOG_TAG, "toggleCallHold() : " +
                            (wantHold ? "place call on hold succeeded" : "take call off hold succeeded"));
                } else {
                    String message = wantHold ? VoxoxApp.getInstance().getString(R.string.error_place_call_on_hold)
                            : VoxoxApp.getInstance().getString(R.string.error_take_call_off_hold);
                    recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), message);
                }
            }
        }
    }

    void toggleRecording(SipCall sipCall) {
        SipCallSession callSession = sipCall.getCallInfo();
        if (callSession != null) {
            String httpListenerId = callSession.getHttpListenerId();
            if (!TextUtils.isEmpty(httpListenerId)) {
                // The direction is read from the recording flag before the request. A success
                // starts the timer if recording was off and stops it if it was on.
                final boolean startRecording = !callSession.isRecordingFlag();

                final ApiRequest request =
                        new ApiRequest<>(ServerUrls.getClientRestUrl(), RequestParams.getToggleRecordParams(httpListenerId), new JsonResponseParser());
                int status = execute(request);

                if (0 == status) {
                    if (startRecording) {
                        // The timer starts from elapsedRealtime, a monotonic clock that wall-clock
                        // changes do not affect.
                        sipCall.startTimer(SystemClock.elapsedRealtime());
                        AnalyticsTracker.getInstance().trackRecordCall();
                    } else {
                        sipCall.stopTimer();
                    }
                } else {
                    String message = VoxoxApp.getInstance().getString(R.string.error_recorded_call);
                    recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), message);
                    DialogHelper.postLongToast(message);
                }
            }
        }
    }

    void transferCall(SipCall sipCall, final String targetNumber) {
        SipCallSession callSession = sipCall.getCallInfo();
        if (callSession != null) {
            String httpListenerId = callSession.getHttpListenerId();
            if (!TextUtils.isEmpty(httpListenerId)) {
                AppLog.logDebug(LOG_TAG, "transferCall() : callId = " + callSession.getCallId()
                        + ", httpListenerId = " + httpListenerId + ", number = " + targetNumber);

                // The target is converted with the default region, not the app settings region
                // used in placeCall.
                String transferNumberE164 = PhoneNumbers.toE164Default(targetNumber);
                final ApiRequest request =
                        new ApiRequest<>(ServerUrls.getClientRestUrl(), RequestParams.getTransferParams(httpListenerId, transferNumberE164), new JsonResponseParser());
                // Sent with retry. Status 1 shows the transfer error and status 2 the connection
                // error; any other non-zero status only records the failure.
                int status = executeWithRetry(request, RetryMode.YES);

                if (0 == status) {
                    AnalyticsTracker.getInstance().trackTransferCall();
                } else {
                    String message = VoxoxApp.getInstance().getString(R.string.error_transfer_call);
                    recordInCallState(request.getResponse().getErrorMessage(), request.getResponse().getStatusCode(), message);

                    if (1 == status) {
                        DialogHelper.postLongToast(message);
                    } else if (2 == status) {
                        DialogHelper.postLongToast(R.string.error_connecting_to_server);
                    }
                }
            }
        }
    }
}
