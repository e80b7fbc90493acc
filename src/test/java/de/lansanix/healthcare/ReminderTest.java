/*
 * Checks what starting MainActivity does with stored schedules. Overdue, uncompleted ones start
 * ReminderActivity, which lists them per profile, a header row followed by one row per check-up.
 * Recurring schedules are first moved forward by their frequency, but only where the check-up's
 * window allows. Data is seeded with addProfile, addSchedule or ScheduleDao before startMain and
 * read back from the DAO and the reminder's views.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import de.lansanix.healthcare.activities.ReminderActivity;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The overdue reminder when MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void overdueCheckupsOpenReminder() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		// A schedule three days in the past, not completed and with frequency 0, so it stays
		// overdue.
		addSchedule(user, checkupId("ZV5"), -3, false, 0);
		startMain();

		Intent intent = nextStarted();
		assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
		ReminderActivity reminder = open(ReminderActivity.class, intent);
		LinearLayout list = reminder.findViewById(R.id.reminder_schedules_list);
		// One child per profile with overdue schedules; inside it child 0 is the profile header
		// and later children are check-ups.
		assertEquals(1, list.getChildCount());
		LinearLayout section = (LinearLayout) list.getChildAt(0);
		assertEquals("Elif", text(section.getChildAt(0), R.id.item_profile_name));
		View item = section.getChildAt(1);
		assertEquals(reminder.getString(R.string.ZV5_title), text(item, R.id.list_item_profile_name));
		assertEquals(R.drawable.zv, shadowOf(item.findViewById(R.id.list_item_profile_pic).getBackground()).getCreatedFromResId());
		// Day, month and year sit in separate views, matching the default-locale patterns dd, MMMM
		// and yyyy.
		assertEquals(new SimpleDateFormat("dd").format(daysFromNow(-3)), text(item, R.id.scheduled_day));
		assertEquals(new SimpleDateFormat("MMMM").format(daysFromNow(-3)), text(item, R.id.scheduled_month));
		assertEquals(new SimpleDateFormat("yyyy").format(daysFromNow(-3)), text(item, R.id.scheduled_year));

		click(reminder, R.id.reminder_ok_button);
		// The OK button returns RESULT_OK and finishes the reminder.
		assertEquals(Activity.RESULT_OK, shadowOf(reminder).getResultCode());
		assertTrue(reminder.isFinishing());
	}

	@Test
	public void recurringSchedulesMoveForwardWithinTheirWindowOnly() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		int dental = addSchedule(user, checkupId("ZV5"), -10, false, 182);
		int youth = addSchedule(user, checkupId("UU10"), -10, false, 7);
		int dueToday = addSchedule(user, checkupId("I50"), -14, false, 7);
		startMain();

		ScheduleDao dao = new ScheduleDao(RuntimeEnvironment.getApplication());
		// A 182-day recurrence from -10 days moves once, to -10 + 182 = 172.
		assertEquals(daysFromNow(172), dao.getScheduleById(dental).getScheduled());
		// A 7-day recurrence from -14 steps twice, to -7 and then 0; a date of today is no longer
		// shown as overdue.
		assertEquals(daysFromNow(0), dao.getScheduleById(dueToday).getScheduled());
		// UU10 keeps its date although a 7-day step would move it to -3, so advancing also depends
		// on the check-up's window for this profile.
		assertEquals(daysFromNow(-10), dao.getScheduleById(youth).getScheduled());
		ReminderActivity reminder = open(ReminderActivity.class, nextStarted());
		LinearLayout section = (LinearLayout) ((LinearLayout) reminder.findViewById(R.id.reminder_schedules_list)).getChildAt(0);
		// Header plus UU10 only: both advanced schedules left the overdue list.
		assertEquals(2, section.getChildCount());
		assertEquals(reminder.getString(R.string.UU10_title), text(section.getChildAt(1), R.id.list_item_profile_name));
	}

	@Test
	public void missedSchedulesAreListedByDate() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		// The earlier date falls on the 28th and the later one on the 1st, and the later is
		// inserted first, so FE6 comes before I48 only when rows are ordered by full date.
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.MONTH, -2);
		earlier.set(Calendar.DAY_OF_MONTH, 28);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MONTH, -1);
		later.set(Calendar.DAY_OF_MONTH, 1);
		ScheduleDao dao = new ScheduleDao(RuntimeEnvironment.getApplication());
		// startOfDay drops the time of day, so schedules compare by date alone.
		dao.createSchedule(new Schedule(user, checkupId("I48"), ScheduleDao.startOfDay(later.getTime()), false, 0));
		dao.createSchedule(new Schedule(user, checkupId("FE6"), ScheduleDao.startOfDay(earlier.getTime()), false, 0));
		startMain();

		ReminderActivity reminder = open(ReminderActivity.class, nextStarted());
		LinearLayout section = (LinearLayout) ((LinearLayout) reminder.findViewById(R.id.reminder_schedules_list)).getChildAt(0);
		assertEquals(reminder.getString(R.string.FE6_title), text(section.getChildAt(1), R.id.list_item_profile_name));
		assertEquals(reminder.getString(R.string.I48_title), text(section.getChildAt(2), R.id.list_item_profile_name));
	}
}
