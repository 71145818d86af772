/*
 * Keeps the backend server's push registration in step with the device token and the logged-in
 * account. A REGISTER event, only while a user is logged in, starts a fresh registration when
 * needsRegistration finds the saved values stale. A fresh registration drops the old backend
 * record, registers, saves the token with the current account id and user key, and identifies the
 * Mixpanel user. Otherwise REGISTER just re-sends the current token, and UN_REGISTER drops the
 * backend record. Tokens always come from SessionManager2 rather than the caller, and the network
 * calls run on the calling thread, with retries that sleep it.
 */
package com.belrorix.voxox.internal.pushnotification;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiRequest;
import app.api.RequestParams;
import app.api.ServerUrls;
import app.parsers.BasicResponseParser;
import app.ui.SessionManager2;
import app.util.AppLog;
import app.util.DialogHelper;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import java.util.List;
import java.util.Random;

public final class CloudPhoneRegistrar {

    /**
     * Written only by registerWithBackend, so an unregister or an empty-token early return leaves
     * the previous value in place.
     */
    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }


    public enum RegistrationEvent {
        REGISTER, UN_REGISTER
    }

    /**
     * Internal choice derived from a public event: REGISTER maps to NEW_REGISTRATION or
     * RE_REGISTRATION depending on needsRegistration, UN_REGISTER to UN_REGISTRATION.
     */
    enum RegistrationAction {
        NEW_REGISTRATION, RE_REGISTRATION, UN_REGISTRATION
    }

    private static final String TAG = "CloudPhoneBackendRegistration";

    /**
     * Unregistering is not gated on login the way registering is, so it runs whatever the session
     * state.
     */
    public void onRegistrationEvent(RegistrationEvent event) {

        if (RegistrationEvent.REGISTER == event) {

            // only registers while the user is logged in
            if (SessionManager2.INSTANCE.isUserLoggedIn(VoxoxApp.getInstance())) {
                if (needsRegistration()) {
                    sendRegistrationRequest(RegistrationAction.NEW_REGISTRATION);
                } else {
                    sendRegistrationRequest(RegistrationAction.RE_REGISTRATION);
                }
            }

        } else if (RegistrationEvent.UN_REGISTER == event) {
            sendRegistrationRequest(RegistrationAction.UN_REGISTRATION);
        }
    }

    /**
     * Reports a stale registration in three cases, checked in order: no saved caller id, a current
     * decoded token that differs from the saved caller id, or a current account id that differs
     * from the one stored at registration. For example, logging in to another account leaves the
     * stored push account id unequal to getAccountId, so the next REGISTER becomes
     * NEW_REGISTRATION.
     */
    private boolean needsRegistration() {
        Context ctx = VoxoxApp.getInstance();
        SessionManager2 session = SessionManager2.INSTANCE;
        String savedUUID = session.getSavedCallerId(ctx);
        if (savedUUID.isEmpty()) {
            return true;
        }
        String decodedToken = session.getDecodedToken(ctx);
        if (!decodedToken.equals(savedUUID)) {
            return true;
        }
        // account id of user must be same as the one used during registration
        String registeredAccountId = session.getPushRegisteredAccountId(ctx);
        String currentId = session.getAccountId(ctx);
        return !registeredAccountId.equals(currentId);
    }

    private void sendRegistrationRequest(RegistrationAction action) {
        if (RegistrationAction.NEW_REGISTRATION == action) {
            AppLog.logDebug(TAG, "sendRegistrationRequest() : " + RegistrationAction.NEW_REGISTRATION);
            // The old record is removed first, using the credentials stored at the last successful
            // registration; on a first registration nothing is stored yet, so unregisterBackend
            // returns without a request.
            unregisterBackend();
            registerBackendServer();
        } else if (RegistrationAction.RE_REGISTRATION == action) {
            Context context = VoxoxApp.getInstance();
            String token = SessionManager2.INSTANCE.getDecodedToken(context);
            AppLog.logDebug(TAG, "sendRegistrationRequest() : " + RegistrationAction.RE_REGISTRATION + "  token = " + token);
            if (!TextUtils.isEmpty(token)) {
                // Re-registration only re-sends the token; it neither saves registration
                // parameters nor identifies the Mixpanel user, since needsRegistration found them
                // current.
                registerWithBackend(token);
            } else {
                AppLog.logError(TAG, "sendRegistrationRequest() : " + RegistrationAction.RE_REGISTRATION + "  NO token!");
            }
        } else if (RegistrationAction.UN_REGISTRATION == action) {
            AppLog.logDebug(TAG, "sendRegistrationRequest() : " + RegistrationAction.UN_REGISTRATION);
            unregisterBackend();
        } else {
            AppLog.logWarning(TAG, "sendRegistrationRequest() : error action NOT supported = " + action);
        }
    }

    /**
     * On success the token, account id and user key become the stored baseline that
     * needsRegistration compares against; on failure nothing is stored and a long toast is posted
     * instead.
     */
    private void registerBackendServer() {
        AppLog.logDebug(TAG, "registerBackendServerAndStoreParameters() : called");

        Context context = VoxoxApp.getInstance();

        String fcmRegistrationToken = SessionManager2.INSTANCE.getDecodedToken(context);

        // An empty token ends the call before any request, leaving registered unchanged.
        if (TextUtils.isEmpty(fcmRegistrationToken)) return;

        boolean isSuccess = registerWithBackend(fcmRegistrationToken);

        if (isSuccess) {
            storeRegistrationParameters(fcmRegistrationToken);
            identifyMixpanelUser(context, fcmRegistrationToken);
        } else {
            DialogHelper.postLongToast(R.string.error_google_gcm_registration_failed);
        }
    }


    /**
     * Sends the register request with the current account id and user key; if either is empty no
     * request is made and registered becomes false.
     */
    private boolean registerWithBackend(String token) {
        Context ctx = VoxoxApp.getInstance();
        Random random = new Random();
        boolean commitSuccessful = false;
        SessionManager2 session = SessionManager2.INSTANCE;
        String companyUserId = session.getAccountId(ctx);
        String userKey = session.getUserKey(ctx);
        if (!TextUtils.isEmpty(companyUserId) && !TextUtils.isEmpty(userKey)) {
            List params = RequestParams.getRegisterGcmTokenParams(companyUserId, userKey, token);
            String url = ServerUrls.getRestUrl();
            ApiRequest apiRequest = new ApiRequest<>(url, params, new BasicResponseParser());

            int maxTries = 5;
            for (int tryCount = 0; tryCount < maxTries; tryCount++) {
                // An execute() result of 0 counts as success; any other value is a failed try.
                commitSuccessful = (apiRequest.execute() == 0);
                if (commitSuccessful) {
                    break;
                } else {
                    // If it fails, try again later with exponential backoff
                    int tempWaitTime = (int) (1000 * (Math.pow(2, tryCount)) + random.nextInt(1001));
                    try {
                        Thread.sleep(tempWaitTime);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        registered = commitSuccessful;
        return registered;
    }

    private void identifyMixpanelUser(Context context, String fcmRegistrationToken) {
        SessionManager2 session = SessionManager2.INSTANCE;
        String mixpanelToken = session.getMixpanelToken(context);
        // The Mixpanel project token comes from the session; the FCM token is then used as the
        // people-profile identity.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, mixpanelToken, false);
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(fcmRegistrationToken);
    }

    private void storeRegistrationParameters(String fcmRegistrationToken) {
        Context ctx = VoxoxApp.getInstance();
        SessionManager2 session = SessionManager2.INSTANCE;
        String companyUserId = session.getAccountId(ctx);
        String userKey = session.getUserKey(ctx);
        // Reads the account id and user key afresh, so the stored pair is whatever the session
        // holds right after a successful register.
        session.saveCallerIdentity(ctx, fcmRegistrationToken, companyUserId, userKey);
        AppLog.logDebug(TAG, "storeRegistrationParameters() : companyUserId = " + companyUserId);
        AppLog.logDebug(TAG, "storeRegistrationParameters() : userKey = <hidden>");
        AppLog.logDebug(TAG, "storeRegistrationParameters() : fcmRegistrationToken = " + fcmRegistrationToken);
    }

    //---------------------------------------- Un-Register Section -------------------------------------------------

    private void unregisterBackend() {
        Context ctx = VoxoxApp.getInstance();

        SessionManager2 session = SessionManager2.INSTANCE;

        // Uses the values stored at the last successful registration rather than the current
        // account, so the backend record removed is the old one.
        String companyUserId = session.getPushRegisteredAccountId(ctx);
        String userKey = session.getPushRegisteredUserKey(ctx);
        String uuid = session.getSavedCallerId(ctx);

        // Any missing stored value skips the request silently.
        if (TextUtils.isEmpty(companyUserId)) return;
        if (TextUtils.isEmpty(userKey)) return;
        if (TextUtils.isEmpty(uuid)) return;

        List params = RequestParams.getUnregisterTokenParams(companyUserId, userKey, uuid);
        String url = ServerUrls.getRestUrl();
        ApiRequest apiRequest = new ApiRequest<>(url, params, new BasicResponseParser());

        boolean commitSuccessful = (apiRequest.execute() == 0);
        // Pending credentials are cleared only when the backend answers 0; a failed unregister is
        // not retried.
        if (commitSuccessful) {
            session.clearPendingCredentials(ctx);
        }
    }
}
