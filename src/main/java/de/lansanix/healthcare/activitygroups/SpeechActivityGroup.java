package de.lansanix.healthcare.activitygroups;

import android.content.Intent;
import android.os.Bundle;

import de.lansanix.healthcare.activities.DictionarySearchActivity;

/**
 * 
 *         This Activity group handles all activities related to the
 *         {@link DictionarySearchActivity}
 * 
 * @see AbstractActivityGroup
 */
public class SpeechActivityGroup extends AbstractActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Root child. The stack tracks the id "SpeechActivity", not the class name.
		startChildActivity("SpeechActivity", new Intent(this,
				DictionarySearchActivity.class));

	}
}
