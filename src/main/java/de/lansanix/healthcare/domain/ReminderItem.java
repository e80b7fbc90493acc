/*
 * Fixed list of reminder choices, each pairing an interval in days (0 for none, then 7, 30 and 91)
 * with a string resource id for its label, returned by getDays and getText.
 */
package de.lansanix.healthcare.domain;

import de.lansanix.healthcare.R;

public enum ReminderItem {
	
	NO_REMINDER(0, R.string.schedule_reminder_none), 
	WEEKLY(7, R.string.schedule_reminder_weekly), 
	MONTHLY(30, R.string.schedule_reminder_monthly), 
	QUARTERLY(91, R.string.schedule_reminder_quarter);
	
	
	ReminderItem(int days, int text){
		this.setDays(days);
		this.setText(text);
	}
	
	private int days;
	private int text;
	
	public void setDays(int days) {
		this.days = days;
	}
	public int getDays() {
		return days;
	}

	public void setText(int text) {
		this.text = text;
	}
	public int getText() {
		return text;
	}
}
