package de.lansanix.healthcare.activitygroups;

import android.content.Intent;
import android.os.Bundle;

import de.lansanix.healthcare.activities.SelectProfileActivity;

/**
 * This Activity group handles all activities related to the
 * {@link SelectProfileActivity}
 * 
 * @see AbstractActivityGroup
 */

public class SelectProfileActivityGroup extends AbstractActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Root child. Finishing it switches to tab 0 instead of popping it.
		startChildActivity("SelectProfileActivity", new Intent(this,
				SelectProfileActivity.class));

	}
}
