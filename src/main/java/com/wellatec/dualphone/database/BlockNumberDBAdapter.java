/*
 * Reads and updates the block list stored in TBLBLOCKNUMBER, whose columns by index are BN_ID,
 * BN_NAME, BN_PHONE and BN_ISBLOCKED. Every public query or update opens the writable database,
 * runs one statement and closes the helper before returning, so callers need not call open or
 * close around them. The blocked flag is stored as 1 or 0. Only rows with 1 count in
 * getListNumberBlocked and isBlocked, while getListBlockNumber returns every row. Write methods
 * report 1 when the statement runs and 0 when it throws.
 */
package com.wellatec.dualphone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellatec.dualphone.model.BlockNumber;

import java.util.ArrayList;
import java.util.List;

public class BlockNumberDBAdapter
{
    private SQLiteDatabase db;
    private DualPhoneDatabase dualPhoneDatabase;


    public BlockNumberDBAdapter(Context context)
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

    /**
     * Builds one BlockNumber per row in cursor order, and returns an empty list, not null, when
     * the table has no rows.
     */
    public List<BlockNumber> getListBlockNumber()
    {
        List<BlockNumber> listBlockNumber = new ArrayList<>();
        open();

        Cursor cursor = db.rawQuery("Select * from TBLBLOCKNUMBER",null);
        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return listBlockNumber;
        }
        else
        {
            cursor.moveToFirst();
            int bnId;
            String bnName, bnNumber;
            int isBlocked;
            BlockNumber cBlockNumber;
            while(!cursor.isAfterLast())
            {
                bnId = cursor.getInt(0);
                bnName = cursor.getString(1);
                bnNumber = cursor.getString(2);
                isBlocked = cursor.getInt(3);
                cBlockNumber = new BlockNumber(bnId, bnName, bnNumber, isBlocked);

                listBlockNumber.add(cBlockNumber);
                cursor.moveToNext();
            }

            cursor.close();
            close();
            return listBlockNumber;
        }
    }

    /**
     * Returns only the phone column (index 2) of rows flagged 1. For example, rows (1,a,111,1) and
     * (2,b,222,0) yield [111].
     */
    public List<String> getListNumberBlocked()
    {
        List<String> listNumber = new ArrayList<>();
        open();

        Cursor cursor = db.rawQuery("Select * from TBLBLOCKNUMBER" +
                                            " where BN_ISBLOCKED=1", null);
        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return listNumber;
        }
        else
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                String number = cursor.getString(2);
                listNumber.add(number);
                cursor.moveToNext();
            }
            cursor.close();
            close();
        }

        return listNumber;
    }

    public int addBlockNumber(BlockNumber blockNumber)
    {
        open();
        // The flag is written into the SQL as the literal 1 or 0, while name and number are bound
        // as parameters. The null first value lets BN_ID autoincrement.
        int isBlocked =blockNumber.isBlocked()? 1:0;

        String sqlString = "Insert into TBLBLOCKNUMBER " +
                "values(null,?,?," + isBlocked + ")";
        try
        {
            db.execSQL(sqlString, new Object[]{String.valueOf(blockNumber.getName()),
                    String.valueOf(blockNumber.getNumber())});
            close();
            return 1;
        }
        catch (Exception ex)
        {
            close();
            return 0;
        }
    }

    public int remove(int id)
    {
        open();
        String sqlString = "delete from TBLBLOCKNUMBER " +
                "where BN_ID=" + id ;
        try
        {
            // execSQL reports no row count, so 1 is returned even when no row has this id.
            db.execSQL(sqlString);
            close();
            return 1;
        }
        catch (Exception ex)
        {
            close();
            return 0;
        }
    }

    public int setCheckChange(int id,boolean isChecked)
    {
        open();
        String sqlString = "Update TBLBLOCKNUMBER set BN_ISBLOCKED=" + (isChecked ? 1: 0) +
                " where BN_ID=" + id ;
        try
        {
            // As with remove, 1 means the update ran, not that a row matched.
            db.execSQL(sqlString);
            close();
            return 1;
        }
        catch (Exception ex)
        {
            close();
            return 0;
        }
    }

    public boolean isChecked(int id)
    {
        open();
        Cursor cursor;
        String sqlString = "Select * from TBLBLOCKNUMBER where BN_ID=" + id;

        cursor = db.rawQuery(sqlString, null);
        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return false;
        }
        else
        {
            // moveToNext from the initial cursor position lands on the first row. An unknown id
            // returns false.
            cursor.moveToNext();
            boolean isCheck = (cursor.getInt(3) == 1);
            cursor.close();
            close();
            return isCheck;
        }
    }

    public boolean isBlocked(String _number)
    {
        open();
        // Matches the stored phone text exactly, so the same number written in a different format
        // is not found.
        String sqlString = "Select * from TBLBLOCKNUMBER " +
                "where BN_PHONE=? and BN_ISBLOCKED=1";
        Cursor cursor = db.rawQuery(sqlString, new String[]{String.valueOf(_number)});

        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return false;
        }
        else
        {
            cursor.close();
            close();
            return true;
        }
    }
}
