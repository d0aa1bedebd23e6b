/*
 * Defines the SQLite file and schema shared by every adapter, at schema version 2. A fresh install
 * creates the contact, block-number and settings tables and seeds THEME as '0' and PASSCODE as
 * '-1'. It then runs the same step that upgrades older installs.
 */
package com.wellatec.dualphone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DualPhoneDatabase extends SQLiteOpenHelper
{
    public DualPhoneDatabase(Context context)
    {

        super(context, "DUALPHONEDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sqlCreate = "Create Table TBLPRIVATECONTACT" +
                " (PC_ID integer primary key autoincrement," +
                "PC_NAME text, PC_PHONE text, PC_EMAIL text)";
        db.execSQL(sqlCreate);

        String sqlCreate1 = "Create Table TBLBLOCKNUMBER" +
                " (BN_ID integer primary key autoincrement," +
                        "BN_NAME text, BN_PHONE text, BN_ISBLOCKED integer)";
        db.execSQL(sqlCreate1);
        String sqlCreate2 = "Create Table TBLSETTINGS" +
                " (ST_ID integer primary key autoincrement," +
                "ST_NAME text," +
                "ST_VALUE text)";
        db.execSQL(sqlCreate2);
        db.execSQL("insert into TBLSETTINGS " +
                           "values(NULL,'THEME','0')");
        db.execSQL("insert into TBLSETTINGS " +
                           "values(NULL,'PASSCODE','-1')");
        // Calling upgrade here gives new installs the same CALLINGTHEME row and extra tables that
        // upgraded installs receive.
        upgrade(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs the same upgrade step whatever the old version number is.
        upgrade(db);
    }

    private void upgrade(SQLiteDatabase db)
    {
        try
        {
            // The three statements share one try, so the first failure skips the rest and is
            // ignored. The settings row is inserted before the tables are created.
            db.execSQL("insert into TBLSETTINGS " +
                               "values(NULL,'CALLINGTHEME','-1')");
            String sqlCreate2 = "create table TBLACCEPTTHEME" +
                    " (AT_ID integer primary key autoincrement," +
                    "AT_NUMBER text," +
                    "AT_THEMEID integer)";
            db.execSQL(sqlCreate2);

            String sqlString = "create table TBLCTHEME (CT_ID integer primary key,CT_NAME text, CT_IMAGE text, CT_THUMB text)";
            db.execSQL(sqlString);
        }
        catch (Exception ex)
        {

        }
    }
}
