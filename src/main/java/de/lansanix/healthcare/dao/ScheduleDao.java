/*
 * Maps rows of the schedule table to Schedule objects and back. Each date is stored twice: as
 * dd.MM.yyyy text and as scheduled_days, a whole-day count since the epoch that the
 * missed-schedule queries compare with today's count. Repeating schedules (nonzero frequency) that
 * lie before today are moved forward in frequency steps while the next step stays inside the
 * checkup's day range, then written back through updateSchedule. Each method closes its connection
 * in finally, so the rescheduling writes run after their reading query has closed.
 */
package de.lansanix.healthcare.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.Schedule;
import de.lansanix.healthcare.domain.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ScheduleDao {

	private DataBaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Day-first text, so the string order of the scheduled column is not date order; comparisons
	 * use scheduled_days or parsed Date values instead.
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	private Context context =null;
	
	public ScheduleDao(Context context) {
		dbHelper = new DataBaseHelper(context);
		this.context = context;
	}
	
	/**
	 * updates a schedule
	 * 
	 * @param schedule
	 * @return long
	 */
	public long updateSchedule(Schedule schedule) {
		try {
			database = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("user_id", schedule.getUser_id());
			values.put("checkup_id", schedule.getCheckup_id());
			// Only the day survives formatting. scheduled_days is written as the object holds it
			// and is not derived from this date here.
			values.put("scheduled", sdf.format(schedule.getScheduled()));
			values.put("scheduled_days", schedule.getScheduled_days());
			values.put("completed",schedule.getCompleted());
			values.put("frequency",schedule.getFrequency());

			// Returns the number of rows changed, 0 when no row has this _id.
			return database.update("schedule", 
					values, "_id = " + schedule.get_id(), null);
		} finally {
			database.close();
		}
	}
	
	/**
	 * creates a schedule
	 * 
	 * @param schedule
	 * @return long
	 */
	public long createSchedule(Schedule schedule) {
		try {
			database = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("user_id", schedule.getUser_id());
			values.put("checkup_id", schedule.getCheckup_id());
			values.put("scheduled", sdf.format(schedule.getScheduled()));
			values.put("scheduled_days", schedule.getScheduled_days());
			values.put("completed",schedule.getCompleted());
			values.put("frequency",schedule.getFrequency());

			// Returns the new row id, or -1 if SQLite rejected the insert; _id is not written.
			return database.insert("schedule", null, values);
		} finally {
			database.close();
		}
	}


	
	/**
	 * gets all schedules
	 * 
	 * @param String array[] with the columns to be returned
	 * @return List<schedules>
	 */
	public List<Schedule> getAllSchedules(String[] columns) {
		
		Cursor cur = null;
		List<Schedule> schedules = new ArrayList<Schedule>();
		
		try {
			
			database = dbHelper.getReadableDatabase();


			// Rows are read by position, 0 (_id) through 5 (completed), so the columns array must
			// name those columns in that order; frequency is not read here.
			cur = database.query("schedule", columns, null, null, null, null, null);


			if (cur.moveToFirst()) {

				do {
					Schedule schedule = new Schedule();
					schedule.set_id(cur.getInt(0));
					schedule.setUser_id(cur.getInt(1));
					schedule.setCheckup_id(cur.getInt(2));
					try {
						// An unparsable date is only printed, and the schedule is still added
						// without a parsed date.
						schedule.setScheduled(sdf.parse(cur.getString(3)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					schedule.setScheduled_days(cur.getInt(4));
					schedule.setCompleted(cur.getInt(5)==1);
					// add schedule to List
					schedules.add(schedule);
					
					

				}while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		return schedules;
	}

	
	
	/**
	 * gets schedule identified by schedule_id
	 * 
	 * @param schedule_id
	 * @return Schedule
	 */
	public Schedule getScheduleById(int schedule_id) {
		
		Schedule schedule = new Schedule();
		Cursor cur = null;
		try {
			
			database = dbHelper.getReadableDatabase();


			// With no matching row an empty Schedule is returned, not null; if several rows
			// matched, the last one's values would remain.
			cur = database.query("schedule", null, "_id = "+schedule_id, null, null, null, null);


			if (cur.moveToFirst()) {

				do {
					schedule.set_id(cur.getInt(0));
					schedule.setUser_id(cur.getInt(1));
					schedule.setCheckup_id(cur.getInt(2));
					try {
						schedule.setScheduled(sdf.parse(cur.getString(3)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					schedule.setScheduled_days(cur.getInt(4));
					schedule.setCompleted(cur.getInt(5)==1);
					schedule.setFrequency(cur.getInt(6));
					
					

				}while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		return schedule;
	}


	
	/**
	 * gets all uncompleted schedules from user userId
	 * 
	 * @param int User_id
	 * @return List<schedules>
	 */
	public List<Schedule> getSchedulesByUser(int user_id) {
		
		Cursor cur = null;
		List<Schedule> schedules = new ArrayList<Schedule>();
		
		try {
			
			database = dbHelper.getReadableDatabase();


			// completed != 1 keeps pending schedules only; the text ordering here is replaced by
			// the Date sort in fixRescheduling.
			cur = database.query("schedule", null, "user_id = "+user_id+" and completed != 1", null, null, null, "scheduled");


			if (cur.moveToFirst()) {

				do {
					Schedule schedule = new Schedule();
					schedule.set_id(cur.getInt(0));
					schedule.setUser_id(cur.getInt(1));
					schedule.setCheckup_id(cur.getInt(2));
					try {
						schedule.setScheduled(sdf.parse(cur.getString(3)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					schedule.setScheduled_days(cur.getInt(4));
					schedule.setCompleted(cur.getInt(5)==1);
					schedule.setFrequency(cur.getInt(6));
					
					
					// add schedule to List
					schedules.add(schedule);
					
				}while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		
		// Now fix up the schedules that are missed that have a frequency greater 0
		
		return fixRescheduling(schedules);
	}

	/**
	 * Rolls each past repeating schedule forward and returns the whole list sorted by date.
	 * Example: scheduled on day 10 with frequency 7 and today day 25, the loop moves it to 17, 24,
	 * then 31 and stops because today is no longer after it; day 31 is saved.
	 */
	private List<Schedule> fixRescheduling(List<Schedule> schedules) {
		Calendar calNew;
		Calendar calNow;
		List<Schedule> result_schedules = new ArrayList<Schedule>();
		
		for (Schedule schedule : schedules) {
			// get today at midnight
			Date today_zero_am = startOfDay(new Date());
			
			// Non-repeating and current schedules pass through unchanged and are not written back.
			if ( schedule.getFrequency() != 0 &&
					schedule.getScheduled().before(today_zero_am)) {
				calNew = Calendar.getInstance();
				calNow = Calendar.getInstance();
				calNow.setTime(today_zero_am);
				calNew.setTime(schedule.getScheduled());
				// add days if rescheduled previously
				while (calNow.after(calNew) && scheduleValidAfterFrequencyPeriod (schedule)) {
					calNew.add(Calendar.DATE, schedule.getFrequency());
					schedule.setScheduled(calNew.getTime());
					schedule.setScheduled_days(schedule.getScheduled().getTime()/DateUtils.DAY_IN_MILLIS);
				}
				
				// change scheduling in db
				updateSchedule (schedule);
			}
		
			result_schedules.add (schedule);
		}
		
		// Sorting here gives chronological order, whatever order the query returned.
		Collections.sort(result_schedules,new Comparator<Schedule>() {
			@Override
			public int compare(Schedule s1, Schedule s2) {
				return s1.getScheduled().compareTo(s2.getScheduled());
			}
			
		});
		
		return result_schedules;		
	}



	/**
	 * Same stepping as the private overload, for all users at once. The query already keeps only
	 * repeating, unfinished schedules before today, so no date check precedes the loop, and
	 * nothing is returned or sorted.
	 */
	public void fixRescheduling() {
		List<Schedule> schedules;
		Calendar calNew;
		Calendar calNow;
		
		schedules  = getAllMissedSchedulesForRescheduling();

		// fix schedule for schedules that have a frequency greater 0
		for (Schedule schedule : schedules) {
			calNew = Calendar.getInstance();
			calNow = Calendar.getInstance();
			calNow.setTime(startOfDay(new Date()));
			calNew.setTime(schedule.getScheduled());
			// add days if rescheduled previously
			while (calNow.after(calNew) && scheduleValidAfterFrequencyPeriod (schedule)) {
				calNew.add(Calendar.DATE, schedule.getFrequency());
				schedule.setScheduled(calNew.getTime());
				schedule.setScheduled_days(schedule.getScheduled().getTime()/DateUtils.DAY_IN_MILLIS);
			}
			
			// change scheduling in db
			updateSchedule (schedule);
		}		
	}

	/*
	 * Helper method to determine if a schedule is during a valid period to be 
	 * rescheduled
	 */
	private boolean scheduleValidAfterFrequencyPeriod(Schedule schedule) {
		// Loads the checkup and the user afresh on every call, which means once per loop step in
		// the rescheduling loops.
		CheckupDao checkupDao	= new CheckupDao (context);
		UserDao userDao = new UserDao (context);	
		Checkup checkup;
		UserProfile user;

		checkup = checkupDao.getCheckupById (schedule.getCheckup_id());
		user = userDao.getUserProfileById(schedule.getUser_id());
		
		Calendar calAtReschedule = Calendar.getInstance();
		calAtReschedule.setTime(schedule.getScheduled());
		calAtReschedule.add(Calendar.DATE, schedule.getFrequency());

		
		Calendar calAtStart = Calendar.getInstance();
		
		// The day range is counted from an anchor date. Codes S10 and S11 use the pregnancy end
		// date, other codes starting with S use the pregnancy start, and all other codes use the
		// birth date.
		if (checkup.getCode().startsWith("S")) {
			if (checkup.getCode().equals("S10") || checkup.getCode().equals("S11") )
				calAtStart.setTime(user.getPregEnd());
			else
				calAtStart.setTime(user.getPregStart());
		} else {
			calAtStart.setTime(user.getBirthDate());
		}
		// Passes when the day count from the anchor to the date one frequency step later is at
		// most day_to. Example: an anchor at day 0, the next step at day 370 and a day_to of 365
		// give false.
		return CheckupDao.daysBetween(calAtStart,calAtReschedule) <= checkup.getDay_to();
	}



	public int deleteScheduleById(int scheduleId) {
		try {
			
			database = dbHelper.getReadableDatabase();


			// Returns the number of rows deleted, 0 for an unknown id.
			return database.delete ("schedule", "_id = "+scheduleId, null);


		} finally {
			database.close();
		}

		
	}

	/*
	 * get all Missed schedules
	 * 
	 */
	private List<Schedule> getAllMissedSchedulesForRescheduling() {
		
		Cursor cur = null;
		List<Schedule> schedules = new ArrayList<Schedule>();

		// Today's local midnight in epoch milliseconds divided by DAY_IN_MILLIS, the same formula
		// used when scheduled_days is recomputed; only strictly earlier days count as missed.
		String nowDaysSinceEpoch = String.valueOf(startOfDay(new Date()).getTime() / DateUtils.DAY_IN_MILLIS);
		
		try {
			
			database = dbHelper.getReadableDatabase();


			// Unlike getMissedSchedulesByUser, this keeps only repeating schedules (frequency !=
			// 0), the ones the rescheduling loop can move.
			cur = database.query("schedule", null, 
					  "frequency != 0 AND completed != 1 AND scheduled_days < " + 
					  nowDaysSinceEpoch,
					  null, null, null, "scheduled");


			if (cur.moveToFirst()) {

				do {
					Schedule schedule = new Schedule();
					schedule.set_id(cur.getInt(0));
					schedule.setUser_id(cur.getInt(1));
					schedule.setCheckup_id(cur.getInt(2));
					try {
						schedule.setScheduled(sdf.parse(cur.getString(3)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					schedule.setScheduled_days(cur.getInt(4));
					schedule.setCompleted(cur.getInt(5)==1);
					schedule.setFrequency(cur.getInt(6));
					
					
					// add schedule to List
					schedules.add(schedule);
					
				}while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		return schedules;
	}

	
	/*
	 * get all Missed schedules for a user
	 * 
	 * @param user_id
	 * 
	 */
	public List<Schedule> getMissedSchedulesByUser(int user_id) {
		
		Cursor cur = null;
		List<Schedule> schedules = new ArrayList<Schedule>();

		String nowDaysSinceEpoch = String.valueOf(startOfDay(new Date()).getTime() / DateUtils.DAY_IN_MILLIS);
		
		try {
			
			database = dbHelper.getReadableDatabase();


			// Includes non-repeating schedules and orders by the numeric day count, so results
			// come back in date order.
			cur = database.query("schedule", null, 
					  "user_id = "+user_id+" AND completed != 1 " +
					  "AND scheduled_days < " +nowDaysSinceEpoch,
					  null, null, null, "scheduled_days");


			if (cur.moveToFirst()) {

				do {
					Schedule schedule = new Schedule();
					schedule.set_id(cur.getInt(0));
					schedule.setUser_id(cur.getInt(1));
					schedule.setCheckup_id(cur.getInt(2));
					try {
						schedule.setScheduled(sdf.parse(cur.getString(3)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					schedule.setScheduled_days(cur.getInt(4));
					schedule.setCompleted(cur.getInt(5)==1);
					schedule.setFrequency(cur.getInt(6));
					
					
					// add schedule to List
					schedules.add(schedule);
					
				}while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		return schedules;
	}
	
	
	/**
	 * checks whether user userId has uncompleted schedules 
	 * scheduled before today
	 * 
	 * 
	 * @param int User_id
	 * @return boolean 
	 */
	public boolean userHasMissedSchedules(int user_id) {
		
		Cursor cur = null;
		boolean userHasMissedSchedules = false;
		String nowDaysSinceEpoch = String.valueOf(startOfDay(new Date()).getTime() / DateUtils.DAY_IN_MILLIS);
		
		try {
			
			database = dbHelper.getReadableDatabase();
			// Bound parameters carry the user id and today's day count. count(*) yields one row,
			// so the result is just whether that count exceeds 0.
			String select="SELECT count(*) FROM schedule WHERE user_id = ? " +
						  "AND scheduled_days < ? AND completed != 1 " ;
			
			cur = database.rawQuery(select, 
					new String[] { String.valueOf(user_id),  
							nowDaysSinceEpoch});

			if ((cur.moveToFirst()) && (cur.getInt(0)>0)) {		
				userHasMissedSchedules = true;	
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		return userHasMissedSchedules;
	}

	public boolean missedSchedulesExist() {
		
		Cursor cur = null;
		boolean missedSchedulesExist = false;
		String nowDaysSinceEpoch = String.valueOf(startOfDay(new Date()).getTime() / DateUtils.DAY_IN_MILLIS);
		
		try {
				
			database = dbHelper.getReadableDatabase();
			// Same test as userHasMissedSchedules, run across all users and including
			// non-repeating schedules.
			String select="SELECT count(*) FROM schedule WHERE " +
						  "scheduled_days < ? AND completed != 1 " ;
			
			cur = database.rawQuery(select, 
					new String[] { nowDaysSinceEpoch});

			if ((cur.moveToFirst()) && (cur.getInt(0)>0)) {			
				missedSchedulesExist = true;	
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			database.close();
		}
		return missedSchedulesExist;
	}
	
	/*
	 * Helper method to set up Date object without time information
	 */
	public static Date startOfDay (Date date) {
	    // Uses the default time zone. Example: 14:35:12.500 on a given day becomes 00:00:00.000 of
	    // that same day.
	    Calendar dCal = Calendar.getInstance();
	    dCal.setTime(date);
	
	    dCal.set(Calendar.HOUR_OF_DAY,0);
	    dCal.set(Calendar.MINUTE,0);
	    dCal.set(Calendar.SECOND,0);
	    dCal.set(Calendar.MILLISECOND,0);
	
	    return dCal.getTime();
	}
}
