package com.calravik.jewelfie.database.databaseadapters;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * <p>API for basic CRUD operations in a database model</p>
 *
 * @see SQLiteDatabase
 */

public interface IJewelFieDatabaseAdapter {
    /**
     * The contract for a table model: create its table, then insert, update, delete and load
     * untyped objects.
     */
    public void createTable(SQLiteDatabase database);

    public boolean insert(Object obj);

    public boolean delete(Object obj);

    public boolean update(Object obj);

    public ArrayList loadAll(Object obj);

}
