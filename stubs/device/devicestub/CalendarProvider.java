// Stand-in for the phone's calendar provider (authority com.android.calendar), a part of the device
// that Robolectric lacks: SQLite-backed tables calendars, events and reminders with the columns
// EventHelper writes and reads. As on a phone, only a sync adapter (caller_is_syncadapter=true) adds a
// calendar.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh, empty provider for com.android.calendar. */
    public static void register() {
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calendars (_id integer primary key autoincrement, name, account_name, account_type,"
                + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events, calendar_timezone,"
                + " ownerAccount, canOrganizerRespond)");
        db.execSQL("create table events (_id integer primary key autoincrement, title, description, calendar_id,"
                + " eventLocation, dtstart, dtend, duration, hasAlarm, eventTimezone)");
        db.execSQL("create table reminders (_id integer primary key autoincrement, event_id, minutes)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if ("calendars".equals(table) && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
            throw new IllegalArgumentException("only a sync adapter may add a calendar");
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * This stub deletes nothing and always reports 0 rows, unlike the device's calendar provider,
     * which removes the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * This stub changes nothing and always reports 0 rows, unlike the device's calendar provider,
     * which updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
