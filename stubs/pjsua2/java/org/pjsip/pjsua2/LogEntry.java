package org.pjsip.pjsua2;

/** Stand-in for pjsua2's LogEntry: one library log line. */
public class LogEntry {
    /**
     * Nothing reads this here; pjsua2's LogEntry also offers getLevel().
     */
    private final int level;
    private final String msg;

    LogEntry(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
