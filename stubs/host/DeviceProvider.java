// Stand-in for the device's contacts and call log providers, which Robolectric does not have:
// tests and the start register it for the "com.android.contacts" and "call_log" authorities and
// fill it with their own entries. It answers the queries the app makes: phones and emails (with
// their selection and sort), the phone lookup by number, the call log and its delete by number.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DeviceProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table phones (_id integer primary key autoincrement, contact_id integer,"
                + " display_name text, data1 text, photo_uri text)");
        db.execSQL("create table emails (_id integer primary key autoincrement, contact_id integer, data1 text)");
        db.execSQL("create table calls (_id integer primary key autoincrement, name text, number text,"
                + " type integer, duration integer, date integer)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/data/emails")) {
            return "emails";
        }
        return path.startsWith("/calls") ? "calls" : "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith("/phone_lookup/")) {
            // The number to look up is the last path segment; a selection narrows it further.
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = uri.getLastPathSegment();
            for (int i = 1; i < args.length; i++) {
                args[i] = selectionArgs[i - 1];
            }
            // Matches the number only as written, unlike Android's phone lookup, which also
            // matches differently formatted numbers.
            selection = "data1 = ?" + (selection == null ? "" : " and (" + selection + ")");
            selectionArgs = args;
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike the device's providers, which name one for each URI.
        return null;
    }
}
