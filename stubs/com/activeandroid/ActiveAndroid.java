// Stand-in for ActiveAndroid (not the real library): opens the app's SQLite database
// (manifest meta-data AA_DB_NAME / AA_DB_VERSION) and creates the tables of the Model classes.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Cache.initialize(context);
    }

    public static synchronized void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
