/*
 * Tests the in-memory schedule lists that hold reminder times and wake and sleep times. Reminder
 * entries at the same time either merge their weekday bits or hand those days over. Entries left
 * with no days are dropped. Wake and sleep entries are split so that every day of the week keeps
 * exactly one pair of hours. A third group of tests covers day-off entries and mapping a date
 * string to its weekday bit.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ScheduleListsTest {

    /**
     * Weekday bits: Monday is bit 1, and the last test shows a Sunday maps to bit 0, value 1.
     */
    private static final int MON = 1 << 1;
    private static final int TUE = 1 << 2;
    private static final int WED = 1 << 3;

    /**
     * Builds a fixed-time reminder with its days and enabled flag set before it goes into a list.
     */
    private static ReminderSchedule fixed(int hour, int minute, int weekdays, boolean enable) {
        ReminderSchedule schedule = new ReminderSchedule(hour, minute);
        schedule.setWeekdays(weekdays);
        schedule.setEnable(enable);
        return schedule;
    }

    @Test
    public void fixedTimesAtTheSameTimeMergeOrGiveUpTheirDays() {
        ScheduleList list = new ScheduleList();
        list.add(fixed(9, 0, MON, true));
        list.add(fixed(9, 0, TUE, true));
        assertEquals(1, list.getSchedules().size());
        // Two enabled 9:00 entries become one entry holding MON | TUE, which is 6.
        assertEquals(MON | TUE, list.getSchedules().get(0).getWeekdays());

        list.add(fixed(12, 0, MON | TUE | WED, false));
        list.add(fixed(12, 0, MON, true));
        // The enabled 12:00 MON entry takes Monday away from the disabled 12:00 entry. That leaves
        // three entries: 9:00, the disabled 12:00 entry at index 1 with TUE | WED, and the enabled
        // 12:00 entry.
        assertEquals(3, list.getSchedules().size());
        assertEquals(TUE | WED, list.getSchedules().get(1).getWeekdays());
        assertFalse(list.getSchedules().get(1).isEnable());

        list.add(fixed(12, 0, TUE | WED, true));
        // the disabled entry has no days left and is gone; the enabled ones hold all three days
        for (ReminderSchedule schedule : list.getSchedules()) {
            // Tuesday and Wednesday pass to the enabled entries, so the disabled entry ends with
            // no days and leaves the list.
            assertTrue(schedule.isEnable());
        }
    }

    @Test
    public void schedulesOfAWeekdayAreTheEnabledOnesInTimeOrder() {
        ScheduleList list = new ScheduleList();
        list.add(fixed(15, 30, MON, true));
        list.add(fixed(8, 0, MON | TUE, true));
        list.add(fixed(10, 0, MON, false));
        list.add(fixed(11, 0, TUE, true));

        // Only the 15:30 and 8:00 entries count for Monday. The 10:00 entry is disabled and the
        // 11:00 entry is Tuesday only. The result is sorted by time, so 8:00 comes first.
        List<ReminderSchedule> monday = list.getSchedulesOfWeekday(MON);
        assertEquals(2, monday.size());
        assertEquals(8, monday.get(0).getHour());
        assertEquals(15, monday.get(1).getHour());
    }

    /**
     * Builds an enabled schedule of type 1 with the given start and end hours and weekday bits.
     */
    private static SleepSchedule wakeAndSleep(int start, int end, int weekdays) {
        SleepSchedule schedule = new SleepSchedule();
        schedule.setType(1);
        schedule.setName("Wakeup&Sleep");
        schedule.setEnable(true);
        schedule.setWeekdays(weekdays);
        schedule.setStartHour(start);
        schedule.setEndHour(end);
        return schedule;
    }

    @Test
    public void wakeAndSleepTimesKeepCoveringTheWholeWeek() {
        ScheduleList2 list = new ScheduleList2();
        // 0x7f sets the seven low bits, one for each day, so this first entry covers the whole
        // week.
        list.add(wakeAndSleep(9, 21, 0x7f));
        list.add(wakeAndSleep(7, 23, MON | TUE));

        assertEquals(2, list.getSchedules().size());
        // The first entry gives up Monday and Tuesday: 127 & ~6 = 121, that is 0x79.
        assertEquals(0x7f & ~(MON | TUE), list.getSchedules().get(0).getWeekdays());
        assertEquals(7, list.getStartAndEndOfWeekday(MON).getStartHour());
        assertEquals(9, list.getStartAndEndOfWeekday(WED).getStartHour());

        // the same times again only add the day to the entry that has them
        list.add(wakeAndSleep(7, 23, WED));
        // Wednesday moves from the 9-to-21 entry to the 7-to-23 entry, so the count stays at two.
        assertEquals(7, list.getStartAndEndOfWeekday(WED).getStartHour());
        assertEquals(2, list.getSchedules().size());
    }

    @Test
    public void aDayOffScheduleTurnsThatDaysNotificationsOff() {
        ScheduleList2 list = new ScheduleList2();
        list.add(wakeAndSleep(9, 21, 0x7f));
        // A plain Schedule of type 4 with only Tuesday set is what switches that day's
        // notifications off.
        Schedule dayOff = new Schedule();
        dayOff.setType(4);
        dayOff.setName("NoReminder");
        dayOff.setEnable(true);
        dayOff.setWeekdays(TUE);
        list.add(dayOff);

        assertFalse(list.isNotificationEnabledOfWeekday(TUE));
        assertTrue(list.isNotificationEnabledOfWeekday(MON));
    }

    @Test
    public void weekdayBitOfADate() {
        assertEquals(MON, Weekday.getWeekdayOfDate("2026-12-14"));
        assertEquals(1, Weekday.getWeekdayOfDate("2026-12-13"));
        // A string that cannot be parsed gives 0, which is no weekday bit at all.
        assertEquals(0, Weekday.getWeekdayOfDate("not a date"));
    }
}
