package org.pjsip.pjsua2;

/** Stand-in for pjsua2's LogConfig: log levels, decoration flags and the application's writer. */
public class LogConfig {
    private long msgLogging = 1;
    private long level = 5;
    private long consoleLevel = 4;
    // PJ_LOG_HAS_SENDER | TIME | MICRO_SEC | NEWLINE | SPACE | THREAD_SWC | INDENT, pjsua2's default
    private long decor = 0x40 | 0x10 | 0x20 | 0x80 | 0x200 | 0x2000 | 0x4000;
    private LogWriter writer;

    public void setMsgLogging(long value) {
        msgLogging = value;
    }

    public void setConsoleLevel(long value) {
        consoleLevel = value;
    }

    public void setLevel(long value) {
        level = value;
    }

    public void setWriter(LogWriter value) {
        writer = value;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long value) {
        decor = value;
    }

    long getLevel() {
        return level;
    }

    LogWriter getWriter() {
        return writer;
    }
}
