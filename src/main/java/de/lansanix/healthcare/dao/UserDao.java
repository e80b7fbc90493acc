/*
 * Reads and writes rows of the user table as UserProfile objects, using a SQLite database from
 * DataBaseHelper. Every public method opens a database, runs one insert, update, query, count or
 * delete, and closes it again in a finally block, so the methods can be called in any order. Dates
 * are stored as day.month.year text and parsed back with the same formatter. Full-row queries are
 * read by column position, so they depend on the columns being in the order _id, name, gender,
 * birth_date, pregnant, prg_start, prg_end, role, icon_path.
 */
package de.lansanix.healthcare.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.lansanix.healthcare.domain.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserDao {
	/**
	 * Supplies the database for every method; it is created once per DAO from the given Context.
	 */
	private DataBaseHelper dbHelper;

	/**
	 * Holds whichever database the current method opened; each method reassigns it before use and
	 * closes it in its finally block.
	 */
	private SQLiteDatabase database;
	private static final String DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * One formatter is shared by every read and write here, so stored strings and parsed dates
	 * always use the same two-digit day, two-digit month, four-digit year pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

	public UserDao(Context context) {
		this.dbHelper = new DataBaseHelper(context);
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails; the id is
	 * not written back into user.
	 */
	public long createUser(UserProfile user) {
		long _id;
		try {
			database = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put(UserProfile.NAME, user.getName());
			values.put(UserProfile.GENDER, user.getGender());
			try {
				// A null date makes format throw, and the catch stores NULL instead; both
				// pregnancy dates below are handled the same way.
				values.put(UserProfile.BIRTH_DATE, sdf.format(user.getBirthDate()));
			} catch (Exception e) {
				values.putNull(UserProfile.BIRTH_DATE);
			}
			
			// SQLite stores the boolean as 1 or 0, which the readers test with getInt(4) == 1.
			values.put(UserProfile.PREGNANT, user.isPregnant());

			try {
				values.put(UserProfile.PRG_START, sdf.format(user.getPregStart()));
			} catch (Exception e) {
				values.putNull(UserProfile.PRG_START);
			}
			
			try {
				values.put(UserProfile.PRG_END, sdf.format(user.getPregEnd()));
			} catch (Exception e) {
				values.putNull(UserProfile.PRG_END);
			}
			
			values.put(UserProfile.ROLE, user.getRole());
			values.put(UserProfile.ICON_PATH, user.getIconPath());

			_id = database.insert(UserProfile.USER_TABLE, null, values);

		} finally {

			database.close();
		}
		return _id;
	}

	/**
	 * Overwrites every column of the row whose _id equals user.get_id(); for id 5 the where clause
	 * is "_id = 5".
	 */
	public long updateUser(UserProfile user) {
		long rowsUpdated;
		try {
			database = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put(UserProfile.NAME, user.getName());
			values.put(UserProfile.GENDER, user.getGender());
			try {
				values.put(UserProfile.BIRTH_DATE, sdf.format(user.getBirthDate()));
			} catch (Exception e) {
				values.putNull(UserProfile.BIRTH_DATE);
			}
			
			values.put(UserProfile.PREGNANT, user.isPregnant());

			try {
				values.put(UserProfile.PRG_START, sdf.format(user.getPregStart()));
			} catch (Exception e) {
				values.putNull(UserProfile.PRG_START);
			}
			
			try {
				values.put(UserProfile.PRG_END, sdf.format(user.getPregEnd()));
			} catch (Exception e) {
				values.putNull(UserProfile.PRG_END);
			}
			
			values.put(UserProfile.ROLE, user.getRole());
			values.put(UserProfile.ICON_PATH, user.getIconPath());

			// The number of rows changed, 0 when no row has this _id.
			rowsUpdated = database.update(UserProfile.USER_TABLE, values, UserProfile.ROWID + " = " + user.get_id(), null);

		} finally {
			database.close();
		}
		return rowsUpdated;
	}

	/**
	 * Builds one new UserProfile per row, sorted by name; an empty table gives an empty list, not
	 * null.
	 */
	public List<UserProfile> getAllProfiles() {
		List<UserProfile> userProfiles = new ArrayList<UserProfile>();

		Cursor cur = null;
		UserProfile userProfile;

		try {
			database = dbHelper.getReadableDatabase();

			cur = database.query(UserProfile.USER_TABLE, null, null, null, null, null, UserProfile.NAME);
			if (cur.moveToFirst()) {
				do {
					userProfile = new UserProfile();

					userProfile.set_id(cur.getInt(0));
					userProfile.setName(cur.getString(1));
					userProfile.setGender(cur.getInt(2));
					// NULL reads back as a null date. If parsing fails, birthDate stays unset and the
					// row is still added.
					try {
						userProfile.setBirthDate(cur.getString(3) != null ? sdf.parse(cur.getString(3)) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					userProfile.setPregnant(cur.getInt(4) == 1);
					
					try {
						// Unlike birth_date, an empty string here gives a null date instead of a
						// ParseException.
						userProfile.setPregStart(cur.getString(5) != null && cur.getString(5).length() != 0 ? sdf.parse(cur.getString(5)) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					try {
						userProfile.setPregEnd(cur.getString(6) != null && cur.getString(6).length() != 0 ? sdf.parse(cur.getString(6)) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Empty role or icon path text comes back as null, so callers only need a null
					// check.
					userProfile.setRole(cur.getString(7) != null && cur.getString(7).length() != 0 ? cur.getString(7) : null);
					userProfile.setIconPath(cur.getString(8) != null && cur.getString(8).length() != 0 ? cur.getString(8) : null);
					
					userProfiles.add(userProfile);
				} while (cur.moveToNext());
			}

		} finally {
			if (cur != null)
				cur.close();

			database.close();
		}
		return userProfiles;
	}

	/**
	 * Returns only the _id values, ordered by name as in getAllProfiles.
	 */
	public List<Integer> getAllProfilesIds() {
		List<Integer> userProfilesIds = new ArrayList<Integer>();

		Cursor cur = null;

		try {
			database = dbHelper.getReadableDatabase();

			cur = database.query(UserProfile.USER_TABLE, new String[] { UserProfile.ROWID }, null, null, null, null, UserProfile.NAME);
			if (cur.moveToFirst()) {
				do {
					userProfilesIds.add(cur.getInt(0));
				} while (cur.moveToNext());
			}

		} finally {
			if (cur != null)
				cur.close();

			database.close();
		}
		return userProfilesIds;
	}

	public boolean userProfilesExist() {

		Cursor cur = null;
		boolean userProfilesExist = false;

		try {
			database = dbHelper.getReadableDatabase();

			// count(*) always returns one row, so the result is true only when that count is above
			// zero.
			String select = "SELECT count(*) FROM user ";
			cur = database.rawQuery(select, new String[] {});

			if (cur.moveToFirst()) {
				if (cur.getInt(0) > 0) {
					userProfilesExist = true;
				}
			}
		} finally {
			if (cur != null)
				cur.close();

			database.close();
		}
		return userProfilesExist;
	}
	
	/**
	 * Returns null when no row has this _id; each matching row overwrites the same object, so the
	 * last row read wins.
	 */
	public UserProfile getUserProfileById(int id) {
		UserProfile userProfile = null;

		Cursor cur = null;

		try {
			database = dbHelper.getReadableDatabase();

			cur = database.query(UserProfile.USER_TABLE, null, UserProfile.ROWID + " = " + id, null, null, null, null);
			if (cur.moveToFirst()) {
				userProfile = new UserProfile();
				
				do {
					userProfile.set_id(cur.getInt(0));
					userProfile.setName(cur.getString(1));
					userProfile.setGender(cur.getInt(2));
					try {
						userProfile.setBirthDate(cur.getString(3) != null ? sdf.parse(cur.getString(3)) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					userProfile.setPregnant(cur.getInt(4) == 1);
					
					try {
						userProfile.setPregStart(cur.getString(5) != null && cur.getString(5).length() != 0 ? sdf.parse(cur.getString(5)) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					try {
						userProfile.setPregEnd(cur.getString(6) != null && cur.getString(6).length() != 0 ? sdf.parse(cur.getString(6)) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					userProfile.setRole(cur.getString(7) != null && cur.getString(7).length() != 0 ? cur.getString(7) : null);
					userProfile.setIconPath(cur.getString(8) != null && cur.getString(8).length() != 0 ? cur.getString(8) : null);

				} while (cur.moveToNext());
			}

		} finally {
			if (cur != null)
				cur.close();

			database.close();
		}
		return userProfile;
	}
	
	/**
	 * Returns how many rows were removed, 0 when no row had this _id.
	 */
	public int deleteUserProfileById(int id) {
		int rowsDeleted = 0;
		try {
			database = dbHelper.getReadableDatabase();

			rowsDeleted = database.delete(UserProfile.USER_TABLE, UserProfile.ROWID + " = " + id, null);
		 
		} finally {

			database.close();
		}
		
		return rowsDeleted;
	}
}
