/*
 * Assembles a plain-text diagnostic report in a fixed order: the current time, the UsageTracker
 * timeline, alarm and network timestamps, both preference maps as JSON, and the tracker log, with
 * blank lines between most sections.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.developer;

import android.content.Context;

import hydration.watertracker.waterreminder.core.JsonUtils;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.Calendar;

public class ReportBuilder {
    public static String buildReport(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        String report;

        report = Calendar.getInstance().getTime().toString();
        report += "\n\n";
        report += UsageTracker.getInstance().describe(context);
        // Appended straight after describe, whose text already ends in a newline, so no blank line
        // separates the two.
        report += buildAlarmSchedule(context);

        report += "\n\n";
        report += JsonUtils.toJson(prefs.getAllFilePreferences());

        report += "\n\n";
        report += JsonUtils.toJson(prefs.getAllDefaultPreferences());

        report += "\n\n";
        LogUtils logger = LogUtils.getInstance(context);
        String trackerLog = String.valueOf(logger.readTrackerLog());
        report += trackerLog;

        return report;
    }

    /**
     * Missing AST or NCST keys default to 0 and print as the epoch in local time. One Calendar is
     * reused, so the first time is turned into text before it is reset.
     */
    private static String buildAlarmSchedule(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(prefs.getLong("AST", 0));
        String time = calendar.getTime().toString();

        calendar.setTimeInMillis(prefs.getLong("NCST", 0));
        return "Alarm schedule time:" + time
                + "\nNetwork change time:" + calendar.getTime().toString() + "\n";
    }

}
