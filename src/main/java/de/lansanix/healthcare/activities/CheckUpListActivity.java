/*
 * Shows the checkups of the profile whose id is stored under "profileId" in the default shared
 * preferences, as one list with a filter button for each category that has entries. onResume
 * rebuilds everything: it clears the shared allCheckups list and the button row, then queries the
 * DAO by category in a fixed order (pregnancy if applicable, then FE, ZV, I, UU). Taps open detail
 * and calendar screens inside the parent activity group. The scroll position is saved per profile
 * on pause and restored at the end of each resume, so both depend on the profile and preferences
 * loaded in onResume.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;
import de.lansanix.healthcare.adapters.CheckUpListAdapter;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.UserProfile;
import de.lansanix.healthcare.util.FilterButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CheckUpListActivity extends Activity {
	private TextView profileName;
	
	
	private UserDao userDao;
	private CheckupDao checkupDao;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Button editProfile;
	private Button viewCalendar;
	private ListView checkUpList;
	private LinearLayout filterButtons;
	/**
	 * Backing list shared by the adapter and every FilterButton; it is cleared and refilled in
	 * place on each resume, so the adapter is notified after each change instead of being
	 * replaced.
	 */
	private List<Checkup> allCheckups;
	private UserProfile profile;
	private static final String DATE_FORMAT = "dd.MM.yyyy";
    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_up_list_activity_layout);
        
        userDao = new UserDao(this);
        checkupDao = new CheckupDao(this);
        allCheckups = new ArrayList<Checkup>();
        
        filterButtons = (LinearLayout) findViewById(R.id.filter_buttons);
        profileName = (TextView) findViewById(R.id.checkup_list_activity_selected_profile_name);
        editProfile = (Button) findViewById(R.id.checkup_list_activity_edit_profile);
        viewCalendar = (Button) findViewById(R.id.checkup_list_activity_view_profiles);
        
        checkUpList = (ListView) findViewById(R.id.check_ups_list);
        // The adapter holds the allCheckups reference itself, which is why later addAll/clear
        // calls on that list show up after notifyDataSetChanged.
        checkUpList.setAdapter(new CheckUpListAdapter(this, 
        		R.layout.universal_list_item, allCheckups, true));
        checkUpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Checkup checkup = (Checkup)parent.getAdapter().getItem(position);
				String checkupCategory = null;
				// The category is taken from the code prefix, tested in the order UU, ZV, S, FE,
				// I, and the first match wins; for example "FE2" gives "FE", and a code with none
				// of these prefixes leaves the category null.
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
				
				// The schedule id is looked up for this checkup and the currently loaded profile,
				// so profile must have been set by onResume before any item can be tapped.
				startCheckUpDetailsActivity(checkup, checkupCategory, checkupDao.getCheckupScheduleIdForUser(checkup.get_id(), profile.get_id()));
			}
        });
        
        editProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProfileDetailsActivity();
			}
        });
        
        viewCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCalendarActivity();	
			}
        });
    }

	//Query data everytime the Activity gets focused again
	@Override
	public void onResume() {
		super.onResume();
		
		//Clean everything first
		filterButtons.removeAllViews();
		// Clearing first keeps repeated resumes from appending the same checkups and buttons a
		// second time.
		allCheckups.clear();
		((CheckUpListAdapter)checkUpList.getAdapter()).notifyDataSetChanged();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The editor is created here and later used by saveListPosition in onPause.
		editor = preferences.edit();
		
		if (preferences.contains("profileId")) {
			profile = userDao.getUserProfileById(preferences.getInt("profileId", -1));
			profileName.setText(profile.getName());
			editProfile.setVisibility(View.VISIBLE);
		} else {
			// Without a stored profile, the list and button row stay empty because they were
			// already cleared, and restoreListPosition is skipped because it would dereference
			// profile.
			return;
		}
		
		//Pregnancy Checkup
		if (profile.isPregnant()) {
		// Pregnancy checkups come first when they apply, so they are added when the list is still
		// empty and get 0 as their position argument.
		List<Checkup> pregnant = checkupDao.getUserCheckups(profile, "S");
			addCheckups(pregnant, "S", 0);
		}
		
		//Prevention Checkup
		List<Checkup> prevention = checkupDao.getUserCheckups(profile, "FE");
        // The position argument is the _id of the last checkup already in the list, or 0 if none,
        // read before this category is added; if the pregnancy entries end with _id 7, the FE
        // button receives 7.
        addCheckups(prevention, "FE", (!allCheckups.isEmpty()) ? 
        		allCheckups.get(allCheckups.size() - 1).get_id() : 0);
		
        //Dental Checkup
        List<Checkup> dental = checkupDao.getUserCheckups(profile, "ZV");
        addCheckups(dental, "ZV", (!allCheckups.isEmpty()) ? 
        		allCheckups.get(allCheckups.size() - 1).get_id() : 0);
        
        //Vaccination Checkup
        List<Checkup> vaccination = checkupDao.getUserCheckups(profile, "I");
        addCheckups(vaccination, "I", (!allCheckups.isEmpty()) ? 
        		allCheckups.get(allCheckups.size() - 1).get_id() : 0);
                
        //Checkup for Children
        List<Checkup> pediatrics = checkupDao.getUserCheckups(profile, "UU");
        addCheckups(pediatrics, "UU", (!allCheckups.isEmpty()) ? 
        		allCheckups.get(allCheckups.size() - 1).get_id() : 0);
        
        ((CheckUpListAdapter)checkUpList.getAdapter()).notifyDataSetChanged();
        // Restoring only after the list is refilled and notified lets the saved index refer to the
        // rebuilt rows.
        restoreListPosition();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The position is written on pause so that the next onResume, possibly for the same
		// profile, can scroll back to it.
		saveListPosition();
	}
	
	/*
	 * Add Checkup Filter Buttons
	 */
	private void addCheckups(List<Checkup> checkups, String type, int position) {
		if (!checkups.isEmpty()) {
			allCheckups.addAll(checkups);
			// Each button gets its own category subset plus the full list and the list view, so it
			// can change what the shared list shows.
			FilterButton button = new FilterButton(this, type, checkups, allCheckups, checkUpList, position);
        	filterButtons.addView(button);
		}
	}
	
	private void startCalendarActivity() {
		Intent i = new Intent(this, CalendarActivity.class);
		AbstractActivityGroup parent = (AbstractActivityGroup)getParent();
		// The cast requires this activity to run inside an AbstractActivityGroup; the calendar
		// opens as that group's child under the id "calendar_profile", not as a separate activity.
		parent.startChildActivity("calendar_profile", i);
	}
	
	private void startProfileDetailsActivity() {
		Intent i = new Intent(this, ProfileDetailsActivity.class);
		i.putExtra("profileId", profile.get_id());
		startActivity(i);
	}
	
	private void startCheckUpDetailsActivity(Checkup checkup, String checkupCategory, int scheduleId) {
		Intent i = new Intent(this, CheckUpDetailsActivity.class);
		i.putExtra("checkup", checkup);
		i.putExtra("category", checkupCategory);
		
		i.putExtra("scheduleId", scheduleId);
		
		AbstractActivityGroup parent = (AbstractActivityGroup)getParent();
		parent.startChildActivity("check_up_details", i);
	}
	
	public void onBtnBackClick(View view) {
		finish();
	}
	
	//a little bit hacky but works
	private void saveListPosition() {
		if (profile != null) {
			// Keys are prefixed with the profile id (for example "3_firstVisibleListItem"), so
			// each profile keeps its own scroll position.
			editor.putInt(profile.get_id() + "_firstVisibleListItem", checkUpList.getFirstVisiblePosition());
			
			View firstVisibleView = checkUpList.getChildAt(0);
			
			// The top of the first visible child is the pixel offset of the partly scrolled row;
			// it falls back to 0 when the list has no child views.
			editor.putInt(profile.get_id() + "_listTop", (firstVisibleView == null) ? 0 : firstVisibleView.getTop());
			editor.commit();
		}
	}
	
	//a little bit hacky but works
	private void restoreListPosition() {
		// Restoring needs both keys and a non-negative index; the stored offset is passed to
		// setSelectionFromTop so the row reappears at the same pixel position.
		if (preferences.contains(profile.get_id() + "_firstVisibleListItem") && 
				preferences.contains(profile.get_id() + "_listTop") && 
				preferences.getInt(profile.get_id() + "_firstVisibleListItem", -1) >= 0) {
			checkUpList.setSelectionFromTop(preferences.getInt(profile.get_id() + "_firstVisibleListItem", -1), 
					preferences.getInt(profile.get_id() + "_listTop", 0));
		}
	}	
}
