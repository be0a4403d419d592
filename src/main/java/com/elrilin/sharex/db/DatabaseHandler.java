/*
 * Keeps shared items in an SQLite table named shared, whose database name and version come from
 * Config. Entities are written with one insert per item and read back by column position into
 * BaseEntityModel, either one row per createdDate or, through GroupBy, one per username. Removal
 * goes by id. Each writer, and each read that finds rows, opens the database itself and closes it
 * before returning.
 */
package com.elrilin.sharex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrilin.sharex.db.entities.BaseEntityModel;
import com.elrilin.sharex.util.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Chooses the GROUP BY column that getShareListBy uses.
     */
    public enum GroupBy {
        CreatedDate,
        User
    }

    public DatabaseHandler(Context context) {
        super(context, Config.DB_NAME, null, Config.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSharedDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + "shared");
    }

    /**************************************************************************************
     * SHARED
     **************************************************************************************/
    private void createSharedDB(SQLiteDatabase db) {
        // The column order fixes the positional reads in the getters: 0 id, 1 content, 2 type, 3
        // status, 4 typedeviceId, 5 username, 6 mode, 7 createdDate. Because id is INTEGER PRIMARY
        // KEY, SQLite assigns it when an insert omits it.
        String CREATE_SHARED_TABLE = "CREATE TABLE shared(id INTEGER PRIMARY KEY, content TEXT, type TEXT, "
                + "status TEXT, typedeviceId TEXT, username TEXT, mode BIT, createdDate TEXT)";
        db.execSQL(CREATE_SHARED_TABLE);
    }

    public void addEntities(List<BaseEntityModel> entityModels) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < entityModels.size(); i++) {
            ContentValues values = new ContentValues();
            // No id is put, so each insert gets a new id; typedeviceId and username are not
            // written and stay null.
            values.put("content", entityModels.get(i).getContent());
            values.put("status", entityModels.get(i).getStatus());
            values.put("type", entityModels.get(i).getType());
            // The boolean is stored as 1 or 0, and the getters turn it back into true only for 1.
            values.put("mode", entityModels.get(i).isMode());
            // createdDate is saved as Date.toString text, which the getters parse back with new
            // Date(String), so both sides must keep that format.
            values.put("createdDate", entityModels.get(i).getCreatedDate().toString());

            // Inserting Row
            db.insert("shared", null, values);
        }
        db.close(); // Closing database connection
    }

    public List<BaseEntityModel> getSharedList() {
        List<BaseEntityModel> baseEntityModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // SELECT * with GROUP BY returns one row per distinct createdDate, with SQLite taking the
        // other columns from one row of that group, so items with the same createdDate text come
        // back as a single entity.
        String selectQuery = "SELECT * FROM shared"
                + " GROUP BY createdDate";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                BaseEntityModel entityModel = new BaseEntityModel(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6) == 1 ? true : false,
                        new Date(cursor.getString(7)));
                baseEntityModels.add(entityModel);
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
        }

        return baseEntityModels;
    }

    public List<BaseEntityModel> getShareListBy(GroupBy groupBy) {
        List<BaseEntityModel> baseEntityModels = new ArrayList<>();

        String selectQuery = "";
        switch (groupBy) {
            case User:
                // Since addEntities never writes username, all its rows share a null username and
                // come back as one entity.
                selectQuery = "SELECT * FROM shared"
                        + " GROUP BY username";
                break;
            // CreatedDate falls through to default, so both cases build the createdDate grouping.
            case CreatedDate:

            default:
                selectQuery = "SELECT * FROM shared"
                        + " GROUP BY createdDate";
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                BaseEntityModel entityModel = new BaseEntityModel(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6) == 1 ? true : false,
                        new Date(cursor.getString(7)));
                baseEntityModels.add(entityModel);
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
        }

        return baseEntityModels;
    }

    public void removeSharedItem(List<BaseEntityModel> integerList) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Runs one delete per entity, matched on getId(); an entity with no stored row deletes
        // nothing.
        for (int i = 0; i < integerList.size(); i++) {
            db.delete("shared", "id = ?",
                    new String[]{String.valueOf(integerList.get(i).getId())});
        }

        db.close();
    }

    public void removeSharedItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("shared", "id = ?",
                new String[]{String.valueOf(id)});

        db.close();
    }
}
