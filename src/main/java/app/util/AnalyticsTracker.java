/*
 * Collects app usage into Mixpanel events and People profile properties through one shared
 * instance. Nothing is sent until initialize receives a non-empty token and creates the Mixpanel
 * client; until then isEnabled is false and every send path returns without effect. Session data
 * follows one order: startSession stamps the start time, countSentMessage raises counters, and
 * trackSessionEnd reports length and counts before clearing them. Call data follows a second
 * order: beginVoiceCall fills the single CallRecord2, trackVoiceCall completes it, sends a
 * voice_call event, mirrors totals to the profile, then resets the record.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.ui.ContactManager;
import app.ui.SessionManager2;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.pushnotification.PushNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker for user analytics
 *
 */
public final class AnalyticsTracker {

    /**
     * trackLogin maps each value to a login_type label; UNDEFINED has no case and keeps the
     * default "undefined".
     */
    public enum LoginMethod {
        MOBILE_NUMBER, EMAIL, VTC_SSO, UNDEFINED
    }

    /**
     * toDirection treats only INCOMING as inbound, and sourceName turns a value into the
     * vc_ui_info label.
     */
    public enum CallSource {
        UNKNOWN, INCOMING, KEYPAD, UMW_CALL_BUTTON, RECENT_CALLS_CALL_BUTTON,
        CONTACT_DETAILS_FREE_CALL_BUTTON, CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON,
        RECENT_CALLS_CALL_FLOATING_BUTTON
    }

    public enum CallDirection {
        INBOUND, OUTBOUND
    }

    public enum ResultStatus {
        SUCCESS, FAILURE
    }

    public enum DismissAction {
        DELETE, CANCEL
    }

    public enum ChannelType {
        SMS, VOICE
    }

    public enum BubbleType {
        MY_BUBBLE, CONTACT_BUBBLE
    }

    public enum CallMode {
        SOFTPHONE, CALL_CONNECT
    }

    private static String noCodeValue = "no_code";

    /**
     * Fallback text kept by directionName and sourceName when the switch reaches its default.
     */
    private static String invalidValue = "<invalid>";

    /**
     * Created eagerly when the class loads; the private constructor means getInstance is the only
     * way to reach it.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * Stays null until initialize succeeds; isEnabled tests exactly this field.
     */
    private com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel = null;

    private EventProperties eventProps = new EventProperties();

    private CounterSet counters = new CounterSet();

    /**
     * Holds at most one pending call; beginVoiceCall fills it and trackVoiceCall reads it and then
     * resets it.
     */
    private CallRecord2 callState = new CallRecord2();

    /**
     * Epoch millis at which the session began: -1 before any session, 0 after resetSession, and
     * the current time after startSession when tracking is enabled.
     */
    private long sessionStartMillis = -1L;

    /**
     * Per-session message counters: totalMessageCount sums them, sendMessageCounts reports the
     * non-zero ones, and resetMessageCounts clears them all.
     */
    private int smsSentCount = 0;

    private int pictureSentCount = 0;

    private int videoSentCount = 0;

    private int contactSentCount = 0;

    private int locationSentCount = 0;

    private int faxSentCount = 0;

    private int audioNoteSentCount = 0;

    private int fileSentCount = 0;

    private int smsReceivedCount = 0;

    private int pictureReceivedCount = 0;

    private int videoReceivedCount = 0;

    private int contactReceivedCount = 0;

    private int locationReceivedCount = 0;

    private int faxReceivedCount = 0;

    private int audioNoteReceivedCount = 0;

    private int fileReceivedCount = 0;

    private String boolText(boolean value) {
        if (value) {
            return "true";
        }
        return "false";
    }

    private void trackScreen(String noCodeScreen, String codeScreen) {
    }

    /**
     * The single gate for events; with no client the call is dropped, not queued.
     */
    private void trackEvent(String eventName, EventProperties properties) {
        if (isEnabled()) {
            mixpanel.track(eventName, properties);
        }
    }

    /**
     * Passes null properties, so the event carries only its name.
     */
    private void trackSimple(String eventName) {
        trackEvent(eventName, null);
    }

    private String naValue() {
        return "NA";
    }

    /**
     * Used by sendMessageCounts as a gate, so no "messages" event is sent when every counter is
     * zero.
     */
    private int totalMessageCount() {
        return smsSentCount + pictureSentCount + videoSentCount + contactSentCount
                + locationSentCount + faxSentCount + audioNoteSentCount + fileSentCount
                + smsReceivedCount + pictureReceivedCount + videoReceivedCount
                + contactReceivedCount + locationReceivedCount + faxReceivedCount
                + audioNoteReceivedCount + fileReceivedCount;
    }

    /**
     * Works in two passes over the same counters: first one "messages" event holding only the
     * non-zero keys, then the same keys added to the profile. For example, with smsSentCount 3 and
     * the rest 0, the event is {"msg_sms_sent":3} and the profile msg_sms_sent grows by 3.
     */
    private void sendMessageCounts() {
        if (totalMessageCount() > 0) {
            final EventProperties props = new EventProperties();

            if (smsSentCount > 0) {
                props.putInt("msg_sms_sent", smsSentCount);
            }
            if (pictureSentCount > 0) {
                props.putInt("msg_picture_sent", pictureSentCount);
            }
            if (videoSentCount > 0) {
                props.putInt("msg_video_sent", videoSentCount);
            }
            if (contactSentCount > 0) {
                props.putInt("msg_contact_sent", contactSentCount);
            }
            if (locationSentCount > 0) {
                props.putInt("msg_location_sent", locationSentCount);
            }
            if (faxSentCount > 0) {
                props.putInt("msg_fax_sent", faxSentCount);
            }
            if (audioNoteSentCount > 0) {
                props.putInt("msg_audio_note_sent", audioNoteSentCount);
            }
            if (fileSentCount > 0) {
                props.putInt("msg_file_sent", fileSentCount);
            }
            if (smsReceivedCount > 0) {
                props.putInt("msg_sms_received", smsReceivedCount);
            }
            if (pictureReceivedCount > 0) {
                props.putInt("msg_picture_received", pictureReceivedCount);
            }
            if (videoReceivedCount > 0) {
                props.putInt("msg_video_received", videoReceivedCount);
            }
            if (contactReceivedCount > 0) {
                props.putInt("msg_contact_received", contactReceivedCount);
            }
            if (locationReceivedCount > 0) {
                props.putInt("msg_location_received", locationReceivedCount);
            }
            if (faxReceivedCount > 0) {
                props.putInt("msg_fax_received", faxReceivedCount);
            }
            if (audioNoteReceivedCount > 0) {
                props.putInt("msg_audio_note_received", audioNoteReceivedCount);
            }
            if (fileReceivedCount > 0) {
                props.putInt("msg_file_received", fileReceivedCount);
            }

            // Sent before the profile updates; the counters themselves are only cleared later by
            // resetSession.
            trackEvent("messages", props);

            // We've consumed these values in events; now we will mirror them in People Profile data

            if (smsSentCount > 0) {
                // setNumber increments, so each session's count adds to the profile total.
                setNumber("msg_sms_sent", smsSentCount);
            }
            if (pictureSentCount > 0) {
                setNumber("msg_picture_sent", pictureSentCount);
            }
            if (videoSentCount > 0) {
                setNumber("msg_video_sent", videoSentCount);
            }
            if (contactSentCount > 0) {
                setNumber("msg_contact_sent", contactSentCount);
            }
            if (locationSentCount > 0) {
                setNumber("msg_location_sent", locationSentCount);
            }
            if (faxSentCount > 0) {
                setNumber("msg_fax_sent", faxSentCount);
            }
            if (audioNoteSentCount > 0) {
                setNumber("msg_audio_note_sent", audioNoteSentCount);
            }
            if (fileSentCount > 0) {
                setNumber("msg_file_sent", fileSentCount);
            }
            if (smsReceivedCount > 0) {
                setNumber("msg_sms_received", smsReceivedCount);
            }
            if (pictureReceivedCount > 0) {
                setNumber("msg_picture_received", pictureReceivedCount);
            }
            if (videoReceivedCount > 0) {
                setNumber("msg_video_received", videoReceivedCount);
            }
            if (contactReceivedCount > 0) {
                setNumber("msg_contact_received", contactReceivedCount);
            }
            if (locationReceivedCount > 0) {
                setNumber("msg_location_received", locationReceivedCount);
            }
            if (faxReceivedCount > 0) {
                setNumber("msg_fax_received", faxReceivedCount);
            }
            if (audioNoteReceivedCount > 0) {
                setNumber("msg_audio_note_received", audioNoteReceivedCount);
            }
            if (fileReceivedCount > 0) {
                setNumber("msg_file_received", fileReceivedCount);
            }
        }
    }

    /**
     * Reports elapsed session time in whole seconds and in minutes rounded up, as one "session"
     * event plus profile totals.
     */
    private void sendSessionLength() {
        final int sessionLengthSeconds = (int) getSessionSeconds();
        // Rounds any partial minute up: 61 s gives 61/60.0 = 1.017, so the result is 2. 60 s gives
        // 1 and 0 s gives 0.
        final int sessionLengthRoundedMinutes = (int) (Math.ceil(sessionLengthSeconds / 60.0F));
        final EventProperties props = new EventProperties();

        if (sessionLengthSeconds > 0)
        {
            props.putInt("sess_len_seconds", sessionLengthSeconds);
        }
        if (sessionLengthRoundedMinutes > 0)
        {
            props.putInt("sess_len_minutes", sessionLengthRoundedMinutes);
        }
        // Sends the event only when at least one value is positive, so a zero-length session
        // produces no "session" event.
        if (sessionLengthSeconds > 0 || sessionLengthRoundedMinutes > 0) {
            trackEvent("session", props);
        }

        // We've consumed these values in the above "session" event; now we will mirror some in People Profile data

        if (sessionLengthSeconds > 0) {
            setNumber("sess_total_seconds", sessionLengthSeconds);
        }
        if (sessionLengthRoundedMinutes > 0) {
            setNumber("sess_total_minutes", sessionLengthRoundedMinutes);
        }
        // The country fields always receive the "NA" text; the append adds another "NA" entry to
        // the list on every call.
        setString("sess_last_seen_country", naValue());
        appendStringList("sess_login_countries", naValue());
    }

    /**
     * Integer division drops partial seconds; 125999 ms elapsed gives 125.
     */
    private long getSessionSeconds() {
        return (System.currentTimeMillis() - sessionStartMillis) / 1000L;
    }

    /**
     * Only INCOMING maps to INBOUND; every other source, UNKNOWN included, counts as outbound.
     */
    private CallDirection toDirection(CallSource source) {
        CallDirection out = CallDirection.OUTBOUND;
        switch (source) {
            case INCOMING:
                out = CallDirection.INBOUND;
                break;
            default:
                break;
        }
        return out;
    }

    /**
     * Joins the direction with the extension flag; OUTBOUND with isExtension true gives
     * "extension_outbound", and INBOUND with false gives "inbound".
     */
    private String directionName(CallDirection callDirection, boolean isExtension) {
        String out = invalidValue;
        switch (callDirection) {
            case INBOUND:
                out = isExtension ? "extension_inbound" : "inbound";
                break;
            case OUTBOUND:
                out = isExtension ? "extension_outbound" : "outbound";
                break;
            default:
                break;
        }
        return out;
    }

    private String getPaidLabel(boolean isCallFree) {
        return isCallFree ? "free" : "paid";
    }

    /**
     * Converts a source into the text sent as vc_ui_info; any value without a case keeps
     * invalidValue.
     */
    private String sourceName(CallSource callSource) {
        String out = invalidValue;
        switch (callSource) {
            case UNKNOWN:
                out = "unknown";
                break;
            case INCOMING:
                out = "incoming";
                break;
            case KEYPAD:
                out = "keypad";
                break;
            case UMW_CALL_BUTTON:
                out = "umw: call button";
                break;
            case RECENT_CALLS_CALL_BUTTON:
                out = "recent calls: call button";
                break;
            case CONTACT_DETAILS_FREE_CALL_BUTTON:
                out = "contact detail: free call button";
                break;
            case CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON:
                out = "contact detail: call button";
                break;
            default:
                 break;
        }
        return out;
    }

    /**
     * Local time with no zone suffix; Locale.US keeps the digits ASCII. A new formatter is built
     * per call, so no SimpleDateFormat instance is shared between callers.
     */
    private String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Ties both events and People updates to the stored user id; with an empty id nothing is
     * identified and a warning is logged instead.
     */
    private void identifyUser() {
        if (isEnabled()) {
            String userId = SessionManager2.INSTANCE.getUserId(VoxoxApp.getInstance());
            if (!TextUtils.isEmpty(userId)) {
                mixpanel.identify(userId);
                com.mixpanel.android.mpmetrics.MixpanelAPI.People pp = mixpanel.getPeople();
                pp.identify(userId);
            } else {
                AppLog.logWarning("VoxoxMixpanel", "identifyUser() : WARNING unable to identify user for MixPanel events!");
            }
        }
    }

    private void resetMessageCounts() {
        smsSentCount = 0;
        pictureSentCount = 0;
        videoSentCount = 0;
        contactSentCount = 0;
        locationSentCount = 0;
        faxSentCount = 0;
        audioNoteSentCount = 0;
        fileSentCount = 0;
        smsReceivedCount = 0;
        pictureReceivedCount = 0;
        videoReceivedCount = 0;
        contactReceivedCount = 0;
        locationReceivedCount = 0;
        faxReceivedCount = 0;
        audioNoteReceivedCount = 0;
        fileReceivedCount = 0;
    }

    /**
     * Sends 0.0 for each listed profile counter through setNumber, which passes the value to
     * People.increment.
     */
    private void zeroAllCounters() {
        setNumber("vc_total_length", 0.0);
        setNumber("vc_total_charges", 0.0);
        setNumber("vc_total_count", 0.0);
        setNumber("vc_inbound_count", 0.0);
        setNumber("vc_outbound_count", 0.0);
        setNumber("msg_sms_sent", 0.0);
        setNumber("msg_picture_sent", 0.0);
        setNumber("msg_video_sent", 0.0);
        setNumber("msg_contact_sent", 0.0);
        setNumber("msg_location_sent", 0.0);
        setNumber("msg_fax_sent", 0.0);
        setNumber("msg_audio_note_sent", 0.0);
        setNumber("msg_file_sent", 0.0);
        setNumber("msg_sms_received", 0.0);
        setNumber("msg_picture_received", 0.0);
        setNumber("msg_video_received", 0.0);
        setNumber("msg_contact_received", 0.0);
        setNumber("msg_location_received", 0.0);
        setNumber("msg_fax_received", 0.0);
        setNumber("msg_audio_note_received", 0.0);
        setNumber("msg_file_received", 0.0);
        setNumber("rev_purchase_total", 0.0);
        setNumber("ans_msg_call", 0.0);
        setNumber("eavesdrop_call", 0.0);
        setNumber("transfer_call", 0.0);
        setNumber("record_call", 0.0);
        setNumber("call_waiting", 0.0);
    }

    /**
     * Clears the start time and message counters; startSession overwrites the start time right
     * after calling this.
     */
    private void resetSession() {
        sessionStartMillis = 0L;
        resetMessageCounts();
    }

    /**
     * People.append adds to a list property, so the same value sent twice appears twice.
     */
    private void appendStringList(String key, String stringValue) {
        if (isEnabled()) {
            com.mixpanel.android.mpmetrics.MixpanelAPI.People pp = mixpanel.getPeople();
            if (pp != null) {
                pp.append(key, stringValue);
            }
        }
    }

    /**
     * Passes the value to People.increment, so it adds to the stored number rather than replacing
     * it; two calls with 1.0 raise the property by 2.
     */
    private void setNumber(String key, double numberValue) {
        if (isEnabled()) {
            com.mixpanel.android.mpmetrics.MixpanelAPI.People pp = mixpanel.getPeople();
            if (pp != null) {
                pp.increment(key, numberValue);
            }
        }
    }

    /**
     * Stored as text through setString, not as a number; 12.5f becomes "12.5".
     */
    private void setFloat(String key, float floatValue) {
        setString(key, Float.toString(floatValue));
    }

    /**
     * Also stored as text, so the profile property is a string such as "3".
     */
    private void setInt(String key, int integerValue) {
        setString(key, Integer.toString(integerValue));
    }

    private void setString(String key, String stringValue) {
        if (isEnabled()) {
            com.mixpanel.android.mpmetrics.MixpanelAPI.People pp = mixpanel.getPeople();
            if (pp != null) {
                pp.set(key, stringValue);
            }
        }
    }

    /**
     * setOnce keeps the first value written; later calls leave an existing property unchanged.
     */
    private void setOnceString(String key, String stringValue) {
        if (isEnabled()) {
            com.mixpanel.android.mpmetrics.MixpanelAPI.People pp = mixpanel.getPeople();
            if (pp != null) {
                pp.setOnce(key, stringValue);
            }
        }
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    private AnalyticsTracker() {
    }

    /**
     * True only after initialize has stored a client; every event and profile helper checks this
     * first.
     */
    public boolean isEnabled() {
        return mixpanel != null;
    }

    /**
     * When tracking is disabled nothing changes, so sessionStartMillis keeps its earlier value.
     */
    public void startSession() {
        if (isEnabled()) {
            resetSession();
            sessionStartMillis = System.currentTimeMillis();
        }
    }

    public void setAccountBalance(float balance) {
        setFloat("rev_acct_balance", balance);
    }

    public void beginVoiceCall(boolean isFreeCall, String calledNumber, CallSource callSource) {
        // The called number is also what is checked for being pinned, and that result marks
        // the call as an extension call.
        boolean isExt = ContactManager.INSTANCE.isPinned(calledNumber);

        // The network name is captured now so trackVoiceCall can compare it with the network at
        // the end of the call; calledNumber lands in the record's calledCountry slot and is later
        // sent as vc_called_country.
        callState.setCallInfo(VoxoxApp.getInstance(),
                isFreeCall, isExt, calledNumber, callSource);
    }

    /**
     * Sends a bare event and adds 1 to the profile counter of the same name; the other one-step
     * trackers below follow the same pattern.
     */
    public void trackAnsweredCall() {
        trackSimple("ans_msg_call");
        setNumber("ans_msg_call", 1.0);
    }

    public void trackCallWaiting() {
        trackSimple("call_waiting");
        setNumber("call_waiting", 1.0);
    }

    public void trackCallsScreen() {
        trackScreen("calls", "screen_calls");
    }

    public void trackContactsScreen() {
        trackScreen("contacts", "screen_contacts");
    }

    public void trackEavesdrop() {
        trackSimple("eavesdrop_call");
        setNumber("eavesdrop_call", 1.0);
    }

    /**
     * errorCode is attached only when positive, so 0 or a negative code leaves the key out.
     */
    public void trackError(String inScreenName, String errorMessage, int errorCode) {
        final EventProperties props = new EventProperties();
        props.putString("screen", inScreenName);
        props.putString("error_message", errorMessage);
        if (errorCode > 0) {
            props.putInt("error_code", errorCode);
        }
        trackEvent("error", props);
    }

    /**
     * Passes 0 as the code, so these events never carry error_code.
     */
    public void trackErrorScreen(String screenName, String errorMessage) {
        trackError(screenName, errorMessage, 0);
    }

    /**
     * The event records the country, while the profile only counts uses.
     */
    public void trackKeypadDefault(String atCountry) {
        trackEvent("ft_keypad_default", new EventProperties("ft_country", atCountry));
        setNumber("ft_keypad_default_use", 1.0);
    }

    public void trackMessagesScreen() {
        trackScreen("messages", "screen_messages");
    }

    public void trackPhoneScreen() {
        trackScreen("phone", "screen_phone");
    }

    /**
     * Only 2 maps to "simultaneous"; every other value, 0 and 1 included, maps to the "in order "
     * text as written.
     */
    public void trackReachMe(int numMethod, int numNumbers) {
        final String numMethodStr = (numMethod == 2 ? "simultaneous" : "in order ");
        final EventProperties props = new EventProperties();
        props.putString("ft_method", numMethodStr);
        props.putInt("ft_numbers", numNumbers);
        trackEvent("ft_reach_me", props);

        // The method label replaces the profile value, and the number count is stored as text
        // through setInt.
        setString("ft_reach_me_use", numMethodStr);
        setInt("ft_reach_me_numbers", numNumbers);
    }

    public void trackRecordCall() {
        trackSimple("record_call");
        setNumber("record_call", 1.0);
    }

    public void trackSettingsScreen() {
        trackScreen("settings", "screen_settings");
    }

    public void trackTransferCall() {
        trackSimple("transfer_call");
        setNumber("transfer_call", 1.0);
    }

    public void trackForgotPassword() {
        trackSimple("forgot_pwd");
        setNumber("forgot_pwd_ct", 1.0);
    }

    public void trackInstall(String versionNumber) {
        trackEvent("gen_install", new EventProperties("version_number", versionNumber));
    }

    public void trackInvalidDevice(String devTag, String devType, String devValue) {
        final EventProperties props = new EventProperties();
        props.putString("dev_tag", devTag);
        props.putString("dev_type", devType);
        props.putString("dev_value", devValue);
        trackEvent("dev_invalid_data", props);
    }

    /**
     * On success the user is identified and the counters are zeroed before the event is sent, so
     * the gen_login event goes out after identify.
     */
    public void trackLogin(boolean isSuccessful, LoginMethod loginMethod) {
        if (isSuccessful) {
            identifyUser();
            zeroAllCounters();
        }

        // Maps the enum to the login_type text; an unmatched value keeps "undefined".
        String loginTypeLabel = "undefined";
        switch (loginMethod) {
            case MOBILE_NUMBER:
                loginTypeLabel = "mobileNum";
                break;
            case EMAIL:
                loginTypeLabel = "email";
                break;
            case VTC_SSO:
                loginTypeLabel = "VTC_SSO";
                break;
            default:
                break;
        }

        final EventProperties props = new EventProperties();
        props.putString("successful", boolText(isSuccessful));
        props.putString("login_type", loginTypeLabel);
        trackEvent("gen_login", props);

        // Through setOnce, the first login type recorded on the profile is the one that stays.
        setOnceString("login_type", loginTypeLabel);
    }

    public void trackLogout(boolean isSuccessful) {
        trackEvent(
                "gen_logout", new EventProperties("successful", boolText(isSuccessful))
        );
    }

    /**
     * Reports the user's answer to a runtime permission prompt, with the permission name shortened
     * and both flags sent as 1 or 0.
     */
    public void trackPermission(String permissionId, boolean granted, boolean dontAsk) {
        final String logDate = currentTimestamp();
        final EventProperties props = new EventProperties();

        String permissionType = permissionId;
        final String startForString = "android.permission.";
        // Only the lengths are compared: "android.permission.CAMERA" is longer than the
        // 19-character prefix, so the result is "CAMERA", and an id of 19 characters or fewer is
        // kept whole.
        if (startForString.length() < permissionId.length()) {
            permissionType = permissionId.substring(startForString.length());
        }

        props.putString("response_date", logDate);
        props.putString("permission_type", permissionType);
        props.putInt("user_response", granted ? 1 : 0);
        props.putInt("denied_forever", dontAsk ? 1 : 0);

        trackEvent("app_permission", props);
    }

    /**
     * Only SMS messages raise a counter here; any other message leaves all counters unchanged. msg
     * is dereferenced, so it must not be null.
     */
    public void countSentMessage(com.belrorix.voxox.internal.datatypes.Message2 msg) {
        if (msg.isSms()) {
            smsSentCount += 1;
        }
    }

    /**
     * Copies the push fields into one event; each getter result goes in as-is under its pn_ key.
     */
    public void trackPushNotification(PushNotification pushNotification) {
        final EventProperties props = new EventProperties();

        props.putString("pn_id", pushNotification.getFcmMappingMessageId());
        props.putString("pn_data_push_notification_id", pushNotification.getPushNotificationId());
        props.putString("pn_data_event", pushNotification.getEvent());
        props.putString("pn_data_type", pushNotification.getType());
        props.putString("pn_data_from", pushNotification.getFrom());
        props.putString("pn_data_message_id", pushNotification.getMessageId());
        props.putString("pn_data_sip_address", pushNotification.getSipAddress());
        props.putString("pn_data_http_listener_id", pushNotification.getHttpListenerId());
        props.putString("pn_data_ring_duration", pushNotification.getRingDuration());
        props.putString("pn_data_call_uid", pushNotification.getCallUid());
        props.putString("pn_data_extension", pushNotification.getCallerExtension());

        // Epoch millis widened to double, so the value is sent through putDouble.
        double timestampMillis = System.currentTimeMillis();
        props.putDouble("pn_local_timestamp", timestampMillis);

        trackEvent("push_notification", props);
    }

    /**
     * Counters are zeroed before the upgrade event is sent, the same order trackLogin uses on
     * success.
     */
    public void trackUpgrade(String versionNumber) {
        zeroAllCounters();
        trackEvent("gen_upgrade", new EventProperties("version_number", versionNumber));
    }

    /**
     * Completes the call begun by beginVoiceCall. If no call was prepared, no event or profile
     * update is sent, but the record is still reset.
     */
    public void trackVoiceCall(int durationSeconds, float callCharge, boolean normalCompletion) {
        // startCall returns the prepared flag, so a call that never went through beginVoiceCall is
        // skipped.
        if (callState.startCall(VoxoxApp.getInstance(), durationSeconds, callCharge, normalCompletion)) {
            final String timestamp = currentTimestamp();
            final EventProperties props = new EventProperties();

            props.putString("vc_direction", callState.getDirectionName());
            props.putInt("vc_length", callState.getDurationMinutes());
            props.putString("vc_free_or_paid", callState.getPaymentType());
            props.putDouble("vc_charge", callState.getCharge());
            props.putString("vc_start_ntwk_name", callState.getNetworkName());
            props.putString("vc_connection_change", boolText(callState.isAccountChanged()));
            props.putString("vc_called_country", callState.getCalledCountry());
            props.putString("vc_normal_completion", boolText(callState.isNormalCompletion()));
            props.putString("vc_ui_info", callState.getUiInfo());
            props.putString("vc_last_call_out", timestamp);

            trackEvent("voice_call", props);

            // We've consumed these values in the above "voice_call" event; now we will mirror some in People Profile data

            setNumber("vc_total_length", callState.getDurationMinutes());
            // Replaces the profile's call type with this call's "free" or "paid" label.
            setString("vc_type", callState.getPaymentType());
            setNumber("vc_total_charges", callState.getCharge());
            appendStringList("vc_all_called_countries", callState.getCalledCountry());
            // Every reported call adds 1 to the total and 1 to exactly one of the outbound or
            // inbound counters.
            setNumber("vc_total_count", 1.0);
            // isOutbound is true for every source except INCOMING, because toDirection set the
            // direction.
            if (callState.isOutbound()) {
                setNumber("vc_outbound_count", 1.0);
            } else {
                setNumber("vc_inbound_count", 1.0);
            }
            setString("vc_last_call_out", timestamp);
        }
        // Runs on both branches, so the next call starts from a cleared record whether or not this
        // one was reported.
        callState.reset();
    }

    /**
     * Asks the client to send its queued data now; this does nothing before initialize.
     */
    public void flush() {
        if (isEnabled()) {
            mixpanel.flush();
        }
    }

    /**
     * The session length is sent before resetSession clears sessionStartMillis; reversing the
     * order would measure from 0.
     */
    public void trackSessionEnd() {
        if (isEnabled()) {
            sendSessionLength();
            sendMessageCounts();
            resetSession();
        }
    }

    /**
     * Returns true only when a non-empty token was found. A second call resets the old client
     * before replacing it, then identifies the user with the new one.
     */
    public boolean initialize(Context applicationContext) {
        final String mixPanelToken = SessionManager2.INSTANCE.getMixpanelToken(applicationContext);
        boolean configured = false;
        if (!TextUtils.isEmpty(mixPanelToken)) {

            // Clears the state of the previous client before the field is overwritten.
            if (isEnabled()) {
                mixpanel.reset();
            }
            mixpanel = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(applicationContext, mixPanelToken, false);
            AppLog.logDebug("VoxoxMixpanel", "Mixpanel version: 5.8.3");
            // Runs after the assignment, because identifyUser checks isEnabled and uses the new
            // client.
            identifyUser();

            configured = true;
        }
        return configured;
    }

    /**
     * A JSONObject with put helpers that drop any JSONException, so a rejected pair is left out
     * and the event is still sent.
     */
    private class EventProperties extends JSONObject {

        public EventProperties() {
            super();
        }

        public EventProperties(String initKey, String initVal) {
            super();
            this.putString(initKey, initVal);
        }

        /**
         * JSONObject.put can reject the pair, for example when the key is null; the exception is
         * discarded and the key is omitted.
         */
        private void putString(String inKey, String inValue) {
            try {
                this.put(inKey, inValue);
            } catch (JSONException ignored) {
            }
        }

        private void putInt(String inKey, int inValue) {
            try {
                this.put(inKey, inValue);
            } catch (JSONException ignored) {
            }
        }

        /**
         * JSONObject.put refuses NaN and infinite doubles with a JSONException, which is discarded
         * here.
         */
        private void putDouble(String inKey, double inValue) {
            try {
                this.put(inKey, inValue);
            } catch (JSONException ignored) {
            }
        }
    }

    private class CounterSet {
        private int firstCount = 0;
        private int secondCount = 0;
        private int thirdCount = 0;
        private int fourthCount = 0;

        private CounterSet() {
            reset();
        }

        private void reset() {
            firstCount = 0;
            secondCount = 0;
            thirdCount = 0;
            fourthCount = 0;
        }
    }

    /**
     * Holds the details of the single pending call. prepared is set by setCallInfo and read by
     * startCall; reset returns every field to its default.
     */
    private class CallRecord2 {
        boolean prepared = false;
        boolean isFree = false;
        boolean isExtension = false;
        String calledCountry = "";
        String networkName = "";
        CallDirection direction = CallDirection.OUTBOUND;
        CallSource source = CallSource.UNKNOWN;
        int durationMinutes = 0;
        float charge = 0;
        String endNetworkName = "";
        boolean accountChanged = false;
        boolean normalCompletion = false;

        public CallRecord2() {
            reset();
        }

        /**
         * Puts each field back to its initial value, which also clears prepared, so startCall
         * reports no call until setCallInfo runs again.
         */
        private void reset() {
            prepared = false;
            isFree = false;
            isExtension = false;
            networkName = "";
            calledCountry = "";
            source = CallSource.UNKNOWN;
            direction = CallDirection.OUTBOUND;
            durationMinutes = 0;
            charge = 0;
            endNetworkName = "";
            accountChanged = false;
            normalCompletion = false;
        }

        boolean isAccountChanged() {
            return accountChanged;
        }

        /**
         * Combines the stored direction and extension flag through directionName.
         */
        String getDirectionName() {
            return directionName(direction, isExtension);
        }

        String getCalledCountry() {
            return calledCountry;
        }

        float getCharge() {
            return charge;
        }

        String getPaymentType() {
            return getPaidLabel(isFree);
        }

        int getDurationMinutes() {
            return durationMinutes;
        }

        boolean isNormalCompletion() {
            return normalCompletion;
        }

        String getNetworkName() {
            return networkName;
        }

        String getUiInfo() {
            return sourceName(source);
        }

        /**
         * Completes the pending call record with the duration, charge and
         * completion state of the call.
         *
         * <p>After each call the caller must reset the call record so that no
         * stale info carries over to the next call.
         *
         * @param durationSeconds of the call
         * @param charge of the call
         * @param normalCompletion flag
         * @return whether a call was pending
         */
        private boolean startCall(Context context, int durationSeconds,
                                  float charge, boolean normalCompletion) {
            // Without a preceding setCallInfo, prepared is false: nothing is filled in and false
            // is returned.
            boolean haveCall = prepared;
            if (haveCall) {
                if (direction == CallDirection.OUTBOUND) {
                    if (isFree) {
                        if (charge > 0) {
                        } else if (charge == 0) {
                        }
                    }
                } else if (direction == CallDirection.INBOUND) {
                }
                // Rounds up like sendSessionLength: 125 s gives 125/60.0 = 2.08, so the result is
                // 3.
                this.durationMinutes = (int) (Math.ceil(durationSeconds / 60.0F));
                this.charge = charge;
                this.normalCompletion = normalCompletion;
                // The network is read again at the end; any difference from the name captured in
                // setCallInfo sets accountChanged.
                this.endNetworkName = NetworkUtils.getNetworkState(context).getNetworkName();
                if (!networkName.equals(endNetworkName)) {
                    this.accountChanged = true;
                }
            }

            return haveCall;
        }
        
        /**
         * Direction is derived from the source, not passed in, so only INCOMING records an inbound
         * call.
         */
        private void setCallInfo(Context context, boolean isCallFree, boolean isCalledExtension,
                                 String calledCountry, CallSource source) {
            this.direction = toDirection(source);
            this.isFree = isCallFree;
            this.isExtension = isCalledExtension;
            this.calledCountry = calledCountry;
            this.source = source;
            this.networkName = NetworkUtils.getNetworkState(context).getNetworkName();
            this.prepared = true;  // mark for next-call recording
        }

        /**
         * True for any direction other than INBOUND; trackVoiceCall uses it to choose which count
         * to raise.
         */
        public boolean isOutbound() {
            return direction == CallDirection.OUTBOUND;
        }
    }
}
