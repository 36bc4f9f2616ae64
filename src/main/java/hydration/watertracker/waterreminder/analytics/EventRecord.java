/*
 * Holds one suppressed event for AnalyticsTracker: its id, category and action strings, plus the
 * midnight timestamp and length in milliseconds of the period in which a repeat is skipped; Gson
 * serializes it by field.
 */
package hydration.watertracker.waterreminder.analytics;

public class EventRecord {

    /**
     * 86,400,000 ms, one day, a ready value for the duration field.
     */
    public static long dayMillis = 24 * 60 * 60 * 1000;
    private String category;
    private String action;
    private String label;
    private long timestamp;
    private long duration;

    public EventRecord() {

    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
