/*
 * Stores transfer history in one SQLite table and returns it grouped by dateTime text for a given
 * mode. Every insert first runs justSave30days. Once a mode holds 30 or more distinct dateTime
 * groups and its newest row is not dated today, that method deletes every row of the mode's oldest
 * group. getAllHistory walks rows newest first and starts a new list whenever dateTime changes,
 * keying a LinkedHashMap by that value so groups keep newest-first order. Each method opens the
 * database itself, and several close it before returning.
 */
package com.elrilin.sharex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrilin.sharex.ui.history.model.History;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Xshare.db";
    public static final String HISTORY_TABLE_NAME = "history";
    public static final String HISTORY_COLUMN_ID = "id";
    public static final String HISTORY_COLUMN_DEVICE_ID = "deviceID";
    public static final String HISTORY_COLUMN_FILE_NAME = "fileName";
    public static final String HISTORY_COLUMN_SIZE = "size";
    public static final String HISTORY_COLUMN_PATH = "path";
    public static final String HISTORY_COLUMN_TYPE = "type";
    public static final String HISTORY_COLUMN_DATE_TIME = "dateTime";
    public static final String HISTORY_COLUMN_MODE = "mode";
    public static final String HISTORY_COLUMN_DATA = "data";
    public static final String HISTORY_COLUMN_OTHER = "other";
    public static final String HISTORY_COLUMN_STATUS = "status";
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so size and dateTime compare as strings; id uses
        // AUTOINCREMENT, so a larger id always means a later insert, which the ASC and DESC
        // orderings by id rely on.
        db.execSQL(
                "create table " + HISTORY_TABLE_NAME + "(" +
                        HISTORY_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        HISTORY_COLUMN_DEVICE_ID + " TEXT," +
                        HISTORY_COLUMN_FILE_NAME + " TEXT," +
                        HISTORY_COLUMN_SIZE + " TEXT," +
                        HISTORY_COLUMN_PATH + " TEXT," +
                        HISTORY_COLUMN_TYPE + " TEXT," +
                        HISTORY_COLUMN_DATE_TIME + " TEXT," +
                        HISTORY_COLUMN_MODE + " TEXT," +
                        HISTORY_COLUMN_DATA + " TEXT," +
                        HISTORY_COLUMN_OTHER + " TEXT," +
                        HISTORY_COLUMN_STATUS + " TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS histoty");
        onCreate(db);
    }

    /**
     * Each argument is stored as given in the matching TEXT column; the method returns true
     * regardless of what insert reports.
     */
    public boolean insertHistory(String deviceID, String fileName, String size, String path,
                                 String type, String dateTime, String mode, String data, String other, String status) {
        //check not over 30 days before to save it
        justSave30days(mode);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HISTORY_COLUMN_DEVICE_ID, deviceID);
        contentValues.put(HISTORY_COLUMN_FILE_NAME, fileName);
        contentValues.put(HISTORY_COLUMN_SIZE, size);
        contentValues.put(HISTORY_COLUMN_PATH, path);
        contentValues.put(HISTORY_COLUMN_TYPE, type);
        contentValues.put(HISTORY_COLUMN_DATE_TIME, dateTime);
        contentValues.put(HISTORY_COLUMN_MODE, mode);
        contentValues.put(HISTORY_COLUMN_DATA, data);
        contentValues.put(HISTORY_COLUMN_OTHER, other);
        contentValues.put(HISTORY_COLUMN_STATUS, status);
        db.insert(HISTORY_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    /**
     * Prunes one mode's history before an insert. historyList.size() counts distinct dateTime
     * groups, not rows: 40 rows spread over 30 dates trigger pruning, while 200 rows on 29 dates
     * do not.
     */
    public void justSave30days(String mode) {
        Map<String, List<History>> historyList = getAllHistory(mode);

        if (historyList.size() >= 30) {
            // Today is formatted in the locale's MEDIUM date style, so the equality test below
            // holds only if dateTime was stored in that same format.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String strDate = dateFormat.format(new Date());
            String lastDateDB = null;

            SQLiteDatabase db = this.getWritableDatabase();
            String checkQuery = "select * from history where mode=? ORDER BY id DESC LIMIT 1";
            Cursor c0 = db.rawQuery(checkQuery, new String[]{String.valueOf(mode)});
            if (c0 != null) {
                if (c0.moveToFirst()) {
                    try {
                        lastDateDB = c0.getString(c0.getColumnIndex(HISTORY_COLUMN_DATE_TIME));
                    } catch (Exception ex) {
                    }
                }
                c0.close();
            } else {
                // With no cursor, lastDateDB is set to today, so the check below returns and
                // nothing is pruned.
                lastDateDB = dateFormat.format(new Date());
            }

            // If the newest group is already dated today, nothing is deleted; for example, a
            // newest row dated today stops pruning even when there are 45 groups.
            if (lastDateDB != null && lastDateDB.equals(strDate))
                return;


            // The oldest row of this mode by id; its dateTime names the group to delete.
            String selectQuery = "SELECT * FROM history where mode=? ORDER BY id ASC LIMIT 1";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(mode)});

            if (c != null) {
                if (c.moveToFirst()) {
                    try {
                        lastDateDB = c.getString(c.getColumnIndex(HISTORY_COLUMN_DATE_TIME));
                    } catch (Exception ex) {
                    }
                }
                c.close();
            }

            // Removes every row with that dateTime and mode, so a whole group goes at once: with
            // 30 groups and yesterday as the newest, the oldest group is deleted and 29 remain
            // before the insert adds one.
            deleteHistory(lastDateDB, mode);
            db.close();
        }
    }

    /**
     * Returns every row of the mode, since SQLite treats LIMIT -1 as no limit, here with OFFSET 0.
     */
    public Map<String, List<History>> getAllHistory(String mode) {
        return getAllHistory(mode, -1, 0);
    }

    /**
     * The same grouping over one page: at most limit rows (-1 for all) after skipping offset rows
     * of the newest-first order.
     */
    public Map<String, List<History>> getAllHistory(String mode, int limit, int offset) {
        Map<String, List<History>> maps = new LinkedHashMap<>();
        List<History> historyListEx = new ArrayList<History>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from history where mode=? ORDER BY id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(mode), String.valueOf(limit), String.valueOf(offset)});
        // On an empty result moveToFirst leaves the cursor past the end, so the loop is skipped
        // and an empty map is returned.
        res.moveToFirst();

        String lastDateTime = "";
        // history is never filled; it only marks that a group has been opened, so the first change
        // of dateTime does not store an empty list.
        History history = null;
        while (!res.isAfterLast()) {
            // Rows arrive newest first, so each run of equal dateTime values forms one group; when
            // the value changes, the finished list is stored under the previous dateTime and a new
            // list begins. For example, dates B, B, A give {B: 2 rows, A: 1 row}.
            if (!lastDateTime.equals(res.getString(res.getColumnIndex(HISTORY_COLUMN_DATE_TIME)))) {
                if (history != null) {
                    maps.put(lastDateTime, historyListEx);
                    historyListEx = new ArrayList<History>();
                }

                history = new History();

            }
            History historyEx = new History();
            historyEx.setDeviceID(res.getString(res.getColumnIndex(HISTORY_COLUMN_DEVICE_ID)));
            historyEx.setFileName(res.getString(res.getColumnIndex(HISTORY_COLUMN_FILE_NAME)));
            historyEx.setSize(res.getString(res.getColumnIndex(HISTORY_COLUMN_SIZE)));
            historyEx.setPath(res.getString(res.getColumnIndex(HISTORY_COLUMN_PATH)));
            historyEx.setType(res.getString(res.getColumnIndex(HISTORY_COLUMN_TYPE)));
            historyEx.setDateTime(res.getString(res.getColumnIndex(HISTORY_COLUMN_DATE_TIME)));
            historyEx.setMode(res.getString(res.getColumnIndex(HISTORY_COLUMN_MODE)));
            historyEx.setData(res.getString(res.getColumnIndex(HISTORY_COLUMN_DATA)));
            historyEx.setOther(res.getString(res.getColumnIndex(HISTORY_COLUMN_OTHER)));
            historyEx.setStatus(res.getString(res.getColumnIndex(HISTORY_COLUMN_STATUS)));

            historyListEx.add(historyEx);
            // Set after the row is added so the next row compares against it.
            lastDateTime = res.getString(res.getColumnIndex(HISTORY_COLUMN_DATE_TIME));
            res.moveToNext();
        }
        res.close();
        db.close();

        // The last group is never stored inside the loop, so it is stored here.
        if (history != null) {
            maps.put(lastDateTime, historyListEx);
        }

        return maps;
    }


    /**
     * Deletes all rows whose dateTime and mode both match and returns the number of rows removed;
     * the connection is left open.
     */
    public Integer deleteHistory(String dateTime, String mode) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(HISTORY_TABLE_NAME,
                HISTORY_COLUMN_DATE_TIME + " = ? AND " + HISTORY_COLUMN_MODE + " = ?",
                new String[]{dateTime, mode});
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the open cursor for one row by id; the caller must close it.
        return db.rawQuery("select * from history where id=" + id + "", null);
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows of every mode, not just one.
        return (int) DatabaseUtils.queryNumEntries(db, HISTORY_TABLE_NAME);
    }

    /**
     * Overwrites every column of the row with this id, including mode and dateTime, and returns
     * true regardless of what update reports, even when no row has that id.
     */
    public boolean updateHistory(Integer id, String deviceID, String fileName, String size, String path,
                                 String type, String dateTime, String mode, String data, String other, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HISTORY_COLUMN_DEVICE_ID, deviceID);
        contentValues.put(HISTORY_COLUMN_FILE_NAME, fileName);
        contentValues.put(HISTORY_COLUMN_SIZE, size);
        contentValues.put(HISTORY_COLUMN_PATH, path);
        contentValues.put(HISTORY_COLUMN_TYPE, type);
        contentValues.put(HISTORY_COLUMN_DATE_TIME, dateTime);
        contentValues.put(HISTORY_COLUMN_MODE, mode);
        contentValues.put(HISTORY_COLUMN_DATA, data);
        contentValues.put(HISTORY_COLUMN_OTHER, other);
        contentValues.put(HISTORY_COLUMN_STATUS, status);
        db.update(HISTORY_TABLE_NAME, contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }
}
