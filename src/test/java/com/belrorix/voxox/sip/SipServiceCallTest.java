/*
 * Runs whole call flows under Robolectric against a BackendStub for REST and live-call records, a
 * SipService built by a ServiceController, and the shared SipCallsState and SipCallsStateMachine
 * singletons. Commands from SipServiceCommands reach the service only as started-service intents,
 * so tests pump them with runUntil. runUntil hands each such intent to onStartCommand and idles
 * the main looper until a condition holds or ten seconds pass. UI tests open InCallActivity and
 * press card controls through touch, which swipes the grid until the control is fully on screen.
 * Teardown hangs up call ids 0 to 3 and waits for SipCallsState to empty before destroying the
 * service.
 */
package com.belrorix.voxox.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import androidx.work.testing.TestWorkerBuilder;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.internal.mediamanager.AudioRoutingState;
import com.belrorix.voxox.internal.pushnotification.FcmMessagingListenerService;
import com.belrorix.voxox.ui.calling.CallResponseDialog;
import com.belrorix.voxox.ui.calling.InCallActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.workers.UploadCallStatisticsWorker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.ui.SessionManager2;
import app.util.AnalyticsTracker;
import backend.BackendStub;

/**
 * Calls through SipCallsStateMachine, SipServiceCommands and SipService against the pjsua2
 * stand-in, which rings and answers every call it places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SipServiceCallTest {
    private Application app;
    private BackendStub backend;
    /**
     * Built fresh in setUp; service is the instance runUntil feeds with the intents addressed to
     * SipService.
     */
    private ServiceController<SipService> controller;
    private SipService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(app, backend.getHostAndPort());
        // The callback asserts success, so a failed sign-in fails setup rather than a later step.
        signIn("alice@example.com", "secret1");
        SessionManager2.INSTANCE.clearFirstCallPending(app);
        // Gives the app the permissions AccountManager lists and the telephony feature, so neither
        // is missing when calls are placed.
        shadowOf(app).grantPermissions(AccountManager.getRequiredPermissions());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // SipCallsState is a singleton that outlives each test, so calls left from an earlier test
        // are dropped before the service starts.
        SipCallsState.INSTANCE.clearCalls();
        // create() runs only onCreate; commands arrive later, when runUntil calls onStartCommand
        // directly.
        controller = Robolectric.buildService(SipService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Hangs up what a test left up: the engine's four call slots outlive the service.
        for (int callId = 0; callId < 4; callId++) {
            // The loop index is passed as both the call id and the dummy id.
            SipServiceCommands.hangUpCall(app, callId, callId);
        }
        // Waits until the hang-ups are processed, because destroying the service first would leave
        // calls in the shared state.
        runUntil(() -> !SipCallsState.INSTANCE.hasCalls());
        controller.destroy();
        BackgroundWork.finish();
        backend.stop();
    }

    private static void signIn(String login, String password) {
        new RestfulApis().signIn((status, result) -> assertTrue(status), login, password);
    }

    /** Hands SipService the commands the SIP code sent it and runs the main looper until done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // The ten-second deadline is checked on each round, so a condition that never holds fails
        // with "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent;
            // Drains every started-service intent; intents for other services are dropped, not
            // kept for later.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (SipService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.onStartCommand(intent, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Gives threads other than the main looper time to progress between checks.
            Thread.sleep(20);
        }
    }

    private SipCall placeCall(String number) throws InterruptedException {
        // A bare activity supplies the context that placeCallWithListener takes.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SipCallsStateMachine.INSTANCE.placeCallWithListener(activity, number, AnalyticsTracker.CallSource.KEYPAD);
        // The new call must already be primary before any command has been processed.
        SipCall call = SipCallsState.INSTANCE.findPrimaryCall();
        assertNotNull(call);
        // Returns only once the call reports itself confirmed.
        runUntil(() -> call.getCallInfo().isConfirmed());
        return call;
    }

    private static ViewGroup openInCallCards() {
        // setup() takes the activity through start-up; the grid holds one card per call.
        return Robolectric.buildActivity(InCallActivity.class).setup().get().findViewById(R.id.activeCallsGrid);
    }

    private static void tap(View card, int buttonId) {
        // Presses the image button inside the card's compound button, with no hold.
        touch(card.findViewById(buttonId).findViewById(R.id.InCall_item_image_button), 0);
    }

    /**
     * Passes the card's click throttle, swipes the cards up until the whole control shows, then
     * puts a finger on it for holdMillis.
     */
    private static void touch(View control, long holdMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Three seconds of looper time gets past the card's click throttle.
        looper.idleFor(Duration.ofSeconds(3));
        View screen = control.getRootView();
        Rect shown = new Rect();
        // Up to five swipes, stopping as soon as the visible rect of the control is as tall as the
        // control itself.
        for (int swipe = 0; swipe < 5 && !(control.getGlobalVisibleRect(shown) && shown.height() == control.getHeight()); swipe++) {
            long down = SystemClock.uptimeMillis();
            // Each swipe is eleven events 20 ms apart on the screen's centre line: y starts at 45%
            // of the height and moves up 3% per step, reaching 15% at the up event, which drags
            // the content upward.
            for (int step = 0; step <= 10; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action,
                        screen.getWidth() / 2f, screen.getHeight() * (0.45f - step * 0.03f), 0));
            }
            // Lets any scrolling settle before the visibility check on the next round.
            looper.idleFor(Duration.ofSeconds(2));
        }
        // Fails when five swipes never bring the whole control into view.
        assertEquals("the whole control shows", control.getHeight(), shown.height());
        long down = SystemClock.uptimeMillis();
        // Down and up land at the centre of the rect that getGlobalVisibleRect filled in, and are
        // dispatched to the root view.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        // holdMillis plus a 50 ms margin of looper time passes between the down and up events.
        looper.idleFor(Duration.ofMillis(holdMillis + 50));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        looper.idle();
    }

    private SipCall receivePushCall(String listenerId) {
        Bundle data = new Bundle();
        // The payload the push listener reads for an incoming call; the listener id is also the
        // key that SipCallsState uses to find the call afterwards.
        data.putString("t", "sipcall");
        data.putString("sipAddress", "pushcall12015550133@localhost");
        data.putString("httpListenerId", listenerId);
        data.putString("uid", "uid-" + listenerId);
        data.putString("ringDuration", "30000");
        new FcmMessagingListenerService().onMessageReceived(new RemoteMessage(data));
        // Returns null if the push produced no call under this listener id.
        return SipCallsState.INSTANCE.findByHttpListenerId(listenerId);
    }

    @Test
    public void outgoingCallIsConfirmedWithOngoingNotificationAndHangsUp() throws Exception {
        SipCall call = placeCall("+15551234567");
        // A confirmed call keeps the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        SipServiceCommands.hangUpCall(app, call.getCallInfo().getCallId(), call.getCallInfo().getDummyId());
        // State 6 is the end state that every hang-up in these tests waits for.
        runUntil(() -> call.getCallInfo().getCallState() == 6);
        assertFalse(SipCallsState.INSTANCE.hasCalls());
    }

    @Test
    public void hungUpCallsStatisticsReachTheBackendOnTheNextUpload() throws Exception {
        SipCall call = placeCall("+15551234567");
        // Hangs up through the state machine rather than with a direct command; the call still has
        // to reach state 6.
        SipCallsStateMachine.INSTANCE.hangUpCall(app, call.getCallInfo());
        runUntil(() -> call.getCallInfo().getCallState() == 6);
        // Runs the upload worker synchronously, so the stub holds the statistics by the time
        // doWork returns.
        TestWorkerBuilder.from(app, UploadCallStatisticsWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        // The first statistics record stored for the signed-in account must name the dialed
        // number.
        assertTrue(backend.callStatistics("alice@example.com").get(0).contains("+15551234567"));
    }

    @Test
    public void holdAndMuteActOnTheConfirmedCall() throws Exception {
        SipCall call = placeCall("+15551234567");
        int callId = call.getCallInfo().getCallId();

        // Hold is a toggle, so a second command returns the call to active.
        SipServiceCommands.callToggleHold(app, callId);
        runUntil(() -> call.getCallInfo().isOnHold());
        SipServiceCommands.callToggleHold(app, callId);
        runUntil(() -> !call.getCallInfo().isOnHold());

        SipServiceCommands.callToggleMute(app, callId);
        runUntil(() -> call.getCallInfo().isMuted());
    }

    @Test
    public void dtmfForAnUnknownCallIsReportedAsDisconnected() throws Exception {
        List<Integer> states = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only events for call id 3 are counted, and no call with that id was placed.
                if (intent.getIntExtra("call_id", -1) == 3) {
                    states.add(intent.getIntExtra("call_state", -1));
                }
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("sip.BroadcastEventEmitter.CALL_STATE"));
        SipServiceCommands.sendDtmf(app, 3, "1");
        runUntil(() -> !states.isEmpty());
        // The first state reported for the unknown call is 6.
        assertEquals(6, (int) states.get(0));
    }

    @Test
    public void speakerCommandChangesTheReportedRoute() throws Exception {
        List<AudioRoutingState> routes = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records every route update in order; the polls below read only the latest one.
                routes.add(intent.getParcelableExtra("AUDIO_ROUTE_STATE"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.belrorix.voxox.internal.mediamanager.AudioRouter.AUDIO_ROUTE_UPDATE"));
        SipServiceCommands.setSpeaker(app, true);
        runUntil(() -> !routes.isEmpty() && routes.get(routes.size() - 1).isSpeakerOn());
        SipServiceCommands.setSpeaker(app, false);
        runUntil(() -> !routes.get(routes.size() - 1).isSpeakerOn());
    }

    @Test
    public void pushCallRingsOpensInCallScreenAndAnswers() throws Exception {
        // Registers listener L1 with the stub before the push is handled.
        backend.addLiveCall("L1");
        SipCall call = receivePushCall("L1");
        assertNotNull(call);
        runUntil(() -> {
            // Consumes started activities until one carries the in-call action.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "com.belrorix.cloudphone.phone.action.INCALL".equals(next.getAction());
        });

        SipServiceCommands.connectCall(app, "L1", SipCall.CallAcceptState.ACCEPT_CALL_PENDING);
        // The call must be confirmed and its accept state back to none.
        runUntil(() -> call.getCallInfo().isConfirmed() && call.isAcceptNone());
        // No toast was shown along the way.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void declinedPushCallEndsAsDeclined() throws Exception {
        backend.addLiveCall("L3");
        SipCall call = receivePushCall("L3");
        SipServiceCommands.userDeclineCall(app, "L3");
        runUntil(() -> call.getCallInfo().isDeclined());
        // A declined call also ends in state 6.
        assertEquals(6, call.getCallInfo().getCallState());
    }

    @Test
    public void declineWithMessageTextsTheCallerAndShowsSentInTheirThread() throws Exception {
        // Marks the active network as having internet before the data summary is fetched and the
        // reply is sent.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        assertTrue(new RestfulApis().getDataSummary());
        backend.addLiveCall("L5");
        SipCall call = receivePushCall("L5");
        InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class).setup().get();
        // Opens the message-response chooser on the only card.
        touch(((ViewGroup) inCall.findViewById(R.id.activeCallsGrid)).getChildAt(0).findViewById(R.id.InCall_message_response), 0);
        // The chooser dialog belongs to the first fragment of the activity's fragment manager.
        Dialog dialog = ((CallResponseDialog) inCall.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // Picks the first canned reply, whose text the thread check below expects as the sent
        // body.
        shadowOf((ListView) dialog.findViewById(R.id.DeclineCallWithMessageOptionChooser_list)).performItemClick(0);
        runUntil(() -> call.getCallInfo().isDeclined());

        // The thread is opened for the number that appears in the push's SIP address.
        UniversalMessagingActivity thread = Robolectric.buildActivity(UniversalMessagingActivity.class,
                new Intent(app, UniversalMessagingActivity.class).putExtra("ContactPhoneNumber", "+12015550133")).setup().get();
        ListView rows = thread.findViewById(android.R.id.list);
        // Polls until any row holds that exact body and is marked sent.
        runUntil(() -> {
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                SmsMessage message = (SmsMessage) rows.getAdapter().getItem(row);
                if ("Can't talk now. Call me later?".equals(message.getBody()) && message.isSent()) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void unansweredPushCallEndsAsNotAnsweredAtRingTimeout() throws Exception {
        // No live call is registered here; stopRing ends the ringing, and the call must reach
        // state 6 marked as not answered.
        SipCall call = receivePushCall("L2");
        SipServiceCommands.stopRing(app, "L2");
        runUntil(() -> call.getCallInfo().getCallState() == 6);
        assertTrue(call.getCallInfo().isNotAnswered());
    }

    @Test
    public void callsGoToTheSipDomainOfTheSignIn() throws Exception {
        // The account config that sign-in also stores fills a slot of its own with its login URL.
        new RestfulApis().verifyAccount((status, result) -> { });
        // The remote contact must be the dialed number at localhost:443.
        assertEquals("sip:+15551234567@localhost:443", placeCall("+15551234567").getCallInfo().getRemoteContact());
    }

    @Test
    public void aliceRecordsAddsACallAndMergesTheTwo() throws Exception {
        // Loads the account's settings before the call; the second account's test does the same
        // and finds both buttons disabled.
        assertTrue(new RestfulApis().loadUserSettings());
        SipCall first = placeCall("+15551234567");
        // The stub's record for this call; the polls below read its recording, conferenceId and
        // actions fields.
        BackendStub.LiveCall live = backend.liveCall(first.getHttpListenerId());
        ViewGroup cards = openInCallCards();
        // The record button toggles: the first press starts recording on the stub and the second
        // press stops it.
        tap(cards.getChildAt(0), R.id.InCall_calling_record_button);
        runUntil(() -> live.recording);
        tap(cards.getChildAt(0), R.id.InCall_calling_record_button);
        runUntil(() -> !live.recording);

        tap(cards.getChildAt(0), R.id.InCall_calling_add_call_button);
        // The add-call button opens a dialog whose custom area holds the number field as its first
        // child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("+15557654321");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Adding a second call puts the first on hold, with both calls confirmed.
        runUntil(() -> SipCallsState.INSTANCE.countConfirmed() == 2 && first.getCallInfo().isOnHold());
        // After the add, the primary call is the new one.
        BackendStub.LiveCall added = backend.liveCall(SipCallsState.INSTANCE.findPrimaryCall().getHttpListenerId());
        // Merge is pressed on the second card; afterwards both stub records share one conference
        // id.
        tap(cards.getChildAt(1), R.id.InCall_calling_merge_calls_button);
        runUntil(() -> added.conferenceId != null && added.conferenceId.equals(live.conferenceId));
    }

    @Test
    public void bobsRecordAndAddCallAreGreyedOut() throws Exception {
        // Signs in the second account on top of the session created in setUp.
        signIn("bob@example.com", "secret2");
        assertTrue(new RestfulApis().loadUserSettings());
        placeCall("+15551234567");
        View card = openInCallCards().getChildAt(0);
        // The buttons are present but disabled for this account.
        assertFalse(card.findViewById(R.id.InCall_calling_record_button).findViewById(R.id.InCall_item_image_button).isEnabled());
        assertFalse(card.findViewById(R.id.InCall_calling_add_call_button).findViewById(R.id.InCall_item_image_button).isEnabled());
    }

    @Test
    public void aLoneHeldCallKeepsAddCall() throws Exception {
        SipCall call = placeCall("+15551234567");
        View card = openInCallCards().getChildAt(0);
        // A 1000 ms press on the mute control must put the call on hold, as the poll below
        // requires.
        touch(card.findViewById(R.id.InCall_calling_mute_button), 1000);
        runUntil(() -> call.getCallInfo().isOnHold());
        // Idles once more so the card has updated for the held state before its buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        // With only one call, add-call stays visible and merge stays hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.InCall_calling_add_call_button).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.InCall_calling_merge_calls_button).getVisibility());
    }

    @Test
    public void answeredOutgoingCallShowsItsTimerAndTransfers() throws Exception {
        SipCall call = placeCall("+15551234567");
        BackendStub.LiveCall live = backend.liveCall(call.getHttpListenerId());
        assertEquals(View.VISIBLE, openInCallCards().getChildAt(0).findViewById(R.id.elapsedTime).getVisibility());
        SipServiceCommands.callTransfer(app, call.getCallInfo().getCallId(), "+15557654321");
        // The transfer command must reach the stub's record of the call.
        runUntil(() -> live.actions.contains("transfer"));
    }

    @Test
    public void answeredPushCallAfterAnotherCallShowsOneLiveCard() throws Exception {
        SipCall first = placeCall("+15551234567");
        SipServiceCommands.hangUpCall(app, first.getCallInfo().getCallId(), first.getCallInfo().getDummyId());
        // The first call must be fully gone before the push arrives.
        runUntil(() -> !SipCallsState.INSTANCE.hasCalls());
        backend.addLiveCall("L4");
        receivePushCall("L4");
        // The cards are opened before answering, so the grid has to update in place.
        ViewGroup cards = openInCallCards();
        SipServiceCommands.connectCall(app, "L4", SipCall.CallAcceptState.ACCEPT_CALL_PENDING);
        // Exactly one card remains, and it shows its timer.
        runUntil(() -> cards.getChildCount() == 1 && cards.getChildAt(0).findViewById(R.id.elapsedTime).getVisibility() == View.VISIBLE);
    }

    @Test
    public void callToAnEmptyNumberIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SipCallsStateMachine.INSTANCE.placeCallWithListener(activity, "", AnalyticsTracker.CallSource.KEYPAD);
        // An empty number creates no call and starts no service.
        assertNull(SipCallsState.INSTANCE.findPrimaryCall());
        assertNull(shadowOf(app).getNextStartedService());
    }
}


