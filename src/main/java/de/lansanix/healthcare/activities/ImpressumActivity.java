/*
 * Shows the legal notice screen: the title comes from a string resource, and the impressum_text
 * resource goes through Html.fromHtml, so markup in it appears as styled text. The back button
 * only finishes the activity.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.lansanix.healthcare.R;

public class ImpressumActivity extends Activity {
    private TextView impressumText;
    private TextView title;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum_activity_layout);
        
        title = (TextView) findViewById(R.id.impressum_screen_title);
        title.setText(getString(R.string.impressum_title));
        
        impressumText = (TextView) findViewById(R.id.impressum_text);
        impressumText.setText(Html.fromHtml(getString(R.string.impressum_text)));
    }
    
    /**
     * Public with a single View parameter, the signature that an android:onClick handler needs.
     */
    public void onBtnBackClick(View view) {
		finish();
	}
}
