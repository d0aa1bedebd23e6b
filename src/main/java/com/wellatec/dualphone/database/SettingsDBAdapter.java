/*
 * Reads and writes app settings and per-number calling-theme choices. Settings live as name/value
 * text rows in TBLSETTINGS, and the getters read ST_VALUE at column index 2. Each named row must
 * already exist, as DualPhoneDatabase seeds them: THEME '0', PASSCODE '-1' and CALLINGTHEME '-1'.
 * Links from numbers to themes live in TBLACCEPTTHEME, with columns AT_ID, AT_NUMBER and
 * AT_THEMEID. Every public method opens the database and closes the helper before it returns.
 */
package com.wellatec.dualphone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wellatec.dualphone.model.ContactTheme;

import java.util.ArrayList;
import java.util.List;

public class SettingsDBAdapter
{
    private SQLiteDatabase db;
    private DualPhoneDatabase dualPhoneDatabase;

    public SettingsDBAdapter(Context context)
    {
        dualPhoneDatabase = new DualPhoneDatabase(context);
    }

    private void open()
    {
            db = dualPhoneDatabase.getWritableDatabase();

    }

    private void close()
    {
        dualPhoneDatabase.close();
    }

    public void setTheme(int theme)
    {
        open();
        // The int is written as quoted text; for example, 2 becomes '2', which getTheme parses
        // back to 2.
        String sql = "Update TBLSETTINGS set ST_VALUE=" +
                "'" + theme + "' where ST_NAME='THEME'";
        db.execSQL(sql);
        close();
    }

    public int getTheme()
    {
        open();
        Cursor cursor = db.rawQuery("Select * from TBLSETTINGS " +
                                          "where ST_NAME='THEME'",null);
        // If the THEME row is missing, reading column 2 throws, and a non-numeric value makes
        // parseInt throw.
        cursor.moveToFirst();
        int idTheme = Integer.parseInt(cursor.getString(2));
        cursor.close();

        close();
        return idTheme;
    }

    public void setPasscode(String passcode)
    {
        open();
        String sql = "Update TBLSETTINGS set ST_VALUE=" +
                "? where ST_NAME='PASSCODE'" ;
        // The passcode is bound as a parameter and stored as text; its seeded value is '-1'.
        db.execSQL(sql, new Object[]{String.valueOf(passcode)});
        close();
    }

    public String getPasscode()
    {
        open();
        Cursor cursor = db.rawQuery("Select * from TBLSETTINGS " +
                                          "where ST_NAME='PASSCODE'", null);
        cursor.moveToFirst();
        String passcode = cursor.getString(2);
        cursor.close();

        close();
        return passcode;
    }

    public void setCallingTheme(int theme)
    {
        open();
        // Uses the same quoted-text form as setTheme.
        String sql = "Update TBLSETTINGS set ST_VALUE=" +
                "'" + theme + "' where ST_NAME='CALLINGTHEME'";
        db.execSQL(sql);
        close();
    }

    public int getCallingTheme()
    {
        open();
        Cursor cursor = db.rawQuery("Select * from TBLSETTINGS "+
                                            "where ST_NAME='CALLINGTHEME' ",
                                    null);

        cursor.moveToFirst();
        // Returns -1 until a calling theme is set, because upgrade seeds that value.
        int idTheme = Integer.parseInt(cursor.getString(2));
        cursor.close();
        close();
        return idTheme;
    }


    public List<ContactTheme> getListContactTheme()
    {
        open();
        List<ContactTheme> listContactTheme = new ArrayList<>();
        Cursor cursor = db.rawQuery("Select * from TBLACCEPTTHEME", null);
        // An empty table yields an empty list, not null.
        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return listContactTheme;
        }
        else
        {
            cursor.moveToFirst();
            int id;
            String number;
            int themeId;
            ContactTheme contactTheme;
            while(!cursor.isAfterLast())
            {
                id = cursor.getInt(0);
                number = cursor.getString(1);
                themeId = cursor.getInt(2);
                contactTheme = new ContactTheme(id, number, themeId);
                listContactTheme.add(contactTheme);
                cursor.moveToNext();
            }

            cursor.close();
            close();
            return listContactTheme;
        }
    }

    public List<String> getContactThemeIDs(int id)
    {
        open();
        List<String> listNumber = new ArrayList<>();
        // Returns the AT_NUMBER values (column 1) of every row linked to this theme id.
        String sql = "Select * from TBLACCEPTTHEME where AT_THEMEID=" + id;
        Cursor cursor = db.rawQuery(sql,null);

        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return listNumber;
        }
        else
        {
            cursor.moveToFirst();
            String number;
            while(!cursor.isAfterLast())
            {
                number = cursor.getString(1);
                listNumber.add(number);
                cursor.moveToNext();
            }

            cursor.close();
            close();
            return listNumber;
        }
    }

    public int getCountListCTheme(int themeId)
    {
        open();
        int count = 0;
        String sql = "Select * from TBLACCEPTTHEME where AT_THEMEID=" + themeId;
        Cursor cursor = db.rawQuery(sql,null);

        // The count is the number of rows linked to the theme, or 0 when there are none.
        if(cursor != null)
        {
            count =  cursor.getCount();
            cursor.close();
        }
        else
            count = 0;

        close();
        return count;
    }

    public void resetListContactTheme(int id)
    {
        open();
        try
        {
            // Removes every link to this theme. Failures are ignored, and the helper is still
            // closed.
            String sql = "Delete from TBLACCEPTTHEME where AT_THEMEID=" + id;
            db.execSQL(sql);
        }
        catch (Exception ex)
        {

        }
        close();
    }

    public int addContactTheme(ContactTheme contactTheme)
    {
        open();

        String sqlTemp;
        // The theme id is written into the SQL, and the number is the only bound value. That lets
        // the same one-element argument array serve both the delete and the insert.
        sqlTemp ="insert into TBLACCEPTTHEME values(NULL,?," ;
        sqlTemp += contactTheme.getThemeId() + ");";

        String sqlRemove = "delete from TBLACCEPTTHEME where AT_NUMBER=?";

        Object[] numberArgs = new Object[]{String.valueOf(contactTheme.getNumber())};

        boolean isSuccess = true;
        try
        {
            // Deleting first keeps one row per number. Linking 123 to theme 3 and then to theme 5
            // leaves a single row with theme 5.
            db.execSQL(sqlRemove, numberArgs);
            db.execSQL(sqlTemp, numberArgs);

        }
        catch (SQLException ex)
        {
            // If the delete or the first insert threw, the insert is tried once more. 0 is
            // returned only when that retry also fails.
            try
            {
                db.execSQL(sqlTemp, numberArgs);
            }
            catch (SQLException ex1)
            {
                Log.e("MYAPPERROR: ", "ERROR WHEN ADDING CONTACTTHEME: " +
                 ex1.toString());
                isSuccess = false;
            }
        }
        close();
        return isSuccess ? 1 : 0;
    }

    public int getAcceptedTheme(String number)
    {

        open();
        Log.e("MYAPPTEST: ", number);


        Cursor cursor = db.rawQuery("select * from TBLACCEPTTHEME where " +
                                            "AT_NUMBER=?", new String[]{String.valueOf(number)});

        // Returns -1 when the number has no linked theme, and otherwise the AT_THEMEID of the
        // first matching row.
        int id = -1;
        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            id = cursor.getInt(2);

        }
        if (cursor != null) cursor.close();
        Log.e("MYAPPTEST: ", id + "");

        close();
        return id;
    }
}
