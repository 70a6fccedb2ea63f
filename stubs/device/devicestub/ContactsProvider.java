// Stand-in for the phone's contacts provider (authority com.android.contacts), a part of the device
// that Robolectric lacks: SQLite-backed, serving what ContactHelper calls with the real provider's
// meaning. raw_contacts and data take inserts; data/phones, data/emails and data/postals are the
// data rows of one kind, each with its own _id, its contact_id, and the contact's display_name and
// sort_key. One raw contact is one contact here.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh, empty provider for com.android.contacts. */
    public static void register() {
        Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table raw_contacts (_id integer primary key autoincrement, dummy text)");
        db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
                + " data1 text, data2 text)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        ContentValues row = new ContentValues();
        if ("data".equals(table)) {
            for (String key : new String[]{"raw_contact_id", "mimetype", "data1", "data2"}) {
                row.put(key, values.getAsString(key));
            }
        }
        return ContentUris.withAppendedId(uri, db.insert(table, "dummy", row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getLastPathSegment();
        String mimetype = "phones".equals(kind) ? Phone.CONTENT_ITEM_TYPE
                : "emails".equals(kind) ? Email.CONTENT_ITEM_TYPE : StructuredPostal.CONTENT_ITEM_TYPE;
        String rows = "(select d._id, d.raw_contact_id as contact_id, d.data1, d.data2, n.data1 as display_name,"
                + " n.data1 as sort_key from data d left join data n on n.raw_contact_id = d.raw_contact_id"
                + " and n.mimetype = " + DatabaseUtils.sqlEscapeString(StructuredName.CONTENT_ITEM_TYPE)
                + " where d.mimetype = " + DatabaseUtils.sqlEscapeString(mimetype) + ")";
        return db.query(rows, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
