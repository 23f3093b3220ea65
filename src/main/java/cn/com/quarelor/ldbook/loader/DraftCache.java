/*
 * Keeps DraftPojo records in memory, keyed by pid, filled from the draft table rows of the current
 * account. getDraftCache queries the database only while the map is empty; the insert, remove and
 * update methods change the map only, never the table. The map is static but is assigned in the
 * public constructor, so every construction starts a new, empty shared map.
 */
package cn.com.quarelor.ldbook.loader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;

import java.util.HashMap;
import java.util.Map;

public class DraftCache {

	private static final String TAG = "DraftCache";

	private static DraftCache instance;

	private static Map<String, DraftPojo> draftCache;
	private static Map<String, DraftPojo> userChche;

	/**
	 * Synchronized, so concurrent first calls create one instance between them.
	 */
	public synchronized static DraftCache getInstance() {
		if (instance == null) {
			instance = new DraftCache();
		}
		return instance;
	}

	public DraftCache() {
		draftCache = new HashMap<String, DraftPojo>();

	}

	public void clearDraftCache() {
		draftCache.clear();
	}

	public void insert(String officialId, DraftPojo official) {
		draftCache.put(officialId, official);
	}

	public void remove(String key) {
		draftCache.remove(key);
	}

	public void update(String key, DraftPojo draft) {
		draftCache.remove(key);
		draftCache.put(key, draft);
	}

	public boolean isOfficial(String pid) {
		return draftCache.containsKey(pid);
	}

	public synchronized Map<String, DraftPojo> getDraftCache() {
		// Loads only when the map is empty, so a user with no drafts triggers a query on every
		// call.
		if (draftCache.size() <= 0) {
			Cursor cursor = null;
			String sql = "SELECT * FROM draft where userid=?";
			try {
				SQLiteDatabase database = Cache.openReadableDatabase();
				// Filters rows by the logged-in account's userid, bound as a query parameter.
				cursor = database.rawQuery(sql, new String[] { MyApp
						.getInstance().getAccount().getUserid() });
				DraftPojo person;
				while (cursor.moveToNext()) {
					person = new DraftPojo();
					person.setId(cursor.getLong(cursor.getColumnIndex("Id")));
					person.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					person.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					person.setPid(cursor.getString(cursor.getColumnIndex("pid")));
					person.setUserId(cursor.getString(cursor
							.getColumnIndex("userid")));
					// Rows are keyed by pid, so a later row with the same pid replaces an earlier
					// one.
					draftCache.put(person.getPid(), person);
				}
				cursor.close();
			} catch (Exception e) {
				// On error the cursor is closed, and any rows already added stay in the map.
				if (cursor != null) {
					cursor.close();
				}
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}

		return draftCache;
	}

}
