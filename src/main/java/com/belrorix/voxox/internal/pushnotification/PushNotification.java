/*
 * Reads a Firebase data map into fields and answers the kind queries PushNotificationHandler uses
 * to route it. A payload with an mp_message key is a Mixpanel message and leaves every VoxOx event
 * field null. Otherwise the short keys such as m, t, e and f are copied as they are, with absent
 * keys left null. The event predicates compare the e value with fixed strings, and
 * getDeduplicationKey gives the identity the handler uses to drop repeats.
 */
package com.belrorix.voxox.internal.pushnotification;

import android.text.TextUtils;

import java.util.Map;

public final class PushNotification {

    // Raw FCM document properties.
    private final String fcmMappingMessageId, dataPayload, text;

    // ---------------------------------------------------------
    // Initialized to notification.data.* values
    private String mixpanelMessage;
    private String pushNotificationId;
    private String messageToShow;
    /**
     * Holds t; isSipCall tests this field rather than the event.
     */
    private String type;
    /**
     * Holds e; every is...Event predicate calls equals on its constant, so a null event makes them
     * all false.
     */
    private String event;
    private String from;
    private String history;
    private String messageId;
    private String messageDirection;
    private String userId;
    private String clientToken;
    private String sipAddress;
    private String httpListenerId;
    private String ringDuration;
    private String callerExtension;
    private String callUid;
    private String sipCategory;
    private String paymentReminderDays;
    // ---------------------------------------------------------

    PushNotification(Map<String, String> data) {
        // The id key is read twice, here and into messageId below, so both hold the same value for
        // VoxOx events.
        fcmMappingMessageId = data.get("id");
        text = data.get("text");
        dataPayload = data.get("data");

        mixpanelMessage = data.get("mp_message");

        // The branch is chosen by the key being present, not by its value: an empty mp_message
        // still takes the Mixpanel branch, yet isMixpanelMessage then returns false, so with an id
        // of abc the payload is keyed abc-null-null and routed as an unknown event.
        if (mixpanelMessage == null) {
            // This is a VoxOx event - initialize all the event properties
            pushNotificationId = data.get("pushNotificationId");
            messageToShow = data.get("m");
            type = data.get("t");
            event = data.get("e");
            from = data.get("f");
            history = data.get("h");
            messageId = data.get("id");
            messageDirection = data.get("d");
            userId = data.get("u");
            sipAddress = data.get("sipAddress");
            httpListenerId = data.get("httpListenerId");
            ringDuration = data.get("ringDuration");
            callUid = data.get("uid");
            callerExtension = data.get("callerExt");
            sipCategory = data.get("category");
            // c carries the token PushNotificationHandler compares with the session's web view
            // token on password-change events.
            clientToken = data.get("c");
            paymentReminderDays = data.get("p");
        } else {
            // Mixpanel notification message
            mixpanelMessage = data.get("mp_message");
        }
    }

    //----------------------------------------------------------------
    String getDeduplicationKey() {
        // Mixpanel messages are keyed by their text alone. Other payloads join the id twice with
        // the event, and null parts print as null: id 42 with e EVENT_SMS gives 42-42-EVENT_SMS,
        // and a payload with neither gives null-null-null.
        if (isMixpanelMessage()) {
            return mixpanelMessage;
        }

        return fcmMappingMessageId + '-' + messageId + '-' + event;
    }

    // Getters for all the event's fields

    public String getCallUid() {
        return callUid;
    }

    public String getCallerExtension() {
        return callerExtension;
    }

    String getClientToken() {
        return clientToken;
    }

    public String getEvent() {
        return event;
    }

    public String getFcmMappingMessageId() {
        return fcmMappingMessageId;
    }

    public String getFrom() {
        return from;
    }

    public String getHttpListenerId() {
        return httpListenerId;
    }

    public String getMessageId() {
        return messageId;
    }

    String getMessageToShow() {
        return messageToShow;
    }

    String getMixpanelMessage() {
        return mixpanelMessage;
    }

    boolean isPaymentReminderEvent() {
        return "EVENT_PAYMENT_REMINDER".equals(event);
    }

    boolean isRateChangeEvent() {
        return "EVENT_RATE_CHANGE".equals(event);
    }

    public String getPaymentReminderDays() {
        return paymentReminderDays;
    }

    boolean isSettingsUpdateEvent() {
        return "EVENT_SETTINGS_UPDATE".equals(event);
    }

    public boolean isSmsEvent() {
        return "EVENT_SMS".equals(event);
    }

    boolean isStopRingEvent() {
        return "EVENT_STOP_RING".equals(event);
    }

    public boolean isVoicemailEvent() {
        return "EVENT_VM".equals(event);
    }

    public boolean isMessagingEvent() {
        // Groups SMS, fax, CR and voicemail events, which the handler sends to a single messaging
        // callback.
        return isSmsEvent() || isFaxEvent() || isCrEvent() || isVoicemailEvent();
    }

    public boolean isMixpanelMessage() {
        // An empty or null Mixpanel text counts as not a Mixpanel message.
        return !TextUtils.isEmpty(mixpanelMessage);
    }

    boolean isSipCall() {
        return "sipcall".equals(type);
    }

    public String getPushNotificationId() {
        return pushNotificationId;
    }

    public String getRingDuration() {
        return ringDuration;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    boolean hasMessageToShow() {
        // The handler checks this ahead of every event test, so a non-empty m wins over any e
        // value.
        return !TextUtils.isEmpty(messageToShow);
    }

    public String getType() {
        return type;
    }

    boolean isAccountChangeEvent() {
        return "EVENT_ACCOUNT_CHANGE".equals(event);
    }

    boolean isCallHistoryEvent() {
        return "EVENT_CALL_HISTORY".equals(event);
    }

    public boolean isCrEvent() {
        return "EVENT_CR".equals(event);
    }

    @Override
    public String toString() {
        return "VoxoxPushNotification :  fcmMappingMessageId (ServerTimeStamp) = " + fcmMappingMessageId + " pushNotificationId = " + pushNotificationId +
                " messageToShow = " + messageToShow + " type = " + type + " event = " + event + " history = " + history + " messageId = " + messageId
                + " messageDirection = " + messageDirection + " userId = " + userId + " sipAddress = " + sipAddress + " httpListenerId = " + httpListenerId
                + " ringDuration = " + ringDuration + " callUid = " + callUid + " callerExtension = " + callerExtension + " sipCategory = " + sipCategory
                + " clientToken = " + clientToken + " paymentReminderDays = " + paymentReminderDays;
    }

    boolean isContactUpdateEvent() {
        return "EVENT_CONTACT_UPDATE".equals(event);
    }

    public boolean isFaxEvent() {
        return "EVENT_FAX".equals(event);
    }

    boolean isLogoutEvent() {
        return "EVENT_LOGOUT".equals(event);
    }

    boolean isMessageHistoryEvent() {
        return "EVENT_MESSAGE_HISTORY".equals(event);
    }

    boolean isUpdatePhoneMetaEvent() {
        return "EVENT_UPDATE_PHONE_META".equals(event);
    }

    boolean isPasswordChangeEvent() {
        return "EVENT_PASSWORD_CHANGE".equals(event);
    }
}
