// Stand-in for Android's Calendar provider (authority com.android.calendar, CalendarContract):
// calendars, events, attendees and reminders over an in-memory SQLite store. Follows the
// documented rules the app relies on: calendars are inserted only by a sync adapter naming its
// account; an event needs calendar_id, dtstart and eventTimezone, and from an app (not a sync
// adapter) exactly one of dtend/duration and a well-formed rrule; an insert returns .../<table>/<id>.
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

public class CalendarProviderStandIn extends ContentProvider {
    private static final String[] TABLES = {"Calendars", "Events", "Attendees", "Reminders"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the four table directories match here, so a URI ending in a row id, or one for
        // instances, throws; the platform provider serves those too.
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", 0);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", 1);
        MATCHER.addURI(CalendarContract.AUTHORITY, "attendees", 2);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", 3);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_name TEXT, account_type TEXT, name TEXT, calendar_displayName TEXT,"
                        + " calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT,"
                        + " sync_events INTEGER, calendar_timezone TEXT, allowedReminders TEXT,"
                        + " allowedAvailability TEXT, allowedAttendeeTypes TEXT, isPrimary INTEGER)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER NOT NULL, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                        + " duration TEXT, rrule TEXT, rdate TEXT, title TEXT, description TEXT,"
                        + " organizer TEXT, eventLocation TEXT, eventColor INTEGER, eventEndTimezone TEXT,"
                        + " allDay INTEGER, exrule TEXT, exdate TEXT, original_id INTEGER,"
                        + " original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay INTEGER,"
                        + " accessLevel INTEGER, availability INTEGER, guestsCanModify INTEGER,"
                        + " guestsCanInviteOthers INTEGER, guestsCanSeeGuests INTEGER,"
                        + " customAppPackage TEXT, customAppUri TEXT, uid2445 TEXT, hasAlarm INTEGER,"
                        + " hasAttendeeData INTEGER, isOrganizer INTEGER, eventStatus INTEGER)");
                db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER NOT NULL, attendeeName TEXT, attendeeEmail TEXT,"
                        + " attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER,"
                        + " attendeeIdentity TEXT, attendeeIdNamespace TEXT)");
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER NOT NULL, minutes INTEGER, method INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = match(uri);
        if (code == 0 && projection != null) {
            // A calendar without an explicit flag is primary when its owner is its account.
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                if (Calendars.IS_PRIMARY.equals(projection[i])) {
                    projection[i] = "COALESCE(isPrimary, ownerAccount = account_name) AS isPrimary";
                }
            }
        }
        return helper.getReadableDatabase()
                .query(TABLES[code], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        boolean syncAdapter = "true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
        if (syncAdapter && (TextUtils.isEmpty(uri.getQueryParameter(Calendars.ACCOUNT_NAME))
                || TextUtils.isEmpty(uri.getQueryParameter(Calendars.ACCOUNT_TYPE)))) {
            throw new IllegalArgumentException("Sync adapters must specify an account and account type");
        }
        if (code == 0 && !syncAdapter) {
            throw new UnsupportedOperationException("Only sync adapters may insert calendars: " + uri);
        }
        if (code == 1) checkEvent(values, syncAdapter);
        if ((code == 2 || code == 3) && values.getAsLong(Attendees.EVENT_ID) == null) {
            throw new IllegalArgumentException("event_id is required");
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
        Uri base = uri.buildUpon().clearQuery().build();
        getContext().getContentResolver().notifyChange(base, null);
        return ContentUris.withAppendedId(base, id);
    }

    private static void checkEvent(ContentValues values, boolean syncAdapter) {
        if (values.getAsLong(Events.CALENDAR_ID) == null) {
            throw new IllegalArgumentException("Event values must include a calendar_id");
        }
        if (values.getAsLong(Events.DTSTART) == null) {
            throw new IllegalArgumentException("DTSTART cannot be empty.");
        }
        if (TextUtils.isEmpty(values.getAsString(Events.EVENT_TIMEZONE))) {
            throw new IllegalArgumentException("Event values must include an eventTimezone");
        }
        if (syncAdapter) return;
        boolean hasDtend = values.getAsLong(Events.DTEND) != null;
        boolean hasDuration = !TextUtils.isEmpty(values.getAsString(Events.DURATION));
        if (hasDtend == hasDuration) {
            throw new IllegalArgumentException("An event needs exactly one of DTEND and DURATION");
        }
        String rrule = values.getAsString(Events.RRULE);
        if (!TextUtils.isEmpty(rrule) && !wellFormedRule(rrule)) {
            throw new IllegalArgumentException("Invalid recurrence rule: " + rrule);
        }
    }

    /** RFC 5545: NAME=VALUE parts separated by ';', one of them FREQ. */
    private static boolean wellFormedRule(String rrule) {
        boolean freq = false;
        for (String part : rrule.split(";")) {
            int eq = part.indexOf('=');
            if (eq <= 0 || eq == part.length() - 1) return false;
            freq |= part.substring(0, eq).equals("FREQ");
        }
        return freq;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update throws here; the platform provider updates calendars, events, attendees and
        // reminders.
        throw new UnsupportedOperationException("update is not used");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Any delete throws too; the platform provider deletes rows of these tables.
        throw new UnsupportedOperationException("delete is not used");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the platform provider answers calendar MIME types.
        return null;
    }
}
