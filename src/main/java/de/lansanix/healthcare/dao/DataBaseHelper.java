/*
 * Prepares the app's SQLite file when a helper is built. Opening the file through SQLiteOpenHelper
 * lets onUpgrade run first. createDataBase then looks for a user table and replaces the file with
 * the copy bundled in the app assets when that table is missing or an upgrade was flagged.
 * onUpgrade and createDataBase share two static flags, so within one process the upgrade copy
 * happens at most once, however many helpers are built. The private file methods copy the database
 * to external storage.
 */
package de.lansanix.healthcare.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static String PACKAGE = "de.lansanix.healthcare";
	/**
	 * DB_PATH starts from this directory, but the constructor replaces it with the path the
	 * context reports; OLD_DB_PATH keeps this fixed directory.
	 */
	private static String DB_DIR = "/data/data/" + PACKAGE + "/databases/";
	private static String DB_NAME = "aok_health_care.mydb";
	private static String DB_PATH = DB_DIR+DB_NAME;
	private static String OLD_DB_PATH = DB_DIR+"old_"+DB_NAME;
	/**
	 * Static, so every helper in the process shares it. It is set after the upgrade copy, or when
	 * onUpgrade already reached the target version, and nothing resets it, so later copies are
	 * blocked.
	 */
	private static boolean upgradeExecuted=false;
	private static boolean upgradeDatabase = false;
	private static String dbFilePath;
	private SQLiteDatabase database;

	private final Context myContext;
	
	public DataBaseHelper(Context context) {		
		   super(context, DB_NAME, null, context.getResources().getInteger(R.integer.databaseVersion));
		   myContext = context;
		   DB_PATH = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
		   createDataBase(myContext);
	}
	
	public void createDataBase(Context context) {			
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Opening here first lets SQLiteOpenHelper call onUpgrade, which sets the flags read
		// below. It also creates an empty file when none exists, and checkDataBase then finds no
		// user table in it.
		database = this.getWritableDatabase();
		
		
				try {							
					if (!checkDataBase()) {				
						try {							
							preferences.edit().remove("profileId").commit();
							copyDataBase();							
						
						} catch (IOException e) {
		        		// A failed copy aborts with an Error that carries only this message; the
		        		// IOException is not attached.
		        		throw new Error("Error copying database");
		        	}
					}else {	
				        //An upgrade should be done only once
						if(!upgradeExecuted && upgradeDatabase) {					
					        try {
					            FileHelper.copyFile(DB_PATH, OLD_DB_PATH);	
					            preferences.edit().remove("profileId").commit();
						        copyDataBase();
					            // copyDataBase closed the helper, so the file is reopened through
					            // it and stamped with the resource version.
					            database = this.getWritableDatabase();							
								if (database.isOpen()) {
									database.setVersion(context.getResources().getInteger(R.integer.databaseVersion));
								}            
				        } catch (IOException e) {
				        	throw new Error("Error copying database");
				        }
					    finally
					    {
					    	// Runs even when the copy fails, so the upgrade copy is tried at most
					    	// once per process.
					    	upgradeDatabase=false;
					    	upgradeExecuted=true;
					    }
				        
					}
						}
				}
				finally {
					database.close();
				}
	}		
	
	/**
    * Copies your database from your local assets-folder to the just created empty database in the
    * system folder, from where it can be accessed and handled.
    * This is done by transfering bytestream.
    */
   private void copyDataBase() throws IOException
   { 
   		this.close();
   	      	
   		InputStream myInput = myContext.getAssets().open(DB_NAME);   	
   		OutputStream myOutput = new FileOutputStream(DB_PATH);
   		FileHelper.copyFile(myInput, myOutput);
   	}
   	   
   	/**
   	 * Left empty because schema and data come from the asset copy that createDataBase makes when
   	 * no user table is found.
   	 */
   	@Override
	public void onCreate(SQLiteDatabase db) {	
		
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	    if (oldVersion < newVersion)
	    {
	    	upgradeDatabase = true;
	        Log.d("DataBaseHelper", "Current database (" + db.getPath() + ") version: " + db.getVersion());
	        
			if (db.getVersion() <= 15 && newVersion > 15) {
				Log.d("DataBaseHelper", "Database upgrade step to v16...");
				db.execSQL("UPDATE dictionary SET german = 'Ich habe h\u00e4ufiger Brechreiz oder Erbrechen.' WHERE _id = 190;");
				// important: we need to set the db version ourselves here
				db.setVersion(16);
			}
			
			// Inside onUpgrade the version still reads as the old one unless it was set above.
			// Example: stored 15 and target 16 give 16 == 16, so upgradeExecuted blocks the asset
			// copy; a target of 17 leaves it false and the file is replaced.
			if (db.getVersion() == newVersion ) {
				upgradeExecuted=true;
			}
	    }
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Check if the database already exists and contains the user table
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean dbHasData = false;

		// A missing or unreadable file raises SQLiteException, which is swallowed, so the result
		// stays false and the asset gets copied.
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);
			String select="SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
			Cursor cur = checkDB.rawQuery(select, new String[] {"user"} );
			
			if (cur.moveToFirst()) {
				dbHasData=true;
			}
			cur.close();
		} catch (SQLiteException e) {
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}

		return dbHasData;
	}

	@SuppressWarnings("unused")
	private void backupDb() throws IOException {
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();

		// Copies only when external storage is writable. An earlier backup is deleted first, and
		// dbFilePath is set even when no source file existed.
		if (sd.canWrite()) {
			String currentDBPath = DB_PATH;
			String backupDBPath = "/yourapp_logs/yourapp.db";
			File currentDB = new File(currentDBPath);
			File backupDB = new File(sd, backupDBPath);

			if (backupDB.exists()) {
				backupDB.delete();			
			}
			if (currentDB.exists()) {
				makeLogsFolder();
				copy(currentDB, backupDB);
			}
			
			dbFilePath = backupDB.getAbsolutePath();
		}
	}
	
	@SuppressWarnings("unused")
	private void makeLogsFolder() {
		try{
			File sdFolder = new File(Environment.getExternalStorageDirectory(), "/yourapp_logs/");
			sdFolder.mkdirs();
		}catch(Exception e){}
		
		//folder NOT created new if exists
	}
	
	private void copy(File from, File to) 
									throws FileNotFoundException, IOException {
		
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(from).getChannel();
			dst = new FileOutputStream(to).getChannel();
			// Transfers size() bytes from offset 0; the finally closes whichever channels were
			// opened, even when opening the second one fails.
			dst.transferFrom(src, 0, src.size());
		} finally {
			if (src != null) {
				src.close();
			}
			if (dst != null) {
				dst.close();
			}
		}
	}
}
