/*
 * Shows the travel vaccination title and text on the impressum layout, rendering the text from
 * HTML, and closes when the back button is pressed.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.lansanix.healthcare.R;

/***************************************************************************************************
 * Activity to display information about travel vaccinations.
 */
public class TravelVaccinationInfoActivity extends Activity {
    
    private TextView title;
    private TextView travelVaccinationText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The impressum layout is reused, so the view ids below belong to that layout.
        setContentView(R.layout.impressum_activity_layout);
        
        title = (TextView)findViewById(R.id.impressum_screen_title);
        title.setText(getString(R.string.travel_vaccination_title));
        
        travelVaccinationText = (TextView)findViewById(R.id.impressum_text);
        // Html.fromHtml turns markup in the description string into styled text.
        travelVaccinationText.setText(Html.fromHtml(getString(R.string.travel_vaccination_description)));
    }
    
    /********************************************************************************
     * callback for back button to close this activity. 
     * 
     * @param view the clicked button
     */
    public void onBtnBackClick(View view){
        // Finishing returns to whichever screen started this one.
        finish();
    }
}
