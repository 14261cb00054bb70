/*
 * Base for the DAO classes, holding the database handle their constructors assign.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class CommonDao {
    protected SQLiteDatabase db = null;
}
