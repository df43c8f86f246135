/*
 * Keeps the steps of a chapter purchase as one '|'-joined string in a singleton and writes each to
 * the log under FeeTrace.
 */
package trace;

import com.torbedor.iReader.tools.LOG;

/**
 * 章节购买流程的跟踪日志：每一步记入内存并输出到日志
 */
public class TraceLog {
    private static final String TAG = "FeeTrace";
    private static final TraceLog INSTANCE = new TraceLog();
    private final StringBuilder mTrace = new StringBuilder();

    private TraceLog() {
    }

    public static TraceLog getInstance() {
        return INSTANCE;
    }

    /**
     * Logs only; nothing is kept in the trace.
     */
    public static void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * record and append both come here; after write("a") and write("b") the trace reads "a|b".
     */
    public synchronized void write(String step) {
        if (mTrace.length() > 0) {
            mTrace.append('|');
        }
        mTrace.append(step);
        log(step);
    }

    public void record(String step) {
        write(step);
    }

    public void append(String step) {
        write(step);
    }

    public synchronized void clear() {
        mTrace.setLength(0);
    }

    public void reset() {
        clear();
    }

    public synchronized String getTrace() {
        return mTrace.toString();
    }
}
