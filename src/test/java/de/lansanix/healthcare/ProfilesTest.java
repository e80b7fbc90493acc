/*
 * Exercises the profile screens reached from tab 1: adding a profile with dates, pregnancy and a
 * picture, then selecting and removing it, errors on save, editing a profile stored without a
 * birth date, and taking the icon from a camera capture. Image sources are simulated. Gallery is
 * registered as a content provider whose query answers with the path in its static field, and
 * camera results are delivered through the host shadow's receiveResult after a picture file is
 * written. Outcomes are read back from the database through UserDao and from the profile id stored
 * in shared preferences.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import de.lansanix.healthcare.activities.CheckUpListActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.ProfileDetailsActivity;
import de.lansanix.healthcare.activities.SelectProfileActivity;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Managing profiles from the Profiles tab, with the gallery and camera played by the test. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/** The gallery app's content provider: every picked image is the file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it after Robolectric has created the provider instance.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The row holds a single value, so it fits a projection of exactly one column, and the
			// cursor always has one row.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Only query takes part in picking; onCreate returns true so the provider counts as
		 * started, and the other operations change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static List<UserProfile> profiles() {
		return new UserDao(RuntimeEnvironment.getApplication()).getAllProfiles();
	}

	/**
	 * Clicking add starts ProfileDetailsActivity by intent, and open builds that activity from the
	 * started intent.
	 */
	private static ProfileDetailsActivity addProfileScreen(SelectProfileActivity select) {
		click(select, R.id.select_profile_activity_add_profile);
		return open(ProfileDetailsActivity.class, nextStarted());
	}

	@Test
	public void addSelectAndRemoveProfile() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		SelectProfileActivity select = (SelectProfileActivity) openTab(main, 1);
		ProfileDetailsActivity details = addProfileScreen(select);
		((EditText) details.findViewById(R.id.profile_name)).setText("Ayşe");
		tap(details.findViewById(R.id.profile_birth_date));
		// -30 * 365 is -10950 days, about thirty years back if leap days are ignored; the saved
		// birth date is compared with this same value.
		pickDate(daysFromNow(-30 * 365));
		click(details, R.id.profile_female_radio_button);
		// The pregnancy checkbox becomes visible once the female button is chosen.
		assertEquals(View.VISIBLE, details.findViewById(R.id.profile_is_pregnant).getVisibility());
		click(details, R.id.profile_is_pregnant);
		tap(details.findViewById(R.id.profile_preg_end));
		pickDate(daysFromNow(100));

		click(details, R.id.profile_select_icon);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The authority test.gallery makes the content URI passed below resolve to Gallery.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		// The picture is written into the app's files directory, and that path becomes what every
		// gallery query returns.
		Gallery.path = writePicture(new File(details.getFilesDir(), "picked.png")).getPath();
		host(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) details.findViewById(R.id.profile_icon)).getDrawable();
		// The picked image is shown at a width of 150 pixels.
		assertEquals(150, icon.getBitmap().getWidth());

		click(details, R.id.profile_save);
		assertTrue(details.isFinishing());
		UserProfile saved = profiles().get(0);
		assertEquals("Ayşe", saved.getName());
		// The female button is stored as gender 0; the profiles given 1 later show the male button
		// checked.
		assertEquals(0, saved.getGender());
		assertEquals(daysFromNow(-30 * 365), saved.getBirthDate());
		assertTrue(saved.isPregnant());
		assertEquals(daysFromNow(100), saved.getPregEnd());
		// The pregnancy start is derived from its end: 100 days ahead minus 280 days gives -180
		// days.
		assertEquals(daysFromNow(-180), saved.getPregStart());
		assertEquals(Gallery.path, saved.getIconPath());
		// Saving also selects the new profile by storing its id under profileId.
		assertEquals(saved.get_id(), prefs().getInt("profileId", -1));

		comeBack(controller);
		ListView list = select.findViewById(R.id.profiles_list);
		assertEquals(1, list.getCount());
		assertEquals("Ayşe", text(row(list, 0), R.id.list_item_profile_name));
		// Clearing the id first shows that the row click itself stores it.
		prefs().edit().remove("profileId").commit();
		clickRow(list, 0);
		assertEquals(saved.get_id(), prefs().getInt("profileId", -1));
		// Selecting a profile moves to tab 2 and shows that profile's check-up list.
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertTrue(shown(main) instanceof CheckUpListActivity);

		openTab(main, 1);
		// Remove mode makes each row's edit column visible; clicking it asks for confirmation
		// before deleting.
		click(select, R.id.select_profile_activity_remove_profile);
		View removeColumn = row(list, 0).findViewById(R.id.edit_column);
		assertEquals(View.VISIBLE, removeColumn.getVisibility());
		removeColumn.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(profiles().isEmpty());
		// Deleting the selected profile also drops its stored id, and the list empties.
		assertFalse(prefs().contains("profileId"));
		assertEquals(0, list.getCount());
	}

	@Test
	public void saveNamesEachMissingField() {
		SelectProfileActivity select = (SelectProfileActivity) openTab(startMain().get(), 1);
		ProfileDetailsActivity details = addProfileScreen(select);
		// Saving an empty form flags all three required fields at once and stores nothing.
		click(details, R.id.profile_save);
		assertNotNull(((EditText) details.findViewById(R.id.profile_name)).getError());
		assertNotNull(((EditText) details.findViewById(R.id.profile_birth_date)).getError());
		assertNotNull(((RadioButton) details.findViewById(R.id.profile_female_radio_button)).getError());

		((EditText) details.findViewById(R.id.profile_name)).setText("Deniz");
		tap(details.findViewById(R.id.profile_birth_date));
		pickDate(daysFromNow(-25 * 365));
		click(details, R.id.profile_female_radio_button);
		click(details, R.id.profile_is_pregnant);
		// Pregnant without an end date sets the pregnancy-start error on the end field and keeps
		// the screen open.
		click(details, R.id.profile_save);
		assertEquals(details.getString(R.string.profile_preg_start_error),
				((EditText) details.findViewById(R.id.profile_preg_end)).getError().toString());
		assertFalse(details.isFinishing());
		assertTrue(profiles().isEmpty());

		// Typed text that is no date is refused like an empty field.
		EditText birthDate = details.findViewById(R.id.profile_birth_date);
		// A slash-separated date is refused like an empty field, so the birth date is only
		// accepted in the screen's own date format.
		birthDate.setText("03/05/1999");
		EditText pregEnd = details.findViewById(R.id.profile_preg_end);
		pregEnd.setText("bald");
		click(details, R.id.profile_save);
		assertEquals(details.getString(R.string.profile_birth_date_error), birthDate.getError().toString());
		assertEquals(details.getString(R.string.profile_preg_start_error), pregEnd.getError().toString());
		assertFalse(details.isFinishing());
		assertTrue(profiles().isEmpty());
	}

	@Test
	public void profileStoredWithoutBirthDateListsAndGetsOne() {
		// Stored through the DAO without a birth date, a state that saving the form does not
		// produce.
		UserProfile stored = new UserProfile();
		stored.setName("Ali");
		stored.setGender(1);
		// createUser returns a long id, narrowed to int for the profileId key.
		int id = (int) new UserDao(RuntimeEnvironment.getApplication()).createUser(stored);
		prefs().edit().putInt("profileId", id).commit();
		SelectProfileActivity select = (SelectProfileActivity) openTab(startMain().get(), 1);
		assertEquals(1, ((ListView) select.findViewById(R.id.profiles_list)).getCount());

		click(select, R.id.select_profile_activity_edit_profile);
		ProfileDetailsActivity details = open(ProfileDetailsActivity.class, nextStarted());
		// The absent birth date shows as empty text rather than a default date.
		assertEquals("", ((EditText) details.findViewById(R.id.profile_birth_date)).getText().toString());
		tap(details.findViewById(R.id.profile_birth_date));
		pickDate(daysFromNow(-40 * 365));
		click(details, R.id.profile_save);
		assertEquals(daysFromNow(-40 * 365), profiles().get(0).getBirthDate());
	}

	@Test
	public void editLoadsProfileAndTakesCameraPicture() throws Exception {
		addProfile("Can", 1, 2 * 365, null);
		SelectProfileActivity select = (SelectProfileActivity) openTab(startMain().get(), 1);
		click(select, R.id.select_profile_activity_edit_profile);
		// Kept as a controller so the screen can be recreated below.
		ActivityController<ProfileDetailsActivity> screen = Robolectric.buildActivity(ProfileDetailsActivity.class, nextStarted()).setup();
		ProfileDetailsActivity details = screen.get();
		assertEquals("Can", ((EditText) details.findViewById(R.id.profile_name)).getText().toString());
		assertTrue(((RadioButton) details.findViewById(R.id.profile_male_radio_button)).isChecked());

		// A gallery whose provider gives no cursor leaves the icon as it is.
		ImageView icon = details.findViewById(R.id.profile_icon);
		Drawable before = icon.getDrawable();
		click(details, R.id.profile_select_icon);
		// The authority test.nothing has no registered provider, so no cursor comes back and the
		// icon keeps the same drawable object.
		host(details).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.nothing/1")));
		assertSame(before, icon.getDrawable());

		// The camera app may outlive the screen, which is then made anew.
		click(details, R.id.profile_select_camera_icon);
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names the output file in EXTRA_OUTPUT, and the picture is written
		// where the camera would put it.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePicture(photo);
		// Recreating rebuilds the screen while the camera runs, so the photo path must survive
		// into the new instance to be saved below.
		details = screen.recreate().get();
		// The result has no data; the picture is taken from the file named in the capture intent.
		host(details).receiveResult(capture, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) details.findViewById(R.id.profile_icon)).getDrawable());
		click(details, R.id.profile_save);

		// Still one profile, so editing updated the stored row rather than adding one.
		assertEquals(1, profiles().size());
		assertEquals("Can", profiles().get(0).getName());
		assertEquals(photo.getPath(), profiles().get(0).getIconPath());
	}
}
