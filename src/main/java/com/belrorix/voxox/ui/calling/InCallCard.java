/*
 * A FrameLayout card that shows one call: the caller's name and avatar (or a conference avatar), a
 * status text or a running chronometer, and one of three control panels: ongoing media grid,
 * incoming-call choices, or voicemail screen. bindCall is the entry point; it stores the call, its
 * session and the audio routing state, then refreshes avatars, status, panel, control enablement
 * and the timer in that order. Taps on any control lead to an action method that passes an integer
 * code, the session, the name view and the chronometer base to the CallActionListener, and usually
 * updates the icon at once without waiting for a rebind. Most actions share one click throttle
 * through lastClickTime. setParticipants must be called before bindCall for conference display to
 * apply, and the hosting context must be an InCallActivity.
 */
package com.belrorix.voxox.ui.calling;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.mediamanager.AudioRoutingState;
import com.belrorix.voxox.sip.DisplayNames;
import com.belrorix.voxox.sip.SipCall;
import com.belrorix.voxox.sip.SipCallSession;
import com.belrorix.voxox.sip.SipCallsState;

import callcontrol.CallActionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.AvatarManager;
import app.ui.ContactManager;
import app.ui.FeatureFlags;
import managers.FeatureMessages;
import app.ui.MessageManager;

import app.domain.CallContact;

import app.util.AppLog;
import app.util.DialogHelper;
import app.util.PhoneNumbers;

import com.belrorix.voxox.ui.common.AvatarCache;

import display.CallDisplayUtils;

/**
 * Only the end and join buttons use this class's onClick; every other control gets its own
 * method-reference listener when its panel is shown.
 */
public class InCallCard extends FrameLayout implements View.OnClickListener {

    /**
     * Centre avatar; in conference mode it ends up holding the conference avatar while the left
     * and right images are hidden.
     */
    private final ImageView avatar;
    private final ImageView avatarLeft;
    private final ImageView avatarRight;
    private final TextView displayNameView;
    private final Chronometer elapsedTimer;
    private final TextView statusView;
    private final Button endButton;
    private final Button joinButton;

    private final FrameLayout mediaGrid;
    private final LinearLayout mediaControls;
    private final LinearLayout incomingControls;
    private final LinearLayout voicemailControls;
    private final LinearLayout muteButton;
    private final ImageButton muteIcon;
    private final TextView muteLabel;

    private final LinearLayout speakerButton;
    private final ImageButton speakerIcon;
    private final TextView speakerLabel;

    private final LinearLayout recordButton;
    private final ImageButton recordIcon;
    private final TextView recordLabel;

    private final LinearLayout addCallButton;
    private final ImageButton addCallIcon;
    private final TextView addCallLabel;

    private final LinearLayout mergeButton;
    private final ImageButton mergeIcon;
    private final TextView mergeLabel;

    private final LinearLayout flipButton;
    private final ImageButton flipIcon;
    private final TextView flipLabel;

    private final ImageButton keypadIcon;
    private final ImageView voicemailSpeakerIcon;
    private final ImageView eavesdropIcon;
    private final ImageView ignoreIcon;
    private final ImageView messageResponseIcon;

    private final LinearLayout declineMessageButton;
    private final LinearLayout eavesdropLayout;
    private final LinearLayout ignoreLayout;
    private final LinearLayout voicemailSpeakerLayout;

    private final Context context;

    /**
     * Both feature flags are read once in the constructor, so a later flag change only takes
     * effect on a newly created card.
     */
    private final boolean addCallEnabled;
    private final boolean recordingEnabled;

    /**
     * Keeps the PhoneNumber parsed by the last updateParticipantAvatars call, which
     * openCallSummary later reuses through getDisplayName.
     */
    private final CallerPhotoHelper photoHelper = new CallerPhotoHelper();

    private static final AvatarManager.AvatarStyle transparentStyle = AvatarManager.AvatarStyle.Transparent;

    /**
     * sipCall, session and audioRouting are replaced by bindCall; any of them may be null, and
     * each handler that reads them relies on that bind having happened.
     */
    private SipCall sipCall;
    private SipCallSession session;
    private AudioRoutingState audioRouting;

    /**
     * Starts empty, so the first non-null remote contact always differs and is rendered.
     */
    private String lastName = "";
    /**
     * While null, every trigger is silently dropped, but the icon updates in the action methods
     * still happen.
     */
    private CallActionListener triggerListener;
    /**
     * Guards the Chronometer so start and stop are only called on a real transition, which makes
     * startTimer and stopTimer safe to call repeatedly.
     */
    private boolean timerRunning;
    /**
     * A single timestamp shared by all throttled actions, so an accepted mute tap also blocks a
     * speaker or record tap for the following window.
     */
    private long lastClickTime;
    private boolean multiParty;
    private List<CallContact> participants;
    /**
     * Set by ignoreCall and cleared by the end and join buttons; while true, held, pending or
     * confirmed calls show the voicemail panel instead of the media grid.
     */
    private boolean ignored;

    /**
     * Each media control is a LinearLayout holding children with the same shared ids
     * InCall_item_image_button and InCall_item_text. That is why the icon and label are looked up
     * through their own container; a lookup from the root would return the first match for every
     * control.
     */
    public InCallCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        recordingEnabled = FeatureFlags.INSTANCE.isCallRecordingEnabled();
        addCallEnabled = FeatureFlags.INSTANCE.isConferenceMembersEnabled();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this card and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.in_call_card, this, true);

        this.context = context;

        avatar = findViewById(R.id.InCall_avatar);
        avatarLeft = findViewById(R.id.InCall_avatar_left);
        avatarRight = findViewById(R.id.InCall_avatar_right);
        displayNameView = findViewById(R.id.InCall_contact_name_display_name);

        elapsedTimer = findViewById(R.id.elapsedTime);
        statusView = findViewById(R.id.InCall_status_text);

        endButton = findViewById(R.id.InCall_endButton);
        joinButton = findViewById(R.id.InCall_joinButton);

        mediaGrid = findViewById(R.id.InCall_media_grid);
        mediaControls = findViewById(R.id.incall_media_controls);
        incomingControls = findViewById(R.id.incomingcall_media_controls);
        voicemailControls = findViewById(R.id.voicemailscreen_media_controls);

        muteButton = findViewById(R.id.InCall_calling_mute_button);
        muteIcon = muteButton.findViewById(R.id.InCall_item_image_button);
        muteLabel = muteButton.findViewById(R.id.InCall_item_text);

        speakerButton = findViewById(R.id.InCall_calling_speaker_button);
        speakerIcon = speakerButton.findViewById(R.id.InCall_item_image_button);
        speakerLabel = speakerButton.findViewById(R.id.InCall_item_text);

        recordButton = findViewById(R.id.InCall_calling_record_button);
        recordIcon = recordButton.findViewById(R.id.InCall_item_image_button);
        recordLabel = recordButton.findViewById(R.id.InCall_item_text);

        addCallButton = findViewById(R.id.InCall_calling_add_call_button);
        addCallIcon = addCallButton.findViewById(R.id.InCall_item_image_button);
        addCallLabel = addCallButton.findViewById(R.id.InCall_item_text);

        mergeButton = findViewById(R.id.InCall_calling_merge_calls_button);
        mergeIcon = mergeButton.findViewById(R.id.InCall_item_image_button);
        mergeLabel = mergeButton.findViewById(R.id.InCall_item_text);

        flipButton = findViewById(R.id.InCall_calling_flip_button);
        flipIcon = flipButton.findViewById(R.id.InCall_item_image_button);
        flipLabel = flipButton.findViewById(R.id.InCall_item_text);

        View keypadButton = findViewById(R.id.InCall_calling_keypad_button);
        keypadIcon = keypadButton.findViewById(R.id.InCall_item_image_button);
        voicemailSpeakerIcon = findViewById(R.id.Voicemail_screen_speaker);
        eavesdropIcon = findViewById(R.id.InCall_calling_eavesdrop);
        ignoreIcon = findViewById(R.id.InCall_calling_ignore);
        messageResponseIcon = findViewById(R.id.InCall_message_response);
        declineMessageButton = findViewById(R.id.InCall_Decline_with_message_button);
        eavesdropLayout = findViewById(R.id.InCall_calling_eavesdrop_layout);
        ignoreLayout = findViewById(R.id.InCall_calling_ignore_layout);
        voicemailSpeakerLayout = findViewById(R.id.Voicemail_screen_speaker_layout);

        muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_mute));
        keypadIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_keypad));
        speakerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_speaker));
        recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_record));
        flipIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_transfer));
        addCallIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_add_call));
        mergeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_merge));

        TextView keypadLabel = keypadButton.findViewById(R.id.InCall_item_text);
        keypadLabel.setText(R.string.inCall_media_label_keypad);

        speakerLabel.setText(R.string.inCall_media_label_speaker);

        recordLabel.setText(R.string.inCall_media_label_record);

        muteLabel.setText(R.string.inCall_media_label_mute);
        flipLabel.setText(R.string.inCall_media_label_transfer_call);
        addCallLabel.setText(R.string.inCall_media_label_add_call);
        mergeLabel.setText(R.string.inCall_media_label_merge_call);

        // The avatar stays hidden until a bitmap is found for the call, and the shared AvatarCache
        // is cleared so an image stored during an earlier call is not left in place.
        avatar.setVisibility(GONE);
        AvatarCache.setCachedAvatar(null);

        endButton.setOnClickListener(this);
        // findViewById on the join button returns the button itself because the ids match, so this
        // attaches the listener to the join button.
        joinButton.findViewById(R.id.InCall_joinButton).setOnClickListener(this);
    }

    /**
     * Each pair of handlers below wires an icon and its surrounding container to the same action,
     * because both are clickable on their own.
     */
    private void onAddIconClick(View v) {
        requestAddCall();
    }

    private void onAddIconClickAlt(View v) {
        requestAddCall();
    }

    private void onSpeakerIconClick(View v) {
        chooseAudioRoute();
    }

    private void onSpeakerButtonClick(View v) {
        chooseAudioRoute();
    }

    private void onRecordIconClick(View v) {
        toggleRecording();
    }

    private void onRecordButtonClick(View v) {
        toggleRecording();
    }

    private void onMuteIconClick(View v) {
        toggleMute();
    }

    private void onMuteButtonClick(View v) {
        toggleMute();
    }

    /**
     * Long-pressing mute requests hold; returning true consumes the long press so Android does not
     * also deliver a click that would toggle mute.
     */
    private boolean onMuteIconLongClick(View v) {
        toggleHold();
        return true;
    }

    private boolean onMuteButtonLongClick(View v) {
        toggleHold();
        return true;
    }

    private void onVoicemailSpeakerIconClick(View v) {
        chooseAudioRoute();
    }

    private void onVoicemailSpeakerLayoutClick(View v) {
        chooseAudioRoute();
    }

    private void onKeypadIconClick(View view) {
        triggerKeypadAction();
    }

    private void onFlipIconClick(View view) {
        triggerTransferAction();
    }

    private void onFlipButtonClick(View view) {
        triggerTransferAction();
    }

    /**
     * The eavesdrop icon and the layout wired in showIncomingControls both lead to ignoreCall,
     * while the ignore icon fires the voicemail trigger; the wiring goes by these methods, not by
     * their names.
     */
    private void onEavesdropIconClick(View view) {
        ignoreCall();
    }

    private void onIgnoreLayoutClick(View view) {
        ignoreCall();
    }

    private void onIgnoreIconClick(View view) {
        triggerVoicemailAction();
    }

    private void onMessageResponseClick(View view) {
        showResponseDialog();
    }

    /**
     * A no-op when the timer is already stopped, so the zero-or-six branch of updateTimerState can
     * call it on every rebind.
     */
    private void stopTimer() {
        if (!timerRunning) return;
        elapsedTimer.stop();
        timerRunning = false;
    }

    /**
     * Subject to the short 750 ms throttle; when rejected, neither the trigger nor the icon change
     * happens. On success it fires trigger 13 and sets the speaker-on image on both the grid icon
     * and the voicemail-screen icon, keeping the two panels in step.
     */
    private void turnOnSpeaker() {
        if (!isActionAllowed(false)) return;
        AppLog.logDebug("InCallCard", "turn on speaker ");
        fireTrigger(13);
        Drawable speakerImg = ContextCompat.getDrawable(context, R.drawable.ic_incall_speaker_on);
        String caption = getResources().getString(R.string.inCall_media_label_speaker);
        speakerIcon.setImageDrawable(speakerImg);
        speakerLabel.setText(caption);
        voicemailSpeakerIcon.setImageDrawable(speakerImg);
    }

    /**
     * Mirror of turnOnSpeaker: fires trigger 14 and restores the plain speaker image on both
     * icons, under the same throttle.
     */
    private void turnOffSpeaker() {
        if (!isActionAllowed(false)) return;
        AppLog.logDebug("InCallCard", "turn off speaker ");
        fireTrigger(14);
        Drawable speakerImg = ContextCompat.getDrawable(context, R.drawable.ic_incall_speaker);
        String caption = getResources().getString(R.string.inCall_media_label_speaker);
        speakerIcon.setImageDrawable(speakerImg);
        speakerLabel.setText(caption);
        voicemailSpeakerIcon.setImageDrawable(speakerImg);
    }

    /**
     * Builds the summary for a finished call and starts EndCallCardActivity with the chronometer's
     * current text, a name, a number and the incoming flag. For example, a single-party call to a
     * number found by ContactManager sends that number's best number as the name; a multi-party
     * call sends the joined participant names and an empty number.
     */
    public void openCallSummary(SipCall info) {
        String number = info.getPhoneNumber();
        String displayName = null;
        boolean isIncoming = false;

        SipCallSession callInfo = info.getCallInfo();
        if (callInfo != null) {
            // When SipCallsState reports this call id as connected, the number is cleared, so the
            // name can only come from photoHelper and no avatar lookup happens below.
            boolean directToVm = SipCallsState.INSTANCE.isCallConnected(callInfo.getCallId());
            if (directToVm) {
                number = null;
            }
            isIncoming = callInfo.isIncomingCall();
        }
        // If photoHelper holds a number from the last avatar update, its formatted best number
        // wins over the argument; otherwise the raw number, possibly null, is kept.
        displayName = photoHelper.getDisplayName(number);
        Bitmap avatarBitmap;
        if (multiParty) {
            displayName = CallDisplayUtils.formatCallerNames(participants, getContext());
            number = "";
        } else {
            if (!TextUtils.isEmpty(number)) {
                // The lookup result is used without a null check, and its best number replaces the
                // name chosen above for any non-empty number.
                PhoneNumber phoneNumber = ContactManager.INSTANCE.lookupPhoneNumber(number);
                avatarBitmap = AvatarManager.INSTANCE.getContactAvatarForNumber(phoneNumber, transparentStyle);
                displayName = phoneNumber.getBestNumber();

                // The avatar is stored in the shared AvatarCache instead of being passed in the
                // intent.
                AvatarCache.setCachedAvatar(avatarBitmap);
            }
        }

        // No summary is started when both name and number are empty, for example when the number
        // was cleared and photoHelper has no parsed number.
        if (!TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(number)) {
            Intent intent = new Intent();
            intent.setClass(getContext(), EndCallCardActivity.class);
            // This is the chronometer's displayed text at this moment, so a stopped chronometer
            // passes its frozen value.
            intent.putExtra("totalTime", elapsedTimer.getText().toString());
            intent.putExtra("name", displayName);
            intent.putExtra("number", number);
            intent.putExtra("incoming", isIncoming);

            getContext().startActivity(intent);
        }
    }

    /**
     * Reads session without a null check; it is only called from updateMediaControls, which runs
     * after bindCall has confirmed a non-null session.
     */
    private boolean hasConfirmedActiveMedia() {
        return session.isConfirmed() && SipCallsState.INSTANCE.hasActiveMedia(session.getCallId());
    }

    public void setOnTriggerListener(CallActionListener mListener) {
        this.triggerListener = mListener;
    }

    /**
     * Same payload as fireTrigger, but it passes the caller's isChecked value and logs both
     * values; only the add-call and merge actions use it, both with false.
     */
    private void fireTriggerChecked(int whichHandle, boolean isChecked) {
        if (triggerListener != null) {
            AppLog.logDebug("InCallCard", "onTrigger - whichHandle=" + whichHandle);
            AppLog.logDebug("InCallCard", "onTrigger - isChecked=" + isChecked);
            triggerListener.onCallAction(
                    whichHandle,
                    session,
                    displayNameView,
                    elapsedTimer.getBase(),
                    isChecked);
        }
    }

    private void triggerVoicemailAction() {
        fireTrigger(30);
    }

    private void triggerKeypadAction() {
        fireTrigger(23);
    }

    private void triggerTransferAction() {
        fireTrigger(20);
    }

    /**
     * Not throttled. With conference members disabled it fires nothing and shows the unavailable
     * message only when FeatureMessages returns a non-empty one.
     */
    private void requestAddCall() {
        if (addCallEnabled) {
            fireTriggerChecked(28, false);
        } else {
            String notification = FeatureMessages.INSTANCE.getAddCallUnavailableMessage(context);
            if (!TextUtils.isEmpty(notification)) {
                DialogHelper.postLongToast(notification);
            }
        }
    }

    /**
     * Does nothing without an audio routing state. When the default Bluetooth adapter exists, is
     * enabled and a headset is connected, it offers a phone, speaker or Bluetooth choice in a
     * dialog; otherwise it flips the speaker based on the current routing. For example, with no
     * headset and the speaker off, this calls turnOnSpeaker, which fires trigger 13.
     */
    private void chooseAudioRoute() {
        if (audioRouting != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean btConnected = audioRouting.isBluetoothHeadsetConnected();

            if ((bluetoothAdapter != null) && (bluetoothAdapter.isEnabled()) && (btConnected)) {
                final Dialog dialog;
                final TextView phone;
                final TextView speaker;
                final TextView bluetooth;
                String speakerString = getResources().getString(R.string.audio_source);
                SpannableString spanString = new SpannableString(speakerString);
                // The colour span covers the whole title string from index 0 to its length.
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#33B5E5")), 0, speakerString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.media_speaker_dialog);
                dialog.setTitle(spanString);
                dialog.show();

                // The three route views live in the dialog's own content view, so they are looked
                // up on the dialog and not on the card.
                phone = dialog.findViewById(R.id.InCallControls_audio_route_phone);
                bluetooth = dialog.findViewById(R.id.InCallControls_bluetooth_speaker_button);
                speaker = dialog.findViewById(R.id.InCallControls_speaker_button);

                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trigger 12 is fired only while Bluetooth is on, before the speaker is
                        // turned off. The dialog is dismissed even when turnOffSpeaker is rejected
                        // by the throttle.
                        if ((audioRouting != null) && audioRouting.isBluetoothOn())
                            fireTrigger(12);
                        turnOffSpeaker();
                        dialog.dismiss();
                    }
                });

                speaker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSpeakerRouteChosen(dialog, v);
                    }
                });

                bluetooth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBluetoothRouteChosen(bluetoothAdapter, dialog, v);
                    }
                });
            } else {
                if (audioRouting.isSpeakerOn()) {
                    turnOffSpeaker();
                } else {
                    turnOnSpeaker();
                }
            }
        }
    }

    /**
     * The adapter and headset state are checked again when tapped, since they can change while the
     * dialog is open; each failure shows its own toast. Not throttled, and the dialog is dismissed
     * on every path, including a null routing state.
     */
    private void onBluetoothRouteChosen(BluetoothAdapter bluetoothAdapter, Dialog dialog, View v) {
        if (audioRouting != null) {
            boolean btConnected = audioRouting.isBluetoothHeadsetConnected();
            if (bluetoothAdapter.isEnabled()) {
                if (btConnected) {
                    // On success the speaker control shows the Bluetooth image and label on both
                    // panels right away.
                    fireTrigger(11);

                    Drawable speakerImg = ContextCompat.getDrawable(context, R.drawable.ic_incall_bluetooth);
                    String caption = getResources().getString(R.string.inCall_media_label_bluetooth);

                    AppLog.logDebug("InCallCard", "onClick() : trying to redirect call via bluetooth ");
                    speakerIcon.setImageDrawable(speakerImg);
                    speakerLabel.setText(caption);
                    voicemailSpeakerIcon.setImageDrawable(speakerImg);
                } else {
                    DialogHelper.postLongToast(R.string.incall_controls_bluetooth_disconnected);
                }
            } else {
                DialogHelper.postLongToast(R.string.incall_controls_bluetooth_disabled);
            }
        }
        dialog.dismiss();
    }

    /**
     * Leaves Bluetooth first with trigger 12 when it is on, then goes through the throttled
     * turnOnSpeaker; the dialog closes either way.
     */
    private void onSpeakerRouteChosen(Dialog dialog, View v) {
        if ((audioRouting != null) && audioRouting.isBluetoothOn()) {
            fireTrigger(12);
        }
        turnOnSpeaker();
        dialog.dismiss();
    }

    /**
     * Static, so it holds no reference to the card; number stays null when nothing has been parsed
     * or when the lookup returns null, and hasNumber reports that.
     */
    private static class CallerPhotoHelper {
        private PhoneNumber number;

        /**
         * Example: a parsed number with best number "5551234" gives that string formatted; a
         * parsed number with an empty best number gives defaultName formatted; with nothing
         * parsed, defaultName is returned unformatted, null included.
         */
        private String getDisplayName(String defaultName) {
            String text;
            if (hasNumber()) {
                text = number.getBestNumber();
                if (TextUtils.isEmpty(text)) text = defaultName;
            } else {
                text = null;
            }

            return text != null ? PhoneNumbers.formatForDisplay(text) : defaultName;
        }

        /**
         * Reads number without a check; the only caller calls it after hasNumber returns true.
         */
        private Bitmap getPhoto() {
            return AvatarManager.INSTANCE.getContactAvatarForNumber(number, transparentStyle);
        }

        private void parseNumber(String number) {
            // Each call overwrites the previous result, including with null when the lookup finds
            // nothing.
            this.number = ContactManager.INSTANCE.lookupPhoneNumber(number);
        }

        private boolean hasNumber() {
            return number != null;
        }
    }

    /**
     * Maps 0, 1 and 2 to triggers 5, 6 and 7; any other value fires nothing. Not throttled.
     */
    public void onSwitchTrigger(int which) {
        switch (which) {
            case 0:
                fireTrigger(5);
                break;

            case 1:
                fireTrigger(6);
                break;

            case 2:
                fireTrigger(7);
                break;
        }

    }

    /**
     * Synchronized so two binds cannot interleave their field writes. When info is null, sipCall
     * and audioRouting are replaced but session keeps its earlier value, and the view refreshes
     * are skipped. updateTimerState runs in every case and runs last, so for the states it handles
     * it has the final say between status text and chronometer over what updateCallStatus chose.
     */
    public synchronized void bindCall(SipCall info, AudioRoutingState audioState, boolean isIncoming) {
        sipCall = info;
        audioRouting = audioState;
        incoming = isIncoming;
        if (info != null) {
            // session is reassigned here even when null, and later handlers such as toggleMute read
            // it without a null check; they rely on the throttle and on controls only being shown
            // after a non-null bind.
            if ((session = info.getCallInfo()) != null) {
                updateParticipantAvatars();
                updateCallStatus();
                updateControlsForCall();
                updateMediaControls();
            }
        }

        // The card's context is cast to InCallActivity here, so hosting it elsewhere fails with
        // ClassCastException.
        updateTimerState(((InCallActivity) context).isTimerRefreshForced());
    }

    /**
     * Multi-party with at least two participants: the loop sets the first three participants'
     * avatars to left, centre and right, and the block after it then replaces them with the
     * conference avatar in the centre and hides both sides. Multi-party with fewer than two
     * participants changes nothing.
     */
    private void updateParticipantAvatars() {
        Bitmap avatarBitmap;
        CallContact participant;

        if (multiParty) {
            if ((participants != null) && (participants.size() > 1)) {
                Iterator<CallContact> iterator = participants.iterator();
                ImageView image;

                for (int index = 0; (iterator.hasNext() && (index <= 2)); ++index) {
                    participant = iterator.next();
                    switch (index) {
                        case 0:
                            image = avatarLeft;
                            break;

                        case 1:
                            image = avatar;
                            break;

                        case 2:
                            image = avatarRight;
                            break;

                        default:
                            return;
                    }

                    avatarBitmap = participant.getAvatar();
                    if (avatarBitmap != null) {
                        image.setImageBitmap(avatarBitmap);
                        image.setVisibility(VISIBLE);
                    } else {
                        image.setVisibility(GONE);
                    }
                }

                // The name view shows the participant names joined by CallDisplayUtils.
                displayNameView.setText(CallDisplayUtils.formatCallerNames(participants, getContext()));

                avatarBitmap = AvatarManager.INSTANCE
                        .getConferenceAvatar(transparentStyle);

                avatar.setImageBitmap(avatarBitmap);
                avatar.setVisibility(VISIBLE);
                avatarLeft.setVisibility(GONE);
                avatarRight.setVisibility(GONE);

                // The conference avatar is also stored in AvatarCache, where openCallSummary's
                // single-party path would otherwise put a contact avatar.
                AvatarCache.setCachedAvatar(avatarBitmap);
            }
        } else {
            // Single party: side avatars are always hidden, but the name and centre avatar are
            // only redrawn when the remote contact differs, ignoring case, from lastName.
            avatarLeft.setVisibility(GONE);
            avatarRight.setVisibility(GONE);

            if (session == null) return;
            String remoteContact = session.getRemoteContact();
            if ((remoteContact != null) && (!remoteContact.equalsIgnoreCase(lastName))) {
                // lastName and the parsed CallerInfo use the contact with "pushcall" removed,
                // while the displayed text is formatted from the unstripped contact.
                DisplayNames.CallerInfo ci = DisplayNames.parse(lastName = remoteContact.replace("pushcall", ""));

                SpannableString spanString = new SpannableString(DisplayNames.formatDisplayName(remoteContact));
                spanString.setSpan(TextUtils.TruncateAt.MARQUEE, 0, spanString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                displayNameView.setText(spanString);
                displayNameView.setMarqueeRepeatLimit(-1); // Repeat forever
                // Marquee scrolling in a TextView only runs while the view is focused or selected,
                // so focus is requested after the text is set.
                displayNameView.requestFocus();

                if (!TextUtils.isEmpty(ci.userName)) {
                    SpannableString userNameSpanStr = new SpannableString(PhoneNumbers.formatForDisplay(ci.userName));
                    userNameSpanStr.setSpan(TextUtils.TruncateAt.MARQUEE, 0, userNameSpanStr.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // A non-empty display-name field from the session is preferred over the parsed
                    // user name as the key for the contact lookup.
                    String optionalDisplayName = session.getDisplayNameField();

                    if (TextUtils.isEmpty(optionalDisplayName)) {
                        photoHelper.parseNumber(ci.userName);
                    } else {
                        photoHelper.parseNumber(optionalDisplayName);
                    }


                    // When the lookup found a number, the name view is replaced by photoHelper's
                    // name, falling back to the formatted user name. The avatar is only shown when
                    // a photo exists; otherwise it keeps its earlier state.
                    if (photoHelper.hasNumber()) {
                        displayNameView.setText(photoHelper.getDisplayName(userNameSpanStr.toString()));
                        if ((avatarBitmap = photoHelper.getPhoto()) != null) {
                            avatar.setVisibility(VISIBLE);
                            avatar.setImageBitmap(avatarBitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the panel from the session state. An inactive session leaves the panel unchanged. A
     * held, pending or confirmed session shows the voicemail panel when ignored, and the media
     * grid otherwise. An active incoming call gets the incoming panel. The record icon is synced
     * from the session's recording flag in every case.
     */
    private void updateControlsForCall() {
        if (session.isInactive()) {
            session.isNotAnswered();
        } else if (session.isOnHold() || session.isPendingAcceptance() || session.isConfirmed()) {
            if (ignored) {
                showVoicemailControls();
            } else {
                showOngoingControls();
            }
        } else if (session.isActive()) {
            if (session.isIncomingCall()) {
                showIncomingControls();
            } else if (session.isOngoing()) {
                if (ignored) {
                    showVoicemailControls();
                } else {
                    showOngoingControls();
                }
            } else if (session.isConfirmed()) {
                if (ignored) {
                    showVoicemailControls();
                } else {
                    showOngoingControls();
                }
            }
        }

        setRecordIcon(session.isRecordingFlag());
    }

    /**
     * Record, add call, transfer and mute are only enabled once the session is confirmed and
     * SipCallsState reports active media. Disabled controls are dimmed and unclickable, not
     * hidden.
     */
    private void updateMediaControls() {
        if (recordingEnabled) setControlEnabled(recordButton, recordIcon, recordLabel, hasConfirmedActiveMedia());
        else setControlEnabled(recordButton, recordIcon, recordLabel, false);

        // With add call enabled the merge control keeps whatever enabled state it already had; only the else
        // branch disables it.
        if (addCallEnabled) setControlEnabled(addCallButton, addCallIcon, addCallLabel, hasConfirmedActiveMedia());
        else {
            setControlEnabled(addCallButton, addCallIcon, addCallLabel, false);
            setControlEnabled(mergeButton, mergeIcon, mergeLabel, false);
        }

        // Example: a confirmed multi-party call with active media keeps mute enabled but disables
        // transfer, whatever the activity reports.
        boolean enabled = !((InCallActivity) context).isTransferDisabled() && !multiParty;
        setControlEnabled(flipButton, flipIcon, flipLabel, enabled && hasConfirmedActiveMedia());

        setControlEnabled(muteButton, muteIcon, muteLabel, hasConfirmedActiveMedia());
    }

    /**
     * Same gate as requestAddCall, but fires trigger 29 for merge; not throttled.
     */
    private void onMergeIconClick(View v) {
        if (addCallEnabled) {
            fireTriggerChecked(29, false);
        } else {
            String notification = FeatureMessages.INSTANCE.getAddCallUnavailableMessage(context);
            if (!TextUtils.isEmpty(notification)) {
                DialogHelper.postLongToast(notification);
            }
        }
    }

    /**
     * The end button is hidden for an ongoing incoming call and made unclickable, though left
     * visible, for an inactive one. A null or empty status string switches to the chronometer.
     */
    private void updateCallStatus() {
        Context context = getContext();

        if (session.isOngoing() && session.isIncomingCall()) {
            endButton.setVisibility(GONE);
        } else if (session.isInactive()) {
            endButton.setClickable(false);
        } else {
            endButton.setClickable(true);
            endButton.setVisibility(VISIBLE);
        }

        String status = getCallStatusText(session, context);
        if (!TextUtils.isEmpty(status)) {
            statusView.setText(status);
            showStatusText();
        } else {
            showElapsedTimer();
        }
    }

    /**
     * Shows the status text and hides the chronometer; showElapsedTimer does the opposite.
     */
    private void showStatusText() {
        setViewShown(elapsedTimer, false);
        setViewShown(statusView, true);
    }

    /**
     * Calling setOnClickListener replaces any previous listener, so rebinding on every update does
     * not stack handlers. An incoming call gets the merge control and an outgoing call gets add
     * call.
     */
    private void showOngoingControls() {
        mediaGrid.setVisibility(VISIBLE);
        incomingControls.setVisibility(GONE);
        mediaControls.setVisibility(VISIBLE);
        voicemailControls.setVisibility(GONE);
        joinButton.setVisibility(GONE);

        updateMuteButton();
        keypadIcon.setOnClickListener(this::onKeypadIconClick);
        updateSpeakerIcon();
        bindRecordButton();

        if (incoming) {
            showMergeButton();
        } else {
            showAddCallButton();
        }

        flipIcon.setOnClickListener(this::onFlipIconClick);
        flipButton.setOnClickListener(this::onFlipButtonClick);
    }

    private void showAddCallButton() {
        addCallButton.setVisibility(VISIBLE);
        mergeButton.setVisibility(GONE);

        addCallIcon.setOnClickListener(this::onAddIconClick);
        addCallButton.setOnClickListener(this::onAddIconClickAlt);
    }

    /**
     * Only the merge icon gets a listener; taps on the merge container itself do nothing.
     */
    private void showMergeButton() {
        addCallButton.setVisibility(GONE);
        mergeButton.setVisibility(VISIBLE);

        mergeIcon.setOnClickListener(this::onMergeIconClick);
    }

    /**
     * Muted takes priority over held when picking the image, and the label reads hold only in the
     * held case.
     */
    private void updateMuteButton() {
        muteIcon.setOnClickListener(this::onMuteIconClick);
        muteButton.setOnClickListener(this::onMuteButtonClick);
        muteIcon.setOnLongClickListener(this::onMuteIconLongClick);
        muteButton.setOnLongClickListener(this::onMuteButtonLongClick);

        if ((session != null) && session.isMuted()) {
            muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_muted));

            muteLabel.setText(R.string.inCall_media_label_mute);
        } else if ((session != null) && session.isOnHold()) {
            muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_hold));

            muteLabel.setText(R.string.inCall_media_label_hold);
        } else {
            muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_mute));

            muteLabel.setText(R.string.inCall_media_label_mute);
        }
    }

    /**
     * Bluetooth takes priority over the speaker; a null routing state shows the plain speaker
     * image.
     */
    private void updateSpeakerIcon() {
        if (audioRouting == null) {
            speakerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_speaker));
            speakerLabel.setText(R.string.inCall_media_label_speaker);
        } else if (audioRouting.isBluetoothOn()) {
            speakerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_bluetooth));
            speakerLabel.setText(R.string.inCall_media_label_bluetooth);
        } else if (audioRouting.isSpeakerOn()) {
            speakerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_speaker_on));
            speakerLabel.setText(R.string.inCall_media_label_speaker);
        } else {
            speakerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_speaker));
            speakerLabel.setText(R.string.inCall_media_label_speaker);
        }

        speakerIcon.setOnClickListener(this::onSpeakerIconClick);
        speakerButton.setOnClickListener(this::onSpeakerButtonClick);
    }

    private void bindRecordButton() {
        recordIcon.setOnClickListener(this::onRecordIconClick);
        recordButton.setOnClickListener(this::onRecordButtonClick);
    }

    /**
     * Makes join visible, clickable and enabled, and makes end clickable, but leaves end's
     * visibility as updateCallStatus set it.
     */
    private void showVoicemailControls() {
        mediaGrid.setVisibility(VISIBLE);
        mediaControls.setVisibility(GONE);
        incomingControls.setVisibility(GONE);
        voicemailControls.setVisibility(VISIBLE);
        endButton.setClickable(true);
        joinButton.setVisibility(VISIBLE);
        joinButton.setClickable(true);
        joinButton.setEnabled(true);

        voicemailSpeakerIcon.setOnClickListener(this::onVoicemailSpeakerIconClick);
        voicemailSpeakerLayout.setOnClickListener(this::onVoicemailSpeakerLayoutClick);
    }

    /**
     * The incoming flag decides whether the ignore or the eavesdrop layout is shown. Nothing in
     * this class makes the decline-with-message button visible again, so once hidden it stays
     * hidden for the card's lifetime.
     */
    private void showIncomingControls() {
        mediaGrid.setVisibility(VISIBLE);
        mediaControls.setVisibility(GONE);
        incomingControls.setVisibility(VISIBLE);
        voicemailControls.setVisibility(GONE);

        if (incoming) {
            ignoreLayout.setVisibility(VISIBLE);
            eavesdropLayout.setVisibility(GONE);
        } else {
            ignoreLayout.setVisibility(GONE);
            eavesdropLayout.setVisibility(VISIBLE);
        }

        joinButton.setVisibility(GONE);

        eavesdropIcon.setOnClickListener(this::onEavesdropIconClick);
        eavesdropLayout.setOnClickListener(this::onIgnoreLayoutClick);
        ignoreIcon.setOnClickListener(this::onIgnoreIconClick);
        messageResponseIcon.setOnClickListener(this::onMessageResponseClick);

        // Reads session without a null check; only reached from updateControlsForCall after a
        // non-null bind.
        if (!MessageManager.INSTANCE.canShowNotifications() || session.isEnded()) {
            declineMessageButton.setVisibility(GONE);
        }
    }

    /**
     * Returns null when no text applies, for example a confirmed call whose sipCall is terminated,
     * or an active outgoing call that is not ongoing; updateCallStatus then shows the chronometer.
     * Example: an inactive, unanswered session gives the missed text.
     */
    private String getCallStatusText(SipCallSession info, Context context) {
        String text = null;

        if (info.isInactive()) {
            text = info.isNotAnswered() ?
                    context.getString(R.string.info_call_state_missed) :
                    context.getString(R.string.info_call_state_disconnected);
        } else if (info.isConfirmed()) {
            // A null sipCall is handled like one that is not terminated, so the connecting
            // text still shows before a session is bound.
            if ((sipCall == null) || (!sipCall.isTerminated())) {
                if ((sipCall != null) && (sipCall.isForwarded())) {
                    text = context.getString(R.string.info_call_state_forward_to_voicemail);
                } else {
                    text = context.getString(R.string.info_call_state_connecting);
                }
            }
        } else if (info.isActive()) {
            if (info.isIncomingCall()) {
                text = context.getString(R.string.info_call_state_incoming);
            } else if (info.isOngoing()) {
                text = context.getString(R.string.info_call_state_ringing);
            }
        }
        return text;
    }

    /**
     * Fires trigger 4 only on the first call; repeat taps do nothing until the end or join button
     * clears ignored. Not throttled.
     */
    private void ignoreCall() {
        if (!ignored) {
            ignored = true;
            fireTrigger(4);
        }
    }

    private void showResponseDialog() {
        final CallResponseDialog dialog = CallResponseDialog.newInstance();

        dialog.setCallCard(this);
        // The fragment manager comes from the InCallActivity cast, and the dialog keeps this card
        // to act on the chosen response.
        dialog.show(((InCallActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * Priority is held, then muted, then normal. A held call fires 16, the same code toggleHold
     * uses, and shows the mute image. The label is always reset to mute, replacing a hold label.
     * These icon changes are immediate; the real state is redrawn by updateMuteButton on the next
     * bind.
     */
    private void toggleMute() {
        if (!isActionAllowed(false)) return;

        if (session.isOnHold()) {
            fireTrigger(16);
            muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_mute));
        } else if (session.isMuted()) {
            fireTrigger(10);
            muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_mute));
        } else {
            fireTrigger(9);
            muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_muted));
        }

        muteLabel.setText(R.string.inCall_media_label_mute);
    }

    /**
     * Only ever requests hold. The throttle runs before the held check, so long-pressing an
     * already-held call still uses up the 750 ms window and blocks other actions.
     */
    private void toggleHold() {
        if (!isActionAllowed(false)) return;
        if (session.isOnHold()) return;

        fireTrigger(16);
        muteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_hold));

        muteLabel.setText(R.string.inCall_media_label_hold);
    }

    /**
     * With recording disabled, recording never fires a trigger and only shows the unavailable message
     * when one exists. Recording uses the long 2500 ms throttle.
     */
    private void toggleRecording() {
        if (recordingEnabled) {
            if (!isActionAllowed(true)) return;

            // The icon flips at once from the session flag read now; a rejected request is
            // corrected by setRecordIcon on the next bind.
            if (session.isRecordingFlag()) {
                fireTrigger(22);
                setRecordIcon(false);
            } else {
                fireTrigger(21);
                setRecordIcon(true);
            }
        } else {
            String notification = FeatureMessages.INSTANCE.getRecordingUnavailableMessage(context);
            if (!TextUtils.isEmpty(notification)) {
                DialogHelper.postLongToast(notification);
            }
        }
    }

    private void setRecordIcon(boolean isRecording) {
        if (isRecording) {
            recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_recording));
        } else {
            recordIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_incall_record));
        }
    }

    /**
     * force is not read here; the state comes only from the bound call. A null call stops the
     * timer and shows the chronometer.
     */
    private void updateTimerState(boolean force) {
        if (session == null) {
            stopTimer();
            showElapsedTimer();
            return;
        }

        // The base is set from the session start time for every state except 0 and 6, so a stopped
        // chronometer keeps its last base and shows a fixed duration. Example: state 5 on hold
        // sets the base but does not start the timer; a timer already running keeps running.
        // States other than 0, 1, 3, 5 and 6 only update the base.
        int state = session.getCallState();

        if ((state != 0) && (state != 6)) {
            setTimerBase(session.getStartTime());
        }

        switch (state) {
            case 1:
                startTimer();
                break;

            case 3:
                showStatusText();
                break;

            case 5:
                if (!session.isOnHold()) startTimer();
                break;

            // A declined or unanswered call shows the status text; any other stopped call falls
            // back to the chronometer.
            case 0:
            case 6:
                stopTimer();

                if (session.isDeclined() || session.isNotAnswered()) {
                    showStatusText();
                } else {
                    showElapsedTimer();
                }
                break;
        }
    }

    /**
     * Chronometer measures from a base on the SystemClock.elapsedRealtime clock, so the start time
     * passed in is read on that clock.
     */
    private void setTimerBase(long startTime) {
        elapsedTimer.setBase(startTime);
    }

    private void startTimer() {
        if (timerRunning) return;

        elapsedTimer.start();
        timerRunning = true;
    }

    private void showElapsedTimer() {
        setViewShown(statusView, false);
        setViewShown(elapsedTimer, true);
    }

    /**
     * Example with the short window: last accepted tap at 10000 ms, a tap at 10600 is rejected
     * since 600 is under 750, and lastClickTime stays at 10000; a tap at 10800 is accepted and
     * moves it. Rejected taps never extend the window.
     */
    private boolean isActionAllowed(boolean longTimeout) {
        int intervalSlice = longTimeout ? 2500 : 750;

        boolean tooRecent = ((SystemClock.elapsedRealtime() - lastClickTime) < intervalSlice);
        if (tooRecent) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Only the icon is actually disabled; the container only loses clickability and the label is
     * only dimmed, to 0.25 alpha, or 1.0 when enabled.
     */
    private void setControlEnabled(LinearLayout button, ImageButton icon, TextView label, boolean state) {
        icon.setClickable(state);
        icon.setEnabled(state);
        button.setClickable(state);

        if (state) {
            icon.setAlpha(1.0F);
            label.setAlpha(1.0F);
        } else {
            icon.setAlpha(0.25F);
            label.setAlpha(0.25F);
        }
    }

    /**
     * Accepts null and skips a redundant setVisibility. A view that is INVISIBLE is treated as not
     * shown, so hiding it still sets GONE.
     */
    private void setViewShown(View view, boolean isShown) {
        if (view == null) return;

        if ((view.getVisibility() == VISIBLE) && isShown) return;

        if ((view.getVisibility() == GONE) && !isShown) return;

        view.setVisibility(isShown ? VISIBLE : GONE);
    }

    /**
     * Set by bindCall; it decides merge versus add call in the media grid and ignore versus
     * eavesdrop in the incoming panel.
     */
    private boolean incoming;

    @Override
    public void onClick(View v) {
        // End and join use the long 2500 ms window, sharing lastClickTime with every other
        // throttled action.
        if (!isActionAllowed(true)) return;

        int id = v.getId();
        if (R.id.InCall_endButton == id) {
            ignored = false;

            // The end trigger depends on the session: none gives 31, an ongoing incoming call
            // gives 8, any other non-inactive session gives 1, and an inactive one gives 32.
            if (session == null) {
                fireTrigger(31);
            } else if (session.isOngoing() && session.isIncomingCall()) {
                fireTrigger(8);
            } else if (!session.isInactive()) {
                fireTrigger(1);
            } else if (session.isInactive()) {
                fireTrigger(32);
            }
        } else if (R.id.InCall_joinButton == id) {
            // Switches to the media grid straight away instead of waiting for the next bindCall,
            // after clearing ignored.
            fireTrigger(3);
            ignored = false;
            showOngoingControls();
        }
    }

    /**
     * Passes the session as it stands, null included, for example for trigger 31, together with
     * the name view, the chronometer base and false.
     */
    private void fireTrigger(int whichHandle) {
        if (triggerListener != null) {
            triggerListener.onCallAction(
                    whichHandle,
                    session,
                    displayNameView,
                    elapsedTimer.getBase(),
                    false);
        }
    }

    /**
     * Only stores the values; they take effect on the next bindCall or openCallSummary. The list
     * reference is kept as given.
     */
    public void setParticipants(boolean isMultiPart, ArrayList<CallContact> contacts) {
        multiParty = isMultiPart;
        participants = contacts;
    }
}
