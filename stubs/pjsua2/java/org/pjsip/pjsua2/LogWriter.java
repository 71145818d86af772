package org.pjsip.pjsua2;

/** Stand-in for pjsua2's LogWriter: the application's sink for library log lines. */
public abstract class LogWriter {
    public abstract void write(LogEntry entry);
}
