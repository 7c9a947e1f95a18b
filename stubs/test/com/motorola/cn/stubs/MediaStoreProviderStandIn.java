// Stand-in for the system MediaProvider (authority "media"), which Robolectric does not have: the
// images, video and audio tables of each volume (content://media/<volume>/<kind>/media[/<id>])
// and the files table of all of them (content://media/<volume>/file[/<id>]), one SQLite table of
// files told apart by volume and media_type as on a phone. Rows are inserted
// and queried (the ringtone code finds sounds by title); nothing else is served.
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.util.List;

public class MediaStoreProviderStandIn extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " volume TEXT NOT NULL, media_type INTEGER, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, date_modified INTEGER, datetaken INTEGER, date_added INTEGER,"
                        + " title TEXT, title_key TEXT, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        return true;
    }

    /** The media type of content://media/<volume>/<kind>/media[/<id>]; null for the files table. */
    private static Integer mediaType(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() >= 2 && seg.get(1).equals("file")) return null;
        if (seg.size() >= 3 && seg.get(2).equals("media")) {
            switch (seg.get(1)) {
                case "images": return FileColumns.MEDIA_TYPE_IMAGE;
                case "video": return FileColumns.MEDIA_TYPE_VIDEO;
                case "audio": return FileColumns.MEDIA_TYPE_AUDIO;
                default: break;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        Integer type = mediaType(uri);
        builder.appendWhere((type == null ? "" : "media_type = " + type + " AND ") + "volume = ");
        builder.appendWhereEscapeString(uri.getPathSegments().get(0));
        if (uri.getPathSegments().size() > (type == null ? 2 : 3)) {
            builder.appendWhere(" AND _id = " + ContentUris.parseId(uri));
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        Integer type = mediaType(uri);
        if (type != null) row.put(FileColumns.MEDIA_TYPE, type);
        row.put("volume", uri.getPathSegments().get(0));
        if (!row.containsKey("title_key") && row.getAsString("title") != null) {
            row.put("title_key", row.getAsString("title").toLowerCase());
        }
        long id = helper.getWritableDatabase().insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, unlike MediaProvider, which names the type of its
        // rows and directories.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting throws here, though MediaProvider deletes rows by URI and selection.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating throws here, though MediaProvider updates rows by URI and selection.
        throw new UnsupportedOperationException();
    }
}
