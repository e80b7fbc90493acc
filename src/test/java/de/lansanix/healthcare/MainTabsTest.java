/*
 * Checks that the main screen holds five tabs, each hosting an activity group whose visible child
 * is the expected screen; openTab switches tabs and shown reads that child. It then walks the Home
 * group's stack: opening a category pushes a child, and Back pops it. Coming back to Home from
 * another tab keeps a pushed screen, while tapping Home again when it is already current returns
 * to the start screen.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import de.lansanix.healthcare.activities.CategorizedCheckupActivity;
import de.lansanix.healthcare.activities.CheckUpDetailsActivity;
import de.lansanix.healthcare.activities.DictionarySearchActivity;
import de.lansanix.healthcare.activities.ImpressumActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.SelectProfileActivity;
import de.lansanix.healthcare.activities.StartActivity;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's five tabs and their activity groups. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void tabsHostTheirGroupsAndStacks() {
		MainActivity main = startMain().get();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(shown(main) instanceof StartActivity);
		assertTrue(openTab(main, 1) instanceof SelectProfileActivity);
		assertTrue(openTab(main, 3) instanceof DictionarySearchActivity);
		assertTrue(openTab(main, 4) instanceof ImpressumActivity);

		// Check-ups without a selected profile redirect to the profiles tab.
		assertTrue(openTab(main, 2) instanceof SelectProfileActivity);
		// Opening the check-ups tab at index 2 with no stored profile id switches the host to tab
		// 1.
		assertEquals(1, main.getTabHost().getCurrentTab());

		// Back in a group pops to the previous child.
		openTab(main, 0);
		click(shown(main), R.id.pediatric);
		assertTrue(shown(main) instanceof CategorizedCheckupActivity);
		((AbstractActivityGroup) main.getCurrentActivity()).onBackPressed();
		// Idling lets the pop run before the visible child is read.
		idle();
		assertTrue(shown(main) instanceof StartActivity);

		// Tapping Home again clears the Home stack.
		click(shown(main), R.id.dental);
		// Row 1 of the dental list opens its details, putting a second level on the Home stack.
		clickRow((ListView) shown(main).findViewById(R.id.checkups_list), 1);
		assertTrue(shown(main) instanceof CheckUpDetailsActivity);
		openTab(main, 4);
		// Switching back to Home from tab 4 keeps the details screen on top; only the next tap on
		// the already current Home tab resets the stack.
		assertTrue(openTab(main, 0) instanceof CheckUpDetailsActivity);
		openTab(main, 0);
		assertTrue(shown(main) instanceof StartActivity);
	}
}
