/*
 * Gives the app one shared handle to its SQLite database of playlists and their track paths.
 * getInstance lazily builds the object with an SQLiteHelper and opens a writable database,
 * rebuilding both whenever the helper was closed or the database is no longer open; all handles
 * are static, so every caller shares them. Record methods pick the table from the DataObject's
 * class, map objects to ContentValues, and map rows back through cursorToObject. The bulk
 * list-info methods build raw SQL that stores apostrophes in paths as QUOTE_IN_BASE, and
 * cursorToObject turns them back.
 */
package com.melvetia.music.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.melvetia.music.player.MyApplication;
import com.melvetia.music.player.content.DataObject;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.ListObject;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    private static Context mContext;
    private static SQLiteHelper dbHelper;
    private static DataSource instance = null;
    private static SQLiteDatabase database;

    /**
     * Set by close and cleared by open, so the next getInstance after close reopens the database.
     */
    private static boolean dbHelperIsClose = false;
    /**
     * Marker written in place of each apostrophe in bulk-inserted paths so the quote does not end
     * the SQL string literal; reading list-info rows swaps it back.
     */
    public static final String QUOTE_IN_BASE = "<Uni0027_quote>";

    public static DataSource getInstance() {
        return getInstance(MyApplication.getInstance());
    }

    public static DataSource getInstance(Context mContext) {
        if (instance == null || dbHelper == null || dbHelperIsClose || database == null || !database.isOpen()) {
            DataSource.mContext = mContext;
            instance = new DataSource(DataSource.mContext);
            instance.open();
        }

        return instance;
    }

    private DataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    /**
     * Unlike getInstance, always replaces the instance and reopens, whatever the current state.
     */
    public static void init(Context context) {
        mContext = context;
        instance = new DataSource(mContext);
        instance.open();
    }

    public void open() throws SQLException {
        // Creates the tables through SQLiteHelper.onCreate if the database file does not exist
        // yet.
        database = dbHelper.getWritableDatabase();
        dbHelperIsClose = false;
    }

    public void close() {
        dbHelper.close();
        dbHelperIsClose = true;
    }

    public void removeObject(String table, String whereClause, String[] whereArgs) {
        database.delete(table, whereClause, whereArgs);
    }

    //Удаляет объект
    public void removeObject(DataObject dataObject) {
        String[] whereArgs = new String[] { String.valueOf(dataObject.getId()) };
        String tableName = getTableNameByObject(dataObject);
        database.delete(tableName, SQLiteHelper.COLUMN_ID + " = ?", whereArgs);
    }

    public long createOrUpdateRecord(DataObject object) {
        // Id 0 marks an object never stored: it is inserted and the new row id is returned;
        // otherwise its row is updated and its own id is returned.
        if (object.getId() == 0) {
            return createRecord(object);
        } else {
            return updateRecord(object);
        }
    }

    public long createRecord(DataObject object) {
        ContentValues cv = getContentValues(object, true, false);
        return database
                .insert(getTableNameByObject(object), null, cv);
    }

    /**
     * Only ListObject and ListInfoObject map to a table; any other type yields null.
     */
    private String getTableNameByObject(DataObject object) {
        String tableName = null;
        if (object instanceof ListObject) {
            tableName = SQLiteHelper.TABLE_LISTS;
        } else if (object instanceof ListInfoObject) {
            tableName = SQLiteHelper.TABLE_LIST_INFO;
        }
        return tableName;
    }

    public long updateRecord(DataObject object) {
        long id = object.getId();
        // The values never include the id column, so inserts get an autoincremented id and updates
        // leave the id unchanged.
        ContentValues cv = getContentValues(object, true, false);
        String tableName = getTableNameByObject(object);
        database.update(tableName, cv, SQLiteHelper.COLUMN_ID + " = "
                + object.getId(), null);
        return id;
    }

    public <T> List<T> getAllRecords(Class<?> clazz, String tableName,
                                     String where, String order) {
        return getAllRecords(clazz, tableName, where, null, order);
    }

    /**
     * Reads every column of the matching rows and converts each through cursorToObject, so the
     * element type depends on tableName: lists give ListObject, list info gives ListInfoObject,
     * and any other table gives null entries.
     */
    public <T> List<T> getAllRecords(Class<?> clazz, String tableName,
                                     String where, String[] selectionArgs, String orderBy) {
        List<T> dataObjects = new ArrayList<>();

        Cursor cursor = database.query(tableName, null, where, selectionArgs, null, null, orderBy);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DataObject dataObject = cursorToObject(cursor, tableName);
            dataObjects.add((T) dataObject);
            cursor.moveToNext();
        }
        cursor.close();
        return dataObjects;
    }

    // Получаем по ИД
    public DataObject getRecordById(String tableName, long id) {
        DataObject object = null;
        String[] selectionArgs = new String[]{"" + id};
        Cursor cursor = database.query(tableName, null, SQLiteHelper.COLUMN_ID
                + " = ? ", selectionArgs, null, null, null);
        cursor.moveToFirst();
        // Returns null when no row has that id.
        if (!cursor.isAfterLast()) {
            object = cursorToObject(cursor, tableName);
        }

        cursor.close();

        return object;
    }

    private static ContentValues getContentValues(DataObject dataObject, boolean rewrite, boolean original) {
        ContentValues values = new ContentValues();
        if (dataObject instanceof ListObject) {
            values.put(SQLiteHelper.COLUMN_LISTS_NAME, ((ListObject) dataObject).name);
        } else if (dataObject instanceof ListInfoObject) {
            ListInfoObject listInfoObject = (ListInfoObject) dataObject;
            values.put(SQLiteHelper.COLUMN_LIST_INFO_LIST_ID, listInfoObject.listId);
            values.put(SQLiteHelper.COLUMN_LIST_INFO_MUSIC_PATH, listInfoObject.path);
        }
        return values;
    }

    private DataObject cursorToObject(Cursor cursor, String tableName) {
        DataObject dataObject = null;
        if (SQLiteHelper.TABLE_LISTS.equals(tableName)) {
            dataObject = new ListObject();
            ((ListObject) dataObject).setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));
            ((ListObject) dataObject).name = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_LISTS_NAME));

        } else if (SQLiteHelper.TABLE_LIST_INFO.equals(tableName)) {
            dataObject = new ListInfoObject();
            ((ListInfoObject) dataObject).setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));
            ((ListInfoObject) dataObject).listId = cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_LIST_INFO_LIST_ID));
            ((ListInfoObject) dataObject).path = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_LIST_INFO_MUSIC_PATH)).replaceAll(QUOTE_IN_BASE, "'");
        }
        return dataObject;
    }

    /**
     * With SQLiteDatabase, endTransaction commits only if setTransactionSuccessful was called
     * after beginTransaction and otherwise rolls back, so the three calls go in that order with
     * endTransaction last.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();

    }

    public void endTransaction() {
        database.endTransaction();

    }

    public void copyListInfos(long idOld, long idNew) {
        String[] args = new String[]{String.valueOf(idOld)};
        // A single INSERT ... SELECT copies every path row of list idOld into list idNew inside
        // SQLite, without reading the rows into Java.
        String REQUEST = "insert into "+ SQLiteHelper.TABLE_LIST_INFO+"("+ SQLiteHelper.COLUMN_LIST_INFO_LIST_ID+"," + SQLiteHelper.COLUMN_LIST_INFO_MUSIC_PATH+")"+
                " select '"+idNew+"', "+SQLiteHelper.COLUMN_LIST_INFO_MUSIC_PATH+" from "+SQLiteHelper.TABLE_LIST_INFO+" where " + SQLiteHelper.COLUMN_LIST_INFO_LIST_ID+" = "+idOld;
        database.execSQL(REQUEST);
    }

    /**
     * Inserts in batches of 500 rows per statement, which matches SQLite's default compound SELECT
     * limit. If a SQLiteException is thrown, the rest of the list, from the failed batch on, is
     * inserted in batches of 100.
     */
    public void createListInfoObjects(List<ListInfoObject> listInfoObjects) {
        int index1 = 0, index2;
        try {
            while (index1 < listInfoObjects.size()) {
                // For 1200 objects the batches are 0-500, 500-1000 and 1000-1200; index1 advances
                // only after a batch succeeds, so the catch resumes at the failed batch.
                index2 = index1 + 500;
                if (index2 > listInfoObjects.size()) {

                    index2 = listInfoObjects.size();
                }
                insertLimitCountListInfoObjects(listInfoObjects.subList(index1, index2));
                index1 = index2;
            }
        } catch (SQLiteException e) {

            // An exception in these smaller batches is not caught here and propagates to the
            // caller.
            while (index1 < listInfoObjects.size()) {
                index2 = index1 + 100;
                if (index2 > listInfoObjects.size()) {
                    index2 = listInfoObjects.size();
                }
                insertLimitCountListInfoObjects(listInfoObjects.subList(index1, index2));
                index1 = index2;
            }
        }
    }

    private void insertLimitCountListInfoObjects(List<ListInfoObject> objects) {
        // Builds one INSERT whose rows come from SELECTs joined by UNION; only the first SELECT
        // names its columns, and the rest follow by position.
        String main = "insert into "+ SQLiteHelper.TABLE_LIST_INFO+" ( "+ SQLiteHelper.COLUMN_LIST_INFO_LIST_ID+
                ", " + SQLiteHelper.COLUMN_LIST_INFO_MUSIC_PATH+" ) ";
        StringBuilder sb = new StringBuilder();

        boolean isEmpty = true;
        for (ListInfoObject infoObject : objects) {
            // Null or empty paths are skipped, and if all are skipped nothing is executed.
            if(infoObject.path == null || infoObject.path.isEmpty()){
                continue;
            }
            if (isEmpty) {
                sb.append(" SELECT " + infoObject.listId + " AS list_id , '" + infoObject.path.replaceAll("'", QUOTE_IN_BASE) + "' AS music_path");

                isEmpty = false;
            } else {
                // UNION, unlike UNION ALL, drops identical list id and path pairs within one
                // batch. Two objects for list 3 with paths a and b give: SELECT 3 AS list_id , 'a'
                // AS music_path UNION SELECT 3, 'b' ;
                sb.append(" UNION ");

                sb.append("SELECT ");
                sb.append(infoObject.listId);
                sb.append(", '");
                sb.append(infoObject.path.replaceAll("'", QUOTE_IN_BASE));
                sb.append("' ");
            }
        }
        sb.append(";");
        main+=sb.toString();

        if (!isEmpty)
            database.execSQL(main);
    }
}
