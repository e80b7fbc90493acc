/*
 * Changes the language through the settings screen in the options menu. Once the main screen gets
 * the settings result, it rebuilds its five tabs with the new labels and shows the start screen
 * again.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.SettingsActivity;
import de.lansanix.healthcare.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The language setting from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void choosingTurkishRebuildsTabsInTurkish() {
		MainActivity main = startMain().get();
		// The default label before any language is saved.
		assertEquals("Start", text(main.getTabHost().getTabWidget().getChildTabViewAt(0), R.id.tab_text));
		assertTrue(host(main).clickMenuItem(R.id.settings));
		Intent intent = nextStarted();
		SettingsActivity settings = open(SettingsActivity.class, intent);

		ListView list = settings.getListView();
		// Row 1 opens the language dialog, where picking item 1 saves language 1 and finishes
		// settings with no confirm button.
		clickRow(list, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(1, prefs().getInt("language", -1));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());

		// The result is handed to the main screen directly, since the settings activity was built
		// apart from it.
		host(main).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Ana sayfa", text(main.getTabHost().getTabWidget().getChildTabViewAt(0), R.id.tab_text));
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(shown(main) instanceof StartActivity);
	}
}
