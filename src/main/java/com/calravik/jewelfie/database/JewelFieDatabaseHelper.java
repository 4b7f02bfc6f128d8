package com.calravik.jewelfie.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.database.databasemodels.UserDao;

/**
 * <p>Creates all the required tables in the application database.</p>
 * <p>Follows singleton design pattern to have the database instance globally</p>
 *
 * @see SQLiteOpenHelper
 */

public class JewelFieDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private final static String USER_TABLE_NAME = "USER";
    /**
     * The database file is named after the app_name string, which is read when this class loads.
     * JewelFieApp's context must therefore be set up before this class is first used.
     */
    private static final String DATABASE_NAME = JewelFieApp.getAppContext().getResources().getString(R.string.app_name);

    private static JewelFieDatabaseHelper mDatabase;

    /**
     * Provides APP context for helper to create the database
     */
    public JewelFieDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        UserDao.createTable(db);
        TenantDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            upgradeDatabase(newVersion, db);
        }
    }

    /**
     * Returns one shared helper for the whole process. It is synchronized so that two threads
     * calling it for the first time still create only one instance. After the first call, the
     * context argument is ignored.
     */
    public static synchronized JewelFieDatabaseHelper getDatabaseHelper(Context context) {

        if (mDatabase == null) {
            mDatabase = new JewelFieDatabaseHelper(context);
        }

        return mDatabase;
    }

    /**
     * Upgrades the database versions
     */
    private void upgradeDatabase(int newVersion, SQLiteDatabase db) {
        // The cases fall through on purpose. Moving to version 2 also runs the JSON_DATA ALTERs,
        // which gives upgraded databases the same columns that onCreate builds for new installs.
        switch (newVersion) {
            case 2:
                db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN REFRESH_TOKEN TEXT");
                // falls through to also add the JSON_DATA columns

            case 3:
                db.execSQL("ALTER TABLE TENANT ADD COLUMN JSON_DATA TEXT");
                db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN JSON_DATA TEXT");
                break;
        }
    }
}
