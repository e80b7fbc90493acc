/*
 * Holds one row of the schedule table, linking a user and a checkup to a scheduled date, a
 * completed flag and a frequency, together with the table and column names. Besides the Date it
 * keeps scheduled_days, the same moment as whole days since the epoch. Only the five-argument
 * constructor derives that value; the setters change the two fields separately.
 */
package de.lansanix.healthcare.domain;

import android.text.format.DateUtils;

import java.util.Date;

public class Schedule {
	public static final String SCHEDULE_TABLE = "schedule";
	public static final String ROWID = "_id";
	public static final String SCHEDULED = "scheduled";
	public static final String COMPLETED = "completed";
	public static final String SCHEDULED_DAYS = "scheduled_days";
	public static final String FREQUENCY = "frequency";
	public static final String CHECKUPID = "checkup_id";
	public static final String USERID = "user_id";
	
	private int _id;
	private int user_id;
	private int checkup_id;
	private Date scheduled;
	private long scheduled_days;
	private boolean completed;

	private int frequency;

	public Schedule(int user_id, int checkup_id, Date scheduled,
			boolean completed, int reminderFrequency) {
		  this.user_id = user_id;
		  this.checkup_id = checkup_id;
		  this.scheduled = scheduled;
		  
		  // Integer division keeps whole days since the epoch: 1.5 days, 129,600,000 ms, gives 1.
		  // A null scheduled makes getTime throw a NullPointerException.
		  this.scheduled_days = scheduled.getTime()/DateUtils.DAY_IN_MILLIS;
		  this.completed = completed;
		  this.frequency = reminderFrequency;
	}

	public long getScheduled_days() {
		return scheduled_days;
	}
	public void setScheduled_days(long scheduled_days) {
		this.scheduled_days = scheduled_days;
	}
	public Schedule() {
		
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getCheckup_id() {
		return checkup_id;
	}

	public void setCheckup_id(int checkup_id) {
		this.checkup_id = checkup_id;
	}

	public Date getScheduled() {
		return scheduled;
	}

	/**
	 * Changes only the Date; scheduled_days keeps its old value unless setScheduled_days is also
	 * called.
	 */
	public void setScheduled(Date scheduled) {
		this.scheduled = scheduled;
	}

	public boolean getCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	public int getFrequency() {
		return frequency;
	}
}
