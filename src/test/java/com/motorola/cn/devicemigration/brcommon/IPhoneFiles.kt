/*
 * Writes test fixtures shaped like the files of an extracted iPhone backup: SQLite databases for
 * messages, contacts and Safari bookmarks, a binary property list for alarms, and loose document
 * files. Each writer takes the DATA directory and a list of small data classes. It builds the
 * tables the restore code reads and returns the main file it wrote, which tests use for expected
 * sizes. The SQLite writers go through sqlite, which deletes any earlier file and fills a new one
 * in one transaction, so AUTOINCREMENT ids start afresh on every call. values turns Kotlin pairs
 * into ContentValues, and later rows refer to earlier ones by the ids insert returns.
 */
package com.motorola.cn.devicemigration.brcommon

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.dd.plist.BinaryPropertyListWriter
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import java.io.ByteArrayOutputStream
import java.io.File

/*
 * Builders of the files an iPhone backup holds, in the iPhone's own formats, each written at its
 * place in an extracted backup: <dataDir>/<Domain>/<relativePath>, where dataDir is the DATA
 * folder (CableConstant.getBaseExtractDirectory()). Only the tables and keys the restores read are
 * filled, with the column names iOS uses.
 */

/** Seconds between 1970-01-01 and 2001-01-01 (the iPhone's epoch), in milliseconds. */
private const val APPLE_EPOCH_MS = 978307200000L

/**
 * One message. [address] is the other side's phone number or e-mail; several separated by ","
 * make a group chat. [attachment] (file name, MIME type, bytes) makes it an MMS. [inAttributedBodyOnly]
 * leaves the text column empty and keeps the text only in attributedBody, as iOS 16+ does.
 * [blocked] puts the message in a chat the user blocked (chat.is_blackholed).
 */
data class IPhoneMessage(
    val address: String,
    val text: String,
    val dateMillis: Long,
    val fromMe: Boolean = false,
    val read: Boolean = true,
    val attachment: Triple<String, String, ByteArray>? = null,
    val inAttributedBodyOnly: Boolean = false,
    val blocked: Boolean = false,
)

/** HomeDomain/Library/SMS/sms.db, and each attachment under MediaDomain/Library/SMS/Attachments. */
fun writeSmsDb(dataDir: File, messages: List<IPhoneMessage>): File {
    /**
     * Only this database is returned; attachment files are written beside it under MediaDomain and
     * are not part of its length.
     */
    val file = File(dataDir, "HomeDomain/Library/SMS/sms.db")
    return sqlite(file) { db ->
        db.execSQL("CREATE TABLE handle (ROWID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, id TEXT NOT NULL,"
            + " country TEXT, service TEXT NOT NULL, uncanonicalized_id TEXT, person_centric_id TEXT)")
        db.execSQL("CREATE TABLE chat (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE NOT NULL,"
            + " style INTEGER, state INTEGER, account_id TEXT, chat_identifier TEXT, service_name TEXT,"
            + " room_name TEXT, display_name TEXT, is_archived INTEGER DEFAULT 0,"
            + " is_filtered INTEGER DEFAULT 0, is_blackholed INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE message (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE NOT NULL,"
            + " text TEXT, replace INTEGER DEFAULT 0, service_center TEXT, handle_id INTEGER DEFAULT 0,"
            + " subject TEXT, country TEXT, attributedBody BLOB, version INTEGER DEFAULT 0,"
            + " type INTEGER DEFAULT 0, service TEXT, account TEXT, account_guid TEXT,"
            + " error INTEGER DEFAULT 0, date INTEGER, date_read INTEGER, date_delivered INTEGER,"
            + " is_delivered INTEGER DEFAULT 0, is_finished INTEGER DEFAULT 0, is_from_me INTEGER DEFAULT 0,"
            + " is_read INTEGER DEFAULT 0, is_sent INTEGER DEFAULT 0, cache_has_attachments INTEGER DEFAULT 0,"
            + " cache_roomnames TEXT, item_type INTEGER DEFAULT 0, associated_message_guid TEXT)")
        db.execSQL("CREATE TABLE attachment (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE NOT NULL,"
            + " created_date INTEGER DEFAULT 0, start_date INTEGER DEFAULT 0, filename TEXT, uti TEXT,"
            + " mime_type TEXT, transfer_state INTEGER DEFAULT 0, is_outgoing INTEGER DEFAULT 0,"
            + " transfer_name TEXT, total_bytes INTEGER DEFAULT 0, is_sticker INTEGER DEFAULT 0,"
            + " hide_attachment INTEGER DEFAULT 0)")
        // The three join tables link chats to their handles, chats to their messages and messages
        // to their attachments.
        db.execSQL("CREATE TABLE chat_handle_join (chat_id INTEGER REFERENCES chat (ROWID) ON DELETE CASCADE,"
            + " handle_id INTEGER REFERENCES handle (ROWID) ON DELETE CASCADE, UNIQUE(chat_id, handle_id))")
        db.execSQL("CREATE TABLE chat_message_join (chat_id INTEGER REFERENCES chat (ROWID) ON DELETE CASCADE,"
            + " message_id INTEGER REFERENCES message (ROWID) ON DELETE CASCADE, message_date INTEGER DEFAULT 0,"
            + " PRIMARY KEY (chat_id, message_id))")
        db.execSQL("CREATE TABLE message_attachment_join (message_id INTEGER REFERENCES message (ROWID)"
            + " ON DELETE CASCADE, attachment_id INTEGER REFERENCES attachment (ROWID) ON DELETE CASCADE,"
            + " UNIQUE(message_id, attachment_id))")
        // Handles are keyed by single address, so a number used in several messages or group chats
        // gets one row; chats are keyed by the whole address string, so "a,b" and "b,a" make two
        // chats.
        val handles = mutableMapOf<String, Long>()
        val chats = mutableMapOf<String, Long>()
        messages.forEachIndexed { i, m ->
            val members = m.address.split(",")
            // The split does no trimming, so a space after a comma stays part of the next member's
            // address.
            members.forEach { address ->
                handles.getOrPut(address) { db.insert("handle", null, values("id" to address, "country" to "cn", "service" to "SMS")) }
            }
            // The guid marks a group with "+" and a single party with "-", e.g. "SMS;-;10086" or
            // "SMS;+;a,b"; style and is_blackholed are set only when the chat is first created, so
            // a chat's first message decides whether it is blocked.
            val chat = chats.getOrPut(m.address) {
                val id = db.insert("chat", null, values("guid" to "SMS;${if (members.size > 1) "+" else "-"};${m.address}",
                    "style" to if (members.size > 1) 43 else 45, "chat_identifier" to m.address, "service_name" to "SMS",
                    "is_blackholed" to if (m.blocked) 1 else 0))
                // Each member's handle id comes from the map filled just above, so every lookup
                // finds a row.
                members.forEach { db.insert("chat_handle_join", null, values("chat_id" to id, "handle_id" to handles[it])) }
                id
            }
            // iOS 11+ keeps dates as nanoseconds since 2001-01-01.
            val date = (m.dateMillis - APPLE_EPOCH_MS) * 1_000_000L
            val message = db.insert("message", null, values(
                "guid" to "MSG-$i", "text" to if (m.inAttributedBodyOnly) null else (if (m.attachment != null) "\uFFFC" else "") + m.text,
                "attributedBody" to attributedBody(m.text), "handle_id" to if (m.fromMe && members.size > 1) 0 else handles[members[0]],
                "service" to "SMS", "account" to "P:+8613900000000", "date" to date, "date_read" to if (m.read) date else 0,
                "is_delivered" to 1, "is_finished" to 1, "is_from_me" to if (m.fromMe) 1 else 0,
                "is_read" to if (m.read) 1 else 0, "is_sent" to if (m.fromMe) 1 else 0,
                "cache_has_attachments" to if (m.attachment != null) 1 else 0))
            // The join row carries the same nanosecond date as the message.
            db.insert("chat_message_join", null, values("chat_id" to chat, "message_id" to message, "message_date" to date))
            m.attachment?.let { (name, mime, bytes) ->
                val relative = "Library/SMS/Attachments/%02x/%02d/AT-$i/$name".format(i, i)
                // The file lands under MediaDomain, while filename keeps the home-relative
                // "~/Library/..." form.
                File(dataDir, "MediaDomain/$relative").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
                // created_date is the message date in whole seconds since 2001, e.g. 721_692_860
                // for a message one minute after the example above; total_bytes is the
                // attachment's length.
                val attachment = db.insert("attachment", null, values("guid" to "AT-$i", "created_date" to date / 1_000_000_000L,
                    "filename" to "~/$relative", "mime_type" to mime, "transfer_name" to name,
                    "total_bytes" to bytes.size, "transfer_state" to 5))
                db.insert("message_attachment_join", null, values("message_id" to message, "attachment_id" to attachment))
            }
        }
    }
}

/**
 * The typedstream (NSArchiver) form of an NSAttributedString holding [text], as message.attributedBody
 * stores it.
 */
fun attributedBody(text: String): ByteArray = ByteArrayOutputStream().apply {
    // Lengths count UTF-8 bytes, not characters: "hello" takes the single length byte 5, and a
    // 200-byte text takes 0x81, 0xC8, 0x00. Everything else is written as fixed byte runs around
    // the class names, so only the length and the text vary with the input.
    val utf8 = text.toByteArray()
    write(byteArrayOf(0x04, 0x0B)); write("streamtyped".toByteArray())
    write(byteArrayOf(0x81.toByte(), 0xE8.toByte(), 0x03, 0x84.toByte(), 0x01, 0x40, 0x84.toByte(), 0x84.toByte(), 0x84.toByte(), 0x12))
    write("NSAttributedString".toByteArray()); write(byteArrayOf(0x00, 0x84.toByte(), 0x84.toByte(), 0x08))
    write("NSObject".toByteArray()); write(byteArrayOf(0x00, 0x85.toByte(), 0x92.toByte(), 0x84.toByte(), 0x84.toByte(), 0x84.toByte(), 0x08))
    write("NSString".toByteArray()); write(byteArrayOf(0x01, 0x94.toByte(), 0x84.toByte(), 0x01, 0x2B))
    // Lengths from 128 on take a 0x81 prefix and two little-endian bytes.
    if (utf8.size < 0x80) write(utf8.size) else write(byteArrayOf(0x81.toByte(), utf8.size.toByte(), (utf8.size shr 8).toByte()))
    write(utf8)
    write(byteArrayOf(0x86.toByte(), 0x84.toByte(), 0x02)); write("iI".toByteArray())
    write(byteArrayOf(0x01, 0x01, 0x92.toByte(), 0x84.toByte(), 0x84.toByte(), 0x84.toByte(), 0x0C))
    write("NSDictionary".toByteArray()); write(byteArrayOf(0x00, 0x94.toByte(), 0x84.toByte(), 0x01, 0x69, 0x00, 0x86.toByte(), 0x86.toByte()))
}.toByteArray()

/** One contact; [phone] is labelled Mobile and [email] Home, as the iPhone writes the labels. */
data class IPhoneContact(
    val first: String,
    val last: String,
    val phone: String? = null,
    val email: String? = null,
    val organization: String? = null,
    val photo: ByteArray? = null,
)

/**
 * HomeDomain/Library/AddressBook/AddressBook.sqlitedb (ABPerson, ABMultiValue and the label, entry
 * and entry-key tables) and AddressBookImages.sqlitedb (ABThumbnailImage, format 0, for contacts
 * with a photo).
 */
fun writeAddressBook(dataDir: File, contacts: List<IPhoneContact>): File {
    // Both databases go in this folder, and sqlite creates it on the first call.
    val dir = File(dataDir, "HomeDomain/Library/AddressBook")
    val book = sqlite(File(dir, "AddressBook.sqlitedb")) { db ->
        db.execSQL("CREATE TABLE ABPerson (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, First TEXT, Last TEXT,"
            + " Middle TEXT, FirstPhonetic TEXT, MiddlePhonetic TEXT, LastPhonetic TEXT, Organization TEXT,"
            + " Department TEXT, Note TEXT, Kind INTEGER, Birthday TEXT, JobTitle TEXT, Nickname TEXT,"
            + " Prefix TEXT, Suffix TEXT, FirstSort TEXT, LastSort TEXT, CreationDate INTEGER,"
            + " ModificationDate INTEGER, CompositeNameFallback TEXT, DisplayName TEXT, guid TEXT)")
        db.execSQL("CREATE TABLE ABMultiValue (UID INTEGER PRIMARY KEY, record_id INTEGER, property INTEGER,"
            + " identifier INTEGER, label INTEGER, value TEXT, guid TEXT)")
        // The entry and entry-key tables are created empty; only ABMultiValueLabel gets rows.
        db.execSQL("CREATE TABLE ABMultiValueLabel (value TEXT, UNIQUE(value))")
        db.execSQL("CREATE TABLE ABMultiValueEntry (parent_id INTEGER, key INTEGER, value TEXT, UNIQUE(parent_id, key))")
        db.execSQL("CREATE TABLE ABMultiValueEntryKey (value TEXT, UNIQUE(value))")
        // Labels are referred to by their rowid.
        val mobile = db.insert("ABMultiValueLabel", null, values("value" to "_\$!<Mobile>!\$_"))
        val home = db.insert("ABMultiValueLabel", null, values("value" to "_\$!<Home>!\$_"))
        // UIDs run across all contacts and both properties: the first contact's phone is 1 and its
        // e-mail 2, and a second contact's phone is 3.
        var uid = 0
        // DisplayName joins first and last name with a space, and guid numbers each person by its
        // list index.
        contacts.forEachIndexed { i, c ->
            val person = db.insert("ABPerson", null, values("First" to c.first, "Last" to c.last,
                "Organization" to c.organization, "Kind" to 0, "DisplayName" to "${c.first} ${c.last}", "guid" to "P-$i"))
            // Properties: 3 = phone, 4 = e-mail.
            c.phone?.let { db.insert("ABMultiValue", null, values("UID" to ++uid, "record_id" to person, "property" to 3,
                "identifier" to 0, "label" to mobile, "value" to it, "guid" to "MV-$uid")) }
            // Written only when an e-mail is given, so a contact with neither phone nor e-mail has
            // no ABMultiValue rows.
            c.email?.let { db.insert("ABMultiValue", null, values("UID" to ++uid, "record_id" to person, "property" to 4,
                "identifier" to 0, "label" to home, "value" to it, "guid" to "MV-$uid")) }
        }
    }
    // The images database is also written fresh, but its path is not returned; only contacts with
    // a photo get rows.
    sqlite(File(dir, "AddressBookImages.sqlitedb")) { db ->
        db.execSQL("CREATE TABLE ABThumbnailImage (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, record_id INTEGER,"
            + " format INTEGER, derived_from_format INTEGER, data BLOB, UNIQUE(record_id, format))")
        db.execSQL("CREATE TABLE ABFullSizeImage (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, record_id INTEGER,"
            + " crop_x INTEGER, crop_y INTEGER, crop_width INTEGER, crop_height INTEGER, data BLOB, UNIQUE(record_id))")
        contacts.forEachIndexed { i, c ->
            // ABPerson rowids run from 1 in the order the contacts were written.
            c.photo?.let {
                // The thumbnail and the full-size image hold the same bytes.
                db.insert("ABThumbnailImage", null, values("record_id" to i + 1, "format" to 0, "derived_from_format" to 5, "data" to it))
                db.insert("ABFullSizeImage", null, values("record_id" to i + 1, "data" to it))
            }
        }
    }
    return book
}

/**
 * One alarm. [repeatMask]: bit 0 = Monday ... bit 6 = Sunday. [tone] and [vibration] are the sound's
 * tone and vibration ids ("<none>" for none).
 */
data class IPhoneAlarm(
    val hour: Int,
    val minute: Int,
    val enabled: Boolean = true,
    val title: String? = null,
    val repeatMask: Int = 0,
    val snooze: Boolean = true,
    val tone: String? = "system:Radar",
    val vibration: String? = "system:Alert",
)

/**
 * HomeDomain/Library/Preferences/com.apple.mobiletimerd.plist (binary plist): MTAlarms holds the
 * clock's alarms (MTAlarms) and the sleep schedule's wake-up alarms (MTSleepAlarms), each as a
 * {$MTAlarm: {...}} dictionary.
 */
fun writeAlarmsPlist(dataDir: File, alarms: List<IPhoneAlarm>, sleepAlarms: List<IPhoneAlarm>? = emptyList()): File {
    /**
     * Builds the {$MTAlarm: {...}} entry into the receiver and returns it, so each use starts from
     * a new NSDictionary.
     */
    fun NSDictionary.alarm(a: IPhoneAlarm) = apply {
        put("\$MTAlarm", NSDictionary().apply {
            // The title key is left out when title is null, while the other keys are always
            // written.
            put("MTAlarmHour", a.hour); put("MTAlarmMinute", a.minute); put("MTAlarmEnabled", a.enabled)
            a.title?.let { put("MTAlarmTitle", it) }
            put("MTAlarmRepeatSchedule", a.repeatMask); put("MTAlarmAllowsSnooze", a.snooze)
            // The id is a name-based UUID of "hour:minute", uppercased, so it is the same on every
            // run and two alarms at the same time share one.
            put("MTAlarmID", java.util.UUID.nameUUIDFromBytes("${a.hour}:${a.minute}".toByteArray()).toString().uppercase())
            put("MTAlarmSound", NSDictionary().apply {
                put("\$MTSound", NSDictionary().apply {
                    put("MTSoundType", 0)
                    a.tone?.let { put("MTSoundToneID", it) }
                    a.vibration?.let { put("MTSoundVibrationID", it) }
                })
            })
        })
    }
    val root = NSDictionary().apply {
        put("MTAlarms", NSDictionary().apply {
            put("MTAlarms", NSArray(*alarms.map { NSDictionary().alarm(it) }.toTypedArray()))
            // A null list leaves MTSleepAlarms out altogether, while the default empty list writes
            // an empty array.
            sleepAlarms?.let { put("MTSleepAlarms", NSArray(*it.map { NSDictionary().alarm(it) }.toTypedArray())) }
        })
        put("MTAlarmsVersion", 3)
    }
    val file = File(dataDir, "HomeDomain/Library/Preferences/com.apple.mobiletimerd.plist")
    /**
     * The Preferences folder may not exist yet.
     */
    file.parentFile!!.mkdirs()
    BinaryPropertyListWriter.write(file, root)
    return file
}

/** One bookmark; [folder] null is the top level, "Favorites" the Favorites folder, else a folder of that name. */
data class IPhoneBookmark(val title: String, val url: String, val folder: String? = null)

/**
 * HomeDomain/Library/Safari/Bookmarks.db: the bookmarks table with Root (id 0), BookmarksBar (the
 * Favorites folder, special_id 1) and BookmarksMenu under it, the user's folders (type 1) and the
 * bookmarks (type 0).
 */
fun writeSafariBookmarks(dataDir: File, bookmarks: List<IPhoneBookmark>): File =
    sqlite(File(dataDir, "HomeDomain/Library/Safari/Bookmarks.db")) { db ->
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, special_id INTEGER DEFAULT 0,"
            + " parent INTEGER, type INTEGER, title TEXT, url TEXT COLLATE NOCASE, num_children INTEGER DEFAULT 0,"
            + " editable INTEGER DEFAULT 1, deletable INTEGER DEFAULT 1, hidden INTEGER DEFAULT 0,"
            + " order_index INTEGER NOT NULL, external_uuid TEXT UNIQUE, read INTEGER DEFAULT NULL,"
            + " last_modified REAL DEFAULT NULL, added INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)")
        /**
         * Returns the new row's id, which later rows use as parent.
         */
        fun row(vararg v: Pair<String, Any?>) = db.insert("bookmarks", null, values(*v))
        /**
         * Root is given id 0 explicitly; with AUTOINCREMENT the next rows get ids 1 and 2.
         */
        row("id" to 0, "special_id" to 0, "parent" to null, "type" to 1, "title" to "Root", "order_index" to 0,
            "editable" to 0, "deletable" to 0)
        /**
         * The map starts with null mapped to Root, so bookmarks without a folder go to the top
         * level.
         */
        val folders = mutableMapOf<String?, Long>(null to 0L)
        /**
         * "Favorites" maps to BookmarksBar (id 1); BookmarksMenu is not in the map, so no bookmark
         * is placed in it.
         */
        folders["Favorites"] = row("special_id" to 1, "parent" to 0, "type" to 1, "title" to "BookmarksBar", "order_index" to 0)
        row("special_id" to 2, "parent" to 0, "type" to 1, "title" to "BookmarksMenu", "order_index" to 1)
        bookmarks.forEachIndexed { i, b ->
            val parent = folders.getOrPut(b.folder) {
                // A new folder's order_index is the map's size before it is added: the first user
                // folder gets 2, after the null and Favorites entries.
                row("parent" to 0, "type" to 1, "title" to b.folder, "order_index" to folders.size)
            }
            // order_index is the bookmark's position in the whole list, not within its folder;
            // num_children stays 0 for every folder.
            row("parent" to parent, "type" to 0, "title" to b.title, "url" to b.url, "order_index" to i,
                "external_uuid" to "BM-$i")
        }
    }

/** A file the user keeps in iCloud Drive: HomeDomain/Library/Mobile Documents/<relativePath>. */
fun writeMobileDocument(dataDir: File, relativePath: String, bytes: ByteArray): File =
    File(dataDir, "HomeDomain/Library/Mobile Documents/$relativePath").apply {
        // Intermediate folders are created, and an existing file is overwritten.
        parentFile!!.mkdirs()
        writeBytes(bytes)
    }

/** A file in "On My iPhone": AppDomainGroup-group.com.apple.FileProvider.LocalStorage/File Provider Storage/<relativePath>. */
fun writeLocalDocument(dataDir: File, relativePath: String, bytes: ByteArray): File =
    File(dataDir, "AppDomainGroup-group.com.apple.FileProvider.LocalStorage/File Provider Storage/$relativePath").apply {
        parentFile!!.mkdirs()
        writeBytes(bytes)
    }

private fun sqlite(file: File, fill: (SQLiteDatabase) -> Unit): File {
    // Any earlier file is deleted, so each call builds the database from empty.
    file.parentFile!!.mkdirs()
    file.delete()
    // All of fill runs in one transaction: if it throws, the transaction ends without being marked
    // successful and nothing is kept, and use closes the database either way.
    SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
        db.beginTransaction()
        try {
            fill(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
    return file
}

/**
 * Only null, Int, Long, String and ByteArray are accepted, so callers write booleans as 1 or 0; a
 * null Long?, such as a missing map entry, becomes SQL NULL.
 */
private fun values(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> putNull(k)
            is Int -> put(k, v)
            is Long -> put(k, v)
            is String -> put(k, v)
            is ByteArray -> put(k, v)
            else -> error("unsupported value $v for $k")
        }
    }
}
