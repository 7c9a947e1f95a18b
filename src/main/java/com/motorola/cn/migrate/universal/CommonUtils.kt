/*
 * Every stored value lives in one private SharedPreferences file, reached through readSp and
 * writeSp, which pick the typed getter or putter from the runtime type of the default or the
 * value. createIdentifier must run before getConnectedIdentifier returns anything but an empty
 * string, and that identifier is also the fallback device id that getFilterParams sends. Resume
 * info is one JSON map under a single key: transferListMap reads it, and saveTransferInfo and
 * removeTransferInfo rewrite the whole map. The database helpers act only on names from
 * databaseList. The text helpers put a span on the unit part of sizes, percentages and times.
 */
package com.motorola.cn.migrate.universal

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.TypedValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.room.TransferItemDao
import java.io.File
import java.net.URLEncoder

/**
 * Shared helpers: the app's preference store, permission and version checks, and the identity
 * sent to the peer and to the filter-list API.
 */
object CommonUtils {
    const val TAG = "CommonUtils"
    /**
     * Every helper here reads and writes this one file, so renaming it leaves earlier values
     * behind unread.
     */
    private const val SP_NAME = "device_migration_preference"
    private const val KEY_IDENTIFIER = "key_device_identifier"
    private const val KEY_TRANSFER_LIST_MAP = "key_transfer_list_map"
    /**
     * Group 1 is the millis part that getValidTransID compares; e.g. transfer_list_1700_3 matches
     * with group 1 = 1700, while transfer_list_1700, or a name with letters in either part, does
     * not match and is skipped.
     */
    private val TRANSFER_LIST_DB = Regex("^transfer_list_(\\d+)_\\d+$")

    private val sp: SharedPreferences
        get() = UniversalApp.INSTANCE.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** The stored value of [key], or [default] when it was never written; its type picks the getter. */
    @Suppress("UNCHECKED_CAST")
    fun <T> readSp(key: String, default: T): T = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Long -> sp.getLong(key, default)
        is Int -> sp.getInt(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default as String?)
    } as T

    /**
     * A value of any other type, such as a Double, is stored as its toString text; readSp with a
     * default of such a type ends in the String branch, where casting the default to String?
     * throws.
     */
    fun writeSp(key: String, value: Any) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // readSp right after already sees the new value.
        sp.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    fun removeSp(key: String) {
        sp.edit().remove(key).apply()
    }

    fun hasPermission(permission: String): Boolean =
        UniversalApp.INSTANCE.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun getCurrentVerCode(ctx: Context): Long =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode

    /** Makes this install's identifier once; it stays the same across launches. */
    fun createIdentifier() {
        // An empty stored value counts as missing, so repeated calls keep the first identifier.
        if (readSp(KEY_IDENTIFIER, "").isEmpty()) {
            // Current millis followed by a four-digit random number, e.g. 1712345678901 and 4821
            // give "17123456789014821"; the random part makes two installs created in the same
            // millisecond unlikely to match.
            writeSp(KEY_IDENTIFIER, "${System.currentTimeMillis()}${(1000..9999).random()}")
        }
    }

    /**
     * Empty until createIdentifier has stored one.
     */
    fun getConnectedIdentifier(): String = readSp(KEY_IDENTIFIER, "")

    /** The device id the filter-list API knows this phone by; it is what RSAUtils signs. */
    fun getFilterApiDeviceID(): String =
        Settings.Secure.getString(UniversalApp.INSTANCE.contentResolver, Settings.Secure.ANDROID_ID)
            ?: getConnectedIdentifier()

    /** The query string of the filter-list request: the device id and its signature. */
    fun getFilterParams(sig: String): String =
        "?deviceId=" + URLEncoder.encode(getFilterApiDeviceID(), "UTF-8") +
            "&sign=" + URLEncoder.encode(sig, "UTF-8")

    /** Major part of a version name, e.g. 9 for "9.0.0.02.0"; 0 when it has none. */
    fun getMajorVersion(versionName: String): Int =
        versionName.substringBefore('.').trim().toIntOrNull() ?: 0

    /**
     * A null versionName becomes "", which getMajorVersion maps to 0.
     */
    fun getCurrentMajorVersion(ctx: Context): Int =
        getMajorVersion(ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "")

    /** Transfer allowed at [minLevel] % or more, or while charging. */
    fun isBatteryAllowTransfer(ctx: Context, minLevel: Int = UniversalConst.MIN_TRANSFER_BATTERY_LEVEL): Boolean {
        // Passing a null receiver registers nothing and returns the last sticky battery broadcast;
        // when there is none, the transfer is allowed.
        val intent = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return true
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Any nonzero plug type, whether AC, USB or wireless, counts as charging.
        val charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        // Multiplying before dividing keeps integer precision: level 45 of scale 100 gives 45, and
        // level 1 of scale 3 gives 33; with minLevel 30 the first passes and the second fails
        // unless charging.
        return charging || level * 100 / scale >= minLevel
    }

    /**
     * A backup of an iPhone over the cable may start at [UniversalConst.MIN_TRANSFER_BTR_LVL_IOS] %
     * or more, or while charging.
     */
    fun isBatteryAllowIosTransfer(ctx: Context): Boolean =
        isBatteryAllowTransfer(ctx, UniversalConst.MIN_TRANSFER_BTR_LVL_IOS)

    /** Resume info: the transfer id kept for each sender (its transferIdentifier); null if none. */
    val transferListMap: Map<String, String>?
        get() = readSp<String?>(KEY_TRANSFER_LIST_MAP, null)?.let {
            // The anonymous TypeToken keeps the Map<String, String> type for Gson; stored text
            // that is not such JSON makes Gson throw here.
            Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
        }

    fun saveTransferInfo(identifier: String, transId: String) {
        // Reads the whole map, adds or replaces the entry for identifier and writes it back, so
        // each sender keeps only its latest transfer id.
        writeSp(KEY_TRANSFER_LIST_MAP, Gson().toJson((transferListMap ?: emptyMap()) + (identifier to transId)))
    }

    fun removeTransferInfo(identifier: String) {
        // Nothing is written when no map was ever stored; removing an absent identifier rewrites
        // the same map.
        transferListMap?.let { writeSp(KEY_TRANSFER_LIST_MAP, Gson().toJson(it - identifier)) }
    }

    /** The id of the newest transfer list DB (`transfer_list_<millis>_<row>`), or null if none. */
    fun getValidTransID(ctx: Context): String? =
        ctx.databaseList().mapNotNull { TRANSFER_LIST_DB.matchEntire(it) }
            .maxByOrNull { it.groupValues[1].toLong() }?.value?.removePrefix("transfer_list_")

    /** Deletes the named databases with their -wal/-shm/-journal files. */
    fun deleteDBFile(names: Array<String>, ctx: Context) {
        // deleteDatabase returns false for a name that does not exist; the result is ignored, so
        // unknown names are simply skipped.
        names.forEach { ctx.deleteDatabase(it) }
    }

    /** Deletes the received/backed-up database files; the transaction history stays. */
    fun deleteDBFilesCache(ctx: Context) {
        // Keeps only names starting with migration_transaction; the transfer_list_ databases are
        // deleted too.
        deleteDBFile(ctx.databaseList().filter { !it.startsWith("migration_transaction") }
            .toTypedArray(), ctx)
    }

    fun deleteTransferDBFiles(ctx: Context) {
        // Only the transfer list databases go; every other database, the transaction history
        // included, stays.
        deleteDBFile(ctx.databaseList().filter { it.startsWith("transfer_list_") }.toTypedArray(), ctx)
    }

    /**
     * deleteRecursively returns false if any file could not be removed, and whatever was already
     * deleted stays deleted.
     */
    fun deleteDir(dir: File): Boolean = dir.deleteRecursively()

    /** Deletes what a cable import left in the external cache: the iPhone backup and its DATA tree. */
    fun clearCableCache() {
        // Deletes every entry of the external cache directory, whatever put it there; a null
        // directory or listing does nothing.
        UniversalApp.INSTANCE.externalCacheDir?.listFiles()?.forEach { deleteDir(it) }
    }

    /** Bytes as "12.3 MB" (decimal units, as the progress figures use). */
    fun sizeToReadableText(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = size.toDouble()
        var unit = 0
        // Divides by 1000 per step and stops at TB: 12,345,678 bytes become 12,345.678 KB, then
        // 12.345678 MB, shown as "12.3 MB"; larger sizes stay in TB, e.g. "5000.0 TB".
        while (value >= 1000 && unit < units.size - 1) {
            value /= 1000
            unit++
        }
        // Plain bytes keep the integer, e.g. 999 gives "999 B"; format uses the default locale, so
        // the decimal separator may be a comma.
        return if (unit == 0) "$size B" else "%.1f %s".format(value, units[unit])
    }

    /** [text] from [sizeToReadableText] with its unit in the transferDataUnit appearance. */
    fun sizeToSpannableString(text: String, ctx: Context): SpannableString {
        val result = SpannableString(text)
        // The unit starts at the first space, as in "12.3 MB"; with no space, the span is empty at
        // the end of the text.
        val unitStart = text.indexOf(' ').takeIf { it >= 0 } ?: text.length
        result.setSpan(TextAppearanceSpan(ctx, R.style.transferDataUnit), unitStart, text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return result
    }

    /** [percentage] as "25.0%", the "%" in [unitSpan]. */
    fun formatPercentage(percentage: Float, unitSpan: TextAppearanceSpan): SpannableStringBuilder {
        // One decimal, rounded, in the default locale: 25 gives "25.0" and 33.333 gives "33.3".
        val builder = SpannableStringBuilder("%.1f".format(percentage))
        builder.append("%", unitSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return builder
    }

    /** Seconds left as minutes, or as seconds under a minute. */
    fun timeToReadableText(ctx: Context, seconds: Long): String =
        if (seconds >= 60) ctx.getString(R.string.time_left_minutes, seconds / 60)
        else ctx.getString(R.string.time_left_seconds, seconds)

    /**
     * [seconds] left as [timeToReadableText] gives it, the figure plain and the unit text in
     * [style].
     */
    fun formatStyledTime(ctx: Context, seconds: Long, style: TextAppearanceSpan): SpannableString {
        val text = timeToReadableText(ctx, seconds)
        val result = SpannableString(text)
        // The unit starts at the first non-digit, so in a text like "5 min" the space and unit are
        // styled; a text that starts with a letter is styled entirely, and an all-digit text gets
        // an empty span.
        val unitStart = text.indexOfFirst { !it.isDigit() }.takeIf { it >= 0 } ?: text.length
        result.setSpan(style, unitStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return result
    }

    /** Total size of the apps the new phone downloads itself ([downloadList]: JSON of DownloadAppItem). */
    suspend fun calculateDownloadSize(downloadList: String?, itemDao: TransferItemDao): Long {
        // Null or empty JSON means there is nothing to download.
        if (downloadList.isNullOrEmpty()) return 0L
        val type = object : TypeToken<List<DownloadAppItem>>() {}.type
        // Gson returns null for a JSON null, which also counts as 0; malformed text throws.
        val apps: List<DownloadAppItem> = Gson().fromJson(downloadList, type) ?: return 0L
        // Sums through the list overload, which asks itemDao for the APK size of each package.
        return calculateDownloadSize(apps, itemDao)
    }

    /** Total size of the apps in [apps] that the new phone downloads itself. */
    suspend fun calculateDownloadSize(apps: List<DownloadAppItem>?, itemDao: TransferItemDao): Long =
        apps.orEmpty().sumOf { itemDao.queryApkItemSize(it.packageName) }

    /** True once the setup wizard is done (the opposite of [SystemUtils.isOOBE]). */
    fun isOOBEComplete(ctx: Context): Boolean = !SystemUtils.isOOBE(ctx)

    /** Closes every screen of the app that is still open. */
    fun finishAll() {
        // Iterates over a copy, so the stack can change while screens finish without disturbing
        // the loop.
        ArrayList(UniversalApp.INSTANCE.activityStack).forEach { it.finish() }
    }

    /**
     * The days set in an iOS repeat mask (bit 0 = Monday ... bit 6 = Sunday) as 1 = Monday ...
     * 7 = Sunday, e.g. 0b1000001 (Monday and Sunday) gives [1, 7].
     */
    fun binaryMaskToDayList(mask: Int): ArrayList<Int> =
        ArrayList((0..6).filter { mask and (1 shl it) != 0 }.map { it + 1 })

    fun getColorAttr(ctx: Context, attr: Int): Int {
        val value = TypedValue()
        // resolveRefs true follows references to the final value; an attribute the theme does not
        // define leaves data at 0.
        ctx.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
