/*
 * Stores and looks up private contacts in TBLPRIVATECONTACT, whose columns by index are PC_ID,
 * PC_NAME, PC_PHONE and PC_EMAIL. Each public method opens the writable database, runs its
 * statement and closes the helper before returning, so a caller needs no separate open or close.
 * Lookups by number match the stored phone text exactly. The list and lookup methods build Contact
 * objects in id, name, number, email order.
 */
package com.wellatec.dualphone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wellatec.dualphone.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class PrivateContactDBAdapter
{
    /**
     * Set by open and used by every query. It is valid only between open and the following close.
     */
    SQLiteDatabase database;
    DualPhoneDatabase dualPhoneDatabase;

    public PrivateContactDBAdapter(Context context)
    {
        dualPhoneDatabase = new DualPhoneDatabase(context);
    }

    public void open()
    {
        database = dualPhoneDatabase.getWritableDatabase();
    }

    public void close()
    {
        dualPhoneDatabase.close();
    }

    public int addContact(Contact contact)
    {
        open();

        // The null first value lets PC_ID autoincrement. The other three values are bound in name,
        // number, email order.
        String sqlString = "insert into TBLPRIVATECONTACT " +
                "values(null,?,?,?)";


        try
        {
            database.execSQL(sqlString, new Object[]{String.valueOf(contact.getName()),
                    String.valueOf(contact.getNumber()), String.valueOf(contact.getEmail())});
            close();
            return 1;
        }
        catch (Exception ex)
        {
            // Logs the failure before returning 0; it is the only method here that records its
            // error.
            Log.e("MYAPPERROR: ", ex.toString());
            close();
            return 0;
        }
    }

    public List<Contact> getListContact()
    {
        open();
        List<Contact> _listContact = new ArrayList<>();
        int _id;
        String _name;
        String _number;
        String _email;
        Contact _contact;

        Cursor cursor = database.rawQuery("select * from TBLPRIVATECONTACT",
                                   null);

        // An empty table yields an empty list, not null.
        if(cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            close();
            return _listContact;
        }
        else
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                _id = cursor.getInt(0);
                _name = cursor.getString(1);
                _number = cursor.getString(2);
                _email = cursor.getString(3);

                _contact = new Contact(_id, _name, _number, _email);
                _listContact.add(_contact);
                cursor.moveToNext();
            }
            cursor.close();
        }

        close();
        return _listContact;
    }

    public int removeContact(int _id)
    {
        open();
        // Returns 1 once the delete runs, whether or not a row had this id.
        String sqlString = "delete from TBLPRIVATECONTACT where PC_ID=" + _id;
        try
        {
            database.execSQL(sqlString);
            close();
            return 1;
        }
        catch (Exception ex)
        {
            close();
            return 0;
        }
    }

    public boolean isPrivate(String _number)
    {
        open();
        String sqlString = "Select * from TBLPRIVATECONTACT " +
                "where PC_PHONE=?" ;
        // Returns true when at least one stored phone equals the given text exactly.
        Cursor cursor = database.rawQuery(sqlString, new String[]{String.valueOf(_number)});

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

    public Contact getContactByNumber(String number)
    {

        open();
        String sqlString = "Select * from TBLPRIVATECONTACT " +
                "where PC_PHONE=?" ;
        Cursor cursor = database.rawQuery(sqlString, new String[]{String.valueOf(number)});

        Contact contact = null;
        // With several matches only the first row is used; with none the result is null.
        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            String phoneNumber = cursor.getString(2);
            String email = cursor.getString(3);
            contact = new Contact(id, name, phoneNumber, email);
        }
        if (cursor != null) cursor.close();

        close();
        return contact;
    }
}
