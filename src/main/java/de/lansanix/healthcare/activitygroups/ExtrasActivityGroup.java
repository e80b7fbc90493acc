/*
 * Starts this group with ImpressumActivity as its initial child under the id ExtrasActivity,
 * relying on the inherited child-stack handling.
 */
package de.lansanix.healthcare.activitygroups;

import android.content.Intent;
import android.os.Bundle;

import de.lansanix.healthcare.activities.ImpressumActivity;

public class ExtrasActivityGroup extends AbstractActivityGroup {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startChildActivity("ExtrasActivity", new Intent(this, ImpressumActivity.class));
	}
}
