/*
 * Keeps the signed-in user as a row of the USER table and maps it back to a User. saveUserSummary
 * clears the table and inserts the login summary. The update methods then rewrite columns on every
 * row, with no WHERE clause. getUser hands its cursor to the nested mapper, which restores only
 * the name and tokens for a GUEST row, and the full profile plus attributes from the Gson JSON
 * column for any other row.
 */
package com.calravik.jewelfie.database.databasemodels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.User;

/**
 * <p>{@link User} database model containing all the attributes and database operations for {@link User}</p>
 */
public class UserDao {


    /**
     * Must stay equal to USER_TABLE_NAME in JewelFieDatabaseHelper, whose upgrade step alters this
     * table by that name.
     */
    private static String TABLE_NAME = "USER";
    private static String USER_STATUS = "USER_STATUS";
    private static String DISPLAY_NAME = "DISPLAY_NAME";
    private static String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static String REFRESH_TOKEN = "REFRESH_TOKEN";
    private static String EMAIL = "EMAIL";

    private static String FIRST_NAME = "FIRST_NAME";
    private static String LAST_NAME = "LAST_NAME";
    private static String ADDRESS = "ADDRESS";
    private static String AREA = "AREA";
    private static String COUNTRY = "COUNTRY";
    private static String STATE = "STATE";
    private static String CITY = "CITY";
    private static String POSTAL_CODE = "POSTAL_CODE";
    private static String MOBILE = "MOBILE";
    private static String LANDLINE = "LANDLINE";
    private static String ALTERNATE_EMAIL = "ALTERNATE_EMAIL";
    private static String RECEIVE_PROMOTIONS = "RECEIVE_PROMOTIONS";
    private static String BIRTH_DATE = "BIRTH_DATE";
    private static String ANNIVERSARY_DATE = "ANNIVERSARY_DATE";
    private static String FACEBOOK_ID = "FACEBOOK_ID";
    private static String GENDER = "GENDER";
    private static String THUMBNAIL_URL = "THUMBNAIL_URL";
    private static String COL_JSON_DATA = "JSON_DATA";

    /**
     * New tables already contain REFRESH_TOKEN and JSON_DATA. Older databases get them from the
     * helper's upgrade, where moving to version 2 adds REFRESH_TOKEN and then falls through to add
     * JSON_DATA.
     */
    private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( '" + USER_STATUS + "' INTEGER," +
            "'" + DISPLAY_NAME + "' TEXT," +
            "'" + ACCESS_TOKEN + "' TEXT," +
            "'" + EMAIL + "' TEXT," +
            "'" + FIRST_NAME + "' TEXT," +
            "'" + LAST_NAME + "' TEXT," +
            "'" + ADDRESS + "' TEXT," +
            "'" + AREA + "' TEXT," +
            "'" + COUNTRY + "' TEXT," +
            "'" + STATE + "' TEXT," +
            "'" + CITY + "' TEXT," +
            "'" + POSTAL_CODE + "' TEXT," +
            "'" + MOBILE + "' TEXT," +
            "'" + LANDLINE + "' TEXT," +
            "'" + ALTERNATE_EMAIL + "' TEXT," +
            "'" + RECEIVE_PROMOTIONS + "' BOOLEAN," +
            "'" + BIRTH_DATE + "' DATE," +
            "'" + ANNIVERSARY_DATE + "' DATE," +
            "'" + FACEBOOK_ID + "' TEXT," +
            "'" + GENDER + "' BOOLEAN," +
            "'" + THUMBNAIL_URL + "' TEXT," +
            "'" + REFRESH_TOKEN + "' TEXT," +
            "'" + COL_JSON_DATA + "' TEXT" +
            ");";

    public static void createTable(SQLiteDatabase database) {
        database.execSQL(CREATE_USER_TABLE);
    }

    /**
     * <p>Returns the saved user from SQLITE</p>
     *
     * @see Cursor
     */

    public User getUser() {
        User user;
        SQLiteDatabase sqLiteDatabase = JewelFieApp.getApplicationInstance().getJewelFieDatabase();
        // Selects every row. The mapper walks them all and keeps the last one, though
        // saveUserSummary leaves at most one.
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from " + TABLE_NAME, null);
        try {
            // For an empty table moveToFirst leaves the cursor past the end, so the mapper's loop
            // never runs and null is returned.
            cursor.moveToFirst();
            if (cursor != null) {
                user = UserDBMapper.getUser(cursor);

                return user;
            }
        } finally {
            // Closed in finally so the cursor is released even when mapping throws, for example on
            // a column whose index comes back as -1.
            cursor.close();
        }

        return null;
    }

    /**
     * <p>Saves signed in user summary in sqlite</p>
     */
    public boolean saveUserSummary(User.UserType usertype, LoginAuthenticatedResponse loginAuthenticatedResponse) {
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = JewelFieApp.getApplicationInstance().getJewelFieDatabase();
        // Clearing first leaves the insert below as the only row, so each sign-in replaces the
        // previous user instead of adding another.
        sqLiteDatabase.delete(TABLE_NAME, null, null);

        // The enum ordinal is stored and the mapper turns it back through
        // User.UserType.getUserType, so reordering that enum changes how saved rows are read.
        contentValues.put(USER_STATUS, usertype.ordinal());
        contentValues.put(DISPLAY_NAME, loginAuthenticatedResponse.getUserName());
        contentValues.put(FIRST_NAME, loginAuthenticatedResponse.getUserFirstName());
        contentValues.put(LAST_NAME, loginAuthenticatedResponse.getUserLastName());
        contentValues.put(ACCESS_TOKEN, loginAuthenticatedResponse.getAccessToken());
        contentValues.put(THUMBNAIL_URL, loginAuthenticatedResponse.getThumbnailUrl());
        contentValues.put(EMAIL, loginAuthenticatedResponse.getEmail());
        contentValues.put(REFRESH_TOKEN, loginAuthenticatedResponse.getRefreshToken());

        // insert returns -1 on failure, so a positive row id means the summary was written.
        long rowId = sqLiteDatabase.insert(TABLE_NAME, "", contentValues);

        return rowId > 0 ? true : false;
    }

    /**
     * <p>Updates signed in user details on changing their password</p>
     */
    public boolean updateUserSummaryOnPasswordChanged(LoginAuthenticatedResponse loginAuthenticatedResponse) {
        // Here User.reset() runs before the write, whereas updateUserDetails and
        // updateUserProfileUrl call it after theirs.
        User.reset();
        SQLiteDatabase db = JewelFieApp.getApplicationInstance().getJewelFieDatabase();
        ContentValues values = new ContentValues();
        values.put(ACCESS_TOKEN, loginAuthenticatedResponse.getAccessToken());
        // Only ACCESS_TOKEN changes, on every row. The result is false when no row exists yet, as
        // before any saveUserSummary.
        return db.update(TABLE_NAME, values, null, null) > 0;
    }

    /**
     * <p>Updates signed in user details on updating from their profile</p>
     */
    public boolean updateUserDetails(User user) {
        SQLiteDatabase sqLiteDatabase = JewelFieApp.getApplicationInstance().getJewelFieDatabase();
        ContentValues contentValues = new ContentValues();
        // Only existing rows are updated: with no saved row nothing is written and false is
        // returned. The token columns are not included, so the tokens saved at sign-in survive
        // this update.
        contentValues.put(USER_STATUS, user.getUserType().ordinal());
        contentValues.put(DISPLAY_NAME, user.getUserName());
        contentValues.put(EMAIL, user.getmUserEmail());
        contentValues.put(FIRST_NAME, user.getmUserFirstName());
        contentValues.put(LAST_NAME, user.getUserLastName());
        contentValues.put(BIRTH_DATE, user.getmBirthDate());
        contentValues.put(ANNIVERSARY_DATE, user.getmUserAnniversaryDate());
        contentValues.put(MOBILE, user.getmUserMobile());
        contentValues.put(ADDRESS, user.getmUserAddress());
        contentValues.put(CITY, user.getmCity());
        // A missing gender is saved as Female's ordinal. The mapper reads 0 as Female and any
        // other value as Male.
        if (user.getmUserGender() == null) {
            contentValues.put(GENDER, User.Gender.Female.ordinal());
        } else {
            contentValues.put(GENDER, user.getmUserGender().ordinal());
        }
        contentValues.put(THUMBNAIL_URL, user.getmThumbnailUrl());
        contentValues.put(AREA, user.getmArea());
        contentValues.put(LANDLINE, user.getmLandline());
        contentValues.put(STATE, user.getmState());
        contentValues.put(COUNTRY, user.getmCountry());
        contentValues.put(RECEIVE_PROMOTIONS, user.getmRecieveProm());
        contentValues.put(ALTERNATE_EMAIL, user.getmAlternateEmail());
        contentValues.put(POSTAL_CODE, user.getmPostalCode());
        contentValues.put(FACEBOOK_ID, user.getmFBId());
        // The whole user is also kept as JSON because user attributes have no column. The mapper
        // takes only those attributes back from it.
        contentValues.put(COL_JSON_DATA, new Gson().toJson(user));

        int rowEffected = sqLiteDatabase.update(TABLE_NAME, contentValues, null, null);

        // Runs after the update whatever the number of rows affected.
        User.reset();

        return rowEffected > 0 ? true : false;
    }

    public boolean deleteUser() {
        SQLiteDatabase database = JewelFieApp.getApplicationInstance().getJewelFieDatabase();

        // False when the table was already empty.
        if (database.delete(TABLE_NAME, null, null) > 0) {
            return true;
        }

        return false;
    }

    public void updateUserProfileUrl(String url) {
        SQLiteDatabase sqLiteDatabase = JewelFieApp.getApplicationInstance().getJewelFieDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(THUMBNAIL_URL, url);

        // The update count is ignored, so with no saved row this changes nothing and reports
        // nothing.
        sqLiteDatabase.update(TABLE_NAME, contentValues, null, null);

        User.reset();
    }

    private static class UserDBMapper {

        /**
         * Walks from the cursor's current position to the end, building a new User for each row.
         * It returns the User from the last row, or null when no row remains.
         */
        public static User getUser(Cursor cursor) {
            User user = null;
            while (!cursor.isAfterLast()) {

                user = new User();
                // Any status other than GUEST is restored as REGISTERED.
                if (User.UserType.getUserType(cursor.getInt(cursor.getColumnIndex(USER_STATUS))) == User.UserType.GUEST) {
                    user.setUserName(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
                    user.setAccessToken(cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN)));
                    user.setmRefreshToken(cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN)));
                    user.setUserType(User.UserType.GUEST);
                } else {

                    user = new User();
                    user.setUserName(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
                    user.setmUserFirstName(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
                    user.setUserLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
                    user.setAccessToken(cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN)));
                    user.setmRefreshToken(cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN)));

                    user.setmUserMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
                    user.setmLandline(cursor.getString(cursor.getColumnIndex(LANDLINE)));
                    user.setmUserEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                    user.setmThumbnailUrl(cursor.getString(cursor.getColumnIndex(THUMBNAIL_URL)));
                    // A stored 0 gives Female, and any other value, including a nonzero ordinal
                    // saved by updateUserDetails, gives Male.
                    user.setmUserGender((cursor.getInt(cursor.getColumnIndex(GENDER)) == 0 ? User.Gender.Female : User.Gender.Male));
                    user.setmCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
                    user.setmCity(cursor.getString(cursor.getColumnIndex(CITY)));
                    user.setmUserAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                    user.setmUserAnniversaryDate(cursor.getString(cursor.getColumnIndex(ANNIVERSARY_DATE)));
                    user.setmBirthDate(cursor.getString(cursor.getColumnIndex(BIRTH_DATE)));
                    user.setmState(cursor.getString(cursor.getColumnIndex(STATE)));
                    user.setmArea(cursor.getString(cursor.getColumnIndex(AREA)));
                    user.setmPostalCode(cursor.getString(cursor.getColumnIndex(POSTAL_CODE)));
                    user.setmAlternateEmail(cursor.getString(cursor.getColumnIndex(ALTERNATE_EMAIL)));
                    // Read back with getString even though the column is declared BOOLEAN.
                    user.setmRecieveProm(cursor.getString(cursor.getColumnIndex(RECEIVE_PROMOTIONS)));
                    user.setmFBId(cursor.getString(cursor.getColumnIndex(FACEBOOK_ID)));
                    user.setUserType(User.UserType.REGISTERED);

                    String jsonData = cursor.getString(cursor.getColumnIndex(COL_JSON_DATA));
                    // Rows written only by saveUserSummary have a NULL JSON_DATA, so their
                    // attributes stay unset until updateUserDetails has run.
                    if (jsonData != null) {
                        User jsonUser = new Gson().fromJson(jsonData, User.class);
                        user.setUserAttributes(jsonUser.getUserAttributes());
                    }

                }

                // Advancing here is what ends the loop. Without it the same row would be mapped
                // forever.
                cursor.moveToNext();
            }
            return user;
        }
    }


}
