// Stand-in for ActiveAndroid (not the real library): plain SQL helpers on the app database.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static void execSql(String sql, Object[] bindArgs) {
        Cache.openDatabase().execSQL(sql, bindArgs);
    }

    /** Runs a counting query and returns the first column of the first row (0 when no row). */
    public static int countQuery(String sql, String[] selectionArgs) {
        Cursor c = Cache.openDatabase().rawQuery(sql, selectionArgs);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
