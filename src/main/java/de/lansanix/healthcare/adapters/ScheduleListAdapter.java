/*
 * Builds one list row per scheduled checkup. Each row shows an icon and a title chosen from the
 * checkup's code, plus the scheduled date split into year, month and day. For every row the
 * checkup is looked up by the schedule's checkup_id through a CheckupDao created in the
 * constructor. The date block's background marks the entry as done, or as late when it is still
 * open and falls before today. One SimpleDateFormat is shared by all rows and is re-patterned for
 * each field.
 */
package de.lansanix.healthcare.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.domain.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * List adapter for scheduled checkups: shows the checkup's icon and title
 * and the scheduled date, marked as done or late.
 * 
 */

public class ScheduleListAdapter extends ArrayAdapter<Schedule> {

	private List<Schedule> scheduled;

	private int textViewResourceId;

	private Context context;
	private CheckupDao checkupDao;

	/**
	 * Reused for every row; each field sets its own pattern before formatting, so every format
	 * call must come right after its matching applyPattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat();
	
	public ScheduleListAdapter(Context context, int textViewResourceId,
			List<Schedule> objects) {

		super(context, textViewResourceId, objects);

		this.context = context;

		this.textViewResourceId = textViewResourceId;

		this.scheduled = objects;
		checkupDao = new CheckupDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(textViewResourceId, null);
		RelativeLayout content = (RelativeLayout) view
				.findViewById(R.id.simple_list_item_content);
		content.setBackgroundResource(R.drawable.list_item_bg);
		
		// in dip:
		float scale= context.getResources().getDisplayMetrics().density;
		// Converts 25 dip to pixels and rounds to nearest, e.g. density 1.5 gives 37.5 + 0.5 = 38
		// px of right padding.
		int paddingInPx =  (int) ((25 * scale) + 0.5f);
		content.setPadding(0, 0, paddingInPx, 0);

		ImageView profilePicture = (ImageView) view
				.findViewById(R.id.list_item_profile_pic);
		
		// Earlier checks win: a code containing both "I" and "S" gets the i icon. A code matching
		// none of the five leaves the layout's default image.
		if(checkupDao.getCheckupById(scheduled.get(position).getCheckup_id()).getCode().contains("UU")){
			profilePicture.setBackgroundResource(R.drawable.uu);
		} else if(checkupDao.getCheckupById(scheduled.get(position).getCheckup_id()).getCode().contains("I")){
			profilePicture.setBackgroundResource(R.drawable.i);
		} else if(checkupDao.getCheckupById(scheduled.get(position).getCheckup_id()).getCode().contains("FE")){
			profilePicture.setBackgroundResource(R.drawable.fe);
		} else if(checkupDao.getCheckupById(scheduled.get(position).getCheckup_id()).getCode().contains("S")){
			profilePicture.setBackgroundResource(R.drawable.s);
		}else if(checkupDao.getCheckupById(scheduled.get(position).getCheckup_id()).getCode().contains("ZV")){
			profilePicture.setBackgroundResource(R.drawable.zv);
		}

		TextView name = (TextView) view.findViewById(R.id.list_item_profile_name);

		// getIdentifier returns 0 when no string named code + "_cal_title" exists. Then the plain
		// code + "_title" string is shown; otherwise the _cal_title string is parsed as HTML.
		if(context.getResources().getIdentifier(checkupDao
				.getCheckupById(scheduled.get(position).getCheckup_id())
				.getCode()+ "_cal_title", "string", "de.lansanix.healthcare") == 0){
			name.setText(context.getResources().getString(
					context.getResources().getIdentifier(checkupDao
							.getCheckupById(scheduled.get(position).getCheckup_id())
							.getCode()+ "_title", "string", "de.lansanix.healthcare")));
		} else {
			name.setText(Html.fromHtml(context.getResources().getString(
					context.getResources().getIdentifier(checkupDao
							.getCheckupById(scheduled.get(position).getCheckup_id())
							.getCode() + "_cal_title", "string",
							"de.lansanix.healthcare"))));
		}

		LinearLayout date = (LinearLayout) view.findViewById(R.id.scheduled_date);
		date.setVisibility(View.VISIBLE);
		Date s = scheduled.get(position).getScheduled();
		// Completion is checked first, so a done entry is never marked late. An open entry is late
		// only if it is strictly before the start of today, so one due today keeps the layout's
		// normal background.
		if (scheduled.get(position).getCompleted()) {
			date.setBackgroundResource(R.drawable.calendar_date_background_done);
		} else if(s.before(ScheduleDao.startOfDay(Calendar.getInstance().getTime()))){
			date.setBackgroundResource(R.drawable.calendar_date_background_late);
		}
		
		sdf.applyPattern("yyyy");
		TextView year = (TextView) view.findViewById(R.id.scheduled_year);
		year.setText(sdf.format(s));
		// "MMMM" gives the full month name in the default locale.
		sdf.applyPattern("MMMM");
		TextView month = (TextView) view.findViewById(R.id.scheduled_month);
		month.setText(sdf.format(s));
		sdf.applyPattern("dd");
		TextView day = (TextView) view.findViewById(R.id.scheduled_day);
		day.setText(sdf.format(s));

		return view;
	}
}
