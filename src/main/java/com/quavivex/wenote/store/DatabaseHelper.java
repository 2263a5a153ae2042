/*
 * Creates and migrates the SQLite file behind the store cache, holding four tables whose names and
 * columns come from MetaData. One shared instance is handed out. A fresh install builds every
 * table in onCreate, while an existing file at a lower version runs each pending step of onUpgrade
 * in order.
 */
package com.quavivex.wenote.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "store_cache.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; a new table
     * needs a step there and a line in onCreate.
     */
    private static final int VERSION = 5;

    private static DatabaseHelper sInstance;
    static DatabaseHelper getInstance(Context context) {
        // Created lazily on the first call; later calls return the same helper and their Context
        // is not used.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_REQUEST);
        db.execSQL(CREATE_TABLE_UPLOAD);
        db.execSQL(CREATE_TABLE_NOTE);
        db.execSQL(CREATE_TABLE_PUSH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps add up: from version 1 every block below runs, from 4 only the push step. IF NOT
        // EXISTS keeps a create harmless when the table is already there.
        if (oldVersion < 2) {
            db.execSQL(CREATE_TABLE_UPLOAD);
        }

        if (oldVersion < 3) {
            db.execSQL(CREATE_TABLE_NOTE);
        }

        if (oldVersion < 4) {
            // From version 1 or 2 the note table made just above is rebuilt here; from 3 its
            // existing rows are lost.
            db.execSQL("DROP TABLE IF EXISTS note");
            db.execSQL(CREATE_TABLE_NOTE);
        }

        if (oldVersion < 5) {
            db.execSQL(CREATE_TABLE_PUSH);
        }
    }

    private static final String CREATE_TABLE_REQUEST = "CREATE TABLE IF NOT EXISTS " + MetaData.RequestCache.TABLE_NAME + "("
            + MetaData.RequestCache._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MetaData.RequestCache.COL_API + " TEXT, "
            + MetaData.RequestCache.COL_RESPONSE + " TEXT)";
    private static final String CREATE_TABLE_UPLOAD = "CREATE TABLE IF NOT EXISTS " + MetaData.UploadCache.TABLE_NAME + "("
            + MetaData.UploadCache._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MetaData.UploadCache.COL_USER_ID + " INTEGER, "
            + MetaData.UploadCache.COL_TYPE + " TEXT, "
            + MetaData.UploadCache.COL_REF_ID + " INTEGER, "
            + MetaData.UploadCache.COL_NAME + " TEXT, "
            + MetaData.UploadCache.COL_URL + " TEXT)";
    private static final String CREATE_TABLE_NOTE = "CREATE TABLE IF NOT EXISTS " + MetaData.NoteCache.TABLE_NAME + "("
            + MetaData.NoteCache._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MetaData.NoteCache.COL_USER_ID + " INTEGER, "
            + MetaData.NoteCache.COL_NOTE_ID +  " INTEGER, "
            + MetaData.NoteCache.COL_CONTENT + " TEXT)";
    private static final String CREATE_TABLE_PUSH = "CREATE TABLE IF NOT EXISTS " + MetaData.PushCache.TABLE_NAME + "("
            + MetaData.PushCache._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MetaData.PushCache.COL_USER_ID + " INTEGER, "
            + MetaData.PushCache.COL_PUSH_ID + " INTEGER, "
            + MetaData.PushCache.COL_CONTENT + " TEXT)";
}
