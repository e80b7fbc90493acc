package de.lansanix.healthcare.activitygroups;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import de.lansanix.healthcare.activities.CalendarActivity;
import de.lansanix.healthcare.activities.CategorizedCheckupActivity;
import de.lansanix.healthcare.activities.CheckUpListActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.ProfileDetailsActivity;

import java.util.Stack;

/**
 *         This abstract class handles common tasks for ActivityGroups like
 *         storing child activities and passing virtual transitions from the
 *         tabs to the child activities
 */
public abstract class AbstractActivityGroup extends ActivityGroup {

	private SharedPreferences preferences;
	
	// Ids of the started child activities; the top of the stack is the
	// activity currently shown
	protected Stack<String> childIds = new Stack<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	// This function overrides the finish() function that is to be called by the
	// child activities in this intent
	// It destroys the current activity and starts the previous activity on the
	// activity stack
	@Override
	public void finishFromChild(Activity child) {
		// With only the root child left nothing is popped; the host switches to tab 0 instead, so
		// the stack never becomes empty here.
		if (childIds.size() == 1) {
			switchTab(0);
		} else {
			// The current child is removed from the childIds and the
			// previous one is started again

			String topActivityId = childIds.pop();
			LocalActivityManager manager = getLocalActivityManager();
			// The finished child's id is popped before the peek, so the peek returns the child
			// below it. Destroying with finish=true also drops it from the LocalActivityManager.
			manager.destroyActivity(topActivityId, true);
			String secondId = childIds.peek();
			// The previous child is restarted under its own id with its own intent, and its window
			// replaces the content view.
			Intent secondIntent = manager.getActivity(secondId).getIntent();
			Window newWindow = manager.startActivity(secondId, secondIntent);
			setContentView(newWindow.getDecorView());
		}
		
		// Forget the stored list scroll positions of the finished child
		if (child instanceof CategorizedCheckupActivity) {
			Bundle extras = child.getIntent().getExtras();
			if (extras != null && extras.containsKey("category")) {
				String checkupCategory = extras.getString("category");
				// Scroll positions are stored per category as "<category>_firstVisibleListItem"
				// and "<category>_listTop".
				this.preferences.edit()
						.remove(checkupCategory + "_firstVisibleListItem")
						.remove(checkupCategory + "_listTop").commit();
			}
		}
		
		
		if (child instanceof CheckUpListActivity){
			// The contains check keeps the -1 default from ever building a key. List and calendar
			// positions use the numeric profile id as prefix.
			if (this.preferences.contains("profileId")){
				String profile = String.valueOf(this.preferences.getInt("profileId", -1));
				this.preferences.edit().remove(profile+ "_firstVisibleListItem")
				.remove(profile + "_listTop").commit();
			}			
		}
		
		if (child instanceof CalendarActivity){
			if (this.preferences.contains("profileId")){
				String profile = String.valueOf(this.preferences.getInt("profileId", -1));
				this.preferences.edit().remove(profile+ "_cal_firstVisibleListItem")
				.remove(profile + "_cal_listTop").commit();
			}			
		}
	}

	// This function starts the child activities by creating a new Window which
	// will replace the current activity before the current activity returns to
	// the focus.
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// The id is pushed only when a window came back, so a failed start leaves the stack
		// unchanged. Starting an id twice pushes it twice.
		if (window != null) {
			childIds.push(id);
			setContentView(window.getDecorView());
		}
	}

	// This function serves as an entry point for the buttons on the child
	// activities to call the original switchTab method, which is in the
	// MainActivity.
	public void switchTab(int tabId) {
		// Every group must be hosted by MainActivity, or this cast throws.
		MainActivity mainActivity = (MainActivity) getParent();
		mainActivity.switchTab(tabId);
	}

	// Method to pass onActivityResult virtually between the parent and the child
	// components
	// The activity that returns is always the current activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current child is taken from the LocalActivityManager

		Activity currentActivity = getLocalActivityManager()
				.getCurrentActivity();
		// Only ProfileDetailsActivity gets forwarded results. Results for any other child are
		// dropped.
		if (currentActivity instanceof ProfileDetailsActivity) {
			ProfileDetailsActivity currentProfileDetailsActivity = (ProfileDetailsActivity) currentActivity;

			currentProfileDetailsActivity.onActivityResult(requestCode,
					resultCode, data);

		}

	}

	
	// BACK-Button for deeper nestings
	@Override
	public void onBackPressed() {
		if (!childIds.isEmpty()) {
			Activity current = getLocalActivityManager().getActivity(
					childIds.peek());
			// finish() on a child goes through finishFromChild of this group, which pops the
			// stack.
			current.finish();
		}
	}

	
}
