/*
 * Builds InCallActivity over calls put straight into SipCallsState or raised through the push
 * listener, presses its card controls and dialpad, and checks the command intents the screen
 * starts for SipService. No SIP service runs here: sentCommands drains Robolectric's record of
 * started services. Each test therefore drains once after setup to drop intents the screen sent on
 * its own, then reads only the intents caused by its presses. Commands are matched by action
 * suffix and by the callId or listener id extra they carry.
 */
package com.belrorix.voxox.ui.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.pushnotification.FcmMessagingListenerService;
import com.belrorix.voxox.sip.SipCallsState;
import com.belrorix.voxox.utils.sip.Dialpad;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.ui.SessionManager2;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @Test
    public void showsCardForActiveCallAndSendsItsActionsToSipService() {
        // The SIP layer has given the call its id.
        SipCallsState.INSTANCE.createOutgoingCall("+12015550123").getCallInfo().setCallId(7);
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class).setup().get();
        // Discards intents started while the activity came up, so the list read later holds only
        // the commands from the presses.
        sentCommands();

        View card = findCard(activity, "201");
        View mute = card.findViewById(R.id.InCall_calling_mute_button);
        // The tap and the long press together must yield callToggleMute and callToggleHold; the
        // idle between them lets the second press pass the card's click throttle.
        tap(mute);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        mute.performLongClick();
        tap(card.findViewById(R.id.InCall_calling_keypad_button).findViewById(R.id.InCall_item_image_button));
        InCallDialpadFragment dialpad = (InCallDialpadFragment) activity.getSupportFragmentManager().findFragmentByTag("dialpad");
        Dialpad keys = dialpad.getDialog().findViewById(R.id.dtmf_dial_pad);
        ((ViewGroup) keys.getChildAt(1)).getChildAt(1).performClick();
        tap(card.findViewById(R.id.InCall_endButton));

        List<Intent> sent = sentCommands();
        List<String> actions = new ArrayList<>();
        for (Intent intent : sent) {
            // Strips the shared action prefix, leaving bare names such as hangUpCall for the
            // checks below.
            actions.add(intent.getAction().replace("protocols.sip.SipServiceCommand.", ""));
        }
        assertTrue(actions.toString(), actions.containsAll(List.of("callToggleMute", "callToggleHold", "sendDtmf", "hangUpCall")));
        assertEquals("5", sent.get(actions.indexOf("sendDtmf")).getStringExtra("dtmf"));
        for (String action : List.of("callToggleMute", "callToggleHold", "sendDtmf", "hangUpCall")) {
            // Every command from this card must carry id 7, the id the call was given above.
            assertEquals(action, 7, sent.get(actions.indexOf(action)).getIntExtra("callId", -1));
        }
    }

    @Test
    public void eachCallsKeypadHangsUpItsOwnCall() {
        SipCallsState.INSTANCE.createOutgoingCall("+17205550125").getCallInfo().setCallId(9);
        SipCallsState.INSTANCE.createOutgoingCall("+13035550124").getCallInfo().setCallId(10);
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class).setup().get();
        tap(findCard(activity, "720").findViewById(R.id.InCall_calling_keypad_button).findViewById(R.id.InCall_item_image_button));
        InCallDialpadFragment first = (InCallDialpadFragment) activity.getSupportFragmentManager().findFragmentByTag("dialpad");
        // Opening the second card's dialpad must not retarget the first dialog, which the hang-up
        // below checks.
        tap(findCard(activity, "303").findViewById(R.id.InCall_calling_keypad_button).findViewById(R.id.InCall_item_image_button));
        sentCommands();

        tap(first.getDialog().findViewById(R.id.dtmf_decline_button));
        // The decline button starts another command first, so the hang-up is at index 1; it must
        // carry 9, the first call's id, not 10.
        Intent hangUp = sentCommands().get(1);
        assertEquals("protocols.sip.SipServiceCommand.hangUpCall", hangUp.getAction());
        assertEquals(9, hangUp.getIntExtra("callId", -1));
    }

    @Test
    public void pushCallShowsAnswerControlsAndItsAnswerReachesSipService() {
        // Signed in, with the call permissions.
        SessionManager2.INSTANCE.setUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AccountManager.getRequiredPermissions());
        receivePushCall("listener-a");
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class).setup().get();
        sentCommands();

        InCallAnswerControls answerControls = activity.findViewById(R.id.inCallAnswerControls);
        assertEquals(View.VISIBLE, answerControls.getVisibility());
        // Calls the controls' lock-event handler directly with 0; the first command it starts must
        // be connectCall for this push's listener id.
        answerControls.onLockEvent(0);
        Intent answer = sentCommands().get(0);
        assertEquals("protocols.sip.SipServiceCommand.connectCall", answer.getAction());
        assertEquals("listener-a", answer.getStringExtra("callHttpListenerId"));
    }

    /**
     * Builds the payload the push listener reads for an incoming call; the listener id names the
     * call and also forms the uid.
     */
    private static void receivePushCall(String listenerId) {
        Bundle data = new Bundle();
        data.putString("t", "sipcall");
        data.putString("sipAddress", "pushcall15557654321@localhost");
        data.putString("httpListenerId", listenerId);
        data.putString("uid", "uid-" + listenerId);
        data.putString("ringDuration", "30000");
        new FcmMessagingListenerService().onMessageReceived(new RemoteMessage(data));
    }

    /** Passes the card's click throttle, then clicks. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
        // Idles again so that work posted by the click runs before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Strips every non-digit from the shown name before matching, so formatting does not matter;
     * the first matching card is returned, and finding none fails the test.
     */
    private static View findCard(InCallActivity activity, String digits) {
        ViewGroup grid = activity.findViewById(R.id.activeCallsGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.InCall_contact_name_display_name);
            if (name.getText().toString().replaceAll("[^0-9]", "").contains(digits)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + digits);
    }

    /**
     * Each started intent is returned only once, so a second call made right after gets an empty
     * list.
     */
    private static List<Intent> sentCommands() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            intents.add(intent);
        }
        return intents;
    }
}
