/*
 * Copies private contacts into a backup table and back again, and each direction replaces the
 * destination table wholesale. Both methods open the shared database helper themselves and close
 * it on every return path, so callers need not call open or close. The copy uses Insert ... Select
 * *, which depends on both tables having the same four columns in the same order, and row ids are
 * carried over unchanged.
 */
package com.wellatec.dualphone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BackupRestoreDBAdapter
{
    private SQLiteDatabase db;
    private DualPhoneDatabase dualPhoneDatabase;
    private PrivateContactDBAdapter prvDB;

    public BackupRestoreDBAdapter(Context context)
    {
        dualPhoneDatabase = new DualPhoneDatabase(context);
    }

    public void open()
    {
        db = dualPhoneDatabase.getWritableDatabase();
    }

    public void close()
    {
        dualPhoneDatabase.close();
    }

    public int backupData() //Backup data from private contact to
    // backup contact
    {
        open();
        Cursor cursor = db.rawQuery("Select * from TBLPRIVATECONTACT", null);
        // An empty private table returns 0 before anything is dropped, so an existing backup
        // survives.
        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return 0;
        }
        else
        {
            cursor.close();
            // Dropping and recreating the table, rather than deleting its rows, makes its column
            // layout match what the Select * copy below writes.
            db.execSQL("Drop Table if Exists TBLBACKUPCONTACT");
            String sqlCreate = "Create Table TBLBACKUPCONTACT" +
                    " (BC_ID integer primary key autoincrement," +
                    "BC_NAME text, BC_PHONE text, BC_EMAIL text)";
            db.execSQL(sqlCreate);
            db.execSQL("Insert into TBLBACKUPCONTACT " +
                                           "Select * from TBLPRIVATECONTACT");
            close();
            return 1;
        }
    }

    /**
     * Returns 1 after restoring, 0 when the backup is missing or empty; a missing table is caught.
     */
    public int restoreData() //Restore data from backup contact to private
    // contact
    {
        Cursor cursor;
        open();
        try
        {
            cursor = db.rawQuery("Select * from TBLBACKUPCONTACT", null);

        }
        catch(Exception ex)
        {
            close();
            return 0;
        }

        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return 0;
        }
        else
        {
            cursor.close();
            // An empty or absent backup has already returned 0, so private contacts are replaced
            // only when there is at least one row to restore.
            db.execSQL("Drop Table if Exists TBLPRIVATECONTACT");
            String sqlCreate = "Create Table TBLPRIVATECONTACT" +
                    " (PC_ID integer primary key " +
                    "autoincrement,PC_NAME text, PC_PHONE text, PC_EMAIL text)";
            db.execSQL(sqlCreate);
            db.execSQL("Insert into TBLPRIVATECONTACT " +
                               "Select * from TBLBACKUPCONTACT");
            close();

            return 1;
        }
    }
}
