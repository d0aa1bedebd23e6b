package com.wellatec.dualphone.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class Contact extends PhoneNumber {

    private String  email;

    public Contact(int id, String name, String number, String email) {
        super(id, name, number);
        this.email = email;
    }

    public Contact(String name, String number, String email) {
        super(name, number);
        this.email = email;
    }

    public Contact(String name, String number) {
        super(name, number);
        // The constructors that call super(id) or super(id, name) leave email null, but this one
        // sets it to an empty string, so getEmail does not return null.
        this.email = "";
    }

    public Contact() { }

    public Contact(int id) {
        super(id);
    }

    public Contact(int id, String name) {
        super(id, name);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns one entry per phone row, ordered by upper-cased display name. A contact with two
     * numbers therefore appears twice, and a contact with no number does not appear. A null cursor
     * gives an empty list.
     */
    public static List<Contact> getPhoneContact(Context context) {
        List <Contact> contacts = new ArrayList<>();
        ContentResolver cResolver = context.getContentResolver();

        Cursor pCur = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null,"upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
        if(pCur == null)
            return contacts;

        while(pCur.moveToNext()){
            // Phone rows expose _ID as the data row id; the contact's own id, which the email
            // lookup below matches, is CONTACT_ID.
            String id = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID ));
            String name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME ));
            String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER ));
            // The email loop overwrites this value for each email row, so only the last one
            // remains, and a failed query leaves it empty.
            String email = "";
            Cursor ce = null;
            try {
                ce = cResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

                while (ce.moveToNext()) {
                    email = ce.getString(ce.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }

                ce.close();
            }
            catch (Exception ex){

            }
            // 0 is the fallback when the id string is null or not a number.
            int _id = 0;
            try{
                _id = Integer.parseInt(id);
            }
            catch (Exception ex){

            }

            contacts.add(new Contact(_id,name,phone,email));
        }

        pCur.close();

        return contacts;
    }

    /**
     * Returns every phone number in provider order, unsorted and with duplicates kept.
     */
    public static List<String> getPhoneNumbers(Context context) {
        List <String> numbers = new ArrayList<>();
        ContentResolver cResolver =  context.getContentResolver();
        Cursor pCur = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null, null, null);

        while(pCur.moveToNext()){
            String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER ));
            numbers.add(phone);
        }

        pCur.close();
        return numbers;
    }

    /**
     * Finds the first contact matching phoneNumber through the PhoneLookup filter URI, with an
     * extra condition on Phone.NUMBER in the selection, and returns null when no row matches. The
     * returned Contact carries the number exactly as passed in, not as stored.
     */
    public static Contact getContactByNumber(Context context, String phoneNumber) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver cr = context.getContentResolver();
        // The URI carries the number encoded; the selection compares NUMBER with the plain number.
        Cursor cur = cr.query(uri, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] {String.valueOf(phoneNumber)}, null);
        if (cur == null || cur.getCount() == 0 ) {
            if (cur != null) cur.close();
            return null;
        }

        cur.moveToFirst();
        // For PhoneLookup rows _ID is the contact's id, which the email query matches against
        // CONTACT_ID.
        String  id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID ));
        String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String email = "";
        Cursor ce = null;
        try {
            ce = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

            while (ce.moveToNext()) {
                email = ce.getString(ce.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }

            ce.close();
        }
        catch (Exception ex){

        }
        int _id = 0;
        try{
            _id = Integer.parseInt(id);
        }
        catch (Exception ex){

        }
        Contact contact = new Contact(_id,name, phoneNumber,email);

        cur.close();
        return contact;
    }

    @Override
    public String toString() {
        // Only the number is returned, so anything that renders a Contact through toString, such
        // as an ArrayAdapter, shows numbers rather than names.
        return this.getNumber();
    }

    /**
     * Finds phone rows whose display name contains name anywhere, so "an" matches both "Anna" and
     * "Dan". Because this is SQL LIKE, % and _ inside name act as wildcards. Results have the same
     * order and shape as getPhoneContact.
     */
    public static List<Contact> getContactByName(Context context, String name) {
        List <Contact> contacts = new ArrayList<>();
        ContentResolver cResolver = context.getContentResolver();

        Cursor pCur = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?", new String[] {"%" + name + "%"}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
        // A null or empty cursor yields an empty list, and a non-null empty cursor is still closed
        // below.
        if(pCur != null && pCur.getCount() > 0) {
            while(pCur.moveToNext()){
                String id = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID ));
                String cName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME ));
                String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER ));
                String email = "";
                Cursor ce = null;
                try {
                    ce = cResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

                    while (ce.moveToNext()) {
                        email = ce.getString(ce.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }

                    ce.close();
                }
                catch (Exception ex){

                }
                int _id = 0;
                try{
                    _id = Integer.parseInt(id);
                }
                catch (Exception ex){

                }

                contacts.add(new Contact(_id,cName,phone,email));
            }
        }
        if (pCur != null) pCur.close();

        return contacts;
    }
}
