package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;
import de.lansanix.healthcare.adapters.CheckUpListAdapter;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.domain.Checkup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity to display list of checkups of specific type
 */
public class CategorizedCheckupActivity extends Activity {
	/**
	 * ListView, to display checkups
	 */
	private ListView checkups;

	/**
	 * Checkup category title text view
	 */
	private TextView title;

	/**
	 * Checkup DAO, to fetch list of checkups
	 */
	private CheckupDao checkupDao;

	/**
	 * List of checkups to display
	 */
	private List<Checkup> list;

	/**
	 * Checkup category
	 */
	private String checkupCategory;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorized_checkup_activity);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		//initializes DAO
		checkupDao = new CheckupDao(this);
		//initializes list
		list = new ArrayList<Checkup>();
		//get GUI components
		title = (TextView) findViewById(R.id.checkup_category_title);
		checkups = (ListView) findViewById(R.id.checkups_list);

		//get extras passed into activity
		Bundle extras = getIntent().getExtras();
		//check if it has info about checkup category
		if (extras != null && extras.containsKey("category")) {
			checkupCategory = extras.getString("category");
			Checkup c = new Checkup();

			// An unrecognised category leaves the title unchanged and the header entry without a
			// code, but it is still added at position 0.
			if (checkupCategory.equals("UU")) {
				//Pediatric checkups
				title.setText(getString(R.string.checkup_pediatric_title));
				c.setCode("info_checkup_pediatric");
			} else if (checkupCategory.equals("ZV")) {
				//Dental checkups
				title.setText(Html.fromHtml(getString(R.string.checkup_dental_title)));
				c.setCode("info_checkup_dental");
			} else if (checkupCategory.equals("I")) {
				//Vaccination checkups
				title.setText(getString(R.string.checkup_vaccination_title));
				c.setCode("info_checkup_vaccination");
			} else if (checkupCategory.equals("FE")) {
				//Prevention checkups
				title.setText(getString(R.string.checkup_prevention_title));
				c.setCode("info_checkup_prevention");
			} else if (checkupCategory.equals("S")) {
				//Pregnancy checkups
				title.setText(Html.fromHtml(getString(R.string.checkup_pregnancy_title)));
				c.setCode("info_checkup_pregnancy");
			}

			// This category is built from the resource array in its given order rather than from
			// the DAO, with a travel entry always last.
			if (checkupCategory.equals("I")) {
				//Vaccination checkup must be put in order, specified in resources
				list = new ArrayList<Checkup>();
				String[] vac = getResources().getStringArray(R.array.vaccination_checkups);
				
				for (String s : vac) {
					Checkup c1 = new Checkup();
					c1.setCode(s);
					list.add(c1);
				}
				
				Checkup travel = new Checkup();
				travel.setCode("travel_vaccination");
				list.add(travel);
			} else {
				//Retrieve checkup via DAO
				list = checkupDao.getCheckupsByType(checkupCategory);
			
				if (checkupCategory.equals("S")) {//order checkup
					// Rotating by -2 moves the first two checkups to the end, e.g. [a,b,c,d]
					// becomes [c,d,a,b]; an empty list is left as is.
					Collections.rotate(list, -2);	
				}
			
				if (checkupCategory.equals("FE")) {//order checkup
					// Rotating by -1 moves the first checkup to the end, e.g. [a,b,c] becomes
					// [b,c,a].
					Collections.rotate(list, -1);
				}
			}
			
			// The info entry is inserted after reordering so the rotations never move it off the
			// first position. Saved list positions count this entry.
			list.add(0, c);

			checkups.setAdapter(new CheckUpListAdapter(this, R.layout.universal_list_item, list, false));
			
			checkups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// opens checkup details activity
					startCheckUpDetailsActivity((Checkup) parent.getAdapter().getItem(position), false, checkupCategory);
				}
			
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs after onCreate has set the adapter, so the saved index refers to the list including
		// the header entry.
		restoreListPosition();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		saveListPosition();
	}
	
	/**
	 * Opens Checkup Details activity
	 * @param checkup - checkup to open details 
	 * @param allowScheduling - whether scheduling is allowed in checkup details
	 * @param checkupCategory - checkup category
	 */
	private void startCheckUpDetailsActivity(Checkup checkup, boolean allowScheduling, String checkupCategory) {
		Intent i = new Intent(this, CheckUpDetailsActivity.class);
		i.putExtra("checkup", checkup);
		i.putExtra("allowScheduling", allowScheduling);
		i.putExtra("category", checkupCategory);
		
		((AbstractActivityGroup)getParent()).startChildActivity("check_up_details_1", i);
	}

	/**
	 * onClick listener for back button
	 * @param view - handle on button
	 */
	public void onBtnBackClick(View view) {
		finish();
	}
	
	private void saveListPosition() {
		// Keys are prefixed with the category, so each category list remembers its own scroll
		// position, e.g. "FE_firstVisibleListItem". With no category extra, the prefix becomes the
		// text "null".
		editor.putInt(checkupCategory + "_firstVisibleListItem", checkups.getFirstVisiblePosition());
		View v = checkups.getChildAt(0);
		editor.putInt(checkupCategory + "_listTop", (v == null) ? 0 : v.getTop());
		editor.commit();
	}
	
	private void restoreListPosition() {
		if (preferences.contains(checkupCategory + "_firstVisibleListItem") && preferences.contains(checkupCategory + "_listTop")) {
			int firstVisibleListItem = preferences.getInt(checkupCategory + "_firstVisibleListItem", -1);
			
			if (firstVisibleListItem >= 0) {
				checkups.setSelectionFromTop(firstVisibleListItem, preferences.getInt(checkupCategory + "_listTop", 0));
			}
		}
	}
}
