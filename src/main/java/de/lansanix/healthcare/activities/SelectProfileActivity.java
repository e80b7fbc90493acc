/*
 * Lists the stored user profiles and lets the user pick one as the current profile by writing its
 * id under "profileId" in the default shared preferences. Item clicks either finish the screen,
 * when the intent carried "closeAfterSelected" as true, or ask the parent AbstractActivityGroup to
 * switch to tab 2. onResume reloads the profiles from UserDao into the list the adapter already
 * holds and shows the stored profile's name and the edit button. The toggle puts the adapter into
 * removing mode, during which item clicks select nothing. Add and edit both open
 * ProfileDetailsActivity, with -1 or the stored profile's id.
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;
import de.lansanix.healthcare.adapters.ProfilesListAdapter;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectProfileActivity extends Activity {
    
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    
    /**
     * Read from the intent extras; while true, selecting a profile or pausing finishes the
     * activity, and it is reset to false before each finish.
     */
    private boolean closeAfterSelected = false;
    
    /**
     * The adapter is built around this same list instance, so onResume refills it in place rather
     * than assigning a new list.
     */
    private List<UserProfile> userProfiles;
    private ToggleButton removeProfile;
    private Button addProfile;
    private UserDao userDao;
    private TextView profileName;
    /**
     * Mirrors the remove toggle; while true, item clicks do not change the stored profile.
     */
    private boolean removeEnabled = false;
    private ListView profilesList;
    private Button editProfile;
    /**
     * Loaded in onResume from the stored "profileId"; the edit button opens the details screen
     * with this profile's id.
     */
    private UserProfile user;
    
    private SharedPreferences preferences;
    
    private SharedPreferences.Editor editor;
    
    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_profile_activity_layout);
        
        // preferences and preferences editor
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is kept so that each item click can reuse it.
        editor = preferences.edit();
        
        Bundle extras = getIntent().getExtras();
        
        if(extras != null && extras.containsKey("closeAfterSelected")){
            closeAfterSelected = extras.getBoolean("closeAfterSelected");
        }
        
        userDao = new UserDao(this);
        userProfiles = new ArrayList<UserProfile>();
        
        addProfile = (Button)findViewById(R.id.select_profile_activity_add_profile);
        editProfile = (Button)findViewById(R.id.select_profile_activity_edit_profile);
        
        removeProfile = (ToggleButton)findViewById(R.id.select_profile_activity_remove_profile);
        
        profileName = (TextView)findViewById(R.id.select_profile_activity_selected_profile_name);
        
        profilesList = (ListView)findViewById(R.id.profiles_list);
        
        // The adapter gets the parent activity as its context, the shared profile list, the DAO
        // and the name view and edit button.
        profilesList.setAdapter(new ProfilesListAdapter(
        		getParent(), R.layout.simple_list_item, userProfiles, false, userDao, profileName, editProfile));
        profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	if(!removeEnabled){
	                // The id comes from the adapter's item at the clicked position, and commit
	                // writes it synchronously before the screen changes.
	                editor.remove("profileId").putInt("profileId", ((UserProfile)parent.getAdapter().getItem(position)).get_id()).commit();
	                if(closeAfterSelected){
	                	// Reset before finishing so that the onPause check that follows does not
	                	// call finish a second time.
	                	closeAfterSelected = false;
	                    finish();
	                }else{
	                	((AbstractActivityGroup)getParent()).switchTab(2);
	                }
            	}
            }
        });
        
        addProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 is the marker for a new profile, so no id extra is passed.
                startProfileDetailsActivity(-1);
            }
        });
        
        removeProfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches only differ in the value; invalidateViews redraws the visible rows
                // so they reflect the adapter's new removing mode.
                if(isChecked){
                    removeEnabled = true;
                    ((ProfilesListAdapter)profilesList.getAdapter()).setRemovingEnabled(removeEnabled);
                    profilesList.invalidateViews();
                }else{
                    removeEnabled = false;
                    ((ProfilesListAdapter)profilesList.getAdapter()).setRemovingEnabled(removeEnabled);
                    profilesList.invalidateViews();
                }
            }
        });
        
        editProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startProfileDetailsActivity(user.get_id());
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Clearing and refilling picks up profiles added, edited or removed on the details screen.
        userProfiles.clear();
        userProfiles.addAll(userDao.getAllProfiles());
        ((ProfilesListAdapter)profilesList.getAdapter()).notifyDataSetChanged();
        
        if(preferences.contains("profileId")){
            // The -1 default is never used here, because the key was checked to exist.
            user = userDao.getUserProfileById(preferences.getInt("profileId", -1));
            profileName.setText(user.getName());
            profileName.setVisibility(View.VISIBLE);
            editProfile.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onPause(){
        super.onPause();
        
        // Unchecking fires the toggle listener, so removing mode is always switched off when the
        // screen is left.
        removeProfile.setChecked(false);
        
        // When opened only to pick a profile, leaving the screen by any route also closes it.
        if(closeAfterSelected){
        	closeAfterSelected = false;
            finish();
        }
    }
    
    // -1 opens the details screen for a new profile
    private void startProfileDetailsActivity(int profileId){
        Intent i = new Intent(this, ProfileDetailsActivity.class);
        // For -1 no extra is added, so the details activity sees no "profileId" at all.
        if(profileId != -1){
            i.putExtra("profileId", profileId);
        }
        startActivity(i);
    }
    
    /********************************************************************************
     * callback for clicking on the back arrow to close this activity.
     * 
     * @param view the clicked button
     */
    public void onBtnBackClick(View view){
    	removeProfile.setChecked(false);
        finish();
    }
    
}
