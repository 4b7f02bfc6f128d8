/*
 * Persists a single Tenant record in the TENANT table of the app's SQLite database and reads it
 * back. insertOrUpdateTenant flattens the tenant's scalar fields into columns and also stores the
 * whole object as Gson JSON. getTenant rebuilds a Tenant from those columns and takes only the
 * user attribute options and stores from the JSON. createTable is run from the helper's onCreate,
 * so the table exists before the instance methods, which look up the database on each call, touch
 * it.
 */
package com.calravik.jewelfie.database.databasemodels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;

public class TenantDao {
    private static final String TABLE_NAME = "TENANT";


    private static final String ID = "ID";
    private static final String TENANT_NAME = "TENANT_NAME";
    private static final String APPLICATION_LOGO_SMALL_URL = "APPLICATION_LOGO_SMALL_URL";
    private static final String APPLICATION_LOGO_MED_URL = "APPLICATION_LOGO_MED_URL";
    private static final String HOME_PAGE_URL = "HOME_PAGE_URL";
    private static final String CONTACT_LINK = "CONTACT_LINK";
    private static final String COL_CURRENCY = "CURRENCY";
    private static final String COL_LOCALE = "LOCALE";
    private static final String COL_ECOMMERCE_ENABLED = "ECOMMERCE_ENABLED";
    private static final String COL_TRYON_ENABLED = "TRYON_ENABLED";
    private static final String COL_JSON_DATA = "JSON_DATA";

    /**
     * Fresh installs get JSON_DATA from this statement, while installs upgraded by
     * JewelFieDatabaseHelper get it from that helper's ALTER TABLE step.
     */
    private static final String CREATE_TABLE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    " ( '" + ID + "' INTEGER PRIMARY KEY," +
                    "'" + TENANT_NAME + "' TEXT," +
                    "'" + APPLICATION_LOGO_SMALL_URL + "' TEXT," +
                    "'" + APPLICATION_LOGO_MED_URL + "' TEXT," +
                    "'" + HOME_PAGE_URL + "' TEXT," +
                    "'" + CONTACT_LINK + "' TEXT," +
                    "'" + COL_LOCALE + "' TEXT," +
                    "'" + COL_CURRENCY + "' TEXT," +
                    "'" + COL_ECOMMERCE_ENABLED + "' BOOLEAN," +
                    "'" + COL_TRYON_ENABLED + "' BOOLEAN," +
                    "'" + COL_JSON_DATA + "' TEXT" +
                    ");";


    public static void createTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_QUERY);
    }

    public void insertOrUpdateTenant(Tenant tenant) {
        SQLiteDatabase database = JewelFieApp.getApplicationInstance().getJewelFieDatabase();

        ContentValues contentValues = new ContentValues();
        // The fixed key combined with CONFLICT_REPLACE below means this method only ever writes
        // row 1. The first call inserts it, and a later call conflicts on that primary key and
        // replaces the whole row.
        contentValues.put(ID, 1);//assign 1 since we have only one tenant in our app
        contentValues.put(TENANT_NAME, tenant.getName());
        contentValues.put(APPLICATION_LOGO_SMALL_URL, tenant.getAppLogoSmall());
        contentValues.put(APPLICATION_LOGO_MED_URL, tenant.getAppLogoMed());
        contentValues.put(HOME_PAGE_URL, tenant.getHomePageUrl());
        contentValues.put(CONTACT_LINK, tenant.getContactLink());
        contentValues.put(COL_CURRENCY, tenant.getCurrency());
        contentValues.put(COL_LOCALE, tenant.getLocale());
        contentValues.put(COL_ECOMMERCE_ENABLED, tenant.getEcommerceEnabled());
        contentValues.put(COL_TRYON_ENABLED, tenant.getTryOnEnabled());
        // The full object is serialized as well, because nested data such as user attribute
        // options and stores has no column of its own. getTenant reads those back from here.
        contentValues.put(COL_JSON_DATA, new Gson().toJson(tenant));

        database.insertWithOnConflict(TABLE_NAME, "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Tenant getTenant() {
        Tenant tenant = null;
        Cursor cursor = null;
        try {
            cursor = JewelFieApp.getApplicationInstance().getJewelFieDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

            // An empty table makes moveToFirst return false, so null is returned. With several
            // rows only the first is read.
            if (cursor.moveToFirst()) {
                tenant = new Tenant();
                tenant.setName(cursor.getString(cursor.getColumnIndex(TENANT_NAME)));
                tenant.setAppLogoSmall(cursor.getString(cursor.getColumnIndex(APPLICATION_LOGO_SMALL_URL)));
                tenant.setAppLogoMed(cursor.getString(cursor.getColumnIndex(APPLICATION_LOGO_MED_URL)));
                tenant.setHomePageUrl(cursor.getString(cursor.getColumnIndex(HOME_PAGE_URL)));
                tenant.setContactLink(cursor.getString(cursor.getColumnIndex(CONTACT_LINK)));
                tenant.setCurrency(cursor.getString(cursor.getColumnIndex(COL_CURRENCY)));
                tenant.setLocale(cursor.getString(cursor.getColumnIndex(COL_LOCALE)));
                // Booleans are stored as 1 or 0. Any other value, including a NULL that getInt
                // reads as 0, comes back false.
                tenant.setEcommerceEnabled(cursor.getInt(cursor.getColumnIndex(COL_ECOMMERCE_ENABLED)) == 1);
                tenant.setTryOnEnabled(cursor.getInt(cursor.getColumnIndex(COL_TRYON_ENABLED)) == 1);
                String jsonData = cursor.getString(cursor.getColumnIndex(COL_JSON_DATA));
                // With a NULL JSON_DATA the tenant keeps only its column-mapped fields, and the
                // attribute options and stores stay unset.
                if (jsonData != null) {
                    Tenant tenantFromJson = new Gson().fromJson(jsonData, Tenant.class);
                    tenant.setUserAttributeOptions(tenantFromJson.getUserAttributeOptions());
                    tenant.setStores(tenantFromJson.getStores());
                }
            }
        } finally {
            // The cursor is still null if rawQuery threw, so it is checked before closing.
            if (cursor != null) {
                cursor.close();
            }
        }

        return tenant;
    }

    public boolean deleteTenant() {
        SQLiteDatabase databse = JewelFieApp.getApplicationInstance().getJewelFieDatabase();

        // Returns false when there was no tenant row to remove.
        if (databse.delete(TABLE_NAME, null, null) > 0) {
            return true;
        }

        return false;
    }

}
