/*
 * Tests how the DAOs open the prebuilt database: the first use copies it into place, and a version
 * 15 file is upgraded in place. count() opens the file read-only and checks on each call that its
 * version equals the databaseVersion resource before counting a table. On first use a stale
 * "profileId" is dropped; a second DAO neither copies again nor drops the new profile. The upgrade
 * keeps the old user row and the preference while changing a dictionary entry's German text.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.lansanix.healthcare.dao.DictionaryDao;
import de.lansanix.healthcare.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The prebuilt database on first use and on an older file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final File file = app.getDatabasePath("aok_health_care.mydb");

	private long count(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// The version check runs on every count, so each count also proves the file is at the
			// current version.
			assertEquals(app.getResources().getInteger(R.integer.databaseVersion), db.getVersion());
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	@Test
	public void firstUseCopiesPrebuiltDatabaseOnce() {
		// A profile id stored before any database exists refers to no profile.
		prefs().edit().putInt("profileId", 5).commit();
		new UserDao(app);
		// Building the first DAO copies the database and removes the stale preference.
		assertFalse(prefs().contains("profileId"));
		addProfile("Elif", 0, 30 * 365, null);
		assertEquals(16, app.getResources().getInteger(R.integer.databaseVersion));
		// The prebuilt file holds 90 check-ups and more than 24 dictionary entries; the user row
		// is the one added above.
		assertEquals(90, count("checkup"));
		assertTrue(count("dictionary") > 24);
		assertEquals(1, count("user"));

		new UserDao(app);
		// A second DAO keeps the file: one user still, and the preference stays.
		assertEquals(1, count("user"));
		assertTrue(prefs().contains("profileId"));
	}

	@Test
	public void olderFileGetsTheVersion16StepAndKeepsItsData() {
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// A hand-made version 15 file with just the user and dictionary tables.
		old.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gender INTEGER, birth_date TEXT,"
				+ " pregnant INTEGER, prg_start TEXT, prg_end TEXT, role TEXT, icon_path TEXT)");
		old.execSQL("CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, german TEXT, turkish TEXT)");
		old.execSQL("INSERT INTO user (name, gender, birth_date) VALUES ('Elif', 0, '01.01.1990')");
		old.execSQL("INSERT INTO dictionary VALUES (190, 'Mir ist oft übel.', 'Sık sık midem bulanıyor.')");
		// Version 15 is below the resource's 16, so the next DAO runs the upgrade step.
		old.setVersion(15);
		old.close();
		prefs().edit().putInt("profileId", 1).commit();

		// After the upgrade a search for "brechreiz" finds the new German wording.
		assertEquals("Ich habe häufiger Brechreiz oder Erbrechen.",
				new DictionaryDao(app).getAllDictionaryRecords("brechreiz").get(0).getGerman());
		assertEquals(1, count("user"));
		assertTrue(prefs().contains("profileId"));
	}
}
