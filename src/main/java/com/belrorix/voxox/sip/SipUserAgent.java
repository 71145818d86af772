/*
 * Wraps the native pjsua2 SIP stack for the app. A static block tries to load the native library
 * once, and isLibraryLoaded reports the result. start() rebuilds the connection settings, starts
 * the endpoint with a TLS transport, and then creates and registers a single account.
 * releaseAccount later clears calls and deletes that account on the app's serial executor. Call,
 * media and transaction events are relayed through the notify methods to one shared
 * BroadcastEventEmitter.
 */
package com.belrorix.voxox.sip;

import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.OnTransportStateParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pj_qos_type;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import app.ui.SessionManager2;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.DialogHelper;

class SipUserAgent {

    private final BroadcastEventEmitter listeners;

    /**
     * Set by the static initializer; true means loadLibrary threw UnsatisfiedLinkError.
     */
    private static boolean libLoadFailed;
    /**
     * Replaced with a fresh config on every start call.
     */
    private SipConnectionConfig settings;
    /**
     * Null until startStack builds it, and reset to null when startup fails.
     */
    private PjEndpoint endpoint;
    /**
     * Kept so getMediaQuality can read the media config after startup.
     */
    private EpConfig epConfig;
    private SipAccount account;
    /**
     * Held in a field so the writer handed to the log config stays referenced while the agent
     * lives.
     */
    private PjLogWriter logWriter;
    /**
     * Volatile because startStack may run on one thread while releaseAccount's task runs on the
     * serial executor; a true value means libStart returned without throwing.
     */
    private volatile boolean stackStarted;

    static {
        try {
            System.loadLibrary("pjsua2");
            libLoadFailed = false;
        } catch (UnsatisfiedLinkError exception) {
            AppLog.logError("SipUa", "loadNativeLibraries() : Error while loading pjsip pjsua2 native library: UnsatisfiedLinkError");
            libLoadFailed = true;
        }
    }

    SipUserAgent() {
        this.settings = new SipConnectionConfig();
        this.listeners = new BroadcastEventEmitter();
    }

    /**
     * Returns true when an account already exists. Returns false when the settings lack
     * credentials or when construction or registration throws; in that case the field is reset to
     * null so a later start can try again.
     */
    private boolean createAccount() {
        boolean success = true;
        if (account == null) {
            if (settings.hasCredentials()) {
                try {
                    account = new SipAccount(this, settings);
                    account.register();
                    success = true;
                } catch (Exception e) {
                    account = null;
                    AppLog.logError("SipUa", "addAccount() : Error while adding "
                            + describeAccount());
                    AnalyticsTracker.getInstance().trackErrorScreen("in_call",
                            VoxoxApp.getInstance().getString(
                                    R.string.untranslated_error_cannot_create_sip_account));
                    success = false;
                }
            } else {
                success = false;
            }
        }
        return success;
    }

    private void removeAccount() {
        try {
            if (account == null) {
                AppLog.logError("SipUa", "No pj account");
                return;
            }

            // The id is read before delete so it can still be logged afterwards.
            String name = account.getIdUri();
            // If delete throws, the exception is only logged and account stays non-null.
            account.delete();
            account = null;
            AppLog.logDebug("SipUa", "removeAccount() : pj account " + name + " removed successfully");

        } catch (Exception e) {
            AppLog.logError("SipUa", "removeAccount() : Error while removing pj account ");
        }
    }

    /**
     * The first successful call builds the endpoint. Later calls only register the current thread
     * with the running library, because pjsip requires each external thread that calls into it to
     * be registered.
     */
    private boolean startStack(String clockRate) {
        if (stackStarted) {
            registerThread();
        } else {
            try {
                AppLog.logDebug("SipUa", "startStack() : starting pjsip (" + settings.getIpVersion() + ")");

                endpoint = new PjEndpoint();
                endpoint.libCreate();

                // Init endpoint
                epConfig = new EpConfig();
                epConfig.getUaConfig().setUserAgent("VX Android 1.0");
                MediaConfig mediaConfig = epConfig.getMedConfig();

                // Media runs on an ioqueue with a single worker thread.
                mediaConfig.setHasIoqueue(true);

                mediaConfig.setThreadCnt(1);

                // An empty or unparsable rate keeps the library default; for example "16000" sets
                // 16000 and "abc" is ignored.
                if (!TextUtils.isEmpty(clockRate)) {
                    try {
                        mediaConfig.setClockRate(Long.parseLong(clockRate));
                    } catch (NumberFormatException ignored) {
                    }
                }

                // Verbose levels are requested here, but PjLogWriter still drops every message
                // unless AppLog.debugEnabled is set.
                epConfig.getLogConfig().setMsgLogging(5);
                epConfig.getLogConfig().setConsoleLevel(5);
                epConfig.getLogConfig().setLevel(5);
                logWriter = new PjLogWriter();
                epConfig.getLogConfig().setWriter(logWriter);
                // drop the line-ending decorations from log output
                epConfig.getLogConfig().setDecor(epConfig.getLogConfig().getDecor() & ~0x180L);
                // Init must follow all config changes, because the config is consumed here.
                endpoint.libInit(epConfig);

                // Create TLS transport
                TransportConfig transportConfig = new TransportConfig();
                transportConfig.setQosType(pj_qos_type.PJ_QOS_TYPE_VOICE);

                // Only a TLS transport is created, marked with voice QoS.
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, transportConfig);

                // start pjsip stack
                endpoint.libStart();
                // Set only after libStart returns, so any earlier exception leaves it false.
                stackStarted = true;

            } catch (Exception exception) {
                AppLog.logErrorWithException("SipUa", "startStack() : Error while starting pjsip", exception);
                // Destroys and frees a half-built endpoint so the next start builds a new one from
                // scratch.
                if (endpoint != null) {
                    try {
                        endpoint.libDestroy();
                    } catch (Exception ignored) {
                    }
                    endpoint.delete();
                    endpoint = null;
                }
                AnalyticsTracker.getInstance().trackErrorScreen("in_call",
                        VoxoxApp.getInstance().getString(
                                R.string.untranslated_error_cannot_start_sip_stack));
                stackStarted = false;
            }
        }

        // When the stack was already running this returns true even if registerThread failed,
        // since that method swallows its exceptions.
        return stackStarted;
    }

    /**
     * Returns at once; calls are cleared before the account is deleted, and both happen later on
     * the serial executor.
     */
    void releaseAccount() {
        if (account != null) {
            VoxoxApp.getInstance().getSerialExecutor()
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            account.clearCalls();
                            removeAccount();
                        }
                    });
        }
    }

    /**
     * Reads the stored local address preference each time and applies it only when non-empty.
     */
    boolean start(String androidMediaClockRate) {
        settings = new SipConnectionConfig();
        String preference =  SessionManager2.INSTANCE.getSipLocalAddress(VoxoxApp.getInstance());
        if (!TextUtils.isEmpty(preference)) {
            settings.setLocalAddress(preference);
        }
        // Short-circuits, so no account is attempted when the stack fails to start.
        return (startStack(androidMediaClockRate) && createAccount());
    }

    /**
     * Shows a toast and records an analytics error on every call while the library failed to load.
     */
    boolean isLibraryLoaded() {
        if (SipUserAgent.libLoadFailed) {
            DialogHelper.postLongToast(R.string.error_cannot_load_pjsip_library);
            AnalyticsTracker.getInstance().trackErrorScreen("in_call",
                    VoxoxApp.getInstance().getString(
                            R.string.untranslated_error_cannot_load_pjsua2_library));
        }
        return !SipUserAgent.libLoadFailed;
    }

    ///***********************************
//  *   Thread management*
//    ///////////////////
    void registerThread() {
        // Example name: "main : 1".
        String threadName = Thread.currentThread().getName() + " : " + Thread.currentThread().getId();
        try {
            // A null endpoint throws NullPointerException here, which the catch block prints and
            // swallows.
            if (!endpoint.libIsThreadRegistered()) {
                endpoint.libRegisterThread(threadName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only to name the account in the error log.
     */
    private String describeAccount() {
        return settings.buildUserUri();
    }

    ///***********************************
//  *   Broadcast events.
//    ///////////////////
    public void notifyStateChanged(int callId) {
        // The three notify methods map SIP callbacks onto the emitter, each passing the call id
        // through unchanged.
        listeners.emitCallMediaState(callId);
    }

    public void notifyCallEvent(int callId, int state) {
        listeners.emitCallState(callId, state);
    }

    public void notifyMediaEvent(int callId, int tsxState) {
        listeners.emitCallTsxState(callId, tsxState);
    }


    BroadcastEventEmitter getListeners() {
        return listeners;
    }

    /**
     * Null before the first successful start and after a failed one.
     */
    Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Throws NullPointerException until startStack has built epConfig.
     */
    long getMediaQuality() {
        return epConfig.getMedConfig().getQuality();
    }

    SipAccount getAccount() {
        return account;
    }

    /**
     * Overrides only the transport-state callback, logging state, TLS establishment and type when
     * debug logging is on.
     */
    private static class PjEndpoint extends Endpoint {

        @Override
        public void onTransportState(OnTransportStateParam param) {
            if (AppLog.debugEnabled) {
                AppLog.logDebug("SipUa", "onTransportState() : transport state = "
                        + param.getState());
                AppLog.logDebug("SipUa", "onTransportState() : established = "
                        + param.getTlsInfo().getEstablished());
                AppLog.logDebug("SipUa", "onTransportState() : type = " + param.getType());
            }
        }
    }

    /**
     * Forwards pjsip log text to AppLog only when AppLog.debugEnabled is true; otherwise entries
     * are dropped.
     */
    private static class PjLogWriter extends LogWriter {

        @Override
        public void write(LogEntry entry) {
            if (AppLog.debugEnabled) {
                AppLog.logDebug("SipUa", entry.getMsg());
            }
        }
    }
}
