package com.motorola.cn.migrate.olddevice

import android.content.ContentValues
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Process
import android.provider.BlockedNumberContract
import android.provider.CalendarContract
import android.provider.CallLog.Calls
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Telephony.Sms
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.motorola.cn.devicemigration.brcommon.standIn
import com.motorola.cn.stubs.BlockedNumberProviderStandIn
import com.motorola.cn.stubs.CalendarProviderStandIn
import com.motorola.cn.stubs.CallLogProviderStandIn
import com.motorola.cn.stubs.ContactsProviderStandIn
import com.motorola.cn.stubs.MediaStoreProviderStandIn
import com.motorola.cn.stubs.SmsProviderStandIn
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The phone's system providers (stand-ins), registered empty. */
fun registerProviders() {
    standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
    standIn(BlockedNumberProviderStandIn::class.java, BlockedNumberContract.AUTHORITY)
    standIn(SmsProviderStandIn::class.java, "sms")
    standIn(CallLogProviderStandIn::class.java, Calls.CONTENT_URI.authority!!)
    standIn(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
    standIn(MediaStoreProviderStandIn::class.java, MediaStore.AUTHORITY)
}

/**
 * Fills the old phone from a small JSON file: contacts, SMS, calls, calendar events, files on
 * shared storage (in the media store) and installed apps. Returns the files' absolute paths.
 */
fun fillOldPhone(context: Context, json: String): List<File> {
    registerProviders()
    val data = JsonParser.parseString(json).asJsonObject
    val resolver = context.contentResolver
    fun JsonObject.list(name: String) = getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()
    for (c in data.list("contacts")) {
        // Each contact is a raw contact whose id, the last segment of the returned URI, links its
        // name row and its phone row. A contact missing a name or a number fails on the null JSON
        // element.
        val raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!
        fun row(mime: String, column: String, value: String) = resolver.insert(ContactsContract.Data.CONTENT_URI,
            ContentValues().apply {
                put(ContactsContract.Data.RAW_CONTACT_ID, raw.lastPathSegment!!.toLong())
                put(ContactsContract.Data.MIMETYPE, mime); put(column, value)
            })
        row(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, c["name"].asString)
        row(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER, c["number"].asString)
    }
    for (m in data.list("sms")) resolver.insert(Sms.CONTENT_URI, ContentValues().apply {
        put(Sms.TYPE, m["type"].asInt); put(Sms.ADDRESS, m["address"].asString); put(Sms.BODY, m["body"].asString)
        // The sent date reuses date, and every message is stored as read and seen.
        put(Sms.DATE, m["date"].asLong); put(Sms.DATE_SENT, m["date"].asLong); put(Sms.READ, 1); put(Sms.SEEN, 1)
    })
    for (call in data.list("calls")) resolver.insert(Calls.CONTENT_URI, ContentValues().apply {
        put(Calls.NUMBER, call["number"].asString); put(Calls.DATE, call["date"].asLong)
        put(Calls.DURATION, call["duration"].asInt); put(Calls.TYPE, call["type"].asInt); put(Calls.IS_READ, 1)
    })
    val events = data.list("events")
    // A calendar is created only when there are events, and all events share it.
    if (events.isNotEmpty()) {
        // Under the calendar contract only a sync adapter may insert calendars, so the URI carries
        // the sync-adapter flag along with the account name and type that the calendar row also
        // stores.
        fun asSync(uri: Uri) = uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "owner@example.com")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google").build()
        val calendar = resolver.insert(asSync(CalendarContract.Calendars.CONTENT_URI), ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, "owner@example.com")
            put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google")
            put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner@example.com")
        })!!.lastPathSegment!!.toLong()
        // The calendar contract requires a timezone on each event; UTC is used for all, and start
        // and end are taken from the JSON as given.
        for (e in events) resolver.insert(asSync(CalendarContract.Events.CONTENT_URI), ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendar); put(CalendarContract.Events.TITLE, e["title"].asString)
            put(CalendarContract.Events.DTSTART, e["start"].asLong); put(CalendarContract.Events.DTEND, e["end"].asLong)
            put(CalendarContract.Events.EVENT_TIMEZONE, "UTC")
        })
    }
    val files = data.list("files").map { f ->
        val file = File("/storage/emulated/0", f["path"].asString)
        // Paths are relative to the shared storage root, and missing folders are created:
        // DCIM/a.jpg becomes /storage/emulated/0/DCIM/a.jpg.
        file.parentFile!!.mkdirs()
        // setLength gives the file the requested size without writing content, so a size of 2048
        // yields a 2048-byte file.
        java.io.RandomAccessFile(file, "rw").use { it.setLength(f["size"].asLong) }
        // kind picks the media collection; any value other than images, video or audio goes into
        // the generic files table.
        val uri = when (f["kind"].asString) {
            "images" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }
        resolver.insert(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path); put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            // SIZE is read from the file just created, so it matches the JSON size; DATE_MODIFIED
            // is the same for every file.
            put(MediaStore.MediaColumns.SIZE, file.length()); put(MediaStore.MediaColumns.DATE_MODIFIED, 1_700_000_000L)
            // The MIME type is stored only when the JSON gives one.
            f["mime"]?.let { put(MediaStore.MediaColumns.MIME_TYPE, it.asString) }
        })
        file
    }
    for (a in data.list("apps")) {
        val pkg = a["package"].asString
        val apk = File(context.cacheDir, "installed/$pkg.apk").apply {
            parentFile!!.mkdirs()
            ZipOutputStream(outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                zip.write(ByteArray(a["size"].asInt))
                zip.closeEntry()
            }
        }
        // sourceDir points at that zip, so code reading the app's APK path finds it.
        val appInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path }
        val activity = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = appInfo }
        // LauncherActivityInfo has no public constructor, so it is built by reflection around a
        // LauncherActivityInfoInternal for the current user.
        val entry = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(LauncherActivityInfoInternal::class.java,
                LauncherActivityInfoInternal(activity, null, Process.myUserHandle())))
        // Registered with the shadow LauncherApps under the current user, so launcher queries list
        // the app.
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), entry)
    }
    return files
}
