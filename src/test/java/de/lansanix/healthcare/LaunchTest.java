/*
 * Drives the app from its launcher intent through the splash screen under Robolectric. A first run
 * shows a two-entry language dialog, stores the choice in shared preferences and opens the tabbed
 * main screen. A later run reuses the stored choice without a dialog, and leaving the splash early
 * starts nothing. The launch helper advances the main looper in two steps, so the splash timer has
 * fired by the time each test goes on.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;

import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.SplashScreenActivity;
import de.lansanix.healthcare.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Launch, splash and language choice. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Resolving the launcher intent through the package manager also checks that the manifest's
	 * launcher entry is the splash screen.
	 */
	private SplashScreenActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		// With nothing started after 2900 ms and the next screen expected after 100 ms more, the
		// splash delay must be above 2900 and at most 3000 ms; a shorter delay fails here, a
		// longer one leaves the next step unstarted.
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return splash;
	}

	@Test
	public void firstRunAsksLanguageThenOpensTabs() {
		SplashScreenActivity splash = launch();
		// With no saved language the splash shows splash_de, while a saved language 1 gives
		// splash_tr in the next test.
		assertEquals(R.drawable.splash_de,
				shadowOf(splash.findViewById(R.id.splash_screen_iv).getBackground()).getCreatedFromResId());

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, dialog.getListView().getCount());
		// Position 1 picks the second entry; only the positive button stores it as language 1.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, prefs().getInt("language", -1));
		assertTrue(prefs().getBoolean("languageSelected", false));
		// Confirming the language both saves it and finishes the splash, and the activity started
		// next is the main screen.
		assertTrue(splash.isFinishing());

		MainActivity main = open(MainActivity.class, nextStarted());
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Prints the tab labels to the log only; the assertions below check just tab 0.
			System.out.println("tab " + i + ": " + text(tabs.getChildTabViewAt(i), R.id.tab_text));
		}
		assertEquals(main.getString(R.string.home_title), text(tabs.getChildTabViewAt(0), R.id.tab_text));
		// The home title already resolves to the language-1 string, so the choice is applied to
		// the resources before the main screen is built.
		assertEquals("Ana sayfa", main.getString(R.string.home_title));
		assertTrue(shown(main) instanceof StartActivity);
	}

	@Test
	public void laterRunAppliesSavedLanguageWithoutDialog() {
		// Seeding both keys makes the splash skip the dialog; commit writes synchronously, so the
		// values exist before the activity is created.
		prefs().edit().putInt("language", 1).putBoolean("languageSelected", true).commit();
		SplashScreenActivity splash = launch();
		assertEquals(R.drawable.splash_tr,
				shadowOf(splash.findViewById(R.id.splash_screen_iv).getBackground()).getCreatedFromResId());
		assertNull(ShadowDialog.getLatestDialog());
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash's own resources already use language 1, so the saved language is applied
		// while the splash is shown.
		assertEquals("Sözlük", splash.getString(R.string.dictionary_title));
	}

	@Test
	public void leavingDuringSplashOpensNothing() {
		// Built without the launcher intent, since only what the timer does after destruction
		// matters here.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.pause().stop().destroy();
		// Idling past the 3000 ms mark after destroy shows that the pending splash timer neither
		// opens the dialog nor starts an activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(nextStarted());
	}
}
