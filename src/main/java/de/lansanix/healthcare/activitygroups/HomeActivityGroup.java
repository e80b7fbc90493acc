package de.lansanix.healthcare.activitygroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.lansanix.healthcare.activities.StartActivity;

/**
 * This Activity group handles all activities related to the {@link StartActivity}
 * @see AbstractActivityGroup
 * 
 */
public class HomeActivityGroup extends AbstractActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startChildActivity("StartActivity", new Intent(this, StartActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();				
	}
	
	/**
	 * Special: This activity group has its own stack, with start activity as first member
	 * removing the last activity from the stack requires terminating
	 * the whole activity group
	 */
	@Override
	public void finishFromChild(Activity child) {
		// Unlike the other groups, finishing the root StartActivity finishes the whole group
		// instead of switching to tab 0.
		if (childIds.size() == 1) {
			this.finish();
		} else{
		super.finishFromChild(child);
		}
	}
	
	/**
	 * Finishes child activities until the {@link StartActivity} is the current one
	 */
	public void clearActivityStack(){
		// Each finish() runs finishFromChild, which pops one id and shows the previous child,
		// until StartActivity is on top.
		while(!(this.getCurrentActivity() instanceof StartActivity) ){
			this.getCurrentActivity().finish();
		}
	}
}
