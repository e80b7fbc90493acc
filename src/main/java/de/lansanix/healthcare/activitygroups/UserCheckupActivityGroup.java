package de.lansanix.healthcare.activitygroups;

import android.content.Intent;
import android.os.Bundle;

import de.lansanix.healthcare.activities.CheckUpDetailsActivity;
import de.lansanix.healthcare.activities.CheckUpListActivity;

/**
 * This Activity group handles all activities related to the {@link CheckUpListActivity}
 * @see AbstractActivityGroup
 * 
 *
 */
public class UserCheckupActivityGroup extends AbstractActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Root child; it stays on the stack, since finishing it switches tabs.
		startChildActivity("CheckupListActivity", new Intent(this,
				CheckUpListActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();		
		/*
		 *  If returning to this Activity while the {@link CheckUpDetailsActivity}
		 *  is shown, finish the {@link CheckUpDetailsActivity}
		 */
		if (this.getCurrentActivity()!=null){
			// Coming back to this group while details are shown finishes them, which pops back to
			// the list through finishFromChild.
			if( this.getCurrentActivity() instanceof CheckUpDetailsActivity){
				this.getCurrentActivity().finish();				
			}
		}			
	}
}
