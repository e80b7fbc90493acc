package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Schedule;
import de.lansanix.healthcare.domain.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity to show the missed schedule list of every user that has missed schedules
 */
public class ReminderActivity extends Activity {

    private UserDao userDao;
    private ScheduleDao scheduleDao;
    private CheckupDao checkupDao;

    // layout elements
    private LinearLayout container;
    private Button button;

    // SimpleDateFormat for dates handling (format to UI, and parse from UI)
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Set the activity content from a layout resource
	setContentView(R.layout.reminder_activity_layout);

	// userDao instance
	userDao = new UserDao(this);

	// scheduleDao instance
	scheduleDao = new ScheduleDao(this);

	// checkupDao instance
	checkupDao = new CheckupDao(this);

	// get the container layout from layout
	container = (LinearLayout) findViewById(R.id.reminder_schedules_list);

	// get the ok button from layout
	button = (Button) findViewById(R.id.reminder_ok_button);

	// set a click listener for the button
	button.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onBackPressed();
	    }
	});

	// get all user ids to iterate over
	List<Integer> users = userDao.getAllProfilesIds();

	// we need this scale for margins
	final float scale = getResources().getDisplayMetrics().density;

	// layout inflater to inflate new items
	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

	// set fixed layout params
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	// Converts dp to pixels with rounding. 5 dp at density 2.0 gives 10.5, truncated to 10 px.
	params.setMargins(0, 0, 0, (int) (5 * scale + 0.5f));

	for (Integer i : users) {

	    // Only users with missed schedules get a section.
	    if (scheduleDao.userHasMissedSchedules(i)) {

		// the layout which will hold the list
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);

		// get the selected profile from Database
		UserProfile profile = userDao.getUserProfileById(i);

		// inflate view from file
		View view = inflater.inflate(R.layout.reminder_screen_text_view_layout, null);

		// define text view and set user name
		TextView tv = (TextView) view.findViewById(R.id.item_profile_name);
		tv.setText(profile.getName());

		// add the item to the layout list
		layout.addView(view);

		for (Schedule schedule : scheduleDao.getMissedSchedulesByUser(i)) {

		    // inflate view from file
		    View v = inflater.inflate(R.layout.simple_list_item, null);
		    v.setBackgroundResource(R.drawable.list_item_bg_no_arrows);
		    v.setPadding(0, (int) (10 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (10 * scale + 0.5f));

		    // pick the checkup icon by the checkup code
		    ImageView icon = (ImageView) v.findViewById(R.id.list_item_profile_pic);
		    // The first matching substring wins, so this order sets precedence. A code matching
		    // none keeps the layout's default icon.
		    if (checkupDao.getCheckupById(schedule.getCheckup_id()).getCode().contains("UU")) {
			icon.setBackgroundResource(R.drawable.uu);
		    } else if (checkupDao.getCheckupById(schedule.getCheckup_id()).getCode().contains("I")) {
			icon.setBackgroundResource(R.drawable.i);
		    } else if (checkupDao.getCheckupById(schedule.getCheckup_id()).getCode().contains("FE")) {
			icon.setBackgroundResource(R.drawable.fe);
		    } else if (checkupDao.getCheckupById(schedule.getCheckup_id()).getCode().contains("S")) {
			icon.setBackgroundResource(R.drawable.s);
		    } else if (checkupDao.getCheckupById(schedule.getCheckup_id()).getCode().contains("ZV")) {
			icon.setBackgroundResource(R.drawable.zv);
		    }

		    // define text view and set the checkup title
		    TextView name = (TextView) v.findViewById(R.id.list_item_profile_name);
		    // Each checkup code needs a string resource named <code>_title in this package.
		    name.setText(getResources().getIdentifier(checkupDao.getCheckupById(schedule.getCheckup_id()).getCode() + "_title", "string", "de.lansanix.healthcare"));

		    // get date from schedule Item
		    LinearLayout date = (LinearLayout) v.findViewById(R.id.scheduled_date);
		    date.setVisibility(View.VISIBLE);

		    Date d = schedule.getScheduled();

		    // A completed item gets the done background. An open item gets the late background
		    // only if its date has passed; otherwise it keeps the default.
		    if (schedule.getCompleted()) {
			date.setBackgroundResource(R.drawable.calendar_date_background_done);
		    } else {
			// determine if it is upcoming or not
			if (d.before(Calendar.getInstance().getTime())) {
			    // not completed and in the past, so it is late
			    date.setBackgroundResource(R.drawable.calendar_date_background_late);
			}
		    }

		    // handle UI (will changed according to date)
		    sdf.applyPattern("yyyy");
		    TextView year = (TextView) v.findViewById(R.id.scheduled_year);
		    year.setText(sdf.format(d));

		    sdf.applyPattern("MMMM");
		    TextView month = (TextView) v.findViewById(R.id.scheduled_month);
		    month.setText(sdf.format(d));

		    sdf.applyPattern("dd");
		    TextView day = (TextView) v.findViewById(R.id.scheduled_day);
		    day.setText(sdf.format(d));

		    // add the item to the layout list
		    layout.addView(v);

		}

		// add item to the container layout
		container.addView(layout);

	    }

	}

    }

    /**
     * Overridden default functions to handle close functions
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Below API level 5 the framework does not route the back key to onBackPressed, so it is done
	// here.
	if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    onBackPressed();
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
	Intent intent = getIntent();
	// Always reports RESULT_OK to the caller, with the intent that started this screen.
	setResult(RESULT_OK, intent);
	finish();
    }

}
