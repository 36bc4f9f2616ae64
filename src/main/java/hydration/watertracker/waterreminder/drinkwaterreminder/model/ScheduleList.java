/*
 * Holds reminder schedules whose weekdays are a seven-bit mask (0x7f). When a schedule arrives,
 * same-time entries are either merged, by OR-ing their days into it and removing them, or trimmed,
 * by clearing its days from them and dropping them once none remain. add merges enabled entries
 * and trims disabled ones; update merges entries with the same enable state. getSchedulesOfWeekday
 * and reOrder give time-ordered results.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 1. merge schedule with same time
 * 2. split schedule with same time but not same enable state
 */
public class ScheduleList {

    /**
     * Created lazily by getSchedules; the loops call getSchedules() in their condition before
     * reading this field directly, which makes it non-null by then.
     */
    private List<ReminderSchedule> schedules = null;

    public ScheduleList() {
    }

    public ScheduleList(List<ReminderSchedule> schedules) {
        this.schedules = schedules;
    }

    public List<ReminderSchedule> getSchedules() {
        if (schedules == null) {
            schedules = new ArrayList<ReminderSchedule>();
        }
        return schedules;
    }

    public void add(ReminderSchedule schedule) {
        List<ReminderSchedule> removes = new ArrayList<ReminderSchedule>();
        // Removals are gathered first so the index loop is not disturbed. Trim example: a disabled
        // entry with days 31 meeting an incoming 6 overlaps on 6, and 31 ^ 6 = 25 keeps its other
        // days.
        for (int i = 0; i < getSchedules().size(); i++) {
            ReminderSchedule position = schedules.get(i);
            if (!position.timeEqual(schedule)) {
                continue;
            }

            if (position.isEnable()) {
                schedule.setWeekdays(position.getWeekdays() | schedule.getWeekdays());
                removes.add(position);
            } else {
                int weekdays = position.getWeekdays() & schedule.getWeekdays();
                // & binds tighter than ^, so this is (own days & 0x7f) XOR overlap, which clears
                // exactly the shared days.
                weekdays = position.getWeekdays() & 0x7f ^ weekdays;
                if (weekdays != 0) {
                    position.setWeekdays(weekdays);
                } else {
                    removes.add(position);
                }
            }
        }

        for (ReminderSchedule remove : removes) {
            schedules.remove(remove);
        }

        // Appended last, so the list is not time-sorted until reOrder runs.
        schedules.add(schedule);

    }

    public void delete(int pos) {
        // Out-of-range positions, including any position on an empty list, are ignored instead of
        // throwing.
        if (pos > getSchedules().size() - 1 || pos < 0) return;
        getSchedules().remove(pos);
    }

    /**
     * Skips index pos and handles only the first other same-time entry, because of the break
     * below; the incoming schedule's days may grow, but it is not written into the list here.
     */
    public void update(int pos, ReminderSchedule schedule) {
        List<ReminderSchedule> removes = new ArrayList<>();
        for (int i = 0; i < getSchedules().size(); i++) {
            ReminderSchedule position = schedules.get(i);
            if (i == pos) continue;
            if (!position.timeEqual(schedule)) {
                continue;
            }

            if (position.isEnable() == schedule.isEnable()) {
                schedule.setWeekdays(position.getWeekdays() | schedule.getWeekdays());
                removes.add(position);
            } else {
                int weekdays = position.getWeekdays() & schedule.getWeekdays();
                weekdays = position.getWeekdays() & 0x7f ^ weekdays;
                if (weekdays != 0) {
                    position.setWeekdays(weekdays);
                } else {
                    removes.add(position);
                }
            }
            break;
        }

        for (ReminderSchedule remove : removes) {
            schedules.remove(remove);
        }
    }

    public List<ReminderSchedule> getSchedulesOfWeekday(int weekday) {

        final List<ReminderSchedule> result = new ArrayList<ReminderSchedule>();

        for (ReminderSchedule drinkRemindSchedule : getSchedules()) {
            if (!drinkRemindSchedule.isEnable()) continue;
            // Any shared bit counts, so a mask with several days returns entries on any of them.
            if ((drinkRemindSchedule.getWeekdays() & weekday) != 0) {
                result.add(drinkRemindSchedule);
            }
        }

        Collections.sort(result, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return this.compareByTime((ReminderSchedule) arg0, (ReminderSchedule) arg1);
            }

            public int compareByTime(ReminderSchedule schedule1, ReminderSchedule schedule2) {
                // Minutes since midnight: 7:30 gives 450 and 21:05 gives 1265, so the 7:30 entry
                // sorts first.
                int time1 = schedule1.getHour() * 60 + schedule1.getMinute();
                int time2 = schedule2.getHour() * 60 + schedule2.getMinute();
                return time1 - time2;
            }
        });
        return result;
    }

    /**
     * Enabled entries first, then disabled, each ascending by time; Collections.sort is stable, so
     * equal times keep their prior relative order.
     */
    public void reOrder() {
        ArrayList<ReminderSchedule> activeList = new ArrayList<>();
        ArrayList<ReminderSchedule> banedList = new ArrayList<>();

        for (int i = 0; i < getSchedules().size(); i++) {
            ReminderSchedule position = schedules.get(i);
            if (position.isEnable()) {
                activeList.add(position);
            } else {
                banedList.add(position);
            }
        }

        // Both groups were copied out above, so clearing loses nothing; the same list object is
        // refilled, so references returned earlier by getSchedules see the new order.
        schedules.clear();

        Comparator<ReminderSchedule> hourMinuteComparator = new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return this.compareByTime((ReminderSchedule) arg0, (ReminderSchedule) arg1);
            }

            public int compareByTime(ReminderSchedule schedule1, ReminderSchedule schedule2) {
                int time1 = schedule1.getHour() * 60 + schedule1.getMinute();
                int time2 = schedule2.getHour() * 60 + schedule2.getMinute();
                return time1 - time2;
            }
        };

        Collections.sort(activeList, hourMinuteComparator);
        Collections.sort(banedList, hourMinuteComparator);

        schedules.addAll(activeList);
        schedules.addAll(banedList);
    }

}
