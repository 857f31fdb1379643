/*
 * Stand-in for ActiveAndroid (served by no registry): a small working replacement over Android's
 * SQLite. It opens the app's database, and the tables of the Model classes are created from their
 * annotations the first time each class is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreatedTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        File file = context.getDatabasePath("Application.db");
        file.getParentFile().mkdirs();
        sDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        sCreatedTables.clear();
    }

    /**
     * The open database, with the table of the given model class in it.
     */
    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sCreatedTables.add(type)) {
            sDatabase.execSQL(TableInfo.of(type).createSql());
        }
        return sDatabase;
    }

    public static void beginTransaction() {
        sDatabase.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        sDatabase.setTransactionSuccessful();
    }

    public static void endTransaction() {
        sDatabase.endTransaction();
    }
}
