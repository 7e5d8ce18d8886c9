/*
 * Keeps a process-wide, bounded history of timestamped log lines and pushes each new line to
 * registered listeners. add prefixes the text with the current time and date, wraps it in quotes,
 * and ends it with CRLF. It then appends the line, evicting the oldest entry once 1000 are held.
 * Finally it calls every listener synchronously on the caller's thread, while still holding the
 * class lock.
 */
package br.com.jalnotor.pnd.commlib.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LogTracker {

    private static final int LOG_ELEMENTS_MAX = 1000;

    /**
     * Static state; add is synchronized on the class, but the other methods are not coordinated.
     */
    private static LinkedList<String> mLogList = new LinkedList<>();
    private static List<LogTrackerListener> mLogListener = new ArrayList<>();
    /**
     * SimpleDateFormat and Calendar are not thread-safe; here they are touched only inside the
     * synchronized add.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat(" - HH:mm:ss  dd-MM-yyyy ", Locale.getDefault());
    private static Calendar sCalendar = Calendar.getInstance();

    public static synchronized void add(String logStr) {
        // Checked before the append so the list never exceeds the cap. At 1000 entries the head is
        // removed, leaving 999, and the new line brings it back to 1000.
        if (mLogList.size() == LOG_ELEMENTS_MAX) {
            mLogList.removeFirst();
        }
        sCalendar.setTimeInMillis(System.currentTimeMillis());
        // For logStr "ab" the stored line has the form " - HH:mm:ss  dd-MM-yyyy \"ab\"\r\n", with
        // the format's leading dash and trailing space around the timestamp.
        String formatedLogStr = sDateFormat.format(sCalendar.getTime()) + "\"" + logStr + "\"\r\n";
        mLogList.addLast(formatedLogStr);
        notifyListener(formatedLogStr);
    }

    /**
     * Returns the live internal list, not a copy. Callers see later additions and evictions, and
     * they can mutate it directly.
     */
    public static List<String> getLogList() {
        return mLogList;
    }

    public static void clearLog() {
        mLogList.clear();
    }

    public static void addListener(LogTrackerListener listener) {
        mLogListener.add(listener);
    }

    public static void removeListener(LogTrackerListener listener) {
        mLogListener.remove(listener);
    }

    private static void notifyListener(String event) {
        // Runs inside add's class lock. A listener that calls add re-enters it, since the lock is
        // reentrant. A listener that adds or removes listeners during this loop makes the
        // ArrayList iterator throw ConcurrentModificationException.
        for (LogTrackerListener listener : mLogListener) {
            listener.onLogAdd(event);
        }
    }

}
