package de.lansanix.healthcare.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * DAO Class for accessing checkups
 */
public class CheckupDao {
	
	private DataBaseHelper dbHelper;
	/**
	 * Shared by every query method. Each public method opens it and closes it again in its finally
	 * block.
	 */
	private SQLiteDatabase database;
	private Context context;
	
	public final static int NO_SCHEDULE = 0;
	public final static int UNCOMPLETED = 1;
	public final static int COMPLETED = 2;
	/**
	 * Used as the estimated pregnancy end when none is recorded.
	 */
	public final static int PREG_DURATION_IN_DAYS = 280;
	private static final String ZV1_ZV2_ZV3 = "ZV1_ZV2_ZV3";
	private static final String I49_HPV = "I49";
	/**
	 * Kept as a String because it is passed as a bind argument; the queries cast it to an integer.
	 */
	private static final String MAX_REPEATS = "3";
	
	public CheckupDao(Context context) {
		this.dbHelper = new DataBaseHelper(context);
		this.context = context;
	}
	
	
	/**
	 * Get all available checkups 
	 * @param checkupType Type of checkup to return (as code prefix)
	 * @return Checkups that the user is allowed to schedule
	 */
	public List<Checkup> getUserCheckups(UserProfile user, String checkupType){
		List<Checkup> checkups = new ArrayList<Checkup>();
		
		// An unrecognised type returns an empty list. A null type throws a NullPointerException.
		if(checkupType.equalsIgnoreCase("ZV"))
			checkups.addAll(getUserDentalCheckups(user));
		else if(checkupType.equalsIgnoreCase("UU"))
			checkups.addAll(getUserPediatricCheckups(user)); 
		else if(checkupType.equalsIgnoreCase("S"))
			checkups.addAll(getUserPregnancyCheckups(user));
		else if(checkupType.equalsIgnoreCase("FE"))
			checkups.addAll(getUserPreventionCheckups(user));
		else if(checkupType.equalsIgnoreCase("I"))
			checkups.addAll(getUserVaccinationCheckups(user));
		
		return checkups;
	}

	/**
	 * Retrieve user's checkups of type dental
	 * @return List of checkups available for user
	 */
	private List<Checkup> getUserDentalCheckups(UserProfile user) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		Cursor cur= null;
		Date calcDay = user.getBirthDate();
		
		try {
			database = dbHelper.getReadableDatabase();
			String userId = Integer.toString(user.get_id());
			// The search window runs from the age today to the age a year ahead. At 3650 days old
			// it is 3650 to 4015. A birth date today or later yields -1, giving a window of -1 to
			// 364.
			Long ageInDaysNow = nowDaysSinceDate(calcDay);
			String ageNow = ageInDaysNow.toString(); 
			String ageAfterYear = String.valueOf(ageInDaysNow + 365);
			// Today as whole days since the epoch, comparable with schedule.scheduled_days. For
			// example, with now at 19000 and a frequency of 365, a completed schedule after day
			// 18635 still hides the checkup.
			String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime()/DateUtils.DAY_IN_MILLIS);
			
			// Offers a checkup only if its age window [day_from, day_to] overlaps the coming year
			// of the user's life and target_gender contains the user's gender. The first NOT IN
			// hides a checkup whose latest completed schedule lies within frequency days of today.
			// The second drops the ZV1_ZV2_ZV3 checkup once the user's schedules of it reach
			// MAX_REPEATS. Bind arguments are positional, so the array below must keep this order
			// of ten values.
			String select = "SELECT * FROM checkup ck WHERE code LIKE ? AND day_to>=? AND day_from<=? AND target_gender LIKE ? AND _id NOT IN (SELECT checkup_id FROM schedule WHERE scheduled_days >(?-ck.frequency) AND checkup_id = ck._id AND user_id = ? AND _id = (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id AND completed = '1' ORDER BY scheduled_days DESC LIMIT 1) ) AND _id NOT IN(SELECT DISTINCT checkup_id cid FROM schedule WHERE ((SELECT count(*) FROM schedule WHERE checkup_id = cid AND cid IN (SELECT _id from checkup WHERE code = ?) AND user_id = ?)>=CAST(? AS INTEGER)))";
			
			cur = database.rawQuery(select, new String[]{"ZV%",ageNow,ageAfterYear,"%"+user.getGender()+"%",nowDaysSinceEpoch,userId,userId,ZV1_ZV2_ZV3,userId,MAX_REPEATS});
			
			// Maps columns by position, so this relies on SELECT * returning _id, code,
			// description, day_from, day_to and frequency in this order.
			if (cur.moveToFirst()) {
				do {    
					Checkup checkup = new Checkup();
					checkup.set_id(cur.getInt(0));
					checkup.setCode(cur.getString(1));
					checkup.setDescription(cur.getString(2));
					checkup.setDay_from(cur.getInt(3));
					checkup.setDay_to(cur.getInt(4));
					checkup.setFrequency(cur.getInt(5));
					checkups.add(checkup);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
			database.close();
		}
		
		return checkups;
	}
	
	/**
	 * Retrieve user's checkups of type pediatric
	 * @return List of checkups available for user
	 */
	private List<Checkup> getUserPediatricCheckups(UserProfile user) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		Cursor cur= null;
		Date calcDay = user.getBirthDate();
		
		try {
			database = dbHelper.getReadableDatabase();
			String userId = Integer.toString(user.get_id());
			Long ageInDaysNow = nowDaysSinceDate(calcDay);
			String ageNow = ageInDaysNow.toString(); 
			String ageAfterYear = String.valueOf(ageInDaysNow + 365);
			String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime()/DateUtils.DAY_IN_MILLIS);
			
			String select = "SELECT * FROM checkup ck WHERE code LIKE ? AND day_to>=? AND day_from<=? AND target_gender LIKE ? AND _id NOT IN (SELECT checkup_id FROM schedule WHERE scheduled_days >(?-ck.frequency) AND checkup_id = ck._id AND user_id = ? AND _id = (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id AND completed = '1' ORDER BY scheduled_days DESC LIMIT 1) ) ";
			
			cur = database.rawQuery(select, new String[]{"UU%",ageNow,ageAfterYear,"%"+user.getGender()+"%",nowDaysSinceEpoch,userId,userId});
			
			if (cur.moveToFirst()) {
				do {    
					Checkup checkup = new Checkup();
					checkup.set_id(cur.getInt(0));
					checkup.setCode(cur.getString(1));
					checkup.setDescription(cur.getString(2));
					checkup.setDay_from(cur.getInt(3));
					checkup.setDay_to(cur.getInt(4));
					checkup.setFrequency(cur.getInt(5));
					checkups.add(checkup);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
			database.close();
		}
		
		return checkups;
	}

	/**
	 * Retrieve user's checkups of type pregnancy
	 * @return List of checkups available for user
	 */
	public List<Checkup> getUserPregnancyCheckups(UserProfile user) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		Cursor cur = null;
		boolean closeFlag = false;
		
		try {
			database = dbHelper.getReadableDatabase();
			String userId = Integer.toString(user.get_id());
			Date pregStart = null;
			Date pregEnd = null;
			
			// Gender 1 never receives pregnancy checkups.
			if (user.getGender() == 1)
				return checkups;
			
			// While pregnant, both the before-birth and the after-birth lists are queried when an
			// end is set. Otherwise only the after-birth list is queried, and only if a past
			// pregnancy end is recorded.
			if (user.isPregnant()) {
				pregStart = user.getPregStart();
				pregEnd = user.getPregEnd();
			} else if (user.getPregEnd() != null) {
				pregEnd = user.getPregEnd();
			}
			
			String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime() / DateUtils.DAY_IN_MILLIS);
			
			if(user.isPregnant()) {
				// Checkups before birth (preg_start-pregend)
				String nowSincePregStart = String.valueOf(nowDaysSinceDate(pregStart));
				
				// The helpers use the database field opened above, so they must run before the
				// close in the finally block.
				checkups.addAll(getPregnancyCheckupsBeforeBirth(new String[] { "S%",
						nowSincePregStart, nowDaysSinceEpoch, userId, userId }));
			}
			if (pregEnd != null) {
				// Check-ups after birth (pregEnd after)
				String nowSincePregEnd = String.valueOf(nowDaysSinceDate(pregEnd));
				
				checkups.addAll(getPregnancyCheckupsAfterBirth(new String[] { nowSincePregEnd,
						nowDaysSinceEpoch, userId, userId }));
			}

		} finally {
			if (closeFlag)
				cur.close();
			database.close();
		}
		
		return checkups;
	}

	/**
	 * Retrieve user's checkups of type prevention
	 * @return List of checkups available for user
	 */
	private List<Checkup> getUserPreventionCheckups(UserProfile user) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		Cursor cur= null;
		Date calcDay = user.getBirthDate();
		
		try {
			database = dbHelper.getReadableDatabase();
			String addSql = "";
			
			// During a pregnancy, prevention checkups whose age window lies entirely inside it are
			// left out. If the pregnancy starts at age 10000 days and ends at 10280, a checkup
			// spanning 10000 to 10280 is dropped, while one spanning 9990 to 10280 is kept.
			if(user.isPregnant()) {
				Date pregStart = user.getPregStart();
				Date pregEnd;
				// With no recorded end, the end is estimated as PREG_DURATION_IN_DAYS after the
				// start; Calendar.add rolls over months and years.
				if(user.getPregEnd() != null)
					pregEnd = user.getPregEnd();
				else {					
					Calendar cal = Calendar.getInstance();
					cal.setTime(pregStart);
					cal.add(Calendar.DAY_OF_MONTH, PREG_DURATION_IN_DAYS);
					pregEnd = cal.getTime();
				}
				
				String ageAtPregStart = String.valueOf(daysBetweenDates(calcDay, pregStart));
				String ageAtPregEnd = String.valueOf(daysBetweenDates(calcDay, pregEnd));
				// These ages are concatenated into the SQL as numbers, not bound. A pregnancy
				// start on or before the birth date makes the age -1.
				addSql = "AND (day_to > "+ageAtPregEnd+" OR day_from < "+ageAtPregStart+") ";
			}
			
			String userId = Integer.toString(user.get_id());
			Long ageInDaysNow = nowDaysSinceDate(calcDay);
			String ageNow = ageInDaysNow.toString(); 
			String ageAfterYear = String.valueOf(ageInDaysNow + 365);
			String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime()/DateUtils.DAY_IN_MILLIS);
			
			String select = "SELECT * FROM checkup ck WHERE code LIKE ? "
					+ "AND day_to>=? AND day_from<=? AND target_gender LIKE ? AND _id NOT IN (SELECT checkup_id FROM schedule WHERE scheduled_days >(?-ck.frequency) AND checkup_id = ck._id AND user_id = ? AND _id = (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id AND completed = '1' ORDER BY scheduled_days DESC LIMIT 1) ) "+addSql;
			
			cur = database.rawQuery(select, new String[]{"FE%",ageNow,ageAfterYear,"%"+user.getGender()+"%",nowDaysSinceEpoch,userId,userId});
			
			if (cur.moveToFirst()) {
				do {    
					Checkup checkup = new Checkup();
					checkup.set_id(cur.getInt(0));
					checkup.setCode(cur.getString(1));
					checkup.setDescription(cur.getString(2));
					checkup.setDay_from(cur.getInt(3));
					checkup.setDay_to(cur.getInt(4));
					checkup.setFrequency(cur.getInt(5));
					checkups.add(checkup);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
			database.close();
		}
		
		return checkups;
	}
	
	/**
	 * Retrieve user's checkups of type vaccination
	 * @return List of checkups available for user
	 */
	private List<Checkup> getUserVaccinationCheckups(UserProfile user) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		Cursor cur= null;
		Date calcDay = user.getBirthDate();
		
		try {
			database = dbHelper.getReadableDatabase();
			String addSql = "";
			
			if(user.isPregnant()) {
				Date pregStart = user.getPregStart();
				Date pregEnd;
				if(user.getPregEnd() != null)
					pregEnd = user.getPregEnd();
				else {					
					Calendar cal = Calendar.getInstance();
					cal.setTime(pregStart);
					cal.add(Calendar.DAY_OF_MONTH, PREG_DURATION_IN_DAYS);
					pregEnd = cal.getTime();
				}
				
				String ageAtPregStart = String.valueOf(daysBetweenDates(calcDay, pregStart));
				String ageAtPregEnd = String.valueOf(daysBetweenDates(calcDay, pregEnd));
				addSql = "AND (day_to > "+ageAtPregEnd+" OR day_from < "+ageAtPregStart+") ";
			}

			String userId = Integer.toString(user.get_id());
			Long ageInDaysNow = nowDaysSinceDate(calcDay);
			String ageNow = ageInDaysNow.toString(); 
			String ageAfterYear = String.valueOf(ageInDaysNow + 365);
			String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime()/DateUtils.DAY_IN_MILLIS);
			
			// Same filters as the dental query, but the repeat cap applies to I49_HPV. addSql is
			// appended last, after all placeholders, so it shifts no bind positions.
			String select = "SELECT * FROM checkup ck WHERE code LIKE ? "
					+ "AND day_to>=? AND day_from<=? AND target_gender LIKE ? "
					+ "AND _id NOT IN (SELECT checkup_id FROM schedule WHERE scheduled_days >(?-ck.frequency) AND checkup_id = ck._id AND user_id = ? AND _id = (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id AND completed = '1' ORDER BY scheduled_days DESC LIMIT 1) ) "
					+ "AND _id NOT IN("
					+ "SELECT DISTINCT checkup_id cid FROM schedule "
					+ "WHERE ((SELECT count(*) FROM schedule "
					+ "WHERE checkup_id = cid AND cid IN (SELECT _id from checkup WHERE code = ? ) AND user_id = ?)>=CAST(? AS INTEGER))) "
					+ addSql;
			
			cur = database.rawQuery(select, new String[]{"I%",ageNow,ageAfterYear,"%"+user.getGender()+"%",nowDaysSinceEpoch,userId,userId,I49_HPV,userId,MAX_REPEATS});
			
			if (cur.moveToFirst()) {
				do {    
					Checkup checkup = new Checkup();
					checkup.set_id(cur.getInt(0));
					checkup.setCode(cur.getString(1));
					checkup.setDescription(cur.getString(2));
					checkup.setDay_from(cur.getInt(3));
					checkup.setDay_to(cur.getInt(4));
					checkup.setFrequency(cur.getInt(5));
					checkups.add(checkup);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
			database.close();
		}
		
		return checkups;
	}
	
	/**
	 * Expects the database field to be open. Params, in order: code pattern, days since pregnancy
	 * start, days since epoch, user id, user id. Only the upper bound day_to is checked here. S10
	 * and S11 are excluded because they come only from the after-birth query.
	 */
	private List<Checkup> getPregnancyCheckupsBeforeBirth(String[] params) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		String selectCheckupsBeforeBirth = "SELECT * FROM checkup ck "
				+ "WHERE code LIKE ? AND day_to>=? "
				+ "AND _id NOT IN ("
				+ "SELECT checkup_id FROM schedule "
				+ "WHERE scheduled_days >(?-ck.frequency) AND checkup_id = ck._id AND user_id = ? AND _id = (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id AND completed = '1' ORDER BY scheduled_days DESC LIMIT 1) "
				+ ") AND _id NOT IN (SELECT _id FROM checkup where code ='S10' OR code ='S11') ";
		Cursor cur = database.rawQuery(selectCheckupsBeforeBirth, params);
		
		if (cur.moveToFirst()) {
			do {
				Checkup checkup = new Checkup();
				checkup.set_id(cur.getInt(0));
				checkup.setCode(cur.getString(1));
				checkup.setDescription(cur.getString(2));
				checkup.setDay_from(cur.getInt(3));
				checkup.setDay_to(cur.getInt(4));
				checkup.setFrequency(cur.getInt(5));
				checkups.add(checkup);
			} while (cur.moveToNext());
		}
		cur.close();
		return checkups;
	}
	
	/**
	 * Expects the database field to be open. Params, in order: days since pregnancy end, days
	 * since epoch, user id, user id. Only S10 and S11 are returned.
	 */
	private List<Checkup> getPregnancyCheckupsAfterBirth(String[] params) {
		List<Checkup> checkups = new ArrayList<Checkup>();
		String selectCheckupsAfterBirth = "SELECT * FROM checkup ck "
				+ "WHERE day_to>=? "
				+ "AND _id NOT IN ("
				+ "SELECT checkup_id FROM schedule "
				+ "WHERE scheduled_days >(?-ck.frequency) AND checkup_id = ck._id AND user_id = ? AND _id = (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id AND completed = '1' ORDER BY scheduled_days DESC LIMIT 1) "
				+ ") AND (code ='S10' OR code ='S11') ";
		Cursor cur = database.rawQuery(selectCheckupsAfterBirth, params);
		
		if (cur.moveToFirst()) {
			do {
				Checkup checkup = new Checkup();
				checkup.set_id(cur.getInt(0));
				checkup.setCode(cur.getString(1));
				checkup.setDescription(cur.getString(2));
				checkup.setDay_from(cur.getInt(3));
				checkup.setDay_to(cur.getInt(4));
				checkup.setFrequency(cur.getInt(5));
				checkups.add(checkup);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return checkups;
	}

	/**
	 * Get checkup list based on type
	 * @param checkupType Type of checkup to return 
	 * @return List of checkups 
	 */
	public List<Checkup> getCheckupsByType(String checkupType){
		List<Checkup> checkups = new ArrayList<Checkup>();
		Cursor cur= null;
		try {
			database = dbHelper.getReadableDatabase();
			// Matches the type as a code prefix and sorts by the start of the age window.
			cur = database.query("checkup", null, "code LIKE ?", new String[]{checkupType+"%"}, null, null, "day_from");
			if (cur.moveToFirst()) {
				do {    
					Checkup checkup = new Checkup();
					checkup.set_id(cur.getInt(0));
					checkup.setCode(cur.getString(1));
					checkup.setDescription(cur.getString(2));
					checkup.setDay_from(cur.getInt(3));
					checkup.setDay_to(cur.getInt(4));
					checkup.setFrequency(cur.getInt(5));
					checkups.add(checkup);
				} while (cur.moveToNext());
			}
		} finally {
			if(cur!= null)
				cur.close();
			database.close();
		}
		return checkups;
	}

	/**
	 * Get a checkup
	 * @param checkup_id ID of the checkup
	 * @return Checkup
	 */
	public Checkup getCheckupById(int checkup_id){
		Checkup checkup = new Checkup();
		Cursor cur= null;
		try {
			database = dbHelper.getReadableDatabase();
			// If no row matches, a Checkup with default field values is returned instead of null.
			cur = database.query("checkup", null, "_id = "+checkup_id, null, null, null, null);
			if (cur.moveToFirst()) {
				do {
					checkup.set_id(cur.getInt(0));
					checkup.setCode(cur.getString(1));
					checkup.setDescription(cur.getString(2));
					checkup.setDay_from(cur.getInt(3));
					checkup.setDay_to(cur.getInt(4));
					checkup.setFrequency(cur.getInt(5));
				} while (cur.moveToNext());
			}
		} finally {
			if(cur != null)
				cur.close();
			database.close();
		}
		return checkup;
	}
	
	/**
	 * Verify if this checkup can be scheduled for this user
	 * @param checkup_id ID of the checkup
	 * @return true if checkup can be scheduled for user, otherwise false
	 */
	public boolean isCheckupApplicableForUser(int checkup_id, int user_id) {
		UserDao userDao = new UserDao(context);
		Checkup checkup = getCheckupById(checkup_id);
		UserProfile user = userDao.getUserProfileById(user_id);
		
		Calendar calNow = Calendar.getInstance();
		Calendar calAtStart = Calendar.getInstance();
		
		// Pregnancy checkups are measured from the pregnancy end if one is set, otherwise from its
		// start. All other checkups are measured from the birth date. Both bounds are inclusive.
		if(checkup.getCode().startsWith("S") && user.isPregnant()) {
			calAtStart.setTime(user.getPregStart());
			
			if(user.getPregEnd() != null) {
				calAtStart.setTime(user.getPregEnd());
			}
		} else {
			calAtStart.setTime(user.getBirthDate());
		}

		long days_since_start = daysBetween(calAtStart, calNow);
		
		if(days_since_start <= checkup.getDay_to() &&
				days_since_start >= checkup.getDay_from()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Verify if this checkup is scheduled or not for this user
	 * @param checkup_id ID of the checkup
	 * @return Schedule status of the checkup (0 = not scheduled, 1 = scheduled but not completed, 2 = scheduled and completed)
	 */
	public int getCheckupScheduledForUser(int checkup_id, int user_id) {
		Cursor cur= null;
		String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime()/DateUtils.DAY_IN_MILLIS);
		int scheduled = NO_SCHEDULE;
		
		try {
			database = dbHelper.getReadableDatabase();
			// Only the user's most recent schedule for the checkup counts, whether completed or
			// not. It counts only while scheduled_days is later than today minus the frequency.
			String select = "SELECT * FROM schedule sh, checkup ck "
					+ "WHERE sh.scheduled_days >(?-ck.frequency) AND sh.checkup_id = ? AND sh.checkup_id = ck._id AND sh.user_id = ? "
					+ "AND sh._id IN (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id ORDER BY scheduled_days DESC LIMIT 1) ";
			
			cur = database.rawQuery(select,
					new String[] { nowDaysSinceEpoch,
							String.valueOf(checkup_id),
							String.valueOf(user_id),
							String.valueOf(user_id) });

			// A matching row gives UNCOMPLETED (1). A value of "1" at index 5 of the joined row
			// raises this to COMPLETED (2). The values match the NO_SCHEDULE, UNCOMPLETED and
			// COMPLETED constants.
			if (cur.moveToFirst()) {
				scheduled++;

				if (cur.getString(5) != null
						&& cur.getString(5).equalsIgnoreCase("1"))
					scheduled++;
			}
		} finally {
			if (cur != null)
				cur.close();
			database.close();
		}
		
		return scheduled;
	}
	
	/**
	 * Get the ID of the schedule of a checkup for this user
	 * @param checkup_id ID of the checkup
	 * @return schedule_id of the checkup or -1 if not scheduled
	 */
	public int getCheckupScheduleIdForUser(int checkup_id, int user_id) {
		Cursor cur= null;
		String nowDaysSinceEpoch = String.valueOf(ScheduleDao.startOfDay(new Date()).getTime()/DateUtils.DAY_IN_MILLIS);
		int schedule_id = -1;
		
		try {
			database = dbHelper.getReadableDatabase();
			// Uses the same filter as getCheckupScheduledForUser, so the returned id agrees with
			// the status it reports.
			String select = "SELECT sh._id FROM schedule sh, checkup ck "
					+ "WHERE sh.scheduled_days >(?-ck.frequency) AND sh.checkup_id = ? AND sh.checkup_id = ck._id AND sh.user_id = ? "
					+ "AND sh._id IN (SELECT _id FROM schedule WHERE user_id = ? AND checkup_id = ck._id ORDER BY scheduled_days DESC LIMIT 1) ";
			
			cur = database.rawQuery(select,
					new String[] { nowDaysSinceEpoch,
							String.valueOf(checkup_id),
							String.valueOf(user_id),
							String.valueOf(user_id) });

			if (cur.moveToFirst()) {
				schedule_id = cur.getInt(0);
			}
		} finally {
			if (cur != null)
				cur.close();
			database.close();
		}
		
		return schedule_id;
	}

	/**
	 * Calculate the amount of days since a specific date until today
	 * @param sinceDate start date
	 * @return number of days, or -1 if the date is not before today
	 */
	private long nowDaysSinceDate(Date sinceDate) {
		// now is midnight today, so any time part of sinceDate truncates down. A date ten days ago
		// at 18:00 gives 9.25 days, which becomes 9. A date later than midnight today gives -1,
		// not 0.
		Date now = ScheduleDao.startOfDay(new Date());
		if(now.after(sinceDate)) {
			return (now.getTime()-sinceDate.getTime())/DateUtils.DAY_IN_MILLIS;
		}
		return -1;
	}
	
	/**
	 * Calculate the number of days between two dates
	 * @param from start date
	 * @param to end date
	 * @return number of days, or -1 if the end date is not after the start date
	 */
	private static long daysBetweenDates (Date from, Date to) {
		if(to.after(from)) {
			// Divides by a fixed 24 hours, so a span crossing a daylight-saving change that is an
			// hour short loses a day to truncation.
			return (to.getTime()-from.getTime())/DateUtils.DAY_IN_MILLIS;
		}
		return -1;
	}
	
	/**
	 * Calculate the number of days between two calendars
	 * @param startDate start calendar
	 * @param endDate end calendar
	 * @return number of days, or -1 if the end is not after the start
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate)
	{
		return daysBetweenDates(startDate.getTime(),endDate.getTime());
	}
}
