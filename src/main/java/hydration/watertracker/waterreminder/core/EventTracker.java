/*
 * Keeps a process-wide, bounded list of timestamped event strings in a static deque. Both methods
 * are synchronized on the class, so any thread can add events while another reads them.
 */
package hydration.watertracker.waterreminder.core;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * Keeps the latest events the app went through, in memory, so an error report can tell what
 * happened just before it.
 */
public class EventTracker {
    private static final int MAX_EVENTS = 30;
    private static final Deque<String> events = new ArrayDeque<>();

    public static synchronized void track(String event) {
        // Once 30 events are held, each new event drops the oldest first, so the 31st call removes
        // the first one.
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        // A new SimpleDateFormat is made per call because that class is not thread-safe.
        // Locale.ENGLISH keeps the digits ASCII, and the stamp has month and day but no year.
        events.addLast(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()) + " " + event);
    }

    public static synchronized String getRecentEvents() {
        StringBuilder builder = new StringBuilder();
        for (String event : events) {
            // Events are joined oldest first, separated by ", "; with no events the result is "".
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(event);
        }
        return builder.toString();
    }
}
