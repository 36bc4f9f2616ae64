/*
 * Plain mutable holder pairing an alarm time, kept as an unparsed string, with a mute flag; both
 * can be changed through setters.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

public class AlarmTime {

    private String time;

    private boolean mute;

    public AlarmTime(String time, boolean mute) {
        this.time = time;
        this.mute = mute;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
