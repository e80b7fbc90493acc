/*
 * Drives the schedule tab of CheckUpDetailsActivity, reached from the selected profile's check-up
 * list. It creates a schedule with a monthly reminder, which also starts a calendar insert intent,
 * then reloads and completes it. It also covers rejecting empty or non-date input, deleting by
 * unchecking, redirecting when no profile is selected, and a suggested date taken from the
 * check-up's window. details finds a list row by check-up code through the adapter, and
 * scheduleTab then selects the details screen's second tab.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.lansanix.healthcare.activities.CheckUpDetailsActivity;
import de.lansanix.healthcare.activities.CheckUpListActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.SelectProfileActivity;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

/** Scheduling a check-up from a profile's list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * The pattern the schedule date field shows, used to compare its text.
	 */
	private static final SimpleDateFormat DATE = new SimpleDateFormat("dd.MM.yyyy");

	/** Taps the list row of the code. */
	private static CheckUpDetailsActivity details(MainActivity main, String code) {
		ListView list = shown(main).findViewById(R.id.check_ups_list);
		// If no row carries the code nothing is clicked, and the cast below fails because the list
		// screen is still shown.
		for (int i = 0; i < list.getCount(); i++) {
			if (((Checkup) list.getAdapter().getItem(i)).getCode().equals(code)) {
				clickRow(list, i);
			}
		}
		return (CheckUpDetailsActivity) shown(main);
	}

	private static CheckUpDetailsActivity scheduleTab(MainActivity main, String code) {
		CheckUpDetailsActivity details = details(main, code);
		// Tab 1 of the details screen is the schedule form; idling lets it load before fields are
		// read.
		details.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		idle();
		return details;
	}

	private static List<Schedule> schedules(int user) {
		return new ScheduleDao(RuntimeEnvironment.getApplication()).getSchedulesByUser(user);
	}

	@Test
	public void scheduleIsCreatedReloadedAndCompleted() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		MainActivity main = startMain().get();
		openTab(main, 2);
		CheckUpDetailsActivity details = scheduleTab(main, "ZV5");
		EditText date = details.findViewById(R.id.schedule_date);
		// With no stored schedule the date field defaults to today.
		assertEquals(DATE.format(daysFromNow(0)), date.getText().toString());
		click(details, R.id.add_to_calendar);
		assertEquals(View.VISIBLE, details.findViewById(R.id.schedule_date_layout).getVisibility());
		Spinner reminder = details.findViewById(R.id.select_reminder);
		assertEquals(View.VISIBLE, reminder.getVisibility());
		assertEquals(details.getString(R.string.schedule_reminder_monthly),
				((TextView) reminder.getAdapter().getDropDownView(2, null, reminder)).getText().toString());
		// Position 2 is the monthly entry, which is saved as frequency 30.
		reminder.setSelection(2);
		click(details, R.id.save_scheduled_checkup);

		Intent calendar = nextStarted();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals(details.getString(R.string.ZV5_title), calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
		// The event title carries no markup tags.
		assertFalse(calendar.getStringExtra(CalendarContract.Events.TITLE).contains("<"));
		// 43200000 ms is 12 hours, so the calendar event begins at noon on the scheduled day.
		assertEquals(daysFromNow(0).getTime() + 43200000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		Schedule saved = schedules(user).get(0);
		assertEquals(30, saved.getFrequency());
		assertFalse(saved.getCompleted());
		assertEquals(daysFromNow(0), saved.getScheduled());
		CheckUpListActivity list = (CheckUpListActivity) shown(main);
		ListView rows = list.findViewById(R.id.check_ups_list);
		// Row 3 of the check-up list now shows the undone status for the new schedule.
		assertEquals(list.getString(R.string.checkup_undone), text(row(rows, 3), R.id.list_item_profile_date));

		details = scheduleTab(main, "ZV5");
		assertTrue(((CheckBox) details.findViewById(R.id.add_to_calendar)).isChecked());
		assertEquals(2, ((Spinner) details.findViewById(R.id.select_reminder)).getSelectedItemPosition());
		click(details, R.id.checkup_done);
		click(details, R.id.save_scheduled_checkup);
		// Completing a schedule starts no calendar intent.
		assertNull(nextStarted());
		assertTrue(new ScheduleDao(RuntimeEnvironment.getApplication()).getScheduleById(saved.get_id()).getCompleted());
		// The completed schedule is still stored, yet getSchedulesByUser returns nothing, so it
		// leaves completed ones out.
		assertTrue(schedules(user).isEmpty());
	}

	@Test
	public void emptyDateUncheckingAndMissingProfile() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		int scheduleId = addSchedule(user, checkupId("ZV5"), 5, false, 7);
		MainActivity main = startMain().get();
		openTab(main, 2);
		CheckUpDetailsActivity details = scheduleTab(main, "ZV5");
		EditText date = details.findViewById(R.id.schedule_date);
		assertEquals(DATE.format(daysFromNow(5)), date.getText().toString());
		// Empty text and non-date text both set the date error, keep the details screen shown and
		// leave the stored date at +5 days.
		date.setText("");
		click(details, R.id.save_scheduled_checkup);
		assertEquals(details.getString(R.string.schedule_date_input_error), date.getError().toString());
		assertSame(details, shown(main));
		date.setText("morgen");
		click(details, R.id.save_scheduled_checkup);
		assertEquals(details.getString(R.string.schedule_date_input_error), date.getError().toString());
		assertSame(details, shown(main));
		assertEquals(daysFromNow(5), new ScheduleDao(RuntimeEnvironment.getApplication()).getScheduleById(scheduleId).getScheduled());

		// Unchecking the calendar box and saving deletes the schedule, and getScheduleById then
		// gives a Schedule with id 0 rather than null.
		click(details, R.id.add_to_calendar);
		click(details, R.id.save_scheduled_checkup);
		assertEquals(0, new ScheduleDao(RuntimeEnvironment.getApplication()).getScheduleById(scheduleId).get_id());

		details = scheduleTab(main, "ZV5");
		// After deletion the box starts unchecked, so this click checks it for a new entry, whose
		// bad date is refused with nothing stored.
		click(details, R.id.add_to_calendar);
		date = details.findViewById(R.id.schedule_date);
		date.setText("morgen");
		click(details, R.id.save_scheduled_checkup);
		assertEquals(details.getString(R.string.schedule_date_input_error), date.getError().toString());
		assertTrue(schedules(user).isEmpty());
		back(details);

		details = details(main, "ZV5");
		// Clearing the profile id while the details screen is open makes the schedule tab send the
		// user to the profile list.
		prefs().edit().remove("profileId").commit();
		details.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		idle();
		assertTrue(shown(main) instanceof SelectProfileActivity);
	}

	@Test
	public void suggestedDateFollowsTheCheckupWindow() {
		addProfile("Baby", 1, 10, null);
		MainActivity main = startMain().get();
		openTab(main, 2);
		// For the profile added with 10, the UU3 suggestion lies 11 days ahead instead of today,
		// taken from the check-up's window.
		CheckUpDetailsActivity details = scheduleTab(main, "UU3");
		assertEquals(DATE.format(daysFromNow(11)), ((EditText) details.findViewById(R.id.schedule_date)).getText().toString());
	}
}
