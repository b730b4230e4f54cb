/*
 * Defines the database schema: a lists table of names and a list info table that links each music
 * path to a list through list_id. Android calls onCreate only when the database file is first
 * created. With version 1 and an empty onUpgrade, a later version bump would leave existing tables
 * as they are.
 */
package com.melvetia.music.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_LISTS = "table_music_objects";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LISTS_NAME = "name";

    public static final String TABLE_LIST_INFO = "table_list_info";
    public static final String COLUMN_LIST_INFO_LIST_ID = "list_id";
    public static final String COLUMN_LIST_INFO_MUSIC_PATH = "music_path";

    private static final String DATABASE_NAME = "com.melvetia.music.player";
    private static final int DATABASE_VERSION = 1;

    private Context mContext = null;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    private static final String CREATE_TABLE_LISTS = "create table if not exists "
            + TABLE_LISTS + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_LISTS_NAME + " text "
            + ");";

    /**
     * list_id is a plain integer holding a lists _id; no foreign key is declared, so the link
     * exists only by value.
     */
    private static final String CREATE_TABLE_LIST_INFO = "create table if not exists "
            + TABLE_LIST_INFO + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_LIST_INFO_LIST_ID + " integer, "
            + COLUMN_LIST_INFO_MUSIC_PATH + " text "
            + ");";

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_LISTS);
        database.execSQL(CREATE_TABLE_LIST_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
