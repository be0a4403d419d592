/*
 * Backs the tests' resolver calls with one in-memory SQLite database. Insert creates the URI's
 * table on demand, and delete and both query forms act on that same table. The Bundle query first
 * turns the framework's query arguments into SQL sort and limit clauses, then shares the select
 * path.
 */
package com.elrilin.sharex.pick;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: an in-memory provider (media store or contacts) with one SQLite table per URI path,
 * created by the first insert (NUMERIC columns, so "1" matches 1 as in the real providers). Honours
 * selection, sort columns/direction, limit and offset; a table never written reads as empty.
 */
public class FakeProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database tied to this provider instance.
        db = SQLiteDatabase.create(null);
        return true;
    }

    /**
     * Maps a URI to a table name, e.g. Phone.CONTENT_URI's path data/phones becomes data_phones.
     */
    private static String table(Uri uri) {
        return TextUtils.join("_", uri.getPathSegments());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // _id is left out here because the column list declares it as INTEGER PRIMARY KEY. The
        // columns are fixed by the first insert for a URI, since IF NOT EXISTS keeps that schema.
        List<String> columns = new ArrayList<>();
        for (String key : values.keySet()) {
            if (!key.equals("_id")) columns.add(key);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (_id INTEGER PRIMARY KEY, "
                + TextUtils.join(" NUMERIC, ", columns) + " NUMERIC)");
        // The returned URI ends in the new rowid, which equals _id when the values supply one.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        // A null Bundle is read as empty, so every lookup below yields null or 0.
        if (args == null) args = Bundle.EMPTY;
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String[] sortColumns = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        // An explicit SQL sort wins. Otherwise every sort column gets one direction, e.g.
        // {display_name, _id} descending becomes "display_name DESC, _id DESC", and a missing
        // direction reads 0 and sorts ascending.
        if (sort == null && sortColumns != null) {
            String direction = args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION)
                    == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : " ASC";
            sort = TextUtils.join(direction + ", ", sortColumns) + direction;
        }
        // SQLite's "offset,count" form is used, e.g. offset 100 and limit 100 give "100,100". A
        // missing offset reads 0, and the offset is ignored unless a limit is present.
        String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? args.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort, String limit) {
        try {
            return db.query(table(uri), projection, selection, selectionArgs, null, null, sort, limit);
        } catch (SQLiteException e) {
            // Only a missing-table error becomes an empty cursor with the requested columns; any
            // other SQL error is rethrown.
            if (!String.valueOf(e.getMessage()).contains("no such table")) throw e;
            return new MatrixCursor(projection != null ? projection : new String[0]);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows.
        return 0;
    }
}
