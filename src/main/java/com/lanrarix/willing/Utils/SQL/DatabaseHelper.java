/*
 * Defines the single images_table schema and hands the database name and version to
 * SQLiteOpenHelper. SQLiteOpenHelper runs onCreate when the database is first created and
 * onUpgrade when the stored version is lower than DB_VERSION.
 */
package com.lanrarix.willing.Utils.SQL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * _id is the column name Android cursor adapters expect for row ids.
     */
    public static final String _ID = "_id";
    public static final String IMAGE = "image";

    // Table Name
    public static final String TABLE_NAME_IMAGES = "images_table";

    // Database Information
    static final String DB_NAME = "WILLING-APP";

    // database version
    static final int DB_VERSION = 1;

    // Creating table query
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_IMAGES +
                                               "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                               IMAGE + " TEXT NOT NULL);";




    public DatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
    {
        // Upgrading drops every stored image before recreating the empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_IMAGES);
        onCreate(sqLiteDatabase);
    }
}
