/*
 * Caches calling themes in TBLCTHEME, keyed by an id the caller supplies rather than one the
 * database generates. refreshList empties the table so a fresh set can be inserted with addTheme,
 * and getListCTheme and getTheme read it back. Open and close are private, and each public method
 * pairs them itself, closing the helper on every return path.
 */
package com.wellatec.dualphone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellatec.dualphone.model.CallingTheme;

import java.util.ArrayList;
import java.util.List;

public class CThemeDBAdapter
{
    private SQLiteDatabase db;
    private DualPhoneDatabase dualPhoneDatabase;

    public CThemeDBAdapter(Context context)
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

    public void refreshList()
    {
        open();
        try
        {
            // Errors are ignored, for example when the table does not exist yet, and close still
            // runs.
            db.execSQL("Delete from TBLCTHEME");
        }
        catch (Exception ex)
        {

        }
        close();
    }

    public int addTheme(CallingTheme theme)
    {
        open();
        // The id is inserted as a number. Because CT_ID is a plain integer primary key, inserting
        // an id that is already present throws, and the method then returns 0.
        String sql = "Insert into TBLCTHEME values(" + theme.getId()+ ",";

        sql += "?,?,?)" ;

        try
        {
            db.execSQL(sql, new Object[]{String.valueOf(theme.getName()),
                    String.valueOf(theme.getImage()), String.valueOf(theme.getThumb())});
            close();
            return 1;
        }
        catch(Exception ex)
        {
            close();
            return 0;
        }
    }

    public List<CallingTheme> getListCTheme()
    {
        List<CallingTheme> listTheme = new ArrayList<>();
        open();
        Cursor cursor = db.rawQuery("Select * from TBLCTHEME ", null);
        if(cursor == null || cursor.getCount()==0)
        {
            if (cursor != null) cursor.close();
            close();
            return listTheme;
        }
        else
        {
            cursor.moveToFirst();
            int themeId;
            String _image;
            String _name;
            String _thumb;
            CallingTheme callingTheme;
            while(!cursor.isAfterLast())
            {
                // Columns are read by position: CT_ID, CT_NAME, CT_IMAGE, CT_THUMB. The
                // constructor takes the name before the image.
                themeId = cursor.getInt(0);
                _name = cursor.getString(1);
                _image = cursor.getString(2);
                _thumb = cursor.getString(3);
                callingTheme = new CallingTheme(themeId, _name, _image, _thumb);
                listTheme.add(callingTheme);
                cursor.moveToNext();
            }

            cursor.close();
            close();
            return listTheme;
        }
    }

    public CallingTheme getTheme(int id)
    {
        open();
        Cursor cursor;
        String sqlString = "select * from TBLCTHEME where CT_ID=" + id;
        cursor = db.rawQuery(sqlString, null);
        String _name;
        String _image;
        String _thumb;
        CallingTheme theme = null;
        // Returns null when no row has this id. Otherwise it builds a theme from the first row,
        // using the requested id rather than the stored one.
        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            _name = cursor.getString(1);
            _image = cursor.getString(2);
            _thumb = cursor.getString(3);
            theme = new CallingTheme(id,_name, _image,_thumb);
        }
        if (cursor != null) cursor.close();
        close();
        return theme;
    }
}
