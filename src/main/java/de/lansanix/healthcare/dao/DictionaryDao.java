/*
 * Loads every dictionary row and filters it in Java, matching a search word as a substring against
 * accent-folded German and Turkish text. The helper's database is opened for each call and closed
 * in finally.
 */
package de.lansanix.healthcare.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.lansanix.healthcare.domain.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class DictionaryDao {

	private DataBaseHelper		dbHelper;
	private SQLiteDatabase		database;

	public DictionaryDao(Context context) {

		dbHelper = new DataBaseHelper(context);

	}

	/**
	 * get all entries of the dictionary table matching the search word
	 * 
	 * @param searchWord
	 * @return List<SearchItem>
	 */
	public List<SearchItem> getAllDictionaryRecords(String searchWord) {
		List<SearchItem> data= new ArrayList<SearchItem>();
		Cursor cur=null;
		try {
			database = dbHelper.getReadableDatabase();

			// With no selection or order, every row is read and the filtering happens below.
			// Columns 1 and 2 are taken as German and Turkish by position.
			cur = database.query("dictionary",null,null,null,null,null,null);
	 
			if (cur.moveToFirst()) {

				do {

					String german = cur.getString(1).trim();
					String turkish = cur.getString(2).trim();
					
					// A null searchWord throws here. An empty one returns every row, with the
					// unfolded text in both fields of each SearchItem.
					if (!searchWord.equals("")) {

						// The search word is folded again for each row and stored back. For
						// example, "Kopf" becomes "kopf" and matches the folded German
						// "kopfschmerzen" as a substring.
						searchWord=searchWord.toLowerCase().replaceAll("\u00e7", "c")
								.replaceAll("\u015f", "s").replaceAll("\u011f", "g")
								.replaceAll("\u0131", "i")
								.replaceAll("\u0130".toLowerCase(), "i")
								.replaceAll("\u00fc", "u").replaceAll("\u00e4","a")
								.replaceAll("\u00f6", "o");

						String turkishReplaced = cur.getString(2).trim().toLowerCase()
									.replaceAll("\u00e7", "c").replaceAll("\u015f", "s")
									.replaceAll("\u011f", "g").replaceAll("\u0131", "i")
									.replaceAll("\u0130".toLowerCase(), "i")
									.replaceAll("\u00fc", "u")
									.replaceAll("\u00e4", "a")
									.replaceAll("\u00f6", "o");
						
						// German umlauts are folded like the search word, so a German word matches as
						// typed. The folding keeps every character position.
						String germanReplaced = german.toLowerCase().replaceAll("\u00fc", "u")
								.replaceAll("\u00e4", "a").replaceAll("\u00f6", "o");

						

						if ((germanReplaced.contains(searchWord)) || (turkishReplaced.contains(searchWord))) {
							SearchItem item = new SearchItem(german,
									  germanReplaced,turkish, turkishReplaced);
							data.add(item);
						}

					} else {

						SearchItem item = new SearchItem(german,german,turkish,turkish);
									  
						
						data.add(item);

					}
				}while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return data;
	}

}
