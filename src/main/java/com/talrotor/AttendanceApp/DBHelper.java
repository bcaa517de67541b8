package com.talrotor.AttendanceApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of staff rows: id, name and finger data kept as a blob.
 */
public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    public static final String DATABASE_NAME = "AttendanceApp.db";
    public static final String STAFF_TABLE_NAME = "staff";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /* CREATE TABLE */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //CREATE TABLE FOR TABLE STAFF
        db.execSQL("create table "+STAFF_TABLE_NAME +" (id text PRIMARY KEY, name text, finger blob)");
    }

    /* DROP TABLE */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every stored staff row is lost when the version number
        // rises.
        db.execSQL("DROP TABLE IF EXISTS " + STAFF_TABLE_NAME);
        // create new tables
        onCreate(db);
    }



    /* INSERT EMPLOYEE */
    public boolean insertValuesStaff (String id, String name, byte[] finger) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("finger", finger);
        // id is the primary key. Inserting an id that already exists adds no row and returns false,
        // so use updateUser for existing staff.
        return db.insert(STAFF_TABLE_NAME, null, contentValues) != -1;
    }



    /* GET EMPLOYEE DATA BY ID */
    public Cursor getDataStaff(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        Cursor res =  db.rawQuery( "select * from " + STAFF_TABLE_NAME + " where id = ? ", new String[]{id} );
        return res;
    }



    /* GET NUMBER OF EMPLOYEE */
    public int numberOfRowsStaff(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + STAFF_TABLE_NAME + " where id = ? ", new String[]{id} );
        // The count is 0 or 1 because id is the primary key.
        int numRows = res.getCount();
        res.close();
        return numRows;
    }


    /* UPDATE EMPLOYEE */
    public boolean updateUser (String id, String name, byte[] finger) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("finger", finger);
        // When no row has this id, nothing is updated and false is returned.
        return db.update(STAFF_TABLE_NAME, contentValues, "id = ? ", new String[]{id} ) > 0;
    }

    /* DELETE EMPLOYEE */
    public Integer deleteStaff (String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, 0 or 1.
        return db.delete(STAFF_TABLE_NAME,
                "id = ? ",
                new String[]{id});
    }

}
