// Stand-in for the system media provider (authority "media"), audio tables only: what the
// ringtone code reads through RingtoneManager and Ringtone (content://media/<volume>/audio/media
// and .../media/<id>). Rows live in an in-memory SQLite table.
package com.motorola.cn.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

class MediaAudioProvider : ContentProvider() {
    private lateinit var db: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(d: SQLiteDatabase) {
                d.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT NOT NULL, " +
                        "title TEXT, title_key TEXT, mime_type TEXT, _data TEXT, _display_name TEXT, _size INTEGER, " +
                        "is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)")
            }

            override fun onUpgrade(d: SQLiteDatabase, old: Int, new: Int) {}
        }
        return true
    }

    /** content://media/<volume>/audio/media[/<id>] -> (volume, id or null) */
    private fun parse(uri: Uri): Pair<String, Long?> {
        val seg = uri.pathSegments
        require(seg.size >= 3 && seg[1] == "audio" && seg[2] == "media") { "Unknown URI $uri" }
        return seg[0] to seg.getOrNull(3)?.toLong()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor {
        val (volume, id) = parse(uri)
        val qb = SQLiteQueryBuilder().apply {
            tables = "audio"
            appendWhere("volume = ")
            appendWhereEscapeString(volume)
            if (id != null) appendWhere(" AND _id = $id")
        }
        return qb.query(db.readableDatabase, projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (volume, _) = parse(uri)
        val row = ContentValues(values).apply {
            put("volume", volume)
            if (!containsKey("title_key")) put("title_key", getAsString("title")?.lowercase())
        }
        return ContentUris.withAppendedId(uri, db.writableDatabase.insertOrThrow("audio", null, row))
    }

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
        throw UnsupportedOperationException()
}
