/*
 * Tests the Home tiles of StartActivity, which open a category's check-up list inside the first
 * tab, and the details screen reached from it. Each list starts with an info entry for the
 * category, followed by its check-up codes. Pregnancy codes come in numeric order, so S10 and S11
 * follow S9 at positions 10 and 11, where text order would have put them right after S1. Back from
 * a list returns to Home, where another tile can be opened.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import de.lansanix.healthcare.activities.CategorizedCheckupActivity;
import de.lansanix.healthcare.activities.CheckUpDetailsActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.StartActivity;
import de.lansanix.healthcare.domain.Checkup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the check-up categories from the Home tiles. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	private static String code(ListView list, int position) {
		return ((Checkup) list.getAdapter().getItem(position)).getCode();
	}

	@Test
	public void tileListsCategoryAndOpensDescription() {
		MainActivity main = startMain().get();
		// The first tab shows Home at start, so the tile is on the shown screen.
		click(shown(main), R.id.vaccination);
		CategorizedCheckupActivity category = (CategorizedCheckupActivity) shown(main);
		assertEquals(category.getString(R.string.checkup_vaccination_title), text(category.getWindow().getDecorView(), R.id.checkup_category_title));
		ListView list = category.findViewById(R.id.checkups_list);
		// Sixteen rows: the info entry, the vaccination codes from V1 on, and travel_vaccination
		// last.
		assertEquals(16, list.getCount());
		assertEquals("info_checkup_vaccination", code(list, 0));
		assertEquals("V1", code(list, 1));
		assertEquals(category.getString(R.string.V1_title), text(row(list, 1), R.id.list_item_profile_name));
		assertEquals("travel_vaccination", code(list, 15));

		clickRow(list, 15);
		CheckUpDetailsActivity details = (CheckUpDetailsActivity) shown(main);
		WebView description = details.findViewById(R.id.checkup_details_checkup_description);
		assertEquals(details.getString(R.string.travel_vaccination_description),
				shadowOf(description).getLastLoadDataWithBaseURL().data);
		// For this entry the details screen's second tab indicator is hidden.
		assertEquals(View.GONE, details.getTabHost().getTabWidget().getChildAt(1).getVisibility());

		back(details);
		assertTrue(shown(main) instanceof CategorizedCheckupActivity);
	}

	@Test
	public void databaseCategoriesComeInTheirOrder() {
		MainActivity main = startMain().get();
		StartActivity start = (StartActivity) shown(main);
		// The tile title holds no "<", so any markup in the string was rendered rather than shown
		// as text.
		assertFalse(text(start.getWindow().getDecorView(), R.id.start_activity_pregnancy_item_title).contains("<"));
		click(start, R.id.pregnancy);
		ListView list = shown(main).findViewById(R.id.checkups_list);
		assertEquals(12, list.getCount());
		assertEquals("info_checkup_pregnancy", code(list, 0));
		assertEquals("S1", code(list, 1));
		// Numeric order puts S10 at position 10 and S11 at 11.
		assertEquals("S10", code(list, 10));
		assertEquals("S11", code(list, 11));

		back(shown(main));
		click(shown(main), R.id.dental);
		list = shown(main).findViewById(R.id.checkups_list);
		// A combined code stands as one row, the second of four.
		assertEquals("ZV1_ZV2_ZV3", code(list, 1));
		assertEquals(4, list.getCount());
	}
}
