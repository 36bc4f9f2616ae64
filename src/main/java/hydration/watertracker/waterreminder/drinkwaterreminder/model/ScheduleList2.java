/*
 * Keeps a list of schedules whose active days are seven-bit weekday masks, with a head entry at
 * index 0 that is treated specially. add and update keep same-named schedules consistent. Entries
 * with the same time have their weekday bits OR-ed into one entry. Entries that clash give up the
 * shared days, and an entry left with no days is dropped. Both methods collect removals during the
 * scan and apply them afterwards. The query methods select entries by weekday bit, and
 * getTimeSchedules builds a list from JSON.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleList2 {

	/**
	 * Created on first use by getSchedules. The non-sleep branch of update, deleteSchedule and
	 * reOrder read this field directly, so they need it to exist already.
	 */
	private List<Schedule> schedules = null;

	public List<Schedule> getSchedules() {
		if (schedules == null) {
			schedules = new ArrayList<Schedule>();
		}
		return schedules;
	}

	/**
	 * Type 3 checks every same-named entry, while other types check only entries of the same type
	 * and name. An enabled entry at the same time absorbs the new days and the new schedule is not
	 * stored. Any other match loses the days it shares with the new schedule.
	 */
	public void add(Schedule newSchedule) {
		// Duyệt qua các lịch đã tạo, có 2 cách lưu.
		// * Nếu trùng giờ
		// 1. Gộp các ngày lại. Nhưng phải đảm bảo những schedule bị xóa đang ở 1 ngày mà ở ngày khác vẫn cần. 
		boolean couldAddSchedule = true;
		// Entries left with no days are removed only after the scan, because removing them inside
		// the for-each loop would throw ConcurrentModificationException.
		ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
		int day = newSchedule.getWeekdays();
		boolean couldReplaceWakeup = false;
		if (newSchedule.getType() == 3) {
			SleepSchedule newSleep = (SleepSchedule) newSchedule;
			for (Schedule s : getSchedules()) {
				if (!s.getName().equals(newSchedule.getName())) {
					continue;
				}
				if (s.isEnable() && isSameTime(newSchedule, s)) {
					s.setWeekdays(newSchedule.getWeekdays() | s.getWeekdays());
					couldAddSchedule = false;
				} else {
					SleepSchedule sleep = (SleepSchedule) s;
					if (!sleep.isEnable()) {
						continue;	
					}
					if (conflictDetector(newSleep, sleep)) {
						// 0x7f covers all seven weekdays
						int intersetDay = sleep.getWeekdays() & newSleep.getWeekdays();
						// Example: sleep days 0x1f and new days 0x03 share 0x03. The complement
						// 0x7c masked with 0x1f leaves 0x1c.
						int deleteDay = (intersetDay ^ 0x7f) & sleep.getWeekdays();
						if (deleteDay == 0) {
							scheduleList.add(sleep);
						} else {
							sleep.setWeekdays(deleteDay);
						}
					}
				}
			}
		} else { 
			for (int index = 0; index < getSchedules().size(); index++) {
				Schedule s = schedules.get(index);
				if (s.getType() == newSchedule.getType() && s.getName().equals(newSchedule.getName())) {
					if (s.getType() == 4
							|| !s.isEnable() || !isSameTime(newSchedule, s)) {
						// Cần xét trường hợp thêm lịch 1 ngày, trùng ngày với schedule khác
						int intersectedDay = s.getWeekdays() & day;
						int deletedDay = (intersectedDay ^ 0x7f) & s.getWeekdays();
						if (deletedDay == 0) {
							// A type-1 head that loses all its days is overwritten in place by the
							// new schedule, so slot 0 is never emptied.
							if (index == 0 && newSchedule.getType() == 1) {
								couldReplaceWakeup = true;
							} else {
								scheduleList.add(s);
							} 
						} else {
							if (index == 0 && s.getType() == 1) {
								// The head is given every day that neither the new schedule nor
								// any later type-1 entry covers. Example: new days 0x01 and
								// another type-1 entry with 0x06 give a mask of 0x07, so the head
								// gets 0x78.
								int mask = day;
								int i = 1;
								while (i < schedules.size()) {
									Schedule temp = schedules.get(i);
									if (temp.getType() == 1) {
										mask = mask | temp.getWeekdays();
									}
									i++;
								}
								s.setWeekdays(mask ^ 0x7f);
							} else {
								s.setWeekdays(deletedDay);
							}
						}
					} else {
						s.setWeekdays(day | s.getWeekdays());
						couldAddSchedule = false;
					}

				}
			}
		}
		for (Schedule s : scheduleList) {
			schedules.remove(s);
		}
		// Replacing the head takes priority, so the new schedule is then not also appended.
		if (couldReplaceWakeup) {
			schedules.set(0, newSchedule);
		} else if (couldAddSchedule) {
			schedules.add(newSchedule);
		}
	}

	/**
	 * newSchedule is expected to already sit in the list at index. The sleep branch skips it by
	 * identity and the other branch skips it by position. Unlike add, a same-time partner is
	 * usually folded into newSchedule and removed.
	 */
	public void update(int index, Schedule newSchedule) {
		ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
		boolean couldReplaceWakeup = false;
		// Xét tương tự hàm add()
		if (newSchedule.getType() == 3) {
			for (Schedule s : getSchedules()) {
				if (s == newSchedule || !s.getName().equals(newSchedule.getName())) {
					continue;
				}
				// Cần xét trường hợp thay đổi thời gian, chuyển qua thời gian trùng với lịch khác
				if (newSchedule.isEnable() == s.isEnable() && isSameTime(newSchedule, s)) {
					newSchedule.setWeekdays(newSchedule.getWeekdays() | s.getWeekdays());
					scheduleList.add(s);
				}
				SleepSchedule sleep = (SleepSchedule) s;
				if (!newSchedule.isEnable() || !s.isEnable()) {
					continue;
				}

				if (conflictDetector((SleepSchedule) newSchedule, sleep)) {
					int intersetDay = sleep.getWeekdays() & newSchedule.getWeekdays();
					int deleteDay = (intersetDay ^ 0x7f) & sleep.getWeekdays();
					if (deleteDay == 0) {
						scheduleList.add(sleep);
					} else {
						sleep.setWeekdays(deleteDay);
					}
				}
			}
		} else {
			for (int i = 0; i < schedules.size(); i++) {
				if (i == index) {
					continue;
				}
				if (newSchedule.getType() != schedules.get(i).getType()) {
					continue;
				}
				if (newSchedule.getName().equals(schedules.get(i).getName())) {
					Schedule s = schedules.get(i);
					if (s.getType() == 4
							|| !newSchedule.isEnable() || !s.isEnable() || !isSameTime(s, newSchedule)) {
						// Cần xét trường hợp sửa lịch 1 ngày, trùng ngày với schedule khác
						int intersectedDay = s.getWeekdays() & newSchedule.getWeekdays();
						int deletedDay = (intersectedDay ^ 0x7f) & s.getWeekdays();
						if (deletedDay == 0) {
							if (i == 0 && s.getType() == 1) {
								// index cannot be 0 here, because i == 0 is skipped in that case.
								// Removing newSchedule from its own slot therefore leaves slot 0
								// in place, and set(0) then moves newSchedule into the head.
								scheduleList.add(newSchedule);
								couldReplaceWakeup = true;
							} else {
								scheduleList.add(s);
							}
						} else {
							if (i == 0 && s.getType() == 1) {
								int mask = newSchedule.getWeekdays();
								int index1 = 1;
								while (index1 < schedules.size()) {
									Schedule temp = schedules.get(index1);
									if (temp.getType() == 1) {
										mask = mask | temp.getWeekdays();
									}
									index1++;
								}
								s.setWeekdays(mask ^ 0x7f);
							} else {
								s.setWeekdays(deletedDay);
							}
						}
					} else {
						// When the partner is the type-1 head, the head keeps its slot and absorbs
						// the days, and newSchedule is the entry removed.
						if (i == 0 && s.getType() == 1) {
							s.setWeekdays(newSchedule.getWeekdays() | s.getWeekdays());
							scheduleList.add(newSchedule);
						} else {
							newSchedule.setWeekdays(newSchedule.getWeekdays() | s.getWeekdays());
							scheduleList.add(s);
						}
					}

				}
			}
		}
		for (Schedule s : scheduleList) {
			schedules.remove(s);
		}
		if (couldReplaceWakeup) {
			schedules.set(0, newSchedule);
		}
	}

	/**
	 * Indexes past the end and the head at 0 are ignored. A removed type-1 entry hands its days
	 * back to the head so those days stay covered.
	 */
	public void deleteSchedule(int index) {
		if (index > schedules.size() - 1) {
			return;
		}
		Schedule schedule = schedules.get(index);
		if (index == 0) {
			return;
		}
		if (schedule.getType() == 1) {
			Schedule sl = schedules.get(0);
			sl.setWeekdays(sl.getWeekdays() | schedule.getWeekdays());
		}
		schedules.remove(schedule);
	}

	/**
	 * Moves enabled schedules ahead of disabled ones and keeps the relative order within each
	 * group. The head schedule always stays at index 0.
	 */
	public void reOrder() {
		ArrayList<Schedule> list1 = new ArrayList<Schedule>();
		ArrayList<Schedule> list2 = new ArrayList<Schedule>();
		for (int i = 0; i < schedules.size(); i++) {
			Schedule s = schedules.get(i);
			// Slot 0 goes first even when it is disabled.
			if (i == 0 || s.isEnable()) {
				list1.add(s);
			} else {
				list2.add(s);
			}
		}
		schedules.clear();
		schedules.addAll(list1);
		schedules.addAll(list2);
	}

	/**
	 * Both ranges are placed on today's date. A range whose end comes before its start is treated
	 * as running into the next day. Any overlap counts, including one that appears only when s1 is
	 * moved a day earlier or later.
	 */
	public boolean conflictDetector(SleepSchedule s1, SleepSchedule s2) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, s1.getStartHour());
		calendar.set(Calendar.MINUTE, s1.getStartMinute());
		java.util.Date startSleep = calendar.getTime();
		calendar.set(Calendar.HOUR_OF_DAY, s1.getEndHour());
		calendar.set(Calendar.MINUTE, s1.getEndMinute());
		java.util.Date endSleep = calendar.getTime();
		if (endSleep.before(startSleep)) {
			calendar.add(Calendar.DATE, 1);
			endSleep = calendar.getTime();
			calendar.add(Calendar.DATE, -1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, s2.getStartHour());
		calendar.set(Calendar.MINUTE, s2.getStartMinute());
		java.util.Date startSleep2 = calendar.getTime();
		calendar.set(Calendar.HOUR_OF_DAY, s2.getEndHour());
		calendar.set(Calendar.MINUTE, s2.getEndMinute());
		java.util.Date endSleep2 = calendar.getTime();
		if (endSleep2.before(startSleep2)) {
			calendar.add(Calendar.DATE, 1);
			endSleep2 = calendar.getTime();
			calendar.add(Calendar.DATE, -1);
		}
		// Example: s1 23:00–01:00 becomes today 23:00 to tomorrow 01:00, and s2 00:30–06:00 stays
		// on today. Only shift -1 moves s1 to yesterday 23:00–today 01:00, which overlaps s2, so
		// the result is true.
		long dayMillis = 24L * 60 * 60 * 1000;
		for (int shift = -1; shift <= 1; shift++) {
			long offset = shift * dayMillis;
			if (startSleep.getTime() + offset < endSleep2.getTime()
					&& endSleep.getTime() + offset > startSleep2.getTime()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Type and name must both match. Meals compare hour and minute, while types 1 and 3 compare
	 * both ends. Every other type returns false, so type 4 is never the same time.
	 */
	public boolean isSameTime(Schedule s1, Schedule s2) {
		if (s1.getType() != s2.getType()) {
			return false;
		}
		if (!s1.getName().equals(s2.getName())) {
			return false;
		}
		switch (s1.getType()) {
		case 2:
			MealSchedule m1 = (MealSchedule) s1;
			MealSchedule m2 = (MealSchedule) s2;
			if (m1.getHour() == m2.getHour() && m1.getMinute() == m2.getMinute()) {
				return true;
			}
			return false;
		case 1:
		case 3:
			SleepSchedule sl1 = (SleepSchedule) s1;
			SleepSchedule sl2 = (SleepSchedule) s2;
			if (sl1.getStartHour() == sl2.getStartHour()
					&& sl1.getStartMinute() == sl2.getStartMinute()
					&& sl1.getEndHour() == sl2.getEndHour() 
					&& sl1.getEndMinute() == sl2.getEndMinute()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Any shared bit counts, so a mask with several days returns entries active on any of them.
	 * Disabled entries are left out, and the result is a new list.
	 */
	public List<Schedule> getSchedulesOfWeekday(int weekDay) {
		List<Schedule> schedules = new ArrayList<Schedule>();
		for (Schedule s : getSchedules()) {
			if ((s.getWeekdays() & weekDay) != 0 && s.isEnable()) {
				schedules.add(s);
			}
		}
		return schedules;
	}

	/**
	 * Enabled state is not checked. With no matching type-1 entry the head is returned, and an
	 * empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public SleepSchedule getStartAndEndOfWeekday(int weekDay) {
		for (Schedule s : getSchedules()) {
			if (s.getType() == 1
					&& (s.getWeekdays() & weekDay) != 0) {
				return (SleepSchedule) s;
			}
		}
		// Do lịch start và end luôn được đảm bảo lấy full 7 ngày nên chỉ cần trả về lịch đầu tiên nếu sai.
		return (SleepSchedule) getSchedules().get(0);
	}

	/**
	 * Returns false as soon as one enabled type-4 entry covers any bit of day.
	 */
	public boolean isNotificationEnabledOfWeekday(int day) {
		for (Schedule s : getSchedules()) {
			if (s.getType() == 4 && s.isEnable()
					&& (s.getWeekdays() & day) != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A missing "schedules" key yields an empty list, and a malformed element throws
	 * JSONException. Array order is kept, so the first element becomes the head.
	 */
	public static ScheduleList2 getTimeSchedules(JSONObject json) throws JSONException {
		ScheduleList2 scheduleList = new ScheduleList2();
		if (json.has("schedules")) {
			JSONArray scheduleArr = (JSONArray) json.get("schedules");
			for (int i = 0; i < scheduleArr.length(); i++) {
				JSONObject scheduleJson = scheduleArr.getJSONObject(i);
				int type = scheduleJson.getInt("type");
				switch (type) {
				case 2:
					scheduleList.getSchedules().add(MealSchedule.getMealTimeSchedule(scheduleJson));
					break;
				case 1:
				case 3:
					scheduleList.getSchedules().add(SleepSchedule.getIntervalTimeSchedule(scheduleJson));
					break;
				case 4:
					scheduleList.getSchedules().add(MealSchedule.getTimeSchedule(scheduleJson));
					break;
				default:
					// Unknown types become a base Schedule that the static parser fills in place.
					Schedule schedule = new Schedule();
					Schedule.getTimeSchedule(scheduleJson, schedule);
					scheduleList.getSchedules().add(schedule);
					break;
				}
			}
		}
		return scheduleList;
	}

}
