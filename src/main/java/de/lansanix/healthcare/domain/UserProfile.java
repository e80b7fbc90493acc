/*
 * Holds one row of the user table and the table and column names used to query it. UserDao
 * converts between the two, writing the Date fields as day.month.year text and the boolean as a
 * number.
 */
package de.lansanix.healthcare.domain;

import java.util.Date;

public class UserProfile {
	/**
	 * UserDao reads full rows by position in this order, from _id at 0 through icon_path at 8.
	 */
	public static final String USER_TABLE = "user";
	public static final String ROWID = "_id";
	public static final String NAME = "name";
	public static final String GENDER = "gender";
	public static final String BIRTH_DATE = "birth_date";
	public static final String PREGNANT = "pregnant";
	public static final String PRG_START = "prg_start";
	public static final String PRG_END = "prg_end";
	public static final String ROLE = "role";
	public static final String ICON_PATH = "icon_path";

	/**
	 * Row id; it stays 0 on a new object, since UserDao.createUser returns the new id without
	 * setting it here.
	 */
	private int _id;
	private String name;
	private int gender;
	/**
	 * The three Date fields may be null; UserDao stores NULL for them and reads NULL back as null.
	 */
	private Date birthDate;
	private boolean pregnant;
	private Date pregStart;
	private Date pregEnd;
	private String role;
	private String iconPath;

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getGender() {
		return gender;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	public Date getBirthDate() {
		return birthDate;
	}
	public void setPregnant(boolean pregnant) {
		this.pregnant = pregnant;
	}
	public boolean isPregnant() {
		return pregnant;
	}
	public void setPregStart(Date pregStart) {
		this.pregStart = pregStart;
	}
	public Date getPregStart() {
		return pregStart;
	}
	public void setPregEnd(Date pregEnd) {
		this.pregEnd = pregEnd;
	}
	public Date getPregEnd() {
		return pregEnd;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getRole() {
		return role;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int get_id() {
		return _id;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getIconPath() {
		return iconPath;
	}
}
