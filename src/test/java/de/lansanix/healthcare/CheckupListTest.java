/*
 * Tests the check-up list tab for the selected profile and the CheckupDao rules it rests on. A
 * profile is offered check-ups by gender, age and pregnancy; ones done recently are hidden, and
 * some codes are hidden once three open schedules of their own exist. category() cuts a code down
 * to its group, and ORDER gives the order in which the list must show the groups. The list test
 * also covers the filter buttons and the edit and calendar buttons.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.lansanix.healthcare.activities.CalendarActivity;
import de.lansanix.healthcare.activities.CheckUpListActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A profile's check-up list, and the rules of CheckupDao it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CheckupListTest {

	/**
	 * indexOf gives the groups rising positions: S 0, FE 2, ZV 5, I 8, UU 10; a group not listed
	 * gives -1.
	 */
	private static final String ORDER = "S FE ZV I UU";

	static String category(String code) {
		// Everything from the first digit on is dropped, so "FE6" gives "FE" and "ZV1_ZV2_ZV3"
		// gives "ZV"; codes starting with UU give "UU" directly.
		return code.startsWith("UU") ? "UU" : code.replaceAll("[0-9].*", "");
	}

	private static List<String> codes(List<Checkup> checkups) {
		List<String> codes = new ArrayList<String>();
		for (Checkup checkup : checkups) {
			codes.add(checkup.getCode());
		}
		return codes;
	}

	private static List<String> offered(int userId, String type) {
		// The profile is read back from the database so the DAO sees it as stored, pregnancy dates
		// included.
		UserProfile user = new UserDao(RuntimeEnvironment.getApplication()).getUserProfileById(userId);
		return codes(new CheckupDao(RuntimeEnvironment.getApplication()).getUserCheckups(user, type));
	}

	@Test
	public void listGroupsOfferedCheckupsWithFilters() {
		int user = addProfile("Elif", 0, 30 * 365, null);
		MainActivity main = startMain().get();
		CheckUpListActivity screen = (CheckUpListActivity) openTab(main, 2);
		assertEquals("Elif", text(screen.getWindow().getDecorView(), R.id.checkup_list_activity_selected_profile_name));
		ListView list = screen.findViewById(R.id.check_ups_list);
		// A 30-year-old woman, not pregnant, is offered seven check-ups.
		assertEquals(7, list.getCount());
		int last = -1;
		for (int i = 0; i < list.getCount(); i++) {
			int group = ORDER.indexOf(category(((Checkup) list.getAdapter().getItem(i)).getCode()));
			// Group positions must never fall, so each group appears in one run in ORDER.
			assertTrue(group >= last);
			last = group;
		}
		assertTrue(text(row(list, 0), R.id.list_item_profile_sex).contains(" - "));
		// A check-up with no schedule shows the available label in place of a date.
		assertEquals(screen.getString(R.string.checkup_available), text(row(list, 0), R.id.list_item_profile_date));

		LinearLayout filters = screen.findViewById(R.id.filter_buttons);
		assertEquals(3, filters.getChildCount());
		// The first filter narrows the list to four rows starting with ZV5; a second click lifts
		// it again, back to seven rows with FE first.
		filters.getChildAt(0).performClick();
		assertEquals(4, list.getCount());
		assertEquals("ZV5", ((Checkup) list.getAdapter().getItem(0)).getCode());
		filters.getChildAt(0).performClick();
		assertEquals(7, list.getCount());
		assertEquals("FE", category(((Checkup) list.getAdapter().getItem(0)).getCode()));

		click(screen, R.id.checkup_list_activity_edit_profile);
		Intent edit = nextStarted();
		assertEquals(user, edit.getIntExtra("profileId", -1));
		click(screen, R.id.checkup_list_activity_view_profiles);
		assertTrue(shown(main) instanceof CalendarActivity);
	}

	@Test
	public void offersCheckupsByAgeGenderAndPregnancy() {
		int boy = addProfile("Can", 1, 2 * 365, null);
		// A two-year-old boy is offered exactly UU7 and UU7A in the UU group, and nothing in FE or
		// S.
		assertEquals(List.of("UU7", "UU7A"), offered(boy, "UU"));
		assertTrue(offered(boy, "FE").isEmpty());
		assertTrue(offered(boy, "S").isEmpty());

		int man = addProfile("Ali", 1, 30 * 365, null);
		int woman = addProfile("Elif", 0, 30 * 365, null);
		assertTrue(offered(man, "UU").isEmpty());
		// The woman is offered every FE check-up the man of the same age is, and more.
		assertTrue(offered(woman, "FE").containsAll(offered(man, "FE")));
		assertTrue(offered(woman, "FE").size() > offered(man, "FE").size());
		assertTrue(offered(woman, "S").isEmpty());

		// Due in 100 days means about 180 of 280 days have passed, so S1 is no longer offered
		// while S9, S10 and S11 are.
		int pregnant = addProfile("Ayşe", 0, 30 * 365, daysFromNow(100));
		List<String> pregnancy = offered(pregnant, "S");
		assertTrue(pregnancy.containsAll(List.of("S10", "S11")));
		assertFalse(pregnancy.contains("S1"));
		assertTrue(pregnancy.contains("S9"));
	}

	@Test
	public void recentlyDoneCheckupsAreHiddenUntilDueAgain() {
		int woman = addProfile("Elif", 0, 30 * 365, null);
		CheckupDao dao = new CheckupDao(RuntimeEnvironment.getApplication());
		int dental = checkupId("ZV5");
		// An open date two days ahead counts as UNCOMPLETED and leaves ZV5 offered.
		addSchedule(woman, dental, 2, false, 0);
		assertEquals(CheckupDao.UNCOMPLETED, dao.getCheckupScheduledForUser(dental, woman));
		assertTrue(offered(woman, "ZV").contains("ZV5"));

		// ZV5 done ten days ago hides it; I50 done 200 days ago is still hidden, while I48, with
		// no schedule, stays offered.
		addSchedule(woman, dental, -10, true, 0);
		addSchedule(woman, checkupId("I50"), -200, true, 0);
		assertFalse(offered(woman, "ZV").contains("ZV5"));
		assertFalse(offered(woman, "I").contains("I50"));
		assertTrue(offered(woman, "I").contains("I48"));
	}

	@Test
	public void dentalAndHpvAreCappedAtThreeSchedulesOfTheirOwn() {
		int child = addProfile("Can", 1, 4 * 365, null);
		int capped = checkupId("ZV1_ZV2_ZV3");
		addSchedule(child, capped, 10, false, 0);
		addSchedule(child, checkupId("ZV4"), 20, false, 0);
		// Schedules of ZV4 and UU9 do not count towards the combined code's cap.
		addSchedule(child, checkupId("UU9"), 30, false, 0);
		assertTrue(offered(child, "ZV").contains("ZV1_ZV2_ZV3"));
		addSchedule(child, capped, 40, false, 0);
		// The third schedule of the combined code itself hides it.
		addSchedule(child, capped, 50, false, 0);
		assertFalse(offered(child, "ZV").contains("ZV1_ZV2_ZV3"));

		int teen = addProfile("Ela", 0, 12 * 365, null);
		assertTrue(offered(teen, "I").contains("I49"));
		for (int i = 1; i <= 3; i++) {
			// Three open I49 dates, 10, 20 and 30 days ahead, hide I49 for the twelve-year-old.
			addSchedule(teen, checkupId("I49"), 10 * i, false, 0);
		}
		assertFalse(offered(teen, "I").contains("I49"));
	}
}
