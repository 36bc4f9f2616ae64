/*
 * Tests both directions of push reminders: the list of pending reminders posted to the push
 * server, and how MyFirebaseMessagingService handles incoming pushes. The Day rule supplies the
 * app and preferences, and tests expect AlarmReceiver alarms to be armed already when they begin;
 * those alarms are compared with what was sent or shown. push() runs the service as the host
 * would, waits for it to stop itself, then drains ReminderTestSupport so queued work is finished
 * before assertions. A reminder shows at most once, whichever of alarm and push comes first, and
 * not at all once the day's goal is met.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.preference.PreferenceManager;

import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.SendFCMJobService;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.AlarmReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.PushServerStandIn;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push reminders: the pending list sent to the push server, and pushes handled by the service. */
@RunWith(RobolectricTestRunner.class)
public class PushRemindersTest {
    /**
     * Per-test day setup; its app and prefs fields are used by every test.
     */
    @Rule
    public final ReminderTestSupport.Day day = new ReminderTestSupport.Day();


    @Test
    public void pendingRemindersArePostedToTheServerTheSettingNames() throws Exception {
        // The request is form fields: the token first, then the JSON list after "&data=".
        String request = PushServerStandIn.next();
        assertTrue(request, request.startsWith("POST token="));
        // Adding 6 skips the length of "&data=", leaving only the JSON array.
        JSONArray sent = new JSONArray(request.substring(request.indexOf("&data=") + 6));
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            times.add(sent.getJSONObject(i).getLong("pushtime"));
            // Each entry's id is its pushtime plus 100 and its type is 1; a pushtime of 5000 must
            // come with id 5100.
            assertEquals(sent.getJSONObject(i).getLong("pushtime") + 100, sent.getJSONObject(i).getLong("id"));
            assertEquals(1, sent.getJSONObject(i).getInt("type"));
        }
        List<Long> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class)) {
            armed.add(alarm.getTriggerAtMs());
        }
        // Equal lists mean the same times in the same order: one entry per armed alarm and nothing
        // extra.
        assertEquals(armed, times);
    }

    @Test
    public void aRefusedListIsSentAgainByTheRetryJob() throws Exception {
        // Discards the list already posted, so the next request read comes from the reschedule
        // below.
        PushServerStandIn.next();
        // Makes the server refuse the next post.
        PushServerStandIn.failNext();
        // an hour more between reminders: a new list to send, which the server refuses
        PreferenceManager.getDefaultSharedPreferences(day.app).edit().putInt("NotificationInterval", 120).commit();
        ReminderScheduler2.rescheduleNotifications(day.app);
        // Runs the queued background send, which the server refuses.
        ReminderTestSupport.drain();
        String refused = PushServerStandIn.next();
        JobScheduler jobs = day.app.getSystemService(JobScheduler.class);
        // After the refusal, job 1020 stays pending and is bound to SendFCMJobService.
        assertEquals(SendFCMJobService.class.getName(), jobs.getPendingJob(1020).getService().getClassName());

        ReminderTestSupport.runJob(day.app, 1020, SendFCMJobService.class);
        // The retry job sends exactly the same request body that was refused.
        assertEquals(refused, PushServerStandIn.next());
    }

    @Test
    public void aPushForADueReminderShowsItOnce() throws Exception {
        // The first armed alarm's time names the reminder that is due.
        long due = ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(0).getTriggerAtMs();
        push(drinkPush(due));
        assertEquals(1, ReminderTestSupport.notifications(day.app).size());
        // Cancelling the shown notification lets the second count show only a new notification.
        day.app.getSystemService(NotificationManager.class).cancelAll();
        push(drinkPush(due));
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());
    }

    @Test
    public void aPushAfterTheAlarmShowedTheReminderShowsNothing() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(0);
        // Firing the alarm first shows the reminder through the alarm path, so the later push
        // finds it already shown.
        ReminderTestSupport.fire(day.app, alarm);
        assertEquals(1, ReminderTestSupport.notifications(day.app).size());
        day.app.getSystemService(NotificationManager.class).cancelAll();
        push(drinkPush(alarm.getTriggerAtMs()));
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());
    }

    @Test
    public void aPushAfterTheGoalIsReachedShowsNothing() throws Exception {
        long due = ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(0).getTriggerAtMs();
        // The drink logged here reaches the goal; scheduleIfNeeded then drops every reminder
        // alarm, as the next assert checks.
        ReminderTestSupport.drink(day.app, 1);
        ReminderScheduler2.scheduleIfNeeded(day.app);
        ReminderTestSupport.drain();
        assertEquals(0, ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).size());

        // The push still names the old due time, but with the goal met nothing is shown.
        push(drinkPush(due));
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());
    }

    @Test
    public void theDayChangePushRollsTheDayOver() throws Exception {
        String today = DateUtils.getCurrentDate();
        // Putting the stored date back a day and placing a marker in FiredAlarmList lets the test
        // see both being reset.
        day.prefs.setCurrentDate(DateUtils.getYesterdayDate());
        KeyValueStore.getInstance(day.app).putString("FiredAlarmList", "yesterday's reminders");
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The day-change push is recognised by its topic in "from" and carries no postdata.
        push.putExtra("from", "/topics/hydration.watertracker.waterreminder.drinkwaterreminder_daychange");
        push.putExtra("eventid", "1100");
        push(push);

        assertEquals(today, day.prefs.getCurrentDate());
        // Rolling the day over empties the fired-alarm list.
        assertEquals("", KeyValueStore.getInstance(day.app).getString("FiredAlarmList"));
    }

    /**
     * Builds a one-entry postdata in the same shape as the posted list (id = time + 100, type 1,
     * status 0), so it names the reminder due at that time.
     */
    private static Intent drinkPush(long time) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "1234567890");
        push.putExtra("postdata", "[{\"id\":" + (time + 100) + ",\"pushtime\":" + time + ",\"type\":1,\"status\":0}]");
        return push;
    }

    /** Hands a push to the messaging service as the Firebase host does, and waits for its end. */
    private void push(Intent push) throws Exception {
        // Creates the service with the push intent and delivers it as start id 1.
        Service service = Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1).get();
        // The service stops itself only after its work ends, so this polls up to 500 times at 10
        // ms, about 5 seconds in all.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // A service still running after the wait fails the test rather than being checked half
        // done.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Runs any work the push queued before the caller counts notifications.
        ReminderTestSupport.drain();
    }
}
