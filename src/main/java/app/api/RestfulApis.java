/*
 * Wraps the app's server REST calls, one method per operation. Each method builds an ApiRequest
 * from a ServerUrls address, a RequestParams parameter list and a parser, then runs it through the
 * inherited execute. It branches on the integer result: 0 is success, 1 is a server-reported
 * failure whose parsed response is read for an error code, and other values follow the exception
 * path. Results are written to SessionManager2, DatabaseManager, MessageManager or ContactManager,
 * then returned or passed to a callback before the method returns. loadUserSettings runs three
 * loaders in a fixed order and stops at the first failure, and the sync methods turn database
 * listener flags on only while they work.
 */
package app.api;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.work.Data;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar;
import com.belrorix.voxox.ui.login.SignInViewModel;

import audio.AudioRouter;

import app.parsers.AccountConfigParser;
import parsers.AccountInfoParser;
import app.parsers.BaseResponseHandler;
import parsers.CallHistoryParser;
import app.parsers.CompanyAccountParser;
import parsers.ContactListParser;
import app.parsers.IvrMenuHandler;
import parsers.JsonObjectParser;
import app.parsers.JsonResponseParser;
import app.parsers.MessageHistoryParser;
import app.parsers.MessageStatusParser;
import parsers.PasswordResetParser;
import parsers.RateListParser;
import app.parsers.RatesBatchParser;
import app.parsers.TmiListHandler;
import app.parsers.UpdateMessageStatusBatchHandler;
import app.parsers.UserInfoHandler;
import app.parsers.WebViewTokenParser;

import responses.AccountConfigModel;
import app.model.AccountInfo;
import responses.ApiCallback;
import app.models.CallHistoryModel;
import app.models.CompanyAccountModel;
import app.models.ContactListModel;
import app.models.IvrMenuModel;
import app.model.LoginResponse;
import app.models.MessageHistoryModel;
import app.models.MessageStatusModel;
import app.models.RateListModel;
import app.models.RatesBatchModel;
import app.models.TmiListModel;
import app.models.UpdateMessageStatusBatchModel;
import app.models.WebViewTokenModel;

import app.domain.ContactItem;
import app.domain.CountryCallRate;
import app.domain.DefaultValues;
import app.domain.EmailSignIn;
import app.domain.Extensions;
import app.domain.IvrMenu;
import domain.RateListItem;
import app.domain.Tmi;

import app.database.DatabaseManager;

import app.ui.CallHistoryManager;
import app.ui.ContactManager;
import app.ui.MessageManager;
import app.ui.SessionManager;
import app.ui.SessionManager2;

import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.ErrorMessages;

import errors.ErrorCodeMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method here makes its request on the calling thread, so a callback is invoked only
 * after the request has finished and its result has been stored.
 */
public final class RestfulApis extends BaseApiTask
{
    private static final String TAG = "RestfulApis";

    /**
     * Receives the outcome of signIn, with the same status in both the boolean and the
     * SignInResult together with any user-facing message.
     */
    public interface LoginCallback
    {
        void onLoginResult(boolean status, SignInViewModel.SignInResult result);
    }

    /**
     * Receives a success flag plus the parsed response object; callers get the response even when
     * the flag is false, so it may hold error details.
     */
    public interface ResultCallback
    {
        void onResult(boolean status, ApiCallback result);
    }

    /**
     * Single-argument listener used by requestPasswordReset; the status and message are bundled
     * into one ApiResult.
     */
    public interface ResultListener
    {
        void onResult(ApiResult result);
    }

    /**
     * Immutable pair of a success flag and an optional message; addNumber and requestPasswordReset
     * leave the message null on success.
     */
    public static final class ApiResult
    {
        private final boolean success;
        private final String message;

        public ApiResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * One message whose server-side status is being changed in a batch; the update state is fixed
     * at construction, while the active flag may later be cleared by the batch result handling.
     */
    public static class PendingMessage
    {
        public enum UpdateState { UPDATED, NOT_UPDATED, NA }

        private final String id;
        private final Message2.MessageType type;
        private final String key;
        /**
         * Only UPDATED counts as success in isUpdated; NOT_UPDATED and NA both read as not
         * updated.
         */
        private final UpdateState state;
        /**
         * Starts true and is only ever cleared, by updateMessagesStatus when the server reports
         * the message as not updated.
         */
        private boolean active;

        public PendingMessage(final String id, final Message2.MessageType type, final UpdateState state) {
            this.id = id;
            this.type = type;
            this.state = state;
            this.active = true;
            // The key is derived from the type once at construction, through
            // Message2.toMessageTypeCode, so it always matches the type this object was built
            // with.
            this.key = Message2.toMessageTypeCode(type);
        }

        /**
         * Private, but reachable from RestfulApis because it is a nested class; no code path sets
         * the flag back to true.
         */
        private void deactivate() {
            active = false;
        }

        public String getId() {
            return id;
        }

        public Message2.MessageType getType() {
            return type;
        }

        String getKey() {
            return key;
        }

        /**
         * NA is treated like NOT_UPDATED, so a message whose state was never decided counts as a
         * failure in updateMessagesStatus.
         */
        boolean isUpdated() {
            return (UpdateState.UPDATED == state);
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Rejects null, the empty string and the literal text "null", since the server can send that
     * text in place of a missing value; for example "null" gives false and "Sorry" gives true.
     */
    private static boolean isNonEmpty(final String value) {
        return !(TextUtils.isEmpty(value) | ("null".equals(value)));
    }

    /**
     * Reads per-feature behaviour codes and decline messages for the company user and stores them
     * in SessionManager2; returns false only when the request itself does not succeed.
     */
    private boolean loadCompanyUserOptions()
    {
        boolean status;
        JSONObject response;

        ApiRequest<ApiCallback, JsonObjectParser> apiRequest = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getCompanyUserOptionsParams(), new JsonObjectParser());
        // Only a result of 0 counts; both a server failure and an exception take the else branch
        // and return false.
        if (0 == execute(apiRequest)) {
            response = apiRequest.getJsonResponse();
            if (null != response) {
                try {
                    // The "N/A" placeholders are used only for the debug log lines, so a missing
                    // feature object is visible in the log without touching stored values.
                    String reachMeNumbers = "N/A", callRecording = "N/A", sendFax = "N/A";
                    String faxEndpoint = "N/A", conferenceMembers = "N/A", chatTranslator = "N/A", smsMessaging = "N/A";

                    // Each feature object is optional; when it is absent the previously stored
                    // settings for that feature stay as they were.
                    JSONObject json = response.optJSONObject("REACH_ME_NUMBERS");
                    if (null != json) {
                        // Availability is limit greater than in-use: limit 3 with 3 in use gives
                        // false, limit 3 with 2 in use gives true.
                        SessionManager2.INSTANCE.setReachMeNumberAvailable((json.getInt("quantityLimit") > json.getInt("quantityInUse")), VoxoxApp.getInstance());
                        reachMeNumbers = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setReachMeNumbersBehaviorCode(reachMeNumbers, VoxoxApp.getInstance());
                        String msg = json.getString("declineMessage");
                        // A blank or "null" decline message is not written, so an earlier stored
                        // message survives instead of being overwritten with nothing.
                        if (isNonEmpty(msg)) {
                            SessionManager2.INSTANCE.setReachMeNumbersDeclineMessage(msg, VoxoxApp.getInstance());
                        }
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : REACH_ME_NUMBERS : " + reachMeNumbers);

                    json = response.optJSONObject("CALL_RECORDING");
                    if (null != json) {
                        callRecording = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setCallRecordingBehaviorCode(callRecording, VoxoxApp.getInstance());
                        String msg = json.getString("declineMessage");
                        if (isNonEmpty(msg)) {
                            SessionManager2.INSTANCE.setCallRecordingDeclineMessage(msg, VoxoxApp.getInstance());
                        }
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : CALL_RECORDING : " + callRecording);

                    json = response.optJSONObject("SEND_FAX");
                    if (null != json) {
                        sendFax = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setSendFaxBehaviorCode(sendFax, VoxoxApp.getInstance());
                        String msg = json.getString("declineMessage");
                        if (isNonEmpty(msg)) {
                            SessionManager2.INSTANCE.setSendFaxDeclineMessage(msg, VoxoxApp.getInstance());
                        }
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : SEND_FAX : " + sendFax);

                    // Unlike the other features, FAX_ENDPOINT stores only its behaviour code; no
                    // decline message is read for it.
                    json = response.optJSONObject("FAX_ENDPOINT");
                    if (null != json) {
                        faxEndpoint = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setFaxEndpointBehaviorCode(faxEndpoint, VoxoxApp.getInstance());
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : FAX_ENDPOINT : " + faxEndpoint);

                    json = response.optJSONObject("CONFERENCE_MEMBERS");
                    if (null != json) {
                        conferenceMembers = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setConferenceMembersBehaviorCode(conferenceMembers, VoxoxApp.getInstance());
                        String msg = json.getString("declineMessage");
                        if (isNonEmpty(msg)) {
                            SessionManager2.INSTANCE.setConferenceMembersDeclineMessage(msg, VoxoxApp.getInstance());
                        }
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : CONFERENCE_MEMBERS : " + conferenceMembers);

                    json = response.optJSONObject("CHAT_TRANSLATOR");
                    if (null != json) {
                        chatTranslator = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setChatTranslatorBehaviorCode(chatTranslator, VoxoxApp.getInstance());
                        String msg = json.getString("declineMessage");
                        if (isNonEmpty(msg)) {
                            SessionManager2.INSTANCE.setChatTranslatorDeclineMessage(msg, VoxoxApp.getInstance());
                        }
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : CHAT_TRANSLATOR : " + chatTranslator);

                    json = response.optJSONObject("SMS_MESSAGING");
                    if (null != json) {
                        smsMessaging = json.getString("featureBehaviorCode");
                        SessionManager2.INSTANCE.setSmsMessagingBehaviorCode(smsMessaging, VoxoxApp.getInstance());
                        String msg = json.getString("declineMessage");
                        if (isNonEmpty(msg)) {
                            SessionManager2.INSTANCE.setSmsMessagingDeclineMessage(msg, VoxoxApp.getInstance());
                        }
                    }
                    AppLog.logDebug(TAG, "getCompanyUserOptions() : SMS_MESSAGING : " + smsMessaging);
                }
                catch (JSONException e) {
                    // getInt and getString throw when a key is missing, so one malformed feature
                    // object stops processing of every feature after it, while those before it are
                    // already saved.
                    AppLog.logWarning(TAG, "getCompanyUserOptions() : JSONException " + e.getMessage());
                }
            }
            // Success depends only on the request result: a null body or a JSON parse error still
            // returns true here.
            status = true;
        }
        else {
            AppLog.logWarning(TAG, "getCompanyUserOptions() : failed to retrieve Company user options (no Internet connection?)");
            status = false;
        }
        return status;
    }

    /**
     * Collects the "code" field of each object in the "enumOptions" array; for
     * [{"code":"USD"},{"code":"EUR"}] the result is [USD, EUR].
     */
    private static ArrayList<String> toStringList(final JSONObject jsonObject) {
        final ArrayList<String> list = new ArrayList<String>();
        try {
            final JSONArray jsonArray = jsonObject.optJSONArray("enumOptions");
            // Missing or empty arrays, and entries that are not objects, give no entries; a
            // missing "code" throws, and the partial list built so far is still returned.
            if ((null != jsonArray) && (0 < jsonArray.length())) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    final JSONObject item = jsonArray.optJSONObject(index);
                    if (null != item) {
                        list.add(item.getString("code"));
                    }
                }
            }
        }
        catch (JSONException e) {
            AppLog.logWarning(TAG, "toArrayList() : " + e);
        }
        return list;
    }

    /**
     * Reads UI and account attributes, each an object with a "value" string, and stores them in
     * SessionManager2; like loadCompanyUserOptions it returns false only when the request fails.
     */
    private boolean fetchViewAttributes()
    {
        boolean status;
        final VoxoxApp _app = VoxoxApp.getInstance();
        final ApiRequest<ApiCallback, JsonObjectParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getViewAttributesParams(), new JsonObjectParser());

        if (0 == execute(request)) {
            JSONObject response = request.getJsonResponse();
            if (null != response) {
                try {
                    JSONObject jsonItem = response.optJSONObject("currency");
                    if (null != jsonItem) {
                        SessionManager2.INSTANCE.setCurrency(jsonItem.getString("value"), _app);
                        final ArrayList<String> currencies = toStringList(jsonItem);
                        // Option lists are saved only when they have entries, so an empty
                        // enumOptions keeps the previously stored list.
                        if (!currencies.isEmpty()) {
                            SessionManager2.INSTANCE.setCurrencyOptions(_app, currencies);
                        }
                    }

                    jsonItem = response.optJSONObject("locale");
                    if (null != jsonItem) {
                        // The locale value is handed to setPhoneIfChanged as it stands, and its
                        // option codes go to setLocaleOptions.
                        SessionManager2.INSTANCE.setPhoneIfChanged(jsonItem.getString("value"), _app);
                        final ArrayList<String> locales = toStringList(jsonItem);
                        if (!locales.isEmpty()) {
                            SessionManager2.INSTANCE.setLocaleOptions(_app, locales);
                        }
                    }

                    jsonItem = response.optJSONObject("showProfile");
                    if (null != jsonItem) {
                        final String profile = jsonItem.getString("value");
                        // Flags tested against "0" are on for any other text, so "0" disables
                        // while "1", "2" or "" enable.
                        SessionManager2.INSTANCE.setShowProfile(_app, !"0".equals(profile));
                    }

                    jsonItem = response.optJSONObject("showCancelAccount");
                    if (null != jsonItem) {
                        final String cancelAccount = jsonItem.getString("value");
                        SessionManager2.INSTANCE.setShowCancelAccount(_app, !"0".equals(cancelAccount));
                    }

                    jsonItem = response.optJSONObject("onnetDiscovery");
                    if (null != jsonItem) {
                        final String discovery = jsonItem.getString("value");
                        // This flag uses the opposite test from the others: only the exact text
                        // "1" enables discovery, so "2" or "" leave it off.
                        SessionManager2.INSTANCE.setOnnetDiscoveryEnabled(_app, "1".equals(discovery));
                    }

                    jsonItem = response.optJSONObject("zeroRateLabel");
                    if (null != jsonItem) {
                        final String zeroRateLabel = jsonItem.getString("value");
                        SessionManager2.INSTANCE.setZeroRateLabel(_app, zeroRateLabel);
                    }

                    jsonItem = response.optJSONObject("helpURL");
                    if (null != jsonItem) {
                        final String helpUrl = jsonItem.getString("value");
                        SessionManager2.INSTANCE.setHelpUrl(_app, helpUrl);
                    }

                    jsonItem = response.optJSONObject("emailSupport");
                    if (null != jsonItem) {
                        final String emailSupport = jsonItem.getString("value");
                        SessionManager2.INSTANCE.setSupportEmail(_app, emailSupport);
                    }

                    jsonItem = response.optJSONObject("hasInvites");
                    if (null != jsonItem) {
                        final String hasInvites = jsonItem.getString("value");
                        SessionManager2.INSTANCE.setHasInvites(_app, !"0".equals(hasInvites));
                    }

                    jsonItem = response.optJSONObject("smsMessageCharacterLimit");
                    if (null != jsonItem) {
                        final String charLimit = jsonItem.getString("value");
                        // An empty limit string leaves the stored limit unchanged; a numeric
                        // string such as "160" is saved as the integer 160.
                        if (!TextUtils.isEmpty(charLimit)) {
                            SessionManager2.INSTANCE.setSmsCharacterLimit(_app, Integer.parseInt(charLimit));
                        }
                    }

                    jsonItem = response.optJSONObject("richMediaMessaging");
                    if (null != jsonItem) {
                        final String mediaMsgFlag = jsonItem.getString("value");
                        SessionManager2.INSTANCE.setRichMediaMessagingEnabled(_app, !"0".equals(mediaMsgFlag));
                    }
                }
                catch (JSONException e) {
                    AppLog.logWarning(TAG, "getViewAttributes() : JSONException " + e.getMessage());
                }
            }
            status = true;
        }
        else {
            AppLog.logWarning(TAG, "getViewAttributes() : failed to retrieve Company user options (no Internet connection?)");
            status = false;
        }
        return status;
    }

    /**
     * Finds the contact whose numeric id equals the logged-in account id and copies its name and
     * email into the session; the loop stops at the first match.
     */
    private static void pickCurrentNumber(final List<ContactItem> list)
    {
        final String currentId = SessionManager2.INSTANCE.getAccountId(VoxoxApp.getInstance());
        for (ContactItem item : list) {
            try {
                // Ids are compared as integers, so "007" matches "7"; a contact whose id does not
                // parse is skipped, and if the account id itself does not parse no contact can
                // match.
                if (Integer.parseInt(item.getId()) == Integer.parseInt(currentId)) {
                    SessionManager2.INSTANCE.saveUserInfo(item.getFirstName(), item.getLastName(), item.getEmail());
                    break;
                }
            }
            catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Fetches the company contact list, refreshes the stored user details from it and replaces the
     * extensions table; returns true whenever the request itself succeeds.
     */
    private boolean loadContactList()
    {
        boolean status;
        final ApiRequest<ContactListModel, ContactListParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getContactListParams(), new ContactListParser());
        if (0 == execute(request)) {
            status = true;
            final ContactListModel contactListModel = request.getResponse();
            // A response that parsed but reports no success leaves both the session and the
            // extension table untouched, while the method still returns true.
            if (contactListModel.isSuccessful()) {
                final List<ContactItem> contacts = contactListModel.getContacts();
                pickCurrentNumber(contacts);
                DatabaseManager.INSTANCE.replaceExtensions(contacts);
            }
        }
        else {
            status = false;
        }
        return status;
    }

    /**
     * Saves numbers from DefaultValues on the server and returns an ApiResult whose message is
     * null on success.
     */
    public ApiResult addNumber(final DefaultValues defaultValues)
    {
        String message = null;
        boolean status;

        final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getSaveFindMeNumbersParams(defaultValues), new JsonResponseParser());
        final int response = execute(request);
        if (0 == response) {
            status = true;
            // The values are marked saved only after the server confirms, so a failed call leaves
            // them pending.
            defaultValues.markSaved();
        }
        else if (1 == response) {
            status = false;
            final int errCode = request.getResponse().getErrorId();
            // A non-zero server error id is turned into text by DefaultValues.getErrorText; an
            // error id of 0 falls back to the generic add-number error string.
            message = (0 != errCode) ? DefaultValues.getErrorText(errCode) : VoxoxApp.getInstance().getResources().getString(R.string.error_number_to_add);
        }
        else {
            status = false;
            // Any result other than 0 or 1 is reported to the user as a connection problem.
            message = VoxoxApp.getInstance().getResources().getString(R.string.error_internet_message);
        }
        return new ApiResult(status, message);
    }

    /**
     * Fetches call history newer than the last sync time and lets CallHistoryManager remove the
     * calls the response lists.
     */
    public boolean syncCallHistory()
    {
        // The uid is null when the stored sync timestamp is zero or negative, so the request then
        // carries no time bound from this value.
        final String uid = getCurrentUid(VoxoxApp.getInstance());
        final ApiRequest<CallHistoryModel, CallHistoryParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getCallHistoryParams(uid), new CallHistoryParser());

        boolean status;
        // Primary listeners are on only around the request and removal, and are switched off again
        // on both the success and failure paths.
        DatabaseManager.INSTANCE.setPrimaryListenersEnabled(true);
        if (0 == execute(request)) {
            final List<SimpleCall> callItems = request.getResponse().getCalls();
            // An empty or null call list skips the removal step but still counts as a successful
            // sync.
            if ((null != callItems) && (0 < callItems.size())) {
                CallHistoryManager.INSTANCE.removeDeletedCalls(callItems);
            }
            status = true;
        }
        else {
            status = false;
        }
        DatabaseManager.INSTANCE.setPrimaryListenersEnabled(false);
        return status;
    }

    /**
     * Updates message status on server.
     *
     * @param pendingMessages : messages whose status is to be updated
     * @param messageStatus   : new status of the messages
     * @return true if status for all messages is updated successfully, false otherwise
     */
    public boolean updateMessagesStatus(final Collection<PendingMessage> pendingMessages, final Message2.Status messageStatus)
    {
        // The status code arrives from Message2 as text and is parsed to an int for the request
        // parameters; a non-numeric code would throw here.
        final int statusCode = Integer.parseInt(Message2.toStatusCode(messageStatus));
        final List nameValuePairs = RequestParams.getUpdateMessagesStatusParams(pendingMessages, statusCode);

        final ApiRequest<UpdateMessageStatusBatchModel, UpdateMessageStatusBatchHandler> request = new ApiRequest<>(ServerUrls.getDefaultRestUrl(), nameValuePairs, new UpdateMessageStatusBatchHandler(), 20000);
        final int result = execute(request);
        final boolean status;
        if (0 == result) {
            boolean success = true;
            final Collection<PendingMessage> updatedMessages = request.getResponse().getPendingMessages();
            // An empty result list is taken as success; otherwise every message not marked UPDATED
            // is deactivated and makes the whole batch report false.
            if (updatedMessages.size() > 0) {
                for (final PendingMessage pendingMessage : updatedMessages) {
                    if (!pendingMessage.isUpdated()) {
                        // Deactivating marks the shared PendingMessage object, so the caller
                        // holding these objects can see which ones failed.
                        pendingMessage.deactivate();
                        success = false;
                        AppLog.logWarning(TAG, "updateMessagesStatus() : failed to delete message id = " + pendingMessage.getId());
                    }
                }
                status = success;
            }
            else {
                status = true;
            }
        }
        else {
            status = false;
            // A result of 1 is logged as FAILURE and any other non-zero value as EXCEPTION.
            AppLog.logWarning(TAG, "updateMessagesStatus() : API return code = " + ((1 == result) ? "FAILURE" : "EXCEPTION"));
        }
        return status;
    }

    /**
     * True only for a non-null SMS that is not yet sent; other messages are ignored by
     * sendMessage.
     */
    private boolean isUnsentSms(final Message2 message)
    {
        return (null != message) && message.isSms() && !message.isSent();
    }

    /**
     * Sends an unsent SMS and records the outcome in the local database: SENT with the server id
     * and timestamp, or FAILED with an error code.
     */
    public void sendMessage(final Message2 message)
    {
        if (isUnsentSms(message)) {
            final List nameValuePairs = RequestParams.getSendSmsParams(message);
            final ApiRequest<MessageStatusModel, MessageStatusParser> request = new ApiRequest<>(ServerUrls.getDefaultRestUrl(), nameValuePairs, new MessageStatusParser());
            final int result = execute(request);

            int errorStatusCode = 0;

            long serverTimestamp = 0;
            // Success needs three things in turn: a result of 0, a non-empty SMS id that parses to
            // a value above 0, and a non-zero server timestamp.
            boolean isMessageSent = (0 == result);
            if (isMessageSent) {
                // The sent count is recorded as soon as the request returns 0, before the id and
                // timestamp checks, so a message later marked FAILED is still counted.
                AnalyticsTracker.getInstance().countSentMessage(message);
                serverTimestamp = request.getResponse().getServerTimestamp();
                final String smsId = request.getResponse().getSmsId();
                if (TextUtils.isEmpty(smsId)) {
                    AppLog.logError(TAG, "sendMessage() : SMS message Id is empty!");
                    isMessageSent = false;
                }
                else {
                    // An id of "0" or a negative id leaves isMessageSent false and the message
                    // ends up FAILED below.
                    isMessageSent = Integer.parseInt(smsId) > 0;
                    if (isMessageSent) {
                        AppLog.logDebug(TAG, "sendMessage() : SMS message sent successfully. id = " + smsId);
                        MessageManager.INSTANCE.updateMessageState(message.getLocalTimestamp(), serverTimestamp, Message2.Status.SENT, smsId);
                    }
                    else {
                        AppLog.logError(TAG, "sendMessage() : SMS message Id is not valid. id = " + smsId);
                    }
                }
            }
            // Only a server-reported failure carries an error code; for other non-zero results
            // errorStatusCode stays 0 in the FAILED update.
            if (1 == result) {  //Logic to check SMS Error codes
                final ApiCallback outboundCallback = request.getResponse();
                if (null != outboundCallback) {
                    try {
                        errorStatusCode = Integer.parseInt(outboundCallback.getErrorCode());
                        // Three of the known codes show a toast to the user; -32046 is only
                        // logged, so that failure is silent apart from the FAILED state.
                        if (-32047 == errorStatusCode) {
                            DialogHelper.postLongToast(R.string.error_sms_not_available_destination);
                            AppLog.logWarning(TAG, "sendMessage() : API call FAILURE with error code INVALID_SMS_DESTINATION (" + errorStatusCode + ")");
                        }
                        else if (-32046 == errorStatusCode) {
                            AppLog.logWarning(TAG, "sendMessage() : API call FAILURE with error code EXCEEDS_BUNDLED_SMS (" + errorStatusCode + ")");
                        }
                        else if (-32048 == errorStatusCode) {
                            DialogHelper.postLongToast(R.string.error_sms_invalid_billing_status);
                            AppLog.logWarning(TAG, "sendMessage() : API call FAILURE with error code INVALID_BILLING_STATUS (" + errorStatusCode + ")");
                        }
                        else if (-32045 == errorStatusCode) {
                            // The outbound id error picks its toast by whether the message has a
                            // sending DID, so a missing DID gets its own explanation.
                            if (TextUtils.isEmpty(message.getFromDid())) {
                                DialogHelper.postLongToast(R.string.error_sms_invalid_outbound_id_empty);
                            }
                            else {
                                DialogHelper.postLongToast(R.string.error_sms_invalid_outbound_id);
                            }
                            AppLog.logWarning(TAG, "sendMessage() : API call FAILURE with error code INVALID_OUTBOUND_SMSID (" + errorStatusCode + ")");
                        }
                        else {
                            AppLog.logWarning(TAG, "sendMessage() : unknown error code returned = (" + errorStatusCode + ")");
                        }
                    }
                    catch (NumberFormatException ex) {
                        AppLog.logWarning(TAG, "sendMessage() : API call FAILURE with no error code");
                    }
                }
            }

            // A zero timestamp turns a send that looked good into a failure; the message may
            // already have been set to SENT above and is then overwritten with FAILED.
            if ((0 == serverTimestamp) && isMessageSent) {
                isMessageSent = false;
                AppLog.logError(TAG, "sendMessage() : server time stamp = 0, set message status to failed!");
            }

            if (!isMessageSent) {
                AppLog.logError(TAG, "sendMessage() : failed to send SMS message. "
                        + "update status in local db to FAILED. local time stamp (key) = " + message.getLocalTimestamp()
                        + "error code = " + errorStatusCode);

                // The local timestamp is the key of the stored row, so this updates the same row
                // the send started from.
                MessageManager.INSTANCE.updateMessageStatusWithError(message.getLocalTimestamp(), Message2.Status.FAILED, errorStatusCode);
            }
        }
    }

    /**
     * Loads company options, then view attributes, then the contact list; the && short-circuits,
     * so a failed first step skips the later ones.
     */
    public boolean loadUserSettings()
    {
        boolean status;
        if (loadCompanyUserOptions() && fetchViewAttributes()) {
            status = loadContactList();
        }
        else {
            status = false;
        }
        return status;
    }

    /**
     * Authenticates with the identifier and password, opens a session on success and always
     * reports through loginCallback with a user-facing message on failure.
     */
    public void signIn(final LoginCallback loginCallback, final String identifier, final String password)
    {
        final ApiRequest<LoginResponse, UserInfoHandler> apiRequest = new ApiRequest<>(RequestParams.getSessionRestUrl(), RequestParams.getAuthenticateParams(identifier, password), new UserInfoHandler());
        final int response = execute(apiRequest);
        // The response object is read before the result is checked, because the failure branch for
        // result 1 also needs its error code.
        final LoginResponse loginResponse = apiRequest.getResponse();

        String errorName = null;
        String message = null;
        int errorId = 0;
        boolean status;
        if (0 == response) {
            if (loginResponse.isSuccessful()) {
                // A session that cannot be created counts as a failed login and clears the pending
                // token, the same as a server response that reports no success.
                if (SessionManager2.INSTANCE.createLoginSession(identifier, password, loginResponse, true)) {
                    status = true;
                    final VoxoxApp _app = VoxoxApp.getInstance();
                    // Login can be disabled for the user even after valid credentials; the session
                    // created above is kept but the result is a failure with the disabled-login
                    // message.
                    if (SessionManager2.INSTANCE.isLoginEnabled(_app)) {
                        // After a successful account check the local database is opened for the
                        // new session. A failed check has already reset the login state.
                        if (checkAccountState()) {
                            DatabaseManager.INSTANCE.setDatabaseClosed(false);
                        }
                        else {
                            status = false;
                        }
                    }
                    else {
                        status = false;
                        errorId = R.string.user_login_disabled;
                    }
                }
                else {
                    status = false;
                    SessionManager2.INSTANCE.clearPendingToken();
                }
            }
            else {
                status = false;
                SessionManager2.INSTANCE.clearPendingToken();
            }
        }
        else if (1 == response) {
            status = false;
            try {
                // Two server codes get specific messages; any other parseable code gets the
                // sign-in error chosen by EmailSignIn, and an unparseable code leaves errorId 0
                // and the message null.
                final int code = Integer.parseInt(loginResponse.getErrorCode());
                switch (code) {
                    case -32037:
                        errorId = R.string.error_invalid_password_characters;
                        break;
                    case -32035:
                        errorId = R.string.error_max_auth_attempts;
                        break;
                    default:
                        errorId = EmailSignIn.getSignInErrorResId();
                        break;
                }
            }
            catch (NumberFormatException ignored) {}
        }
        else if (2 == response) {
            status = false;
            // For an exception result the session manager's recorded error decides the message;
            // when neither host nor timeout applies, the pending value is used directly as the
            // message.
            if ((SessionManager2.INSTANCE).isUnknownHostError()) {
                errorId = R.string.error_unknown_host;
            }
            else if ((SessionManager2.INSTANCE).isConnectionTimeoutError()) {
                errorId = R.string.error_connection_timeout;
            }
            else {
                errorName = (SessionManager2.INSTANCE).getPendingValue();
                message = errorName;
            }
        }
        else {
            status = false;
        }

        // Any resource id chosen above replaces both the message and the analytics error name, so
        // it takes priority over a pending value.
        if (0 != errorId) {
            message = VoxoxApp.getInstance().getString(errorId);
            errorName = ErrorMessages.getErrorMessage(errorId);
        }

        // Every attempt is tracked, and a failure additionally records an error screen whose name
        // may be null when no specific error was found.
        AnalyticsTracker.getInstance().trackLogin(status, (new EmailSignIn()).getLoginType());
        if (!status) {
            AnalyticsTracker.getInstance().trackErrorScreen("signin", errorName);
        }

        loginCallback.onLoginResult(status, new SignInViewModel.SignInResult(status, message));
    }

    /**
     * Fetches SMS history for one DID and applies it through syncDeletedMessages.
     */
    public boolean syncSmsHistory(final String did)
    {
        final ApiRequest<MessageHistoryModel, MessageHistoryParser> request = new ApiRequest<>(ServerUrls.getDefaultRestUrl(), RequestParams.getSmsHistoryParams(did), new MessageHistoryParser("getSmsHistory"));
        return syncDeletedMessages(request);
    }

    /**
     * Fetches the general message history since the last message sync time; a zero or negative
     * stored time gives a null uid.
     */
    public boolean syncMessageHistory()
    {
        final ApiRequest<MessageHistoryModel, MessageHistoryParser> request = new ApiRequest<>(ServerUrls.getDefaultRestUrl(), RequestParams.getMessageHistoryParams(getLoggedInUid()), new MessageHistoryParser("getMessageHistory"));
        return syncDeletedMessages(request);
    }

    /**
     * Secondary listeners are enabled only during the sync. Messages marked DELETED are removed
     * from the database and dropped from the list; the remaining items are then passed to
     * MessageManager.saveMessages.
     */
    private boolean syncDeletedMessages(final ApiRequest<MessageHistoryModel, MessageHistoryParser> request)
    {
        DatabaseManager.INSTANCE.setSecondaryListenersEnabled(true);

        final boolean status;
        if (0 == execute(request)) {

            final List<Message2> messageItems = request.getResponse().getMessages();

            // The iterator's own remove is used so deleted items can be dropped while looping; the
            // parsed list must therefore be modifiable.
            for (Iterator<Message2> iterator = messageItems.iterator(); iterator.hasNext(); ) {
                Message2 messageItem = iterator.next();
                if (Message2.Status.DELETED == messageItem.getStatus()) {
                    DatabaseManager.INSTANCE.deleteMessage(messageItem.getId(), messageItem.getMessageType());
                    iterator.remove();
                }
            }
            MessageManager.INSTANCE.saveMessages(messageItems);
            status = true;
        }
        else {
            status = false;
        }

        DatabaseManager.INSTANCE.setSecondaryListenersEnabled(false);

        return status;
    }

    /**
     * Looks up call rates for one number through the alternate client URL and stores them; a null
     * or empty number does nothing.
     */
    public void fetchRatesForNumber(String phoneNumber)
    {
        if (!TextUtils.isEmpty(phoneNumber)) {
            final List<String> phoneNumbers = new ArrayList<>();
            phoneNumbers.add(phoneNumber);

            final RatesBatchParser ratesBatchParser = new RatesBatchParser();
            ratesBatchParser.setPhoneNumbers(phoneNumbers);

            final ApiRequest<RatesBatchModel, RatesBatchParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getRateBatchParams(phoneNumbers), ratesBatchParser);
            // Rates are stored and broadcast only when the request returns 0 and a JSON body was
            // received.
            if ((0 == execute(request)) && (null != request.getJsonResponse())) {
                final ArrayList<CountryCallRate> rates = ratesBatchParser.getResponse().getRates();

                DatabaseManager.INSTANCE.updateRates(rates);
                DatabaseManager.INSTANCE.broadcastRatesUpdate();
            }
        }
    }

    /**
     * Refreshes rates for one contact's numbers; the rates go to ContactManager rather than
     * replacing the whole rate table.
     */
    public void refreshPhoneRates(final int contactId)
    {
        final String contactIdText = String.valueOf(contactId);
        if (!TextUtils.isEmpty(contactIdText)) {
            final Cursor cursor = ContactManager.INSTANCE.getContactDetails(contactIdText);
            if (null != cursor) {
                // isFlushRequired is false here, so existing rate rows are not flushed; the cursor
                // is closed after use.
                fetchPhoneRates(cursor, false);
                cursor.close();
            }
        }
    }

    /**
     * Refreshes rates for every contact, flushing the rate table first; no cursor counts as
     * success.
     */
    public boolean fetchPhoneNumbersRates()
    {
        final boolean status;
        final Cursor cursor = ContactManager.INSTANCE.getAllContactsCursor();
        if (null != cursor) {
            AppLog.logDebug(TAG, "getPhoneNumbersRates() : called with " + cursor.getCount() + " contacts");
            status = fetchPhoneRates(cursor, true);
            cursor.close();
        }
        else {
            status = true;
        }
        return status;
    }

    /**
     * Requests rates for the cursor's phone numbers in batches and saves them; returns true only
     * when every row was processed and the save result is true.
     */
    private boolean fetchPhoneRates(final Cursor cursor, final boolean isFlushRequired)
    {
        AppLog.logDebug(TAG, "doGetPhoneRates() : called");

        // A null or empty cursor returns true at once and does not broadcast a rate update.
        if (null == cursor) {
            AppLog.logDebug(TAG, "doGetPhoneRates() : there are no phone numbers to get rates from the server");
            return true;
        }

        final int len = cursor.getCount();
        if (0 == len) {
            AppLog.logDebug(TAG, "doGetPhoneRates() : there are no phone numbers to get rates from the server");
            return true;
        }

        // Reading starts from the first row; RequestParams.addRatePhoneNumbers receives the cursor
        // and the batch end, and the loop stops once the cursor is after the last row.
        cursor.moveToFirst();

        // Capacity is the batch size plus a small margin, capped at 500 so small cursors do not
        // allocate a full batch.
        final List nameValuePairs = new ArrayList<>(Math.min(len, 500) + 10);
        final List<String> phoneNumbers = new ArrayList<>(Math.min(len, 500) + 10);

        // phone numbers are requested in batches of 500
        int batchEnd = 499;
        // status starts false, so leaving the loop through any break returns false; only reaching
        // the end of the cursor copies in the save result.
        boolean status = false;
        // Overwritten by each batch that saves rates, so the final status reflects the save of the
        // last batch that returned rates.
        boolean saved = true;
        boolean flushDone = false;
        while (true) {
            if (cursor.isAfterLast()) {
                status = saved;
                break;
            }

            nameValuePairs.clear();
            phoneNumbers.clear();

            // With batchEnd at 499, 999, 1499 and so on, 1200 contacts would be sent as three
            // requests.
            RequestParams.addRatePhoneNumbers(nameValuePairs, cursor, batchEnd, phoneNumbers);
            final RatesBatchParser ratesBatchParser = new RatesBatchParser();
            ratesBatchParser.setPhoneNumbers(phoneNumbers);

            final ApiRequest<RatesBatchModel, RatesBatchParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), nameValuePairs, ratesBatchParser);
            // A failed request ends the whole loop; batches already saved remain stored.
            if (0 != execute(request)) {
                AppLog.logWarning(TAG, "doGetPhoneRates() : API request failed, error ? " + SessionManager2.INSTANCE.getPendingValue());
                break;
            }

            final JSONObject response = request.getJsonResponse();
            AppLog.logDebug(TAG, "doGetPhoneRates() : response = " + response);
            if (null != response) {
                final ArrayList<CountryCallRate> rates = ratesBatchParser.getResponse().getRates();
                if (null == rates) {
                    AppLog.logWarning(TAG, "doGetPhoneRates() : unable to parse response from server");
                    break;
                }
                final int ratesAmount = rates.size();
                AppLog.logDebug(TAG, "doGetPhoneRates() : rates records returned by the server (CALL + SMS per phone number) = " + ratesAmount);
                // On the first batch with a response the database is flushed once before saving,
                // so later batches add to it rather than wiping earlier ones.
                if (isFlushRequired) {
                    if (!flushDone) {
                        DatabaseManager.INSTANCE.flushDatabase();
                        flushDone = true;
                    }
                    if (ratesAmount > 0) {
                        saved = DatabaseManager.INSTANCE.saveRates(rates);
                    }
                }
                else {
                    // Without a flush every batch goes to ContactManager and saved stays true, so
                    // this path returns true whenever all rows were processed.
                    ContactManager.INSTANCE.saveRates(rates);
                }
            }
            // The batch end advances even when the response body was null, so that batch's numbers
            // are simply not saved.
            batchEnd += 500;
        }

        // Listeners are notified whether the loop finished or stopped early.
        DatabaseManager.INSTANCE.broadcastRatesUpdate();

        AppLog.logDebug(TAG, "doGetPhoneRates() : done with status = " + status);

        return status;
    }

    /**
     * Fetches a web-view token and stores it in the session; returns true only when a successful
     * model supplied the token.
     */
    public boolean refreshToken()
    {
        final ApiRequest<WebViewTokenModel, WebViewTokenParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getWebViewTokenParams(), new WebViewTokenParser());

        boolean status = false;
        if (0 == execute(request)) {
            final WebViewTokenModel tokenModel = request.getResponse();
            if (tokenModel.isSuccessful()) {
                SessionManager2.INSTANCE.setWebViewToken(tokenModel.getToken());
                status = true;
            }
        }
        else {
            // A failed request clears the stored token, while a response that reports no success
            // leaves the old token in place.
            SessionManager2.INSTANCE.setWebViewToken("");
        }
        return status;
    }

    /**
     * Returns the IVR menus, or an empty list when the request fails or reports no success, so
     * callers cannot tell failure from an empty result.
     */
    public List<IvrMenu> fetchCallerIds()
    {
        List<IvrMenu> ivrMenuList = new ArrayList<>();

        final ApiRequest<IvrMenuModel, IvrMenuHandler> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getVirtualReceptionistsParams(), new IvrMenuHandler());
        if (0 == execute(request)) {
            final IvrMenuModel ivrMenuModel = request.getResponse();
            if (ivrMenuModel.isSuccessful()) {
                ivrMenuList = ivrMenuModel.getIvrMenus();
            }
        }
        return ivrMenuList;
    }

    public List<RateListItem> getRateList()
    {
        List<RateListItem> rateListItems = new ArrayList<>();

        // Same pattern as fetchCallerIds: any failure yields an empty, modifiable list rather than
        // null.
        final ApiRequest<RateListModel, RateListParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getRateListParams(), new RateListParser());
        if (0 == execute(request)) {
            final RateListModel rateListModel = request.getResponse();
            if (rateListModel.isSuccessful()) {
                rateListItems = rateListModel.getRateList();
            }
        }
        return rateListItems;
    }

    public List<Tmi> getAvailableNumbers()
    {
        List<Tmi> tmiResponse = new ArrayList<>();

        // Same pattern: failures give an empty list of Tmi items.
        final ApiRequest<TmiListModel, TmiListHandler> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getTmiListsParams(), new TmiListHandler());
        if (0 == execute(request)) {
            final TmiListModel model = request.getResponse();
            if (model.isSuccessful()) {
                tmiResponse = model.getTmiList();
            }
        }
        return tmiResponse;
    }

    /**
     * Sends the three values with the InitDialThrough parameter set and reports true only for a
     * result of 0.
     */
    public boolean updateUserField(final String mobileNumber, final String callerId, final String destination)
    {
        final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getInitDialThroughParams(mobileNumber, callerId, destination), new JsonResponseParser());
        return (0 == execute(request));
    }

    /**
     * The callback runs on the calling thread after the request and receives the response object
     * even when the status is false.
     */
    public void updateDefaultSenderId(final ResultCallback resultCallback, final int defaultSenderId)
    {
        final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getUpdateDefaultSenderIdParams(defaultSenderId), new JsonResponseParser());
        resultCallback.onResult((0 == execute(request)), request.getResponse());
    }

    /**
     * Any non-zero callSeen is sent as true; 0 is sent as false.
     */
    public void setCallSeenAsync(final ResultCallback resultCallback, final String call_uid, final int callSeen)
    {
        final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getUpdateCallSeenFlagParams(call_uid, 0 != callSeen), new JsonResponseParser());
        resultCallback.onResult((0 == execute(request)), request.getResponse());
    }

    /**
     * Synchronous variant of setCallSeenAsync that returns the server response message alongside
     * the status.
     */
    public ApiResult setCallSeen(final String call_uid, final int callSeen)
    {
        final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getUpdateCallSeenFlagParams(call_uid, 0 != callSeen), new JsonResponseParser());
        final boolean status = (0 == execute(request));
        return new ApiResult(status, request.getResponse().getMessage());
    }

    /**
     * Reads the call uid and seen flag from WorkManager input data and updates the call on the
     * server.
     */
    public boolean setCallStatusInBackground(final Data inputData)
    {
        boolean status;
        final String uid = inputData.getString("setUid");
        final boolean updateCallSeen = inputData.getBoolean("updateCallSeen", false);
        if (!TextUtils.isEmpty(uid)) {
            final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getUpdateCallSeenFlagParams(uid, updateCallSeen), new JsonResponseParser());
            // Runs the request's own execute rather than this class's execute wrapper used
            // elsewhere.
            if (0 == request.execute()) {
                status = true;
            }
            else {
                status = false;
                AppLog.logWarning(TAG, "setCallStatusTaskInBackground() : update call status on server failed, uid = " + uid + ", isSeen = " + updateCallSeen);
            }
        }
        else {
            // A missing uid is logged and reported as success, so invalid input is not treated as
            // a failed run.
            status = true;
            AppLog.logWarning(TAG, "setCallStatusTaskInBackground() : wrong input parameter uid = " + uid);
        }
        return status;
    }

    /**
     * Marks one call as deleted on the server, using the same input key and empty-uid handling as
     * setCallStatusInBackground.
     */
    public boolean deleteCallTask(final Data inputData)
    {
        boolean status;
        final String uid = inputData.getString("setUid");
        if (!TextUtils.isEmpty(uid)) {
            final ApiRequest<ApiCallback, JsonResponseParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getUpdateCallDeletedFlagParams(uid), new JsonResponseParser());
            if (0 == request.execute()) {
                status = true;
            }
            else {
                status = false;
                AppLog.logWarning(TAG, "deleteCallTaskInBackground() : update call status on server failed, uid = " + uid);
            }
        }
        else {
            status = true;
            AppLog.logWarning(TAG, "deleteCallTaskInBackground() : wrong input parameter uid = " + uid);
        }
        return status;
    }

    /**
     * Fetches the company extensions; an empty list is returned when the request fails or reports
     * no success.
     */
    public List<Extensions> getRecentCalls()
    {
        List<Extensions> contactList = new ArrayList<>();
        final ApiRequest<CompanyAccountModel, CompanyAccountParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), RequestParams.getNumbersParams(), new CompanyAccountParser());
        if (0 == execute(request)) {
            final CompanyAccountModel results = request.getResponse();
            if (results.isSuccessful()) {
                contactList = results.getExtensions();
            }
        }
        return contactList;
    }

    /**
     * A positive time is formatted with the log timestamp format; zero or negative gives null.
     */
    private String toUidString(long timeInMillis)
    {
        return (timeInMillis > 0) ? AppHelper.formatLogTimestamp(timeInMillis) : null;
    }

    private String getCurrentUid(final Context context)
    {
        return toUidString(SessionManager2.INSTANCE.getCallHistorySyncTimestamp(context));
    }

    private String getLoggedInUid()
    {
        return toUidString(SessionManager2.INSTANCE.getMessageSyncTimestamp(VoxoxApp.getInstance()));
    }

    /**
     * Fails only when preference 1005 is set while the user is not marked logged in; that case
     * also clears the logged-in state, and every other case returns true.
     */
    private boolean checkAccountState()
    {
        boolean status = true;
        final VoxoxApp _app = VoxoxApp.getInstance();
        if ((SessionManager2.INSTANCE).getPreference1005(_app) && !(SessionManager2.INSTANCE).isUserLoggedIn(_app)) {
            status = false;
            SessionManager2.INSTANCE.clearUserLoggedIn(_app);
        }
        return status;
    }

    /**
     * Fetches the account configuration, saves all of it, and records the sync time and DONE
     * status; on failure it records FAILED.
     */
    public void verifyAccount(final ResultCallback resultCallback)
    {
        boolean status = true;

        final ApiRequest<AccountConfigModel, AccountConfigParser> request = new ApiRequest<>(ServerUrls.getAuthUrl(), RequestParams.getInitOptionsParams(true), new AccountConfigParser());
        if (0 == execute(request)) {
            final AccountConfigModel accountConfig = request.getResponse();
            // saveAll runs before the sync time and status are written, so DONE is recorded only
            // after the configuration is stored.
            accountConfig.getAccountConfig().saveAll();

            // Mark state to indicate sync was successful - failed otherwise
            SessionManager2.INSTANCE.recordSyncTime();
            SessionManager2.INSTANCE.setSyncStatus(VoxoxApp.getInstance(), SessionManager2.SyncStatus.DONE);
        }
        else {
            status = false;

            SessionManager2.INSTANCE.setSyncStatus(VoxoxApp.getInstance(), SessionManager2.SyncStatus.FAILED);
        }
        // The callback receives the response in both branches, so on failure it may carry the
        // server's error.
        resultCallback.onResult(status, request.getResponse());
    }

    /**
     * Registers a push token with the server and notifies the audio router on success; preference
     * 1700 is set for the duration of the call.
     */
    public void registerPush(final ResultCallback resultCallback, final String pushToken)
    {
        (SessionManager2.INSTANCE).setPreference1700(true);

        boolean status = true;
        final ApiRequest<ApiCallback, UserInfoHandler> request = new ApiRequest<>(ServerUrls.getClientRestPlainUrl(), RequestParams.getRegisterPushParams(pushToken), new UserInfoHandler());
        if (0 != execute(request)) {
            status = false;
        }

        if (status) {
            // The router is told about registration before the callback runs, so the callback sees
            // an already updated state.
            AudioRouter.INSTANCE.onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent.REGISTER);
        }

        // Preference 1700 is reset only after the callback returns, so it stays true while the
        // callback runs.
        resultCallback.onResult(status, request.getResponse());
        (SessionManager2.INSTANCE).setPreference1700(false);
    }

    /**
     * Terminates the company account for the current account id and shows a toast with the
     * outcome.
     */
    public void deleteAccount()
    {
        final String accountId = (SessionManager2.INSTANCE).getAccountId(VoxoxApp.getInstance());

        final ApiRequest<ApiCallback, BaseResponseHandler> request = new ApiRequest<>(ServerUrls.getClientRestPlainUrl(), RequestParams.getTerminateCompanyParams(accountId), new BaseResponseHandler());
        boolean status = (0 == execute(request));

        if (status) {
            DialogHelper.postLongToast(R.string.info_account_deleted);
            // Logout happens only after the server confirms the deletion; a failed call leaves the
            // session as it was.
            SessionManager.INSTANCE.logoutIfRequired();
        }
        else {
            DialogHelper.postLongToast(R.string.info_account_delete_error);
        }
    }

    /**
     * Sends a password-reset request for the identifier with a JSON body and reports through
     * resultListener.
     */
    public void requestPasswordReset(final ResultListener resultListener, final String identifier)
    {
        // The reset address is built by adding the fixed request path to the index URL from
        // RequestParams.
        final String resetUrl = RequestParams.getIndexUrl(VoxoxApp.getInstance()) + "send-mobile-password-reset-request/?";
        final ApiRequest<ApiCallback, PasswordResetParser> request = new ApiRequest<>(resetUrl, RequestParams.getLoginParams(identifier), ApiRequest.BodyType.JSON, new PasswordResetParser());

        final boolean status;

        // The forgot-password event is tracked before the request, so it is counted whether or not
        // the request succeeds.
        AnalyticsTracker.getInstance().trackForgotPassword();

        if (0 == execute(request)) {
            status = true;
        }
        else {
            status = false;
        }

        final String errMessage;
        if (!status) {
            final int errCode = request.getResponse().getErrorId();
            final int errId = ErrorCodeMapper.mapError(errCode);
            // The user always sees the account-not-found text on failure; the mapped error id and
            // raw code are sent only to analytics.
            errMessage = VoxoxApp.getInstance().getString(R.string.error_email_account_not_found);

            AnalyticsTracker.getInstance().trackError("forgot_pwd", ErrorMessages.getErrorMessage(errId), errCode);
        }
        else {
            errMessage = null;
        }

        resultListener.onResult(new ApiResult(status, errMessage));
    }

    /**
     * Fetches the account data summary, saves it in the session, and updates the analytics balance
     * only when the balance really changed.
     */
    public boolean getDataSummary()
    {
        boolean status;
        final VoxoxApp _app = VoxoxApp.getInstance();
        final ApiRequest<AccountInfo, AccountInfoParser> request = new ApiRequest<>(ServerUrls.getAltClientRestUrl(), RequestParams.getDataSummaryParams(), new AccountInfoParser());
        if (0 == execute(request)) {
            status = true;

            // The old balance is read before saveAccountInfo so the two values can be compared
            // afterwards.
            final float previousBalance = (SessionManager2.INSTANCE).getBalance(_app);
            (SessionManager2.INSTANCE).saveAccountInfo(_app, request.getResponse());
            final float updatedBalance = (SessionManager2.INSTANCE).getBalance(_app);
            // The 0.005 threshold ignores float rounding noise: 10.00 to 10.004 is not reported,
            // while 10.00 to 10.01 is.
            if (Math.abs(previousBalance - updatedBalance) > 0.005) {
                AnalyticsTracker.getInstance().setAccountBalance(updatedBalance);
            }
        }
        else {
            status = false;
            AppLog.logWarning(TAG, "getDataSummary() : failed to retrieve data summary");
        }
        return status;
    }
}
