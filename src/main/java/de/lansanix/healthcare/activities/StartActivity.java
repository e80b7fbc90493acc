/*
 * Start screen with five tiles, each opening CategorizedCheckupActivity for one category code. The
 * activity is started as a child of the hosting AbstractActivityGroup under the id
 * "view_all_checkups", so it runs inside the group instead of as a separate screen. The pregnancy
 * tile's title comes from a string resource rendered as HTML.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;

public class StartActivity extends Activity {
    
    private RelativeLayout dental;
    private RelativeLayout pediatric;
    private RelativeLayout vaccination;
    private RelativeLayout prevention;
    private RelativeLayout pregnancy;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity_layout);
        
        pediatric = (RelativeLayout)findViewById(R.id.pediatric);
        pediatric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategorizedCheckupActivity("UU");
            }
        });
        
        dental = (RelativeLayout)findViewById(R.id.dental);
        dental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategorizedCheckupActivity("ZV");
            }
        });
        
        vaccination = (RelativeLayout)findViewById(R.id.vaccination);
        vaccination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategorizedCheckupActivity("I");
            }
        });
        
        prevention = (RelativeLayout)findViewById(R.id.prevention);
        prevention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategorizedCheckupActivity("FE");
            }
        });
        
        TextView preg = (TextView)findViewById(R.id.start_activity_pregnancy_item_title);
        // Html.fromHtml lets markup in the title string resource show as formatted text.
        preg.setText(Html.fromHtml(getString(R.string.checkup_pregnancy_title)));
        pregnancy = (RelativeLayout)findViewById(R.id.pregnancy);
        pregnancy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategorizedCheckupActivity("S");
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    /**
     * The code is passed as the "category" extra, and the cast requires a parent
     * AbstractActivityGroup to host the child activity.
     */
    private void startCategorizedCheckupActivity(String category){            
        Intent i = new Intent(this, CategorizedCheckupActivity.class);
        
        i.putExtra("category", category);
        
        ((AbstractActivityGroup)getParent()).startChildActivity("view_all_checkups", i);
    }
    
}
