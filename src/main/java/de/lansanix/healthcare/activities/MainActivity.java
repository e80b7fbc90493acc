/*
 * Main tab screen of the app. On creation it calls ScheduleDao.fixRescheduling, builds five tabs
 * (home, profiles, checkups, dictionary, impressum) whose content is an activity group each, and
 * installs two listeners: a home-tab click that clears the home group's stack, and a tab-change
 * hook that sends the user to the profiles tab when no "profileId" is stored. It opens
 * ReminderActivity with request code 2 when profiles and missed schedules exist. Settings is
 * opened from the options menu with request code 1, and an OK result rebuilds all tabs and their
 * listeners.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.ExtrasActivityGroup;
import de.lansanix.healthcare.activitygroups.HomeActivityGroup;
import de.lansanix.healthcare.activitygroups.SelectProfileActivityGroup;
import de.lansanix.healthcare.activitygroups.SpeechActivityGroup;
import de.lansanix.healthcare.activitygroups.UserCheckupActivityGroup;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.dao.UserDao;

public class MainActivity extends TabActivity {
	private TabHost tabHost;
	private UserDao userDao;
	private ScheduleDao scheduleDao;
	private SharedPreferences preferences;	
	/**
	 * Set to true only when the reminder activity returns RESULT_OK.
	 */
	private boolean reminderDisplayed = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        userDao = new UserDao(this);
        scheduleDao = new ScheduleDao(this);
        // This runs before the tabs are built and before missedSchedulesExist is checked below.
        scheduleDao.fixRescheduling();
        
       
        tabHost = getTabHost();
		// Tab tags are the localized title strings, which is why the listeners compare tags with
		// getString results.
		addTabs(tabHost);
		
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the home tab while it is already showing clears the home group's stack;
				// because this click listener replaces the tab's default handling, the tab switch
				// is done by hand afterwards.
				if (getTabHost().getCurrentTabTag().equalsIgnoreCase(getString(R.string.home_title))) {
					HomeActivityGroup homeActivityGroup = (HomeActivityGroup)getCurrentActivity();
					homeActivityGroup.clearActivityStack();
				}
				tabHost.setCurrentTab(0);
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabTag) {
				//re-direct when user is trying to access check-ups tab without any profiles
				if (tabTag.equalsIgnoreCase(getString(R.string.checkups_title))) {
					if (!preferences.contains("profileId")) {
						// Index 1 is the profiles tab, given the order used in addTabs.
						tabHost.setCurrentTab(1); //force profiles tab
					}
				}
			}
		});
		
		// The reminder is opened for a result so that onActivityResult can record that it was
		// shown.
		if (userDao.userProfilesExist() && scheduleDao.missedSchedulesExist() && !reminderDisplayed) {
			Intent i = new Intent(this, ReminderActivity.class);
			startActivityForResult(i, 2);
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			//Switch to the home tab and rebuild the tabs when user returns from Settings
			switchTab(0);
			// Clearing and re-adding the tabs rebuilds them with the current string resources, and
			// the new tab views have none of the earlier listeners, so both are installed again
			// below.
			tabHost.clearAllTabs();
			addTabs(tabHost);
			
			tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getTabHost().getCurrentTabTag().equalsIgnoreCase(getString(R.string.home_title))) {
						HomeActivityGroup homeActivityGroup = (HomeActivityGroup)getCurrentActivity();
						homeActivityGroup.clearActivityStack();
					}
					tabHost.setCurrentTab(0);
				}
			});
			
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabTag) {
					//re-direct when user is trying to access check-ups tab without any profiles
					if (tabTag.equalsIgnoreCase(getString(R.string.checkups_title))) {
						if (!preferences.contains("profileId")) {
							tabHost.setCurrentTab(1); //force profiles tab
						}
					}
				}
			});
		} 
		
		// This is checked separately from the settings case because the two request codes are
		// independent.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			reminderDisplayed = true;
		}
	}
	
	/*
	 * The Options Menu is enabled in this Activity
	 * */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;
        
        switch(item.getItemId()) {
            case R.id.settings:
            	Intent i = new Intent(this, SettingsActivity.class);
            	// Request code 1 is what onActivityResult uses to rebuild the tabs after settings.
            	startActivityForResult(i, 1);
            	break;
            default:
                // Items other than settings go to the default handling, and its result is
                // returned.
                selected = super.onOptionsItemSelected(item);
        }

        return selected;
    }
	
	/**
	 * Public so that other code holding this activity can change the visible tab by index.
	 */
	public void switchTab(int tabId) {
		tabHost.setCurrentTab(tabId);
	}
	
	private void addTabs(TabHost tabHost) {
		Intent i = new Intent(this, HomeActivityGroup.class);
		addTab(tabHost, getString(R.string.home_title), R.drawable.tab_home_icon_selector, i);
		
		i = new Intent(this, SelectProfileActivityGroup.class);
		addTab(tabHost, getString(R.string.profiles_title), R.drawable.tab_profiledaten_icon_selector, i);
		
		i = new Intent(this, UserCheckupActivityGroup.class);
		addTab(tabHost, getString(R.string.checkups_title), R.drawable.tab_vorsorge_icon_selector, i);
		
		i = new Intent(this, SpeechActivityGroup.class);
		addTab(tabHost, getString(R.string.dictionary_title), R.drawable.tab_vocabulary_icon_selector, i);
		
		i = new Intent(this, ExtrasActivityGroup.class);
		addTab(tabHost, getString(R.string.impressum_title), R.drawable.tab_impressum_icon_selector, i);
	}
	
	private void addTab(TabHost tabHost, String name, int icon, Intent i) {
		// The tab name is used both as the tag and as the label, which the tag comparisons in the
		// listeners rely on.
		TabHost.TabSpec ts = tabHost.newTabSpec(name);
		// Each tab gets its own header inflated with no parent, showing the icon selector and the
		// name.
		View tabHeader = LayoutInflater.from(this).inflate(R.layout.tab_header_layout, null);
		
		ImageView img = (ImageView)tabHeader.findViewById(R.id.tab_icon);
		img.setImageResource(icon);
		
		TextView tv = (TextView)tabHeader.findViewById(R.id.tab_text);
		tv.setText(name);
		
		ts.setIndicator(tabHeader);
		ts.setContent(i);
		tabHost.addTab(ts);	
	}
}
