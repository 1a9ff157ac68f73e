/*
 * Opens the app's single SQLite database file through SQLiteOpenHelper. The first time, it creates
 * every table from DAO; when the version number rises, it drops and recreates them all.
 * getDBInstance keeps one shared helper for the process.
 */
package com.garmelin.pipeline.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "UserDB.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * volatile so that the double-checked read in getDBInstance sees a fully built helper created
     * on another thread.
     */
    private static volatile DBHelper mInstance;

    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper keeps the context from the first call; contexts passed by later callers are
     * ignored.
     */
    public static DBHelper getDBInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    mInstance = new DBHelper(context);
                }
            }
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DAO.User.CREATE_USER_TABLE);
        // SQLite accepts a foreign key that names a table not yet created, so category can be
        // created before subcategory.
        db.execSQL(DAO.Category.CREATE_CATEGORY_TABLE);
        db.execSQL(DAO.SubCategory.CREATE_SUBCATEGORY_TABLE);
        db.execSQL(DAO.CategoryDetails.CREATE_CATEGORY_DETAILS_TABLE);
        db.execSQL(DAO.Bookmarks.CREATE_BOOKMARKS_TABLE);
        db.execSQL(DAO.Notifications.CREATE_NOTIFICATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row, bookmarks and notifications included, before
        // onCreate rebuilds the tables empty.
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS subcategory");
        db.execSQL("DROP TABLE IF EXISTS category_details");
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }
}
