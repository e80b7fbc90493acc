/*
 * Holds one row of the checkup table, with column-name constants for building queries and private
 * fields for the values read from them. It is Serializable, so instances can be written out with
 * standard Java serialization.
 */
package de.lansanix.healthcare.domain;

import java.io.Serializable;

public class Checkup implements Serializable {

	/**
	 * Short code strings; the last two start with the PREGNANCY code "S" followed by a number.
	 */
	public static final String PREGNANCY = "S";
	public static final String PREVENTION = "FE";
	public static final String DENTAL = "ZV";
	public static final String PEDIATRIC = "UU";
	public static final String VACCINATION = "I";
	public static final String CHECKUP_AFTER_PREGNANCY1 = "S10";
	public static final String CHECKUP_AFTER_PREGNANCY2 = "S11";

	/**
	 * Table and column names; ROWID is "_id", as in the other table classes.
	 */
	public static final String CHECKUP_TABLE = "checkup";
	public static final String ROWID = "_id";
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";
	public static final String DAY_FROM = "day_from";
	public static final String DAY_TO = "day_to";
	public static final String FREQUENCY = "frequency";

	private int _id;
	private String code;
	private String description;
	private int day_from;
	private int day_to;
	private int frequency;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDay_from() {
		return day_from;
	}

	public void setDay_from(int day_from) {
		this.day_from = day_from;
	}

	public int getDay_to() {
		return day_to;
	}

	public void setDay_to(int day_to) {
		this.day_to = day_to;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

}
