// An iPhone's files as an iTunes-style backup extracts them, for the cable restore: each function
// writes one file under the DATA root (<DATA>/<Domain>/<relativePath>, the tree the extract makes in
// <externalCacheDir>/DATA) in the format the iPhone keeps it in (SQLite databases with the iOS
// tables, binary property lists, NSKeyedArchiver archives, cpbitmap), filled with the plain record
// values it is given, and returns the file. Dates are Unix seconds; the files hold them as iOS does,
// in seconds since 2001-01-01 UTC.
package com.motorola.cn.migrate.brcore.ioscable

import android.database.sqlite.SQLiteDatabase
import com.dd.plist.BinaryPropertyListWriter
import com.dd.plist.NSArray
import com.dd.plist.NSData
import com.dd.plist.NSDate
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.NSObject
import com.dd.plist.NSString
import com.dd.plist.UID
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.Date
import java.util.UUID
import javax.imageio.ImageIO

/** Seconds from 1970-01-01 to 2001-01-01 (UTC), the start of Apple's time. */
const val APPLE_EPOCH = 978307200L

/**
 * The PosterBoard domain folder; posterFile puts every poster file under <DATA>/<this>.
 */
const val POSTER_BOARD_DOMAIN = "AppDomain-com.apple.PosterBoard"
/**
 * The poster store folder inside the domain; posterConfigDir and posterStoreDb build their paths
 * on it.
 */
const val POSTER_STORE = "Library/Application Support/PRBPosterExtensionDataStore/61"
/**
 * The default provider for posterConfigDir; posterProviderInfo reads the provider back from the
 * folder path, two levels above the poster's own folder.
 */
const val PHOTOS_POSTER_PROVIDER = "com.apple.PhotosUIPrivate.PhotosPosterProvider"

/**
 * Turns Unix seconds into seconds since 2001 as a Double, the REAL form the databases store.
 * Example: 1_700_000_000 gives 721_692_800.0.
 */
private fun appleTime(unixSeconds: Long) = (unixSeconds - APPLE_EPOCH).toDouble()

/**
 * Creates the parent folders and deletes any earlier file, so each builder starts from nothing; on
 * an existing database the CREATE TABLE statements would fail because the tables already exist.
 */
private fun File.fresh(): File = also { parentFile?.mkdirs(); delete() }

/**
 * Opens a new database at file and runs each CREATE statement in the given order; the caller has
 * to close it.
 */
private fun sqlite(file: File, vararg createSql: String): SQLiteDatabase =
    SQLiteDatabase.openOrCreateDatabase(file.fresh(), null).also { db -> createSql.forEach { db.execSQL(it) } }

/**
 * Inserts one row built from name-value pairs and returns its ROWID; insertOrThrow throws on a
 * constraint failure instead of returning -1.
 */
private fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long =
    insertOrThrow(table, null, androidx.core.content.contentValuesOf(*values))

// ---------------------------------------------------------------------------------------------
// Calendar: HomeDomain/Library/Calendar/Calendar.sqlitedb

/**
 * One event of the iPhone's calendar. [location] is (title, address); [alarmMinutesBefore] gives
 * one alarm; [weeklyOn] (RRULE day codes, e.g. "MO") makes it repeat weekly until [until].
 */
data class IPhoneEvent(
    val title: String,
    val start: Long,
    val end: Long,
    val timeZone: String,
    val allDay: Boolean = false,
    val description: String? = null,
    val location: Pair<String, String>? = null,
    val alarmMinutesBefore: Int? = null,
    val weeklyOn: List<String> = emptyList(),
    val until: Long = 0,
)

/**
 * The calendar database with one local calendar ("Calendar", flags 0) holding [events]. The
 * tables keep iOS's column order, as the restore reads them by position: Calendar (ROWID, store_id,
 * title, flags, ..., external_id at 9), CalendarItem (0-10 ROWID..calendar_id, has_recurrences 33,
 * has_attendees 34), Location, Recurrence, Alarm, Participant.
 */
fun calendarDb(data: File, events: List<IPhoneEvent>): File {
    val file = File(data, "HomeDomain/Library/Calendar/Calendar.sqlitedb")
    val db = sqlite(
        file,
        "CREATE TABLE Store (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, default_alarm_offset INTEGER," +
            " type INTEGER, constraint_path TEXT, disabled INTEGER, external_id TEXT, flags INTEGER)",
        "CREATE TABLE Calendar (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, store_id INTEGER, title TEXT," +
            " flags INTEGER, color TEXT, symbolic_color_name TEXT, color_display_only INTEGER," +
            " self_identity_id INTEGER, owner_identity_id INTEGER, external_id TEXT, external_mod_tag TEXT," +
            " external_id_tag TEXT, external_rep BLOB, display_order INTEGER, UUID TEXT, shared_owner_name TEXT," +
            " shared_owner_address TEXT, sharing_status INTEGER, sharing_invitation_response INTEGER," +
            " published_URL TEXT, is_published INTEGER, invitation_status INTEGER, sync_token TEXT," +
            " self_identity_email TEXT, owner_identity_email TEXT, notes TEXT, image TEXT)",
        "CREATE TABLE CalendarItem (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, summary TEXT, location_id INTEGER," +
            " structured_location_id INTEGER, description TEXT, start_date REAL, start_tz TEXT, end_date REAL," +
            " end_tz TEXT, all_day INTEGER, calendar_id INTEGER, orig_item_id INTEGER, orig_date REAL," +
            " organizer_id INTEGER, self_attendee_id INTEGER, status INTEGER, invitation_status INTEGER," +
            " availability INTEGER, privacy_level INTEGER, url TEXT, last_modified REAL, sequence_num INTEGER," +
            " birthday_id INTEGER, modified_properties INTEGER, external_tracking_status INTEGER," +
            " external_id TEXT, external_mod_tag TEXT, unique_identifier TEXT, external_schedule_id TEXT," +
            " external_rep BLOB, response_comment TEXT, hidden INTEGER, flags INTEGER, has_recurrences INTEGER," +
            " has_attendees INTEGER, UUID TEXT, entity_type INTEGER, priority INTEGER, due_date REAL," +
            " due_tz TEXT, due_all_day INTEGER, completion_date REAL, creation_date REAL)",
        "CREATE TABLE Location (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, address TEXT," +
            " latitude REAL, longitude REAL, reference_frame INTEGER, radius REAL, item_owner_id INTEGER," +
            " external_rep BLOB, route_type TEXT)",
        "CREATE TABLE Recurrence (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, frequency INTEGER, interval INTEGER," +
            " week_start INTEGER, count INTEGER, cached_end_date REAL, cached_end_date_tz TEXT, end_date REAL," +
            " specifier TEXT, by_month_months INTEGER, owner_id INTEGER, external_id TEXT, UUID TEXT)",
        "CREATE TABLE Alarm (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, trigger_date REAL, trigger_interval INTEGER," +
            " type INTEGER, proximity INTEGER, disabled INTEGER, calendaritem_owner_id INTEGER," +
            " calendar_owner_id INTEGER, external_id TEXT, UUID TEXT, acknowledged_date REAL)",
        "CREATE TABLE Participant (ROWID INTEGER PRIMARY KEY AUTOINCREMENT, entity_type INTEGER, type INTEGER," +
            " status INTEGER, pending_status INTEGER, role INTEGER, identity_id INTEGER, owner_id INTEGER," +
            " external_rep BLOB, UUID TEXT, email TEXT, phone_number TEXT, is_self INTEGER, comment TEXT)",
    )
    // use closes the database after every row is written, before the file is returned.
    db.use {
        // The only Store row, with ROWID 1, which the calendar's store_id points to.
        db.insert("Store", "name" to "Default", "type" to 0, "flags" to 0)
        // The calendar's ROWID, used as calendar_id for every item.
        val calendar = db.insert(
            "Calendar", "store_id" to 1, "title" to "Calendar", "flags" to 0,
            "external_id" to "local_calendar", "UUID" to UUID.randomUUID().toString().uppercase(),
        )
        for (e in events) {
            // The Location row is written first so the item can refer to it; an event without a
            // location gets location_id 0.
            val locationId = e.location?.let { (title, address) ->
                db.insert("Location", "title" to title, "address" to address)
            } ?: 0L
            // All times pass through appleTime, and last_modified reuses the start time.
            // has_recurrences is 1 exactly when weeklyOn is not empty, which matches the
            // Recurrence row added below.
            val item = db.insert(
                "CalendarItem", "summary" to e.title, "location_id" to locationId, "structured_location_id" to 0,
                "description" to e.description, "start_date" to appleTime(e.start), "start_tz" to e.timeZone,
                "end_date" to appleTime(e.end), "end_tz" to e.timeZone, "all_day" to (if (e.allDay) 1 else 0),
                "calendar_id" to calendar, "hidden" to 0, "has_recurrences" to (if (e.weeklyOn.isEmpty()) 0 else 1),
                "has_attendees" to 0, "UUID" to UUID.randomUUID().toString().uppercase(), "entity_type" to 2,
                "last_modified" to appleTime(e.start),
            )
            // item_owner_id is known only after the item exists, so the Location row is updated
            // afterwards to point back to the item.
            if (locationId != 0L) db.execSQL("UPDATE Location SET item_owner_id = ? WHERE ROWID = ?", arrayOf(item, locationId))
            e.alarmMinutesBefore?.let {
                // The alarm is an offset in seconds before the start: 15 minutes gives a
                // trigger_interval of -900.
                db.insert("Alarm", "trigger_interval" to -it * 60, "type" to 0, "calendaritem_owner_id" to item)
            }
            if (e.weeklyOn.isNotEmpty()) {
                // until 0 leaves both end dates at 0.0. specifier is "D=" followed by each day
                // code with a 0 in front, so ["MO", "WE"] gives "D=0MO,0WE".
                db.insert(
                    "Recurrence", "frequency" to 2, "interval" to 1, "week_start" to 0, "count" to 0,
                    "cached_end_date" to (if (e.until > 0) appleTime(e.until) else 0.0), "cached_end_date_tz" to e.timeZone,
                    "end_date" to (if (e.until > 0) appleTime(e.until) else 0.0),
                    "specifier" to "D=" + e.weeklyOn.joinToString(",") { "0$it" }, "by_month_months" to 0,
                    "owner_id" to item,
                )
            }
        }
    }
    return file
}

// ---------------------------------------------------------------------------------------------
// Voice memos: <dir>/CloudRecordings.db + the .m4a files

const val RECORDINGS_IOS14 = "MediaDomain/Media/Recordings"
const val RECORDINGS_IOS16 = "MediaDomain/Library/Recordings"
const val RECORDINGS_IOS18 = "AppDomainGroup-group.com.apple.VoiceMemos.shared/Recordings"

/** One voice memo: its file name in the Recordings folder, the title the user gave it, its audio. */
data class IPhoneRecording(val fileName: String, val label: String, val date: Long, val audioBytes: Int = 2048)

/** A minimal MPEG-4 audio file: ftyp M4A box, then an mdat box of [size] bytes. */
fun m4a(size: Int): ByteArray = ByteArrayOutputStream().apply {
    /**
     * Writes one MPEG-4 box: a 4-byte big-endian size that counts the 8-byte header plus the body,
     * then the type, then the body.
     */
    fun box(type: String, body: ByteArray) {
        write(ByteBuffer.allocate(4).putInt(8 + body.size).array()); write(type.toByteArray()); write(body)
    }
    /**
     * The ftyp body holds the major brand "M4A ", a zero minor version, and then the compatible
     * brands.
     */
    box("ftyp", "M4A ".toByteArray() + byteArrayOf(0, 0, 0, 0) + "M4A mp42isom".toByteArray())
    /**
     * Filler whose bytes follow i * 7, so the payload is not all zeros; the default 2048 gives a
     * 2056-byte mdat box.
     */
    box("mdat", ByteArray(size) { (it * 7).toByte() })
}.toByteArray()

/**
 * The Voice Memos folder [dir] (one of the RECORDINGS_* paths): CloudRecordings.db, whose
 * ZCLOUDRECORDING rows name each file in ZPATH with its title in ZCUSTOMLABEL and
 * ZCUSTOMLABELFORSORTING, and the recordings themselves.
 */
fun cloudRecordings(data: File, recordings: List<IPhoneRecording>, dir: String = RECORDINGS_IOS16): File {
    val folder = File(data, dir)
    val file = File(folder, "CloudRecordings.db")
    sqlite(
        file,
        "CREATE TABLE ZCLOUDRECORDING (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZFLAGS INTEGER," +
            " ZSHAREDFLAGS INTEGER, ZDATE TIMESTAMP, ZDURATION FLOAT, ZLOCALDURATION FLOAT," +
            " ZCUSTOMLABEL VARCHAR, ZCUSTOMLABELFORSORTING VARCHAR, ZENCRYPTEDTITLE VARCHAR, ZPATH VARCHAR," +
            " ZUNIQUEID VARCHAR, ZEVICTIONDATE TIMESTAMP)",
        "CREATE TABLE Z_PRIMARYKEY (Z_ENT INTEGER PRIMARY KEY, Z_NAME VARCHAR, Z_SUPER INTEGER, Z_MAX INTEGER)",
    ).use { db ->
        recordings.forEachIndexed { i, r ->
            File(folder, r.fileName).writeBytes(m4a(r.audioBytes))
            // Z_PK counts from 1 in list order. ZPATH holds only the file name, the same name the
            // audio was just written under in the folder that holds the database.
            db.insert(
                "ZCLOUDRECORDING", "Z_PK" to i + 1, "Z_ENT" to 2, "Z_OPT" to 1, "ZFLAGS" to 0, "ZSHAREDFLAGS" to 0,
                "ZDATE" to appleTime(r.date), "ZDURATION" to 3.0, "ZLOCALDURATION" to 3.0,
                "ZCUSTOMLABEL" to r.label, "ZCUSTOMLABELFORSORTING" to r.label, "ZPATH" to r.fileName,
                "ZUNIQUEID" to UUID.randomUUID().toString().uppercase(),
            )
        }
        // Z_MAX records the highest key used, which equals the number of recordings because keys
        // run from 1 to n.
        db.insert("Z_PRIMARYKEY", "Z_ENT" to 2, "Z_NAME" to "CloudRecording", "Z_SUPER" to 0, "Z_MAX" to recordings.size)
    }
    return file
}

// ---------------------------------------------------------------------------------------------
// Camera roll: CameraRollDomain/Media/PhotoData/Photos.sqlite + CameraRollDomain/Media/DCIM/...

/**
 * One photo or video of the camera roll: stored as DCIM/100APPLE/[fileName], imported under
 * [originalName], taken at [created]; a video when [fileName] ends in .MOV/.MP4. [trashed] ones are
 * in Recently Deleted.
 */
data class IPhoneAsset(
    val fileName: String,
    val originalName: String,
    val created: Long,
    val trashed: Boolean = false,
    val width: Int = 8,
    val height: Int = 6,
    val rgb: Int = 0x3366CC,
) {
    /**
     * The extension after the last dot is compared without regard to case: "clip.mov" is a video
     * and "IMG.HEIC" is not. A name with no dot is compared as a whole.
     */
    val isVideo get() = fileName.substringAfterLast('.').uppercase() in setOf("MOV", "MP4", "M4V")
}

/** A solid [rgb] JPEG of [width] x [height]. */
fun jpeg(width: Int, height: Int, rgb: Int): ByteArray = ByteArrayOutputStream().also { out ->
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // Sets each pixel one at a time, which is cheap at the default 8 x 6 size.
    for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
    // JPEG is lossy, so decoded pixels may differ slightly from rgb.
    ImageIO.write(image, "jpg", out)
}.toByteArray()

/** A JPEG whose left [leftWidth] columns are [leftRgb] and the rest [rightRgb]. */
fun jpeg(width: Int, height: Int, leftWidth: Int, leftRgb: Int, rightRgb: Int): ByteArray =
    ByteArrayOutputStream().also { out ->
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // Columns with x < leftWidth get leftRgb: width 8 with leftWidth 3 gives columns 0-2 on
        // the left and 3-7 on the right.
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, if (x < leftWidth) leftRgb else rightRgb)
        ImageIO.write(image, "jpg", out)
    }.toByteArray()

/** A minimal QuickTime movie: ftyp "qt  " box, then an mdat box of [size] bytes. */
fun mov(size: Int): ByteArray = ByteArrayOutputStream().apply {
    // The same box layout as in m4a: a big-endian size covering header and body, then the type,
    // then the body.
    fun box(type: String, body: ByteArray) {
        write(ByteBuffer.allocate(4).putInt(8 + body.size).array()); write(type.toByteArray()); write(body)
    }
    // An ftyp box with brand "qt  ", a minor version word, and "qt  " again as the compatible
    // brand.
    box("ftyp", "qt  ".toByteArray() + byteArrayOf(0, 0, 2, 0) + "qt  ".toByteArray())
    box("mdat", ByteArray(size) { (it * 13).toByte() })
}.toByteArray()

/**
 * The photo library: Photos.sqlite (ZASSET rows pointing through ZADDITIONALATTRIBUTES at
 * ZADDITIONALASSETATTRIBUTES, which holds the original file name) and each asset's file under
 * CameraRollDomain/Media/DCIM/100APPLE.
 */
fun photosLibrary(data: File, assets: List<IPhoneAsset>): File {
    val file = File(data, "CameraRollDomain/Media/PhotoData/Photos.sqlite")
    sqlite(
        file,
        "CREATE TABLE ZASSET (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZKIND INTEGER," +
            " ZTRASHEDSTATE INTEGER, ZHIDDEN INTEGER, ZFAVORITE INTEGER, ZWIDTH INTEGER, ZHEIGHT INTEGER," +
            " ZADDITIONALATTRIBUTES INTEGER, ZDATECREATED TIMESTAMP, ZMODIFICATIONDATE TIMESTAMP," +
            " ZTRASHEDDATE TIMESTAMP, ZDURATION FLOAT, ZDIRECTORY VARCHAR, ZFILENAME VARCHAR," +
            " ZUNIFORMTYPEIDENTIFIER VARCHAR, ZUUID VARCHAR)",
        "CREATE TABLE ZADDITIONALASSETATTRIBUTES (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER," +
            " ZASSET INTEGER, ZORIGINALFILESIZE INTEGER, ZORIGINALHEIGHT INTEGER, ZORIGINALWIDTH INTEGER," +
            " ZTIMEZONEOFFSET INTEGER, ZORIGINALFILENAME VARCHAR, ZTIMEZONENAME VARCHAR)",
    ).use { db ->
        assets.forEachIndexed { i, a ->
            val bytes = if (a.isVideo) mov(4096) else jpeg(a.width, a.height, a.rgb)
            // Each file lands in DCIM/100APPLE under the domain, matching ZDIRECTORY and ZFILENAME
            // below; every video gets a 4096-byte movie whatever its width and height say.
            File(data, "CameraRollDomain/Media/DCIM/100APPLE/${a.fileName}").fresh().writeBytes(bytes)
            // Asset keys run from 1 to n in list order.
            val asset = i + 1
            // The attribute rows are numbered on their own, as in the iPhone's store.
            val attributes = 100 + asset
            // ZKIND is 0 for a photo and 1 for a video, and ZTRASHEDSTATE is 1 for trashed assets.
            // The created time also serves as the modification date.
            db.insert(
                "ZASSET", "Z_PK" to asset, "Z_ENT" to 3, "Z_OPT" to 1, "ZKIND" to (if (a.isVideo) 1 else 0),
                "ZTRASHEDSTATE" to (if (a.trashed) 1 else 0), "ZHIDDEN" to 0, "ZFAVORITE" to 0,
                "ZWIDTH" to a.width, "ZHEIGHT" to a.height, "ZADDITIONALATTRIBUTES" to attributes,
                "ZDATECREATED" to appleTime(a.created), "ZMODIFICATIONDATE" to appleTime(a.created),
                "ZDURATION" to (if (a.isVideo) 2.0 else 0.0), "ZDIRECTORY" to "DCIM/100APPLE",
                "ZFILENAME" to a.fileName, "ZUNIFORMTYPEIDENTIFIER" to (if (a.isVideo) "com.apple.quicktime-movie" else "public.jpeg"),
                "ZUUID" to UUID.randomUUID().toString().uppercase(),
            )
            // The attribute row points back to its asset through ZASSET, which completes the link
            // that ZADDITIONALATTRIBUTES starts; ZORIGINALFILESIZE is the size of the bytes just
            // written.
            db.insert(
                "ZADDITIONALASSETATTRIBUTES", "Z_PK" to attributes, "Z_ENT" to 1, "Z_OPT" to 1, "ZASSET" to asset,
                "ZORIGINALFILESIZE" to bytes.size, "ZORIGINALWIDTH" to a.width, "ZORIGINALHEIGHT" to a.height,
                "ZORIGINALFILENAME" to a.originalName, "ZTIMEZONENAME" to "GMT+0800",
            )
        }
    }
    return file
}

// ---------------------------------------------------------------------------------------------
// Wallpaper up to iOS 15: HomeDomain/Library/SpringBoard/{Home,Lock}Background.cpbitmap

/**
 * SpringBoard's wallpaper [name] ("HomeBackground" or "LockBackground"): a cpbitmap of one
 * [argb] colour, rows of 32-bit little-endian pixels padded to a multiple of 16 pixels, then the
 * trailer of five little-endian words: width, height, 1, 1 and the magic 0xCBA43291.
 */
fun cpbitmap(data: File, name: String, width: Int, height: Int, argb: Int): File {
    // The row length is rounded up to a multiple of 16 pixels: width 20 gives a stride of 32, and
    // width 16 stays 16.
    val stride = (width + 15) / 16 * 16
    // 4 bytes per pixel for every padded row, plus 20 bytes for the five trailer words.
    val buf = ByteBuffer.allocate(stride * height * 4 + 20).order(ByteOrder.LITTLE_ENDIAN)
    // Padding pixels past width are written as 0.
    for (y in 0 until height) for (x in 0 until stride) buf.putInt(if (x < width) argb else 0)
    // The magic's Int form keeps the same 32 bits, written little-endian like every other word.
    buf.putInt(width).putInt(height).putInt(1).putInt(1).putInt(0xCBA43291.toInt())
    return File(data, "HomeDomain/Library/SpringBoard/$name.cpbitmap").fresh().apply { writeBytes(buf.array()) }
}

// ---------------------------------------------------------------------------------------------
// Wi-Fi: SystemPreferencesDomain/SystemConfiguration/com.apple.wifi-private-mac-networks.plist (iOS 14+),
// com.apple.wifi.plist before

/** One known network; [securityMode] as the plist spells it ("WPA", "WEP", "" or null for open). */
data class IPhoneWifi(val ssid: String, val securityMode: String?, val bssid: String = "a0:b1:c2:d3:e4:f5")

/** The known networks list of iOS 14 and later (binary plist). */
fun wifiPrivateMacNetworks(data: File, networks: List<IPhoneWifi>): File =
    wifiPlist(data, "com.apple.wifi-private-mac-networks.plist", "List of scanned networks with private mac", networks)

/** The known networks list before iOS 14 (binary plist). */
fun wifiKnownNetworks(data: File, networks: List<IPhoneWifi>): File =
    wifiPlist(data, "com.apple.wifi.plist", "List of known networks", networks)

/**
 * Builds the same network list for both plist variants; only the file name and the top-level key
 * differ.
 */
private fun wifiPlist(data: File, name: String, key: String, networks: List<IPhoneWifi>): File {
    val list = NSArray(*networks.map { n ->
        NSDictionary().apply {
            // The SSID is stored twice: as a string and as its UTF-8 bytes.
            put("SSID_STR", n.ssid)
            put("SSID", NSData(n.ssid.toByteArray()))
            put("BSSID", n.bssid)
            // The key is left out only when securityMode is null; an empty string is still
            // written.
            n.securityMode?.let { put("security_mode", it) }
            put("PRIVATE_MAC_ADDRESS", NSDictionary().apply { put("PRIVATE_MAC_ADDRESS_VALUE", NSData(ByteArray(6) { 2 })) })
            // Every network has the same lastJoined date, 1_700_000_000_000 ms after 1970.
            put("lastJoined", NSDate(Date(1_700_000_000_000L)))
        }
    }.toTypedArray())
    val root = NSDictionary().apply { put(key, list) }
    val file = File(data, "SystemPreferencesDomain/SystemConfiguration/$name")
    /**
     * Written as a binary plist to a path that has just been emptied.
     */
    BinaryPropertyListWriter.write(root, file.fresh())
    return file
}

// ---------------------------------------------------------------------------------------------
// NSKeyedArchiver archives (MBFile blobs, PosterBoard plists)

/** An object of class [className] (subclass of [superClasses]) encoded with [fields]. */
class Archived(val className: String, val fields: Map<String, Any?>, val superClasses: List<String> = listOf("NSObject"))

/**
 * [root] as NSKeyedArchiver writes it: `$objects` with "$null" first, each object (string, array,
 * dictionary, [Archived]) once, referenced by UID; numbers, booleans and byte arrays inside an
 * [Archived] are encoded in place.
 */
fun keyedArchive(root: Any?): NSDictionary {
    /**
     * Index 0 is the "$null" string, so ref(null) returns 0 and real objects start at index 1.
     */
    val objects = mutableListOf<NSObject>(NSString("\$null"))
    /**
     * Maps a class name to its index in objects, so each class dictionary is added once and shared
     * by all its instances.
     */
    val classes = HashMap<String, Int>()
    fun uid(i: Int) = UID("", BigInteger.valueOf(i.toLong()))
    /**
     * On the first use of a name, adds a dictionary with $classname and $classes, the name
     * followed by supers; later uses of the same name reuse it and ignore their supers.
     */
    fun classUid(name: String, supers: List<String>): UID = uid(classes.getOrPut(name) {
        objects.add(NSDictionary().apply {
            put("\$classname", name); put("\$classes", NSArray(*(listOf(name) + supers).map { NSString(it) }.toTypedArray()))
        })
        objects.size - 1
    })
    /**
     * Returns the index of value in objects. The slot is reserved before any child is encoded, so
     * a parent always has a lower index than its elements and the root lands at 1.
     */
    fun ref(value: Any?): Int {
        if (value == null) return 0
        val index = objects.size
        // The placeholder doubles as the encoded dictionary for lists, maps and Archived values; a
        // scalar replaces it at the end.
        val placeholder = NSDictionary()
        objects.add(placeholder)
        // A string or number at the top level or inside a collection gets its own slot; only
        // inside an Archived are scalars stored in place.
        val obj: NSObject = when (value) {
            is String -> NSString(value)
            is Int -> NSNumber(value)
            is Long -> NSNumber(value)
            is Double -> NSNumber(value)
            is Boolean -> NSNumber(value)
            is ByteArray -> NSData(value)
            is List<*> -> placeholder.apply {
                put("NS.objects", NSArray(*value.map { uid(ref(it)) }.toTypedArray()))
                put("\$class", classUid("NSArray", listOf("NSObject")))
            }
            is Map<*, *> -> placeholder.apply {
                // Keys are turned into strings with toString before they are archived, so a map
                // with Int keys is written with string keys.
                put("NS.keys", NSArray(*value.keys.map { uid(ref(it.toString())) }.toTypedArray()))
                put("NS.objects", NSArray(*value.values.map { uid(ref(it)) }.toTypedArray()))
                put("\$class", classUid("NSDictionary", listOf("NSObject")))
            }
            is Archived -> placeholder.apply {
                for ((k, v) in value.fields) {
                    when (v) {
                        is Int -> put(k, NSNumber(v))
                        is Long -> put(k, NSNumber(v))
                        is Double -> put(k, NSNumber(v))
                        is Boolean -> put(k, NSNumber(v))
                        is ByteArray -> put(k, NSData(v))
                        else -> put(k, uid(ref(v)))
                    }
                }
                put("\$class", classUid(value.className, value.superClasses))
            }
            else -> throw IllegalArgumentException("cannot archive ${value.javaClass}")
        }
        // Fills the reserved slot; for a container this is the placeholder already filled above.
        objects[index] = obj
        return index
    }
    /**
     * Example: root "a" gives objects ["$null", "a"] and a $top root of UID 1.
     */
    val top = ref(root)
    return NSDictionary().apply {
        put("\$version", NSNumber(100000))
        put("\$archiver", "NSKeyedArchiver")
        put("\$top", NSDictionary().apply { put("root", uid(top)) })
        put("\$objects", NSArray(*objects.toTypedArray()))
    }
}

private fun writeArchive(file: File, root: Any?): File = file.also {
    BinaryPropertyListWriter.write(keyedArchive(root), it.fresh())
}

/** 16 raw bytes of a UUID string. */
fun uuidBytes(uuid: String): ByteArray = UUID.fromString(uuid).let {
    // Most significant bits first in big-endian order, ByteBuffer's default, so the bytes follow
    // the hex digits of the UUID string from left to right.
    ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array()
}

// ---------------------------------------------------------------------------------------------
// Manifest.db: the backup's index, moved to <DATA>/Manifest.db by the extract

/** A row of Manifest.db: a file (or, with [isDir], a folder) of [domain]. */
data class ManifestEntry(val domain: String, val relativePath: String, val isDir: Boolean = false)

/**
 * The SHA-1 of "domain-relativePath" in UTF-8, as two lowercase hex digits per byte, 40 characters
 * in all.
 */
fun fileId(domain: String, relativePath: String): String =
    MessageDigest.getInstance("SHA-1").digest("$domain-$relativePath".toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * The backup's Manifest.db: table Files (fileID = SHA-1 of "domain-relativePath", domain,
 * relativePath, flags 1 file / 2 folder, file = the MBFile archive with the size of the file at
 * <DATA>/<domain>/<relativePath>) and table Properties.
 */
fun manifestDb(data: File, entries: List<ManifestEntry>): File {
    val file = File(data, "Manifest.db")
    sqlite(
        file,
        "CREATE TABLE Files (fileID TEXT PRIMARY KEY, domain TEXT, relativePath TEXT, flags INTEGER, file BLOB)",
        "CREATE TABLE Properties (key TEXT PRIMARY KEY, value BLOB)",
        "CREATE INDEX FilesDomainIdx ON Files(domain)",
        "CREATE INDEX FilesRelativePathIdx ON Files(relativePath)",
        "CREATE INDEX FilesFlagsIdx ON Files(flags)",
    ).use { db ->
        for (e in entries) {
            // The MBFile size is read from this file, so it has to exist before manifestDb runs; a
            // missing file records 0.
            val local = File(data, "${e.domain}/${e.relativePath}")
            // InodeNumber is 100000 plus the entry's position in entries.
            val mbFile = Archived(
                "MBFile", mapOf(
                    "RelativePath" to e.relativePath, "Size" to (if (e.isDir) 0L else local.length()),
                    "Mode" to (if (e.isDir) 0x41ed else 0x81a4), "UserID" to 501, "GroupID" to 501,
                    "InodeNumber" to (100_000L + entries.indexOf(e)), "ProtectionClass" to (if (e.isDir) 0 else 3),
                    "Flags" to 0, "LastModified" to 1_700_000_000, "LastStatusChange" to 1_700_000_000,
                    "Birth" to 1_700_000_000,
                )
            )
            // flags is 1 for a file and 2 for a folder; the file column holds the MBFile archive
            // as binary plist bytes. A repeated domain and path throws, because fileID is the
            // primary key.
            db.insert(
                "Files", "fileID" to fileId(e.domain, e.relativePath), "domain" to e.domain,
                "relativePath" to e.relativePath, "flags" to (if (e.isDir) 2 else 1),
                "file" to BinaryPropertyListWriter.writeToArray(keyedArchive(mbFile)),
            )
        }
        db.insert("Properties", "key" to "salt", "value" to ByteArray(20))
    }
    return file
}

// ---------------------------------------------------------------------------------------------
// Wallpaper from iOS 16: AppDomain-com.apple.PosterBoard, Library/Application Support/
// PRBPosterExtensionDataStore/61/... (all listed in Manifest.db, which the restore looks them up in)

private fun posterFile(data: File, relativePath: String) = File(data, "$POSTER_BOARD_DOMAIN/$relativePath")

/** The configuration folder of poster [uuid] made by [provider], relative to the domain, with "/". */
fun posterConfigDir(uuid: String, provider: String = PHOTOS_POSTER_PROVIDER) =
    "$POSTER_STORE/Extensions/$provider/configurations/$uuid/"

/** PosterBoard's store database: posterAttributes marks [uuid] as the SELECTED lock screen poster. */
fun posterStoreDb(data: File, uuid: String): File {
    val file = posterFile(data, "$POSTER_STORE/PBFPosterExtensionDataStoreSQLiteDatabase.sqlite3")
    // The composite primary key allows one row per poster, role and attribute.
    sqlite(
        file,
        "CREATE TABLE posterAttributes (posterUUID TEXT NOT NULL, roleId TEXT NOT NULL," +
            " attributeIdentifier TEXT NOT NULL, attributePayload BLOB, PRIMARY KEY (posterUUID, roleId, attributeIdentifier))",
    ).use { db ->
        db.insert(
            "posterAttributes", "posterUUID" to uuid, "roleId" to "PRPosterRoleLockScreen",
            "attributeIdentifier" to "SELECTED", "attributePayload" to 1,
        )
    }
    return file
}

/** The poster's providerInfo.plist; [associatedPosterUuid] links a Photos home screen to its lock poster. */
fun posterProviderInfo(data: File, configDir: String, associatedPosterUuid: String? = null): File {
    // The provider is read from configDir: the name of its folder's parent's parent. File drops
    // the trailing slash, so ".../Extensions/P/configurations/U/" gives P.
    val fields = mutableMapOf<String, Any?>("kConfigurationProviderBundleIdentifierKey" to File(configDir).parentFile!!.parentFile!!.name)
    associatedPosterUuid?.let {
        // The associated UUID is archived as an NSUUID that holds its 16 raw bytes.
        fields["kConfigurationAssociatedPosterUUIDKey"] = Archived("NSUUID", mapOf("NS.uuidbytes" to uuidBytes(it)))
    }
    // providerInfo.plist sits directly in configDir, which ends in "/".
    return writeArchive(posterFile(data, "${configDir}providerInfo.plist"), fields)
}

/**
 * versions/<version>/contents/ConfigurationModel.plist: [configurationType] (0 single photo,
 * 1 shuffle) and one media entry per [mediaSubpaths].
 */
fun posterConfigurationModel(data: File, configDir: String, mediaSubpaths: List<String>, configurationType: Int = 0, version: Int = 1): File =
    writeArchive(
        posterFile(data, "${configDir}versions/$version/contents/ConfigurationModel.plist"),
        Archived(
            "PFPosterConfiguration", mapOf(
                "configurationType" to configurationType,
                "media" to mediaSubpaths.map { Archived("PFPosterMedia", mapOf("subpath" to it, "mediaType" to 1, "assetUUID" to UUID.randomUUID().toString())) },
                "identifier" to File(configDir).name,
            )
        )
    )

/** The home screen supplement: [appearance] 0 = the lock poster itself, 3 = a separate home poster. */
fun posterHomeScreenConfiguration(data: File, configDir: String, appearance: Int, version: Int = 1): File =
    writeArchive(
        posterFile(data, "${configDir}versions/$version/supplements/0/com.apple.posterkit.provider.supplementURL.homescreenConfiguration.plist"),
        Archived("PRPosterHomeScreenConfiguration", mapOf("selectedAppearanceType" to appearance))
    )

/** <media>/input.segmentation/asset.resource/contents.plist, naming the image file (plain plist). */
fun posterAssetContents(data: File, mediaDir: String, imageFile: String): File {
    val file = posterFile(data, "${mediaDir}input.segmentation/asset.resource/contents.plist")
    // A plain dictionary rather than a keyed archive, naming the image file and version 1.
    BinaryPropertyListWriter.write(NSDictionary().apply { put("imageFile", imageFile); put("version", 1) }, file.fresh())
    return file
}

/** The photo itself, next to contents.plist. */
fun posterImage(data: File, mediaDir: String, imageFile: String, bytes: ByteArray): File =
    posterFile(data, "${mediaDir}input.segmentation/asset.resource/$imageFile").fresh().apply { writeBytes(bytes) }

/**
 * <media>/output.layerStack/Contents.json: the image size and the visible frame, whose Y counts
 * from the bottom.
 */
fun posterLayerStack(data: File, mediaDir: String, width: Int, height: Int, x: Int, y: Int, w: Int, h: Int): File =
    posterFile(data, "${mediaDir}output.layerStack/Contents.json").fresh().apply {
        // The JSON is built by hand; the device resolution and the background layer name are the
        // same for every poster.
        writeText(
            """{"version":1,"properties":{"portraitLayout":{"imageSize":{"Width":$width,"Height":$height},""" +
                """"visibleFrame":{"X":$x,"Y":$y,"Width":$w,"Height":$h},"deviceResolution":{"Width":1179,"Height":2556}}},""" +
                """"layers":[{"identifier":"background","filename":"portrait-layer_background.HEIC"}]}"""
        )
    }

/**
 * A Photos lock screen poster [uuid] of one photo ([imageBytes], [width] x [height], shown through
 * the frame [frame] = x, y-from-bottom, w, h), whose home screen uses [appearance]; with
 * [associatedPosterUuid] it is instead the home screen poster of that lock poster. Returns the
 * Manifest.db entries of its files (the media files are not listed there).
 */
fun photosPoster(
    data: File, uuid: String, imageBytes: ByteArray, width: Int, height: Int, frame: IntArray,
    appearance: Int? = 0, associatedPosterUuid: String? = null,
): List<ManifestEntry> {
    val dir = posterConfigDir(uuid)
    // The media folder's name is the single subpath passed to the configuration model below, so
    // the model points at this folder.
    val media = "${dir}versions/1/contents/0E3C9B6A-5D2F-4C1E-9A8B-7F6E5D4C3B2A/"
    val files = mutableListOf(
        posterProviderInfo(data, dir, associatedPosterUuid),
        posterConfigurationModel(data, dir, listOf("0E3C9B6A-5D2F-4C1E-9A8B-7F6E5D4C3B2A")),
    )
    // With appearance null, no home screen supplement is written or listed.
    appearance?.let { files += posterHomeScreenConfiguration(data, dir, it) }
    // The media files are written to disk but left out of the returned list.
    posterAssetContents(data, media, "IMG_0042.JPG")
    posterImage(data, media, "IMG_0042.JPG", imageBytes)
    posterLayerStack(data, media, width, height, frame[0], frame[1], frame[2], frame[3])
    val root = File(data, POSTER_BOARD_DOMAIN)
    // Each path is made relative to the domain folder, the form ManifestEntry takes.
    return files.map { ManifestEntry(POSTER_BOARD_DOMAIN, it.relativeTo(root).path) }
}
