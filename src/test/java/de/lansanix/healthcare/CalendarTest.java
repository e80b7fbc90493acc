/*
 * Tests the calendar screen, opened from the check-up list tab, and the ScheduleDao rule for open
 * weekly dates. In the first test a one-off date is five days late, a weekly one is twenty days
 * late and a done one lies ahead. Only the two open dates are listed, and the weekly one has been
 * moved forward to tomorrow. The second test shows that a weekly date falling due today stays on
 * today.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.lansanix.healthcare.activities.CalendarActivity;
import de.lansanix.healthcare.activities.CheckUpDetailsActivity;
import de.lansanix.healthcare.activities.CheckUpListActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

/** The calendar of a profile's dates. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Test
	public void calendarListsOpenDatesWithMarks() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		addSchedule(user, checkupId("FE6"), -5, false, 0);
		// Frequency 7 steps in days from -20 to -13, -6 and then 1, which is the first date not in
		// the past, hence tomorrow below.
		int recurring = addSchedule(user, checkupId("ZV5"), -20, false, 7);
		// Done schedules are left off the list, so it counts two rows.
		addSchedule(user, checkupId("I48"), 3, true, 0);
		MainActivity main = startMain().get();
		// Tab index 2 is the check-up list; its view-profiles button switches the tab to the
		// calendar.
		click(openTab(main, 2), R.id.checkup_list_activity_view_profiles);
		CalendarActivity calendar = (CalendarActivity) shown(main);
		assertEquals("Elif", text(calendar.getWindow().getDecorView(), R.id.selected_profile_name));
		ListView list = calendar.findViewById(R.id.schedules_list);
		assertEquals(2, list.getCount());

		View late = row(list, 0);
		assertEquals(calendar.getString(R.string.FE6_title), text(late, R.id.list_item_profile_name));
		// The five-days-late date keeps its place and gets the late background, read back by its
		// resource id.
		assertEquals(R.drawable.calendar_date_background_late,
				shadowOf(late.findViewById(R.id.scheduled_date).getBackground()).getCreatedFromResId());
		View moved = row(list, 1);
		assertEquals(daysFromNow(1), ((Schedule) list.getAdapter().getItem(1)).getScheduled());
		assertEquals(new SimpleDateFormat("dd").format(daysFromNow(1)), text(moved, R.id.scheduled_day));
		// Tomorrow is not late, so that row's background differs.
		assertNotEquals(R.drawable.calendar_date_background_late,
				shadowOf(moved.findViewById(R.id.scheduled_date).getBackground()).getCreatedFromResId());

		clickRow(list, 1);
		CheckUpDetailsActivity details = (CheckUpDetailsActivity) shown(main);
		// The details screen opens in the same tab and receives the schedule's id as "scheduleId".
		assertEquals(recurring, details.getIntent().getIntExtra("scheduleId", -1));
		back(details);
		// Read again from the tab, so the assertions check what it shows after back.
		calendar = (CalendarActivity) shown(main);
		click(calendar, R.id.edit_profile);
		// Editing the profile starts an activity outside the tabs, so only its intent is checked.
		Intent edit = nextStarted();
		assertEquals(user, edit.getIntExtra("profileId", -1));
		click(calendar, R.id.view_checkups);
		assertTrue(shown(main) instanceof CheckUpListActivity);
	}

	@Test
	public void recurringDateDueTodayIsKept() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		// Twenty-one days from -14 would overshoot; -14 plus two steps of 7 gives 0, so today's
		// date is kept and not pushed to day 7.
		addSchedule(user, checkupId("ZV5"), -14, false, 7);
		List<Schedule> open = new ScheduleDao(RuntimeEnvironment.getApplication()).getSchedulesByUser(user);
		assertEquals(daysFromNow(0), open.get(0).getScheduled());
	}
}
