/*
 * Renders each Checkup as a row with an icon picked by substrings of its code and a title looked
 * up as a string resource named after the code. When additional info is enabled, the row also
 * shows a date period and a schedule status for the profile whose id is stored under profileId in
 * the default shared preferences. Periods are counted in days from the profile's birth date or
 * pregnancy dates and formatted as dd.MM.yyyy. A date computed from a day offset that lies before
 * now is shown as today's date.
 */
package de.lansanix.healthcare.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * {@link ArrayAdapter} for displaying all lists of {@link Checkup}
 * 
 * 
 */
public class CheckUpListAdapter extends ArrayAdapter<Checkup> {
	
	private Context context;
	
	private int textViewResourceId;
	
	private List<Checkup> checkups;
	
	/**
	 * When false, rows show only the icon and title, and the profile lookup, period and status
	 * below are skipped.
	 */
	private boolean displayAdditionalInfo;
	
	/**
	 * Created once per adapter and queried for every row while additional info is shown.
	 */
	private UserDao userDao;
	
	private CheckupDao checkupDao;
	
	private SharedPreferences preferences;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	
	
	private static final String DATE_FORMAT = "dd.MM.yyyy";
	
	
	/**
	 * Initializes {@link CheckUpListAdapter}
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param checkups
	 * @param displayAdditionalInfo
	 */
	public CheckUpListAdapter( Context context, int textViewResourceId, List<Checkup> checkups, boolean displayAdditionalInfo ) {
		super( context, textViewResourceId, checkups );
		
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.checkups = checkups;
		this.displayAdditionalInfo = displayAdditionalInfo;
		
		this.userDao = new UserDao( context );
		this.checkupDao = new CheckupDao( context );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row from the layout given to the constructor; convertView is
        // not reused.
        View v = vi.inflate(this.textViewResourceId, null);
        
        ImageView icon = (ImageView)v.findViewById(R.id.list_item_profile_pic);
        // The code tests run in this order and the first match wins, so a code containing UU never
        // reaches the later tests.
        if( this.checkups.get(position).getCode().contains("UU") ){
        	icon.setBackgroundResource(R.drawable.uu);
        }else if( this.checkups.get(position).getCode().contains("I") || this.checkups.get(position).getCode().contains("V")   && !this.checkups.get(position).getCode().contains("Z")){
        	icon.setBackgroundResource(R.drawable.i);
        } else if( this.checkups.get(position).getCode().contains("FE") ){
        	icon.setBackgroundResource(R.drawable.fe);
        } else if (this.checkups.get(position).getCode().contains("S") ){
        	icon.setBackgroundResource(R.drawable.s);
        } else if (this.checkups.get(position).getCode().contains("ZV")){
        	icon.setBackgroundResource(R.drawable.zv);        	
        } else if (this.checkups.get(position).getCode().contains("travel_vaccination")){
        	icon.setBackgroundResource(R.drawable.travel_vaccination);        	
        } else if (this.checkups.get(position).getCode().contains("info_")){
        	icon.setBackgroundResource(R.drawable.icon_information);        	
        }      
        
        TextView name = (TextView)v.findViewById(R.id.list_item_profile_name);
        
        // For a code X, the title is the string resource named X_title in the app package.
        name.setText( this.context.getResources().getIdentifier(this.checkups.get(position).getCode() + "_title", "string", "de.lansanix.healthcare") );
        
        if( this.displayAdditionalInfo ){
        	// The id is read from the profileId preference, with -1 used when it is absent.
        	UserProfile profile = this.userDao.getUserProfileById( this.preferences.getInt("profileId", -1) );
        	
        	Calendar c1 = Calendar.getInstance();
        	Calendar c2 = Calendar.getInstance();
        	
        	String from, to;
        	        	
        	if( profile.isPregnant() && this.checkups.get(position).getCode().contains("S") ){
        		c1.setTime( profile.getPregStart() );
        		c2.setTime( profile.getPregStart() );
        		
        		// For S10 and S11, both dates count from the pregnancy end instead.
        		if( this.checkups.get(position).getCode().equals("S10") || this.checkups.get(position).getCode().equals("S11") ){
        			c1.setTime( profile.getPregEnd() );
        			c2.setTime( profile.getPregEnd() );
        		}
        		
        		from = this.setFromDate(c1, this.checkups.get(position).getDay_from());
        		to = this.setToDate(c2, this.checkups.get(position).getDay_to());        		
        		
        	}else if( profile.isPregnant() && ( this.checkups.get(position).getCode().contains("I") || this.checkups.get(position).getCode().contains("FE")) ){
        		c1.setTime( profile.getPregEnd() );
        		c2.setTime( profile.getBirthDate() );
        		
        		from = this.sdf.format(c1.getTime());
        		to = this.setToDate(c2, this.checkups.get(position).getDay_to());
        		
        	}else{
        		c1.setTime( profile.getBirthDate() );
        		c2.setTime( profile.getBirthDate() );
        		
        		from = this.setFromDate(c1, this.checkups.get(position).getDay_from());
        		to = this.setToDate(c2, this.checkups.get(position).getDay_to());
        	}
        	
        	LinearLayout top = (LinearLayout)v.findViewById(R.id.list_item_additional_info_top);
        	top.setVisibility(View.VISIBLE);
        	
        	LinearLayout bot = (LinearLayout)v.findViewById(R.id.list_item_additional_info_bottom);
        	bot.setVisibility(View.VISIBLE);
        	
        	TextView topLabel = (TextView)v.findViewById(R.id.top_textview_label);
        	topLabel.setText(this.context.getString(R.string.checkup_period));
        	
        	TextView botLabel = (TextView)v.findViewById(R.id.bottom_textView_label);
        	botLabel.setText(this.context.getString(R.string.checkup_status));
        	
        	TextView period = (TextView)v.findViewById(R.id.list_item_profile_sex);
        	period.setText(from + " - " + to);
        	
        	TextView status = (TextView)v.findViewById(R.id.list_item_profile_date);        	
        	
        	// Not done shows in dark red and done in green. Any other value keeps the layout's text.
        	switch( this.checkupDao.getCheckupScheduledForUser( this.checkups.get(position).get_id(), profile.get_id() ) ){
        		// An unscheduled checkup gets the available text and keeps the layout's text
        		// colour.
        		case CheckupDao.NO_SCHEDULE: status.setText(this.context.getString(R.string.checkup_available));
        		break;
        		case CheckupDao.UNCOMPLETED: status.setText( this.context.getString(R.string.checkup_undone));
        				status.setTextColor( this.context.getResources().getColor(R.color.aokDarkRed));
        		break;
        		case CheckupDao.COMPLETED: status.setText( this.context.getString(R.string.checkup_done));
				status.setTextColor( this.context.getResources().getColor(R.color.aokBrightGreen));
        		break;
        		default: break;
        	}
        }
        
        return v;
	}
	
	/**
	 * Adds daysFrom to c1 in place and formats it, showing today's date instead when the result is
	 * before now. For birth date 01.01.2020 and daysFrom 30, it prints 31.01.2020 if that date is
	 * still ahead.
	 */
	private String setFromDate( Calendar c1, int daysFrom ){
		String from;
		c1.add( Calendar.DAY_OF_MONTH, daysFrom );
		
		if( c1.getTime().before( Calendar.getInstance().getTime() ) ){
			from = (sdf.format(Calendar.getInstance().getTime()));
		}else{
			from = (sdf.format(c1.getTime()));
		}
		
		return from;
	}
	
	/**
	 * Works like setFromDate for the period end: birth date 01.01.2020 with daysTo 365 gives
	 * 31.12.2020, and a past result prints today's date.
	 */
	private String setToDate( Calendar c2, int daysTo ){
		String to;
		// very large day counts are shown as "infinite"
		if( daysTo < 3539927 ){
			c2.add( Calendar.DAY_OF_MONTH, daysTo );
		
			if( c2.getTime().before( Calendar.getInstance().getTime() ) ){
				to = (sdf.format(Calendar.getInstance().getTime()));
			}else{
				to = (sdf.format(c2.getTime()));
			}
		
		}else{
			to = this.context.getString(R.string.general_string_infinite);
		}
		return to;
	}

}
