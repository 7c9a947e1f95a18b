// Stand-in for the vendor launcher's settings provider (content://com.motorola.launcher3.settings/),
// its call protocol only. "backup_launcher" (arg: a token) zips the home-screen layout and hands the
// archive back one chunk a call ("len" + "backup_content"), then "len" -1; "restore_launcher" (arg:
// a token, extras "len" + "restore_content") collects the chunks and, at "len" -1, replaces the
// layout with the archive's. Failures answer "error_key". Layout and sessions live in in-memory SQLite.
package com.motorola.cn.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Bundle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class LauncherSettingsProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(d: SQLiteDatabase) {
                d.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT NOT NULL)")
                d.execSQL("CREATE TABLE backup_session (token TEXT PRIMARY KEY, data BLOB NOT NULL, pos INTEGER NOT NULL)")
                d.execSQL("CREATE TABLE restore_session (token TEXT PRIMARY KEY, data BLOB NOT NULL)")
            }

            override fun onUpgrade(d: SQLiteDatabase, old: Int, new: Int) {}
        }
        return true
    }

    /** The home-screen layout, one favorite a line (title, screen, cell). */
    var layout: List<String>
        get() = db.readableDatabase.rawQuery("SELECT item FROM favorites ORDER BY _id", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        set(items) = db.writableDatabase.run {
            delete("favorites", null, null)
            items.forEach { insert("favorites", null, ContentValues().apply { put("item", it) }) }
        }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle = when {
        arg == null -> error(if (method == BACKUP) 101 else 201)
        method == BACKUP -> backup(arg)
        method == RESTORE -> restore(arg, extras)
        else -> throw IllegalArgumentException("Unknown method $method")
    }

    private fun backup(token: String): Bundle {
        val d = db.writableDatabase
        val (data, pos) = d.rawQuery("SELECT data, pos FROM backup_session WHERE token = ?", arrayOf(token))
            .use { if (it.moveToFirst()) it.getBlob(0) to it.getInt(1) else null }
            ?: (zip(layout) to 0).also { (data, _) ->
                d.insert("backup_session", null, ContentValues().apply {
                    put("token", token); put("data", data); put("pos", 0)
                })
            }
        if (pos >= data.size) {
            d.delete("backup_session", "token = ?", arrayOf(token))
            return Bundle().apply { putInt(LEN, -1) }
        }
        val len = minOf(CHUNK, data.size - pos)
        d.update("backup_session", ContentValues().apply { put("pos", pos + len) }, "token = ?", arrayOf(token))
        return Bundle().apply {
            putInt(LEN, len)
            putByteArray("backup_content", data.copyOfRange(pos, pos + len))
        }
    }

    private fun restore(token: String, extras: Bundle?): Bundle {
        if (extras == null || !extras.containsKey(LEN)) return error(202)
        val len = extras.getInt(LEN)
        val d = db.writableDatabase
        val received = d.rawQuery("SELECT data FROM restore_session WHERE token = ?", arrayOf(token))
            .use { if (it.moveToFirst()) it.getBlob(0) else ByteArray(0) }
        if (len == -1) {
            d.delete("restore_session", "token = ?", arrayOf(token))
            layout = unzip(received) ?: return error(205)
            return Bundle()
        }
        val content = extras.getByteArray("restore_content")
        if (len < 0 || content == null || content.size < len) return error(203)
        d.insertWithOnConflict("restore_session", null, ContentValues().apply {
            put("token", token); put("data", received + content.copyOf(len))
        }, SQLiteDatabase.CONFLICT_REPLACE)
        return Bundle()
    }

    private fun error(code: Int) = Bundle().apply { putInt("error_key", code) }

    private fun zip(items: List<String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry(ENTRY))
            it.write(items.joinToString("\n").toByteArray())
            it.closeEntry()
        }
    }.toByteArray()

    private fun unzip(data: ByteArray): List<String>? = runCatching {
        ZipInputStream(ByteArrayInputStream(data)).use { zin ->
            generateSequence { zin.nextEntry }.firstOrNull { it.name == ENTRY } ?: return null
            zin.readBytes().decodeToString().split("\n").filter { it.isNotEmpty() }
        }
    }.getOrNull()

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "com.motorola.launcher3.settings"
        private const val BACKUP = "backup_launcher"
        private const val RESTORE = "restore_launcher"
        private const val LEN = "len"
        private const val ENTRY = "favorites"
        /** Small chunks, so a layout takes several calls. */
        private const val CHUNK = 128
    }
}
