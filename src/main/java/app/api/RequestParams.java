package app.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Pair;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.api.RestfulApis.PendingMessage;
import app.domain.DefaultValues;
import app.ui.SessionManager2;
import app.util.DeviceInfo;

/**
 * Parameters of each backend call: the method name, the signed-in user's credentials
 * (companyUserId, userKey) where the call needs them, and the call's own values.
 */
public final class RequestParams {

    private RequestParams() {
    }

    private static List<Pair<String, String>> method(final String name) {
        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("method", name));
        return params;
    }

    private static List<Pair<String, String>> userMethod(final String name) {
        final Context context = VoxoxApp.getInstance();
        final List<Pair<String, String>> params = method(name);
        params.add(Pair.create("companyUserId", SessionManager2.INSTANCE.getAccountId(context)));
        params.add(Pair.create("userKey", SessionManager2.INSTANCE.getUserKey(context)));
        return params;
    }

    private static List<Pair<String, String>> with(final List<Pair<String, String>> params, final String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.add(Pair.create(keyValues[i], keyValues[i + 1]));
        }
        return params;
    }

    public static String getSessionRestUrl() {
        return ServerUrls.getHost() + "/api/session/";
    }

    public static String getIndexUrl(final Context context) {
        return ServerUrls.getHost() + "/index/";
    }

    public static String buildMessageDownloadUrl(final Context context, final String type, final String messageId) {
        return Uri.parse(ServerUrls.getHost() + "/api/download").buildUpon()
                .appendQueryParameter("method", "getMessageFile")
                .appendQueryParameter("type", type)
                .appendQueryParameter("messageId", messageId)
                .appendQueryParameter("companyUserId", SessionManager2.INSTANCE.getAccountId(context))
                .appendQueryParameter("userKey", SessionManager2.INSTANCE.getUserKey(context))
                .build().toString();
    }

    // ---- sign-in and account

    public static List getAuthenticateParams(final String identifier, final String password) {
        return with(method("authenticate"), "login", identifier, "password", password);
    }

    public static List getLoginParams(final String identifier) {
        return with(new ArrayList<Pair<String, String>>(), "login", identifier);
    }

    public static List getInitOptionsParams(final boolean accountConfig) {
        return with(accountConfig ? userMethod("getInitOptions") : method("getInitOptions"), "accountConfig", accountConfig ? "1" : "0",
                "appVersion", String.valueOf(DeviceInfo.getVersionCode()));
    }

    public static List getDataSummaryParams() {
        return userMethod("getDataSummary");
    }

    public static List getTerminateCompanyParams(final String accountId) {
        return with(userMethod("terminateCompany"), "accountId", accountId);
    }

    public static List getWebViewTokenParams() {
        return userMethod("getWebViewToken");
    }

    public static List getCompanyUserOptionsParams() {
        return userMethod("getCompanyUserOptions");
    }

    public static List getViewAttributesParams() {
        return userMethod("getViewAttributes");
    }

    public static List getContactListParams() {
        return userMethod("getContactList");
    }

    public static List getNumbersParams() {
        return userMethod("getCompanyAccounts");
    }

    public static List getVirtualReceptionistsParams() {
        return userMethod("getIvrMenus");
    }

    public static List getTmiListsParams() {
        return userMethod("getTmiLists");
    }

    public static List getRateListParams() {
        return userMethod("getRateList");
    }

    public static List getSaveFindMeNumbersParams(final DefaultValues defaultValues) {
        return with(userMethod("saveFindMeNumber"), "number", defaultValues.getNumber(), "label", defaultValues.getLabel());
    }

    // ---- push registration

    public static List getRegisterPushParams(final String pushToken) {
        return with(userMethod("registerPushToken"), "token", pushToken);
    }

    public static List getRegisterGcmTokenParams(final String companyUserId, final String userKey, final String token) {
        return with(method("registerPushToken"), "companyUserId", companyUserId, "userKey", userKey, "token", token);
    }

    public static List getUnregisterTokenParams(final String companyUserId, final String userKey, final String uuid) {
        return with(method("unregisterPushToken"), "companyUserId", companyUserId, "userKey", userKey, "token", uuid);
    }

    // ---- calls and history

    public static List getCallHistoryParams(final String uid) {
        return with(userMethod("getCallHistory"), "uid", uid);
    }

    public static List getUpdateDefaultSenderIdParams(final int defaultSenderId) {
        return with(userMethod("updateDefaultSenderId"), "didRouteId", String.valueOf(defaultSenderId));
    }

    public static List getUpdateCallSeenFlagParams(final String uid, final boolean seen) {
        return with(userMethod("updateCallSeen"), "uid", uid, "seen", seen ? "1" : "0");
    }

    public static List getUpdateCallDeletedFlagParams(final String uid) {
        return with(userMethod("updateCallDeleted"), "uid", uid);
    }

    public static List getInitDialThroughParams(final String mobileNumber, final String callerId, final String destination) {
        return with(userMethod("initDialThrough"), "mobileNumber", mobileNumber, "callerId", callerId, "destination", destination);
    }

    // ---- messages

    public static List getSendSmsParams(final Message2 message) {
        return with(userMethod("sendSms"), "from", message.getFromDid(), "to", message.getToDid(),
                "body", message.getBody(), "clientUid", String.valueOf(message.getLocalTimestamp()));
    }

    public static List getMessageHistoryParams(final String uid) {
        return with(userMethod("getMessageHistory"), "uid", uid);
    }

    public static List getSmsHistoryParams(final String did) {
        return with(userMethod("getSmsHistory"), "did", did);
    }

    public static List getUpdateMessagesStatusParams(final Collection<PendingMessage> messages, final int statusCode) {
        final List<Pair<String, String>> params = with(userMethod("updateMessageStatusBatch"), "status", String.valueOf(statusCode));
        for (PendingMessage message : messages) {
            with(params, "messageId", message.getId(), "messageType", message.getKey());
        }
        return params;
    }

    // ---- rates

    public static List getRateBatchParams(final List<String> phoneNumbers) {
        final List<Pair<String, String>> params = userMethod("getRatesBatch");
        for (String phoneNumber : phoneNumbers) {
            with(params, "phoneNumber", phoneNumber);
        }
        return params;
    }

    /**
     * Fills params for one rates batch: the numbers from the cursor's position up to position
     * batchEnd, leaving the cursor after them. The numbers sent are added to phoneNumbers.
     */
    public static void addRatePhoneNumbers(final List params, final Cursor cursor, final int batchEnd, final List<String> phoneNumbers) {
        params.addAll(userMethod("getRatesBatch"));
        final int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        while (!cursor.isAfterLast() && cursor.getPosition() <= batchEnd) {
            final String phoneNumber = PhoneNumberUtils.normalizeNumber(cursor.getString(column));
            params.add(Pair.create("phoneNumber", phoneNumber));
            phoneNumbers.add(phoneNumber);
            cursor.moveToNext();
        }
    }

    // ---- call control

    private static List callControl(final String action, final String httpListenerId) {
        return with(userMethod(action), "httpListenerId", httpListenerId);
    }

    public static List getAcceptCallParams(final String httpListenerId) {
        return callControl("acceptCall", httpListenerId);
    }

    public static List getBargeInParams(final String httpListenerId) {
        return callControl("bargeIn", httpListenerId);
    }

    public static List getDeclineCallParams(final String httpListenerId) {
        return callControl("declineCall", httpListenerId);
    }

    public static List getSendToVmParams(final String httpListenerId) {
        return callControl("sendToVoicemail", httpListenerId);
    }

    public static List getHangupParams(final String httpListenerId) {
        return callControl("hangup", httpListenerId);
    }

    public static List getOnHoldParams(final String httpListenerId) {
        return callControl("hold", httpListenerId);
    }

    public static List getOffHoldParams(final String httpListenerId) {
        return callControl("unhold", httpListenerId);
    }

    public static List getToggleRecordParams(final String httpListenerId) {
        return callControl("toggleRecording", httpListenerId);
    }

    public static List getTransferParams(final String httpListenerId, final String number) {
        return with(callControl("transfer", httpListenerId), "number", number);
    }

    public static List getConferenceStartParams(final String httpListenerId, final ArrayList<String> httpListenerIds) {
        final List<Pair<String, String>> params = callControl("startConference", httpListenerId);
        for (String id : httpListenerIds) {
            with(params, "mergeHttpListenerId", id);
        }
        return params;
    }

    public static List getConferenceJoinParams(final String conferenceId, final String httpListenerId) {
        return with(callControl("joinConference", httpListenerId), "conferenceId", conferenceId);
    }
}
