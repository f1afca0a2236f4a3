/*
 * Keeps one writable SQLite handle over images_table, where each inserted string becomes a row
 * with a generated id. open must run before insert, fetch or delete, since it creates the helper
 * and the handle; close shuts the database through the helper.
 */
package com.lanrarix.willing.Utils.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBManager
{

    private SQLiteDatabase database;

    private Context context;
    private DatabaseHelper dbHelper;

    public DBManager(Context c)
    {
        this.context = c;
    }

    public DBManager open() throws SQLException
    {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbHelper.close();
    }

    public void insert(String encodedImage)
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.IMAGE, encodedImage);
        database.insert(DatabaseHelper.TABLE_NAME_IMAGES, null, contentValue);
    }

    public Cursor fetch()
    {
        String[] columns = new String[] { DatabaseHelper._ID, DatabaseHelper.IMAGE };
        // All rows, in no set order; the cursor starts on the first row and is left open for the
        // caller.
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME_IMAGES, columns, null, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void delete(long _id)
    {
        // The id is joined into the where clause, e.g. 7 gives _id=7; an unknown id deletes
        // nothing.
        database.delete(DatabaseHelper.TABLE_NAME_IMAGES, DatabaseHelper._ID + "=" + _id, null);
    }
}
