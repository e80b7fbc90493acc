package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;
import de.lansanix.healthcare.adapters.ScheduleListAdapter;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.Schedule;
import de.lansanix.healthcare.domain.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Calendar activity displays list of schedules for selected user
 * and links to this user's details or list of checkups.
 */
public class CalendarActivity extends Activity {
	/**
	 * Date format
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * TextView for Profile name
	 */
	private TextView profileName;
	/**
	 * Button to edit user profile
	 */
	private Button editProfile;
	/**
	 * Button to open list of user's checkups
	 */
	private Button userCheckups;
	/**
	 * ListView to display user's schedules
	 */
	private ListView schedulesList;

	/**
	 * Checkup DAO, to fetch checkups
	 */
	private CheckupDao checkupDao;
	/**
	 * Schedule DAO, to fetch user's schedules
	 */
	private ScheduleDao scheduleDao;
	/**
	 * User DAO, to load user profile
	 */
	private UserDao userDao;
	/**
	 * Selected profile, after loading from DB
	 */
	private UserProfile profile;
	/**
	 * Selected profile id
	 */
	private int profileId;
	/**
	 * List of user's schedules to display
	 */
	private List<Schedule> allSchedules;
	/**
	 * SimpleDateFormat
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity_layout);
		userDao = new UserDao(this);
		scheduleDao = new ScheduleDao(this);
		checkupDao = new CheckupDao(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		allSchedules = new ArrayList<Schedule>();

		// get GUI components
		profileName = (TextView) findViewById(R.id.selected_profile_name);
		editProfile = (Button) findViewById(R.id.edit_profile);
		userCheckups = (Button) findViewById(R.id.view_checkups);
		schedulesList = (ListView) findViewById(R.id.schedules_list);

		schedulesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Schedule schedule = (Schedule) parent.getAdapter().getItem(position);
				Checkup checkup = checkupDao.getCheckupById(schedule.getCheckup_id());
				String checkupCategory = null;
				
				// A code matching none of these prefixes leaves the category null, and null is
				// passed on as the "category" extra.
				if (checkup.getCode().startsWith("UU")) {
					checkupCategory = "UU";
				} else if (checkup.getCode().startsWith("ZV")) {
					checkupCategory = "ZV";
				} else if (checkup.getCode().startsWith("S")) {
					checkupCategory = "S";
				} else if (checkup.getCode().startsWith("FE")) {
					checkupCategory = "FE";
				} else if (checkup.getCode().startsWith("I")) {
					checkupCategory = "I";
				}
				
				// The schedule's own id goes along with the checkup, so the details screen knows
				// which schedule entry was opened.
				startCheckUpDetailsActivity(checkup, schedule.get_id(), checkupCategory);
			}
		});
		
		// starts activity with profile details on button click
		editProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProfileDetailsActivity();
			}
		});
		// finishes activity and returns user to list of checkups
		userCheckups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// The profile is read only when the preference exists, so the 1 default is never used.
		// Without the key, the fields and list keep whatever they last held.
		if (preferences.contains("profileId")) {
			profileId = preferences.getInt("profileId", 1);
			// Loading here rather than in onCreate makes the list and name reflect changes made on
			// other screens each time this one returns.
			LoadDetails();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on every pause so the next LoadDetails can scroll back to the same spot.
		saveListPosition();
	}

	/**
	 * Loads user's profile and list of schedules from DB
	 */
	private void LoadDetails() {
		// get list of schedules
		allSchedules = scheduleDao.getSchedulesByUser(profileId);
		schedulesList.setAdapter(new ScheduleListAdapter(CalendarActivity.this, R.layout.simple_list_item, allSchedules));
		// load user profile
		profile = userDao.getUserProfileById(profileId);
		profileName.setText(profile.getName());

		// Must run after the new adapter is set, because setSelectionFromTop positions within the
		// list currently attached.
		restoreListPosition();
	}
	/**
	 * Opens profile details activity
	 */
	private void startProfileDetailsActivity() {
		Intent i = new Intent(this, ProfileDetailsActivity.class);
		i.putExtra("profileId", profile.get_id());
		startActivity(i);
	}

	/**
	 * Opens checkup details activity
	 * @param checkup - checkup to open details
	 * @param scheduleId - schedule ID
	 * @param checkupCategory - category code
	 */
	private void startCheckUpDetailsActivity(Checkup checkup, int scheduleId, String checkupCategory) {
		Intent i = new Intent(this, CheckUpDetailsActivity.class);
		i.putExtra("checkup", checkup);
		i.putExtra("scheduleId", scheduleId);
		i.putExtra("category", checkupCategory);
		((AbstractActivityGroup) getParent()).startChildActivity("check_up_details", i);
	}

	/**
	 * Finishes activity
	 * @param view - handle on button
	 */
	public void onBtnBackClick(View view) {
		finish();
	}
	
	private void saveListPosition() {
		// The profile stays null until LoadDetails has run once, and in that case nothing is
		// stored.
		if (profile != null) {
			// Keys carry the profile id, so each user keeps a separate position; profile 7 uses
			// "7_cal_firstVisibleListItem" and "7_cal_listTop".
			editor.putInt(profile.get_id() + "_cal_firstVisibleListItem", schedulesList.getFirstVisiblePosition());
			View v = schedulesList.getChildAt(0);
			// With no visible rows there is no child view, and the pixel offset falls back to 0.
			editor.putInt(profile.get_id() + "_cal_listTop", (v == null) ? 0 : v.getTop());
			editor.commit();
		}
	}

	private void restoreListPosition() {
		// Both keys must exist; a stored index below 0 is ignored and the list stays at the top.
		if (preferences.contains(profile.get_id() + "_cal_firstVisibleListItem") && preferences.contains(profile.get_id() + "_cal_listTop")) {
			int firstVisibleListItem = preferences.getInt(profile.get_id() + "_cal_firstVisibleListItem", -1);
			
			if (firstVisibleListItem >= 0) {
				schedulesList.setSelectionFromTop(firstVisibleListItem, preferences.getInt(profile.get_id() + "_cal_listTop", 0));
			}
		}
	}
}
