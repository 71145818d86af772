package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for pjsua2's Endpoint (the native pjsip library, not served here): it keeps the library
 * state (created, initialized, started, transports, registered threads), the sound device and the
 * log writer. What the network side of a call does (the far end ringing, answering, taking part
 * in re-INVITEs) runs on one worker thread, as pjsip's own worker thread would deliver it.
 */
public class Endpoint {
    static final int PJSIP_TP_STATE_CONNECTED = 1;
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pjsua-worker");
        t.setDaemon(true);
        return t;
    });
    private static volatile Endpoint instance;

    private final Set<Thread> registeredThreads = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final AudDevManager audDevManager = new AudDevManager();
    private boolean created;
    private boolean initialized;
    private boolean started;
    private boolean transportConnected;
    private int transportCount;
    private LogConfig logConfig;

    public void libCreate() throws Exception {
        created = true;
        instance = this;
        // pjsua_create registers the thread that calls it
        registeredThreads.add(Thread.currentThread());
    }

    public void libInit(EpConfig config) throws Exception {
        if (!created) {
            throw new Exception("libInit: libCreate() was not called (PJ_EINVALIDOP)");
        }
        logConfig = config.getLogConfig();
        initialized = true;
        log(4, "pjsua initialized, user agent " + config.getUaConfig().getUserAgent());
    }

    public int transportCreate(int type, TransportConfig config) throws Exception {
        if (!initialized) {
            throw new Exception("transportCreate: library not initialized (PJ_EINVALIDOP)");
        }
        log(4, "SIP transport type " + type + " created, qos " + config.getQosType());
        // Only counts transports here; pjsua2 opens a listening socket at this point, which can
        // fail.
        return transportCount++;
    }

    public void libStart() throws Exception {
        if (!initialized) {
            throw new Exception("libStart: library not initialized (PJ_EINVALIDOP)");
        }
        started = true;
        log(3, "pjsua started");
    }

    public void libDestroy() throws Exception {
        started = false;
        initialized = false;
        created = false;
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Frees nothing here; in pjsua2's binding, delete() releases the native Endpoint.
     */
    public void delete() {
    }

    public boolean libIsThreadRegistered() {
        return registeredThreads.contains(Thread.currentThread());
    }

    public void libRegisterThread(String name) throws Exception {
        if (!created) {
            throw new Exception("libRegisterThread: library not created (PJ_EINVALIDOP)");
        }
        registeredThreads.add(Thread.currentThread());
        log(5, "thread " + name + " registered");
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void onTransportState(OnTransportStateParam prm) {
    }

    static Endpoint instance() {
        return instance;
    }

    boolean isStarted() {
        return started;
    }

    boolean hasTransport(int transportId) {
        return transportId >= 0 && transportId < transportCount;
    }

    /** The TLS connection to the proxy is opened by the first request sent through it. */
    void connectTransport() {
        if (!transportConnected) {
            transportConnected = true;
            onTransportState(new OnTransportStateParam(PJSIP_TP_STATE_CONNECTED, "TLS", true));
        }
    }

    static void schedule(Runnable task, long delayMs) {
        WORKER.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    static void log(int level, String msg) {
        Endpoint ep = instance;
        if (ep != null && ep.logConfig != null && ep.logConfig.getWriter() != null && level <= ep.logConfig.getLevel()) {
            // PJ_LOG_HAS_NEWLINE (0x80) in the decor ends each line
            boolean newline = (ep.logConfig.getDecor() & 0x80L) != 0;
            // Only the newline bit of the decor is applied here; pjsua2 also prefixes time, sender
            // and thread.
            ep.logConfig.getWriter().write(new LogEntry(level, newline ? msg + "\n" : msg));
        }
    }
}
