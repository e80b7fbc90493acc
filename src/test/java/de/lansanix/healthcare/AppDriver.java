/*
 * Static helpers that let Robolectric tests drive the app through its screens and seed its
 * database. Most UI helpers end with idle(), so queued work such as tab content starting or a list
 * refresh has run before the test asserts. MainActivity's tabs each hold an ActivityGroup, and
 * shown() reaches through both levels to the screen in view; openTab, clickRow, click and back act
 * on that screen. The data helpers write through the DAOs: addProfile also stores the new id as
 * the "profileId" preference, and dates are counted in days from today and cut to the start of the
 * day.
 */
package de.lansanix.healthcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.Schedule;
import de.lansanix.healthcare.domain.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

/** Drives the app the way a person does: taps on tabs, rows, buttons and dialogs. */
final class AppDriver {

	private AppDriver() {
	}

	static void idle() {
		// The main looper is paused in tests, so posted tasks wait until this runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MainActivity> startMain() {
		// setup() takes the activity through create, start, post-create, resume and visible.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main;
	}

	/** The shadow of any activity, MainActivity included (its shadow is a host fix). */
	static ShadowActivity host(Activity activity) {
		return (ShadowActivity) Shadow.extract(activity);
	}

	/** The child activity shown in the current tab. */
	static Activity shown(MainActivity main) {
		// The tab host's current activity must be an ActivityGroup, or the cast fails; its own
		// current activity is the screen the user sees.
		return ((ActivityGroup) main.getCurrentActivity()).getCurrentActivity();
	}

	static Activity openTab(MainActivity main, int index) {
		// Clicking the tab indicator goes through the TabWidget's listener, as a real tap does,
		// rather than setting the tab directly.
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return shown(main);
	}

	/** Leaves the app's screen for another activity and comes back, as onPause/onResume. */
	static void comeBack(ActivityController<?> controller) {
		controller.pause().resume();
		idle();
	}

	static View row(ListView list, int position) {
		// Builds a new row from the adapter, with no recycled view, rather than taking a laid-out
		// child of the list.
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		// Calls the list's item-click listener with the row, its position and its id, as a tap on
		// that row would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the screen's back button. */
	static void back(Activity activity) {
		ArrayList<View> buttons = new ArrayList<View>();
		// The match is on views whose text contains the localized back label, ignoring case; the
		// first is taken, so the call throws if no such view is on screen.
		activity.getWindow().getDecorView().findViewsWithText(buttons,
				activity.getString(R.string.general_string_back), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up event at (1, 1) make one tap near the top-left corner, which reaches
		// touch listeners that performClick() skips.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Answers the open date picker with the given date. */
	static void pickDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, the same as DatePickerDialog.updateDate expects; the
		// positive button then sends the date to the dialog's listener.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Intent nextStarted() {
		// Removes and returns the next recorded intent, or null if none; the started activity is
		// only recorded, not created.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Date daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Cut to the start of the day by ScheduleDao, so the result equals the dates the DAO
		// stores and compares with.
		return ScheduleDao.startOfDay(c.getTime());
	}

	/** Stores a profile and selects it, as ProfileDetailsActivity does on save. */
	static int addProfile(String name, int gender, int ageInDays, Date pregEnd) {
		UserProfile profile = new UserProfile();
		profile.setName(name);
		profile.setGender(gender);
		profile.setBirthDate(daysFromNow(-ageInDays));
		if (pregEnd != null) {
			profile.setPregnant(true);
			profile.setPregEnd(pregEnd);
			Calendar start = Calendar.getInstance();
			start.setTime(pregEnd);
			// The pregnancy is given 280 days, so its start lies 280 days before its end.
			start.add(Calendar.DATE, -280);
			profile.setPregStart(start.getTime());
		}
		int id = (int) new UserDao(RuntimeEnvironment.getApplication()).createUser(profile);
		// Writing the id selects the profile for the screens, which read "profileId" from the
		// default preferences.
		prefs().edit().putInt("profileId", id).commit();
		return id;
	}

	/** Plays the camera or gallery app: a 300 x 200 picture in the given file. */
	static File writePicture(File file) throws IOException {
		// ImageIO.write does not create folders, so the parent folders are made first.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static int checkupId(String code) {
		// The code itself is passed as the type; only a check-up whose code equals it exactly is
		// returned, otherwise IllegalArgumentException names the code.
		for (Checkup checkup : new CheckupDao(RuntimeEnvironment.getApplication()).getCheckupsByType(code)) {
			if (checkup.getCode().equals(code)) {
				return checkup.get_id();
			}
		}
		throw new IllegalArgumentException(code);
	}

	static int addSchedule(int userId, int checkupId, int daysFromNow, boolean done, int frequency) {
		Schedule schedule = new Schedule(userId, checkupId, daysFromNow(daysFromNow), done, frequency);
		return (int) new ScheduleDao(RuntimeEnvironment.getApplication()).createSchedule(schedule);
	}
}
